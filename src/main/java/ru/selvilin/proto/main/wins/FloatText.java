/*
 * Shows short-lived numbers at world positions as green or red labels that rise and disappear
 * after one second. The static drawText goes through the single instance set by the constructor,
 * so a FloatText must already exist when it is called. On each frame act moves every label up,
 * converts its world position to the screen with MainStage.stageToScreen, flips y against the
 * height from resize, and returns expired labels to the pool.
 */
package ru.selvilin.proto.main.wins;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;
import com.badlogic.gdx.utils.Pool;

import ru.selvilin.proto.main.MainStage;
import ru.selvilin.proto.utils.ZimUtils;

/**
 * Draw text anywhere on the world Stage
 *
 */
public class FloatText extends Actor implements Disposable, ZimUtils.Resizable {

    private static FloatText instance;
    private Skin skin;
    private int screenHeight;
    /**
     * World units per second, so a label has risen 2 units when its one-second life ends.
     */
    private final static float velocity = 2;

    private class FloatLabel extends Label {

        private Vector2 pos = new Vector2();
        private float x, y;
        private float lifeTime = 0;
        private final static float LIFE_TIME = 1f;

        public FloatLabel() {
            super(null, skin);
        }

        public boolean update(float delta) {
            lifeTime += delta;
            // The y is flipped against screenHeight, so resize must have been called with the
            // current height for labels to land correctly.
            MainStage.stageToScreen(pos.set(x, y + lifeTime*velocity));
            setPosition( pos.x, screenHeight - pos.y );
            // True once the label is older than LIFE_TIME, which tells act to free it.
            return lifeTime > LIFE_TIME;
        }

        public void draw(Batch batch) {
            super.draw(batch, 1);
        }
    }

    /**
     * Unordered, so removing an entry moves the last one into its slot; that is why act walks the
     * array backwards, so every label is updated exactly once.
     */
    private Array<FloatLabel> labels = new Array<>(false, 8);
    private Pool<FloatLabel> labelPool = new Pool<FloatLabel>() {
        @Override
        protected FloatLabel newObject() {
            return new FloatLabel();
        }
    };

    public FloatText(Skin skin) {
        instance = this;
        this.skin = skin;
    }

    @Override
    public void act(float delta) {
        // move and kill outdated
        for (int i = labels.size-1; i >=0; i--) {
            if (labels.get(i).update(delta)) {
                labelPool.free(labels.removeIndex(i));
            }
        }
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        for (FloatLabel label: labels) {
            label.draw(batch);
        }
    }

    /**
     * The value is shown through Float.toString, so 5 appears as "5.0".
     */
    public static void drawText(float text, int x, int y, boolean good) {
        instance._drawText(Float.toString(text), x, y, good);
    }

    private void _drawText(String  text, int x, int y, boolean good) {
        FloatLabel floatLabel = labelPool.obtain();
        floatLabel.setText(text);
        floatLabel.setColor( good ? Color.GREEN : Color.RED );
        floatLabel.x = x;
        floatLabel.y = y+0.5f;  // We don't want to be under the character anyway
        // A label from the pool may keep its old age, so it is reset here.
        floatLabel.lifeTime = 0;
        labels.add( floatLabel );
    }

    @Override
    public void resize(int width, int height) {
        screenHeight = height;
    }

    @Override
    public void dispose() {
        labelPool.clear();
        labels.clear();
        instance = null;
    }
}
