/*
 * A HUD group with a background image and a red fill image at fixed positions that follows hero
 * events. On LifeRatioChanged the event data is read as a float ratio, and the fill width becomes
 * ratio * 80, e.g. 0.25 gives 20 pixels. The listener is added in the constructor and removed in
 * dispose.
 */
package ru.selvilin.proto.main.wins;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.utils.Disposable;

import ru.selvilin.proto.entities.HeroObservator;

/**
 * Полоска жизни перса.
 * Наблюдает за обьектом Hero.
 */
public class StatsBar extends Group implements Disposable, HeroObservator.HeroObserver {
	
	private Image redStuff;
	
	public StatsBar(Skin skin){
		setTransform(false);
		
		Image backImage = new Image(skin, "stats_bar");
		redStuff = new Image(skin, "red_stuff");
		
		addActor(backImage);
		addActor(redStuff);
		
		// Places the background so that its top edge sits at y = 80 whatever the image height.
		backImage.setPosition(20, 80 - backImage.getHeight());
		redStuff.setPosition(104, 61);
		
		HeroObservator.addListener(this);
	}
	
	@Override
	public void dispose() {
		HeroObservator.removeListener(this);
	}

	@Override
	public void gotHeroEvent(HeroObservator.HeroEvent event, Object data) {
		// Other events are ignored; for this event the data must be a Float, since it is cast
		// directly.
		if (event == HeroObservator.HeroEvent.LifeRatioChanged)
			redStuff.setWidth((float)data * totalWidth);
	}
	
	private static final float totalWidth = 80;  // ширина полоски при полной жизни
	
}
