/*
 * A fixed 60 by 60 button that shows a real Item (icon, plus a count when the amount is above
 * one), a phantom ItemType (icon only), or nothing. setItem, setFantomItem and clearSlot all go
 * through setVisibleRepresentation, which stores both fields, so the three setters leave at most
 * one of them non-null. The icon and count sit in a stack that ignores touches, so every click
 * reaches the button itself and is passed to the delegate. The checkable flag only chooses between
 * two skin styles.
 */
package ru.selvilin.proto.main.wins;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Container;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;

import ru.selvilin.proto.entities.inventory.Item;
import ru.selvilin.proto.main.stuff.ItemsCatalog;

/**
 * Кнопка-слот для предмета.
 * Умеет быть либо фантом, либо полноценный предмет (Item).
 */
public class Slot extends Button {
	
	public interface SlotDelegate {
		public void SlotClicked(Slot slot);
	}
	
	private Image image;
	private Item slotItem;
	private ItemsCatalog.ItemType fantomItem = null;
	private Label label;
	
	// Нешаблонные размеры слота
	private static final float slotPrefSize = 60;
	private static final String checkableStyle = "default";
	private static final String uncheckableStyle = "uncheckable";
	
	/**
	 * checkable picks the style; grouping and checking are left to the caller, as InventoryWin
	 * does with a ButtonGroup.
	 */
	public Slot(Skin itemsSkin, SlotDelegate delegate, boolean checkable) {
		super(itemsSkin, checkable ? checkableStyle : uncheckableStyle);
		
		// Стек из картинки предмета и метки с количеством
		image = new Image(new TextureRegionDrawable());  // [1] установится у setItem
		imageContainer = new Container<Image>(image);
		// stack already exists here because Java runs field initializers before the constructor
		// body, even though the field is declared further down.
		stack.add(imageContainer);
		stack.setTouchable(Touchable.disabled);  // клики достаются самой кнопке
		label = new Label(null, itemsSkin);
		label.setAlignment(Align.bottomLeft);
		labelContainer = new Container<Label>(label);
		labelContainer.padLeft(20).padBottom(20);
		// The label container fills the whole slot, and the left and bottom padding of 20 shift
		// the bottom-left count inward from the corner.
		labelContainer.size(slotPrefSize);
		stack.add(labelContainer);
		// Hidden until an item or a phantom type is set.
		stack.setVisible(false);
		add(stack);
		
		addListener(new ClickListener() {
			public void clicked(InputEvent event, float x, float y) {
				delegate.SlotClicked(Slot.this);
			}
		});
	}
	
	public void setFantomItem(ItemsCatalog.ItemType itemType) {
		setVisibleRepresentation(null, itemType);
	}
	
	public void setItem(Item item) {
		setVisibleRepresentation(item, null);
	}
	
	private void setVisibleRepresentation(Item item, ItemsCatalog.ItemType fantomType) {
		fantomItem = fantomType;
		slotItem = item;
		// Both fields were cleared above, so an empty slot returns null from both getters.
		if (item == null && fantomType == null) {  // пустышка
			stack.setVisible(false);
			return;
		}
		
		ItemsCatalog.ItemType typeToShow;
		if (item != null) {
			stack.setVisible(true);
			typeToShow = item.type;
			// An amount of 1 hides the count; an amount of 3 shows "3".
			if (item.amount > 1) {
				labelContainer.setVisible(true);
				label.setText(Integer.toString(item.amount));
			} else
				labelContainer.setVisible(false);
		} else {
			typeToShow = fantomType;
			stack.setVisible(true);
			labelContainer.setVisible(false);
		}
		
		// [1] меняется картинка, менять надо принудительно
		TextureRegionDrawable drawable = (TextureRegionDrawable)image.getDrawable();
		drawable.setRegion(typeToShow.region);
		// The icon is shown at three times the packed region size, e.g. a 16 by 16 region needs at
		// least 48 by 48, which fits in the 60 pixel slot.
		drawable.setMinHeight(typeToShow.region.packedHeight * 3);
		drawable.setMinWidth(typeToShow.region.packedWidth * 3);
		image.invalidateHierarchy();
	}
	
	public void clearSlot() {
		setVisibleRepresentation(null, null);
	}
	
	public Item getItem() { return slotItem; }
	public ItemsCatalog.ItemType getFantomItem() { return fantomItem; }
	
	/**
	 * Only a phantom type makes this true; a slot with a real item or with nothing returns false.
	 */
	public boolean isFantom() { return fantomItem != null; }
	
	//--- Внутренности ---
	private Stack stack = new Stack();
	private Container<Label> labelContainer;  // контейнер метки с количеством
	private Container<Image> imageContainer;
	
	/**
	 * The preferred size is fixed at 60 whatever the slot contains, so the grid cells stay
	 * uniform.
	 */
	@Override
	public float getPrefHeight() { return slotPrefSize; }
	@Override
	public float getPrefWidth() { return slotPrefSize; }
}
