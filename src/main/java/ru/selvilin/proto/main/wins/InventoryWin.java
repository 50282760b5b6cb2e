/*
 * A closable window with a 4 by 6 grid of checkable item slots and a use button, fed by hero
 * inventory events. gotHeroEvent keeps the latest Inventory and either refreshes at once if the
 * window is visible or sets dirty so that winShow refreshes before showing. The selection is
 * remembered by item id, not by slot index, so after a refresh the same item is checked again
 * wherever it moved. Because dirty starts true and updateContent reads inventoryToShow, winShow
 * needs at least one InventoryChanged event to have arrived first.
 */
package ru.selvilin.proto.main.wins;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.ButtonGroup;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Disposable;

import ru.selvilin.proto.entities.Hero;
import ru.selvilin.proto.entities.HeroObservator;
import ru.selvilin.proto.entities.inventory.Inventory;
import ru.selvilin.proto.entities.inventory.Item;

/**
 * Окошко инвентарика героя на 24 предмета.
 * Умеет наблюдать за обьектом Hero.
 * При появлении окошка обновляет содержимое, если оно устарело.
 */
public class InventoryWin extends ClosableWindow implements Disposable, HeroObservator.HeroObserver, Slot.SlotDelegate {
	
	private final int slotsX = 4;
	private final int slotsY = 6;
	
	/**
	 * Filled row by row, so a slot's index is row * 4 + column, e.g. row 2, column 1 gives index
	 * 9.
	 */
	private Slot[] slots = new Slot[slotsX * slotsY];
	private boolean dirty = true;  // первое обновление принудительное
	
	private Inventory inventoryToShow;
	private ButtonGroup<Slot> slotGroup;
	private TextButton useButton;
	/**
	 * Holds -1 when nothing is selected; updateContent compares item ids against it to find the
	 * selection again.
	 */
	private int selectedItemId = -1;
	
	//--- UI ---
	
	@Override
	public void SlotClicked(Slot clickedSlot) {
		// Слот может быть пустым
		Item slotItem = clickedSlot.getItem();
		// An empty slot cannot be used, so the selection and the use button are both reset.
		if (slotItem == null) {
			slotGroup.uncheckAll();
			useButton.setDisabled(true);
			selectedItemId = -1;
		} else {
			selectedItemId = slotItem.id;
			useButton.setDisabled(!slotItem.type.isUsable());
		}
	}
	
	private void useItemClick() {
		// Expects a checked slot; it is reached only while the use button is enabled, which needs
		// a selected non-empty slot.
		Item item = slotGroup.getChecked().getItem();
		Hero.useItemFromInventory(item);
	}
	
	//--- Отображение и обновление контента ---
	
	public InventoryWin(Skin hudSkin, Skin itemsSkin) {
		super(hudSkin, 300, 466);
		
		padTop(30).padLeft(10).padRight(10).padBottom(10).top();
		row().padTop(10);
		
		int slotsCounter = 0;
		for (int j = 0; j < slotsY; ++j) {
			for (int i = 0; i < slotsX; ++i) {
				Slot slot = new Slot(itemsSkin, this, true);
				add(slot);
				slots[slotsCounter++] = slot;
			}
			row();
		}
		
		// Puts the slots in one group so that checking a slot unchecks the one checked before it.
		slotGroup = new ButtonGroup<Slot>(slots);
		useButton = new TextButton("\u0418\u0421\u041f\u041e\u041b\u042c\u0417\u041e\u0412\u0410\u0422\u042c", hudSkin);
		useButton.setDisabled(true);
		add(useButton).colspan(slotsX).pad(8);
		useButton.addListener(new ClickListener() {
			public void clicked(InputEvent event, float x, float y) {
				// An added ClickListener still receives clicks on a disabled button, so the
				// disabled state has to be checked here.
				if (useButton.isDisabled()) return;
				useItemClick();
			}
		});
		useButton.toBack();
		
		setVisible(false);
		
		HeroObservator.addListener(this);
	}
	
	@Override
	public void winShow() {
		// Refreshing before the base show means the window never appears with stale contents.
		if (dirty) updateContent();
		super.winShow();
	}
	
	private void updateContent() {
		dirty = false;
		int selectedItemIndex = -1;
		// Only the first min(24, size) items get slots; items past index 23 are not shown.
		for (int i = 0; i < Math.min(slots.length, inventoryToShow.getSize()); i++) {
			Item item = inventoryToShow.getItemByIndex(i);
			if (item.id == selectedItemId) selectedItemIndex = i;
			slots[i].setItem(item);
		}
		// When the inventory holds 24 or more items this loop does not run.
		for (int i = inventoryToShow.getSize(); i < slots.length; i++)  // пустые
			slots[i].clearSlot();
		
		if (selectedItemIndex == -1) {
			// Выбранный предмет мы потеряли
			slotGroup.uncheckAll();
			useButton.setDisabled(true);
			selectedItemId = -1;
		} else {
			// Отметим его заново (он остался)
			Slot selectedSlot = slotGroup.getButtons().get(selectedItemIndex);
			selectedSlot.setChecked(true);
			useButton.setDisabled(!selectedSlot.getItem().type.isUsable());
		}
	}

	//--- HeroObservator.HeroObserver ---
	
	@Override
	public void gotHeroEvent(HeroObservator.HeroEvent event, Object data) {
		if (event == HeroObservator.HeroEvent.InventoryChanged) {
			inventoryToShow = (Inventory) data;
			// A hidden window only marks itself dirty and defers the work to winShow.
			if (isVisible()) updateContent(); else dirty = true;
		}
	}
	
	//--- Disposable ---
	
	@Override
	public void dispose() {
		HeroObservator.removeListener(this);
	}
}
