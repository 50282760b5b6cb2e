/*
 * Shows short-lived strike sprites at cell positions. drawStrike takes an Effect from a pool and
 * adds it to the live list. act counts down each effect's remaining life and returns expired ones
 * to the pool, and draw paints each live effect one tile in size.
 */
package ru.selvilin.proto.main.stuff;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;
import com.badlogic.gdx.utils.Pool;

import ru.selvilin.proto.ResourceManager;

public class EffectsController extends Actor implements Disposable {
    private static class Effect {
        private int x;
        private int y;
        private float timeToLive;
        
        /**
         * Seconds each strike stays on screen.
         */
        private final static float LIFE_TIME = 0.5f;
        
        private void init(int x, int y) {
            timeToLive = LIFE_TIME;
            this.x = x;
            this.y = y;
        }
    }

    private Pool<Effect> effectsPool = new Pool<Effect>() {
        @Override
        protected Effect newObject() {
            return new Effect();
        }
    };
    /**
     * Unordered array, so removeIndex moves the last element into the gap; act walks backwards so
     * that element has already been visited.
     */
    private Array<Effect> effects = new Array<>(false, 4);
    
    private static EffectsController instance;
    private TextureAtlas.AtlasRegion strikeRegion;
    
    public EffectsController() {
        instance = this;
        // The region is looked up once here instead of on every draw.
        strikeRegion = ResourceManager.getTextureAtlas(ResourceManager.AssetType.EffectsAtlas).findRegion("strike");
    }
    
    @Override
    public void act(float delta) {
        for (int i = effects.size - 1; i >= 0; i--) {
            Effect effect = effects.get(i);
            effect.timeToLive -= delta;
            if (effect.timeToLive <= 0) {
                effectsPool.free(effects.removeIndex(i));
            }
        }
    }
    
    @Override
    public void draw(Batch batch, float parentAlpha) {
        for (Effect effect: effects) {
            batch.draw(strikeRegion, effect.x, effect.y, 1, 1);
        }
    }
    
    @Override
    public void dispose() {
        instance = null;
        effectsPool.clear();
    }
    
    /**
     * Works through the static instance, so a controller must be constructed and not yet disposed.
     */
    public static void drawStrike(int x, int y) {
        Effect strike = instance.effectsPool.obtain();
        strike.init(x, y);
        instance.effects.add(strike);
    }
}
