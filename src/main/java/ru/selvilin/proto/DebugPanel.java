/*
 * Draws a screen-space overlay showing frames per second, average milliseconds per frame and the
 * highest batch render-call count, refreshed once a second. draw counts frames and samples the
 * SpriteBatch counter on every frame, then rewrites the three labels once a second has passed. TAB
 * toggles whether the overlay is drawn and its labels updated, while counting goes on.
 */
package ru.selvilin.proto;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.viewport.ScreenViewport;

import ru.selvilin.proto.utils.ZimUtils;

public class DebugPanel extends ZimStage implements ZimUtils.Resizable {
    /**
     * Starts at one second, so the first label update comes after a full second of frames.
     */
    private float timeAccumulator = 1f;
    private int fpsCounter = 0;
    private int drawCallsCounter = 0;
    private Label fpsLabel;
    private Label mpfLabel;
    private Label dcLabel;
    private final String fpsString = "FPS: ";
    private final String mpfString = "MPF: ";
    private final String dcString = "draw calls: ";
    private SpriteBatch batch;
    private boolean visible = true;

    public DebugPanel(Batch batch) {
        super(new ScreenViewport(), batch);

        // The cast needs a SpriteBatch for totalRenderCalls; any other Batch throws
        // ClassCastException here.
        this.batch = (SpriteBatch)batch;

        Skin hudSkin = ResourceManager.getSkin(ResourceManager.AssetType.HudSkin);
        Table table = new Table();
        table.setBackground(hudSkin.getDrawable("debug_panel_background"));
        table.setTransform(false);
        table.setHeight(100);
        table.setWidth(200);
        table.left().top();
        table.padTop(5).padLeft(10);
        table.defaults().left();
        addActor(table);

        String initString = "initializing...";
        String styleName = "console";
        fpsLabel = new Label(initString, hudSkin, styleName);
        table.add(fpsLabel).row();
        mpfLabel = new Label(initString, hudSkin, styleName);
        table.add(mpfLabel).row();
        dcLabel = new Label(initString, hudSkin, styleName);
        table.add(dcLabel).row();
    }

    @Override
    public void draw() {
        if (Gdx.input.isKeyJustPressed(Input.Keys.TAB)) {
            visible = !visible;
        }

        // Keeps the largest per-frame call count seen this second, since the batch counter is
        // zeroed after every draw.
        drawCallsCounter = Math.max(batch.totalRenderCalls, drawCallsCounter);
        ++fpsCounter;
        timeAccumulator -= Gdx.graphics.getDeltaTime();

        if (timeAccumulator <= 0) {
            if (visible) {
                fpsLabel.setText(fpsString + fpsCounter);
                // fpsCounter is at least one here, so there is no division by zero; 50 frames
                // gives 20.0.
                mpfLabel.setText(mpfString + ZimUtils.roundTwoDigits(1000f / fpsCounter));
                dcLabel.setText(dcString + drawCallsCounter);
            }
            // Adding rather than resetting carries the overshoot: a frame ending at -0.02 leaves
            // 0.98 for the next second.
            timeAccumulator += 1f;
            fpsCounter = 0;
            drawCallsCounter = 0;
        }
        if (visible) {
            super.draw();
        }
        batch.totalRenderCalls = 0;
    }

    @Override
    public void resize(int width, int height) {
        getViewport().update(width, height, true);
    }
}
