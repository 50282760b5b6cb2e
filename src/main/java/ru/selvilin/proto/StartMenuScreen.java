/*
 * Start menu with three stacked buttons for new game, continue and exit, each forwarding a click
 * to the delegate the screen is built with. The screen finishes pending asset loads, builds the
 * stage and makes it the input processor. render acts and draws the stage each frame, and resize
 * and dispose pass on to it.
 */
package ru.selvilin.proto;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.viewport.ScreenViewport;

public class StartMenuScreen extends ZimScreen {
    /**
     * Callbacks the buttons invoke; the menu itself changes nothing and leaves the response to the
     * delegate.
     */
    public interface StartMenuDelegate {
        void sm_exit();
        void sm_continue();
        void sm_start();
    }

    private class StartMenuStage extends ZimStage {
        protected StartMenuStage(Batch batch, final StartMenuDelegate delegate) {
            super(new ScreenViewport(), batch);

            Skin skin = ResourceManager.getSkin(ResourceManager.AssetType.HudSkin);
            Table table = new Table();
            table.setFillParent(true);
            addActor(table);

            // Every cell gets the same 200 by 50 size, so the three buttons line up in one centred
            // column.
            table.defaults().width(200).height(50);
            String buttonStyle = "start_menu";

            TextButton buttonNewGame = new TextButton("НОВАЯ ИГРА", skin, buttonStyle);
            buttonNewGame.padLeft(0).padRight(0);
            buttonNewGame.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    delegate.sm_start();
                }
            });
            table.add(buttonNewGame).row();

            final TextButton buttonContinue = new TextButton("ПРОДОЛЖИТЬ", skin, buttonStyle);
            buttonContinue.padLeft(0).padRight(0);
            buttonContinue.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    // The check keeps the delegate from being called while the button is disabled.
                    if (buttonContinue.isDisabled()) {
                        return;
                    }
                    delegate.sm_continue();
                }
            });
            table.add(buttonContinue).row();
            // Decided once, when the menu is built: the button stays disabled unless a save file
            // existed then.
            buttonContinue.setDisabled(!Saver.hasSaving());

            TextButton buttonExit = new TextButton("ВЫХОД", skin, buttonStyle);
            buttonExit.padLeft(0).padRight(0);
            buttonExit.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    delegate.sm_exit();
                }
            });
            table.add(buttonExit).row();
        }

        @Override
        public void resize(int width, int height) {
            super.resize(width, height);
            // Updating with true centres the camera, so the screen-pixel viewport starts at the
            // window's lower-left corner.
            getViewport().update(width, height, true);
        }
    }

    private StartMenuStage stage;

    public StartMenuScreen(Batch batch, final StartMenuDelegate delegate) {
        // Blocks until queued assets, including the HUD skin the stage reads, are loaded.
        ResourceManager.finishLoading();

        stage = new StartMenuStage(batch, delegate);
        // The stage must receive input for the button listeners to fire.
        Gdx.input.setInputProcessor(stage);
    }

    @Override
    public void render(float delta) {
        super.render(delta);
        stage.act(delta);
        stage.draw();
    }

    @Override
    public void resize(int width, int height) {
        super.resize(width, height);
        stage.resize(width, height);
    }

    @Override
    public void dispose() {
        stage.dispose();
        super.dispose();
    }
}
