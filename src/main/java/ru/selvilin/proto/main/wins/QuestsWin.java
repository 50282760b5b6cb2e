/*
 * A closable window with a scrollable list of quest titles on the left and the selected quest's
 * description on the right. Each title is a pooled label subclass that carries its quest id and
 * description: addQuest takes one from the pool and appends a row, and removeQuest finds it by id,
 * drops any selection and returns it to the pool. Clicking a title turns it blue, restores the
 * colour of the previous selection and shows its description. The description area shows
 * placeholder text while the list is empty and is blanked when the first quest arrives or when the
 * selected quest is removed.
 */
package ru.selvilin.proto.main.wins;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Container;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Disposable;
import com.badlogic.gdx.utils.Pool;

public class QuestsWin extends ClosableWindow implements Disposable {
	
	/**
	 * An inner class, so it reads the outer skin field and calls labelClicked; labels are created
	 * only from addQuest, after the constructor has set skin.
	 */
	private class ExtendedLabel extends Label implements Pool.Poolable {
		
		public String id;  // здесь ID задания, не перса!
		public String description;

		public ExtendedLabel() {
			super(null, skin);
			setWrap(true);
			addListener(new ClickListener() {
				public void clicked(InputEvent event, float x, float y) {
					labelClicked(ExtendedLabel.this);
				}
			});
		}

		/**
		 * Called when a label goes back to the pool, so a reused label starts with no text or
		 * data; its colour is restored separately in removeQuest.
		 */
		@Override public void reset() {
			description = null;
			id = null;
			setText(null);
		}
		
	}
	
	private Pool<ExtendedLabel> labelPool = new Pool<ExtendedLabel>() {
		@Override
		protected ExtendedLabel newObject() {	return new ExtendedLabel(); }
	};
	
	private Skin skin;
	private Table titleTable;
	private ExtendedLabel selectedLabel = null;
	private Color defaultColor;
	private Label descriptionLabel;

	public QuestsWin(Skin skin) {
		super(skin, 600, 400);
		this.skin = skin;
		setVisible(false);
		
		pad(10).padTop(38);
		
		//---
		
		titleTable = new Table();
		titleTable.top().left();
		titleTable.defaults().fill().expandX().space(10);
		
		ScrollPane titleScroll = new ScrollPane(titleTable, skin, "framed");
		titleScroll.setFadeScrollBars(false);
		add(titleScroll).width(200).fillY();
		
		//---
		
		descriptionLabel = new Label(noQuestsText, skin);
		descriptionLabel.setWrap(true);
		// Copied because labels change their own colour objects, while this keeps a fixed value to
		// restore on deselection.
		defaultColor = descriptionLabel.getColor().cpy();
		
		Container<Label> contentContainer = new Container<Label>(descriptionLabel);
		contentContainer.left().top().pad(10).fillX();
		ScrollPane contentScroll = new ScrollPane(contentContainer, skin);
		add(contentScroll).expand().fill();
	}
	
	private void labelClicked(ExtendedLabel label) {
		if (selectedLabel != null) selectedLabel.setColor(defaultColor);
		selectedLabel = label;
		selectedLabel.setColor(Color.BLUE);
		descriptionLabel.setText(selectedLabel.description);
	}
	
	private static final String noQuestsText = "\u0417\u0430\u0434\u0430\u043d\u0438\u0439 \u043d\u0435\u0442.";  // после всех удалений попадает назад в текст
	
	public void addQuest(String id, String title, String description) {
		// An empty list means the placeholder is showing, so it is cleared before the first title
		// appears.
		if (titleTable.getCells().size == 0) descriptionLabel.setText(null);
		
		ExtendedLabel label = labelPool.obtain();
		label.setText(title);
		label.description = description;
		label.id = id;
		
		titleTable.add(label).row();
	}
	
	public void removeQuest(String id) {
		int cellsSize = titleTable.getCells().size;
		// Linear search by id; if ids repeat, only the first match is removed, and returning right
		// after the removal keeps the cached size from going stale.
		for (int i = 0; i < cellsSize; ++i) {
			Cell<?> cell = titleTable.getCells().get(i);
			ExtendedLabel label = (ExtendedLabel) cell.getActor();
			if (label.id.equals(id)) {
				// Removing the last quest brings back the placeholder; removing the selected one
				// among several leaves the description blank.
				if (cellsSize <= 1) descriptionLabel.setText(noQuestsText);
				else if (label == selectedLabel) descriptionLabel.setText(null);
				
				// метка уходит в пул, выделение с неё снимаем
				if (label == selectedLabel) {
					label.setColor(defaultColor);
					selectedLabel = null;
				}
				
				labelPool.free(label);
				// The label is taken out of its cell, and then the cell is dropped from the
				// table's cell list.
				cell.clearActor();
				titleTable.getCells().removeIndex(i);
				
				return;
			}
		}
		// An id that was never added, or was already removed, throws instead of being ignored.
		throw new RuntimeException("quest with id " + id + " not found in the dialogs window");
	}
	
	/**
	 * Only clears the pooled labels; labels still in the table are left in place.
	 */
	@Override public void dispose() { labelPool.clear(); }

}
