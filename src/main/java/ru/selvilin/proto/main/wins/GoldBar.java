/*
 * A horizontal HUD group that shows a gold icon and the current gold count, reachable through a
 * static reference to the most recently constructed instance. The constructor registers with Saver
 * and sets that reference; dispose unregisters and clears it, so addGold only works between
 * construction and disposal. save stores goldAmount under a fixed key, and a non-empty
 * mementosReady restores both the count and the label from it.
 */
package ru.selvilin.proto.main.wins;

import com.badlogic.gdx.scenes.scene2d.ui.HorizontalGroup;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.utils.Disposable;

import ru.selvilin.proto.Saver;

/**
 * Счётчик золота. Единственный экземпляр доступен статически.
 * Умеет сериализовать.
 */
public class GoldBar extends HorizontalGroup implements Disposable, Saver.Savable {
	
	static private GoldBar instance;
	
	private Label label;
	private int goldAmount;
	
	@Override
	public void dispose() {
		Saver.unregister(this);
		instance = null;
	}
	
	public GoldBar(Skin hudSkin) {
		Saver.register(this);
		
		instance = this;
		setTransform(false);
		
		Image goldImage = new Image(hudSkin, "gold_piece");
		label = new Label(null, hudSkin);
		
		padLeft(20).space(8.0f);  // отступы
		addActor(goldImage);
		addActor(label);
		
		setGold(0);
	}
	
	/**
	 * The amount is added as given, so a negative value lowers the count, e.g. 10 + (-3) shows 7.
	 */
	public static void addGold(int amount) {
		instance.setGold(instance.goldAmount + amount);
	}
	
	/**
	 * The only writer of goldAmount, which keeps the number and its label in step.
	 */
	private void setGold(int value) {
		goldAmount = value;
		label.setText(Integer.toString(value));
	}
	
	//--- Saver.Savable ---
	
	private static final String mementoKey = "GoldBar";
		
	@Override public Saver.MementoBlob save() {
		return new Saver.MementoBlob(mementoKey, goldAmount);
	}
	
	@Override public void mementosReady(boolean empty) {
		if (empty) return;
		// Cast back to int to match the int that save stores under the same key.
		setGold((int) Saver.getMemento(mementoKey).value);
	}

}
