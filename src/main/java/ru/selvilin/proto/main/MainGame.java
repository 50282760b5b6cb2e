/*
 * Top-level application. It owns the shared SpriteBatch and a debug panel and switches between the
 * start menu screen and the gameplay MainScreen. Level loads are deferred: requestLoadLevel only
 * stores the params, and the next render swaps the screen and skips drawing for that frame. Every
 * screen switch disposes the current screen first, then wraps setScreen between beforeScreenSet
 * and afterScreenSet. The start menu and the HUD call back through the sm_ and gh_ delegate
 * methods.
 */
package ru.selvilin.proto.main;

import com.badlogic.gdx.Game;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;

import ru.selvilin.proto.DebugPanel;
import ru.selvilin.proto.Saver;
import ru.selvilin.proto.StartMenuScreen;
import ru.selvilin.proto.ZimGame;
import ru.selvilin.proto.main.terrain.TerrainData;
import ru.selvilin.proto.main.terrain.generation.TerrainFabric;

public class MainGame extends ZimGame implements StartMenuScreen.StartMenuDelegate, HudStage.GameHudDelegate {
    private SpriteBatch batch;
    /**
     * Drawn after the screen on every frame, so it appears above the screen.
     */
    private DebugPanel debugPanel; //Top level object
    private TerrainData.LevelParams pendingLevelParams = null;

    @Override
    public void create() {
        super.create();
        batch = new SpriteBatch();
        setStartMenuScreen();
        debugPanel = new DebugPanel(batch);
    }

    @Override
    public void render() {
        // The pending level is applied at the start of a frame, before anything is rendered. That
        // frame draws nothing.
        if(pendingLevelParams != null){
            setMainScreen(pendingLevelParams);
            pendingLevelParams = null;
            return;
        }
        Gdx.gl.glClearColor(0, 0, 0, 1);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
        super.render();
        debugPanel.draw();
    }

    @Override
    public void resize(int width, int height) {
        super.resize(width, height);
        debugPanel.resize(width, height);
    }

    @Override
    public void dispose() {
        // The screen is disposed before the batch it was built with.
        disposeCurrentScreen();
        batch.dispose();
        super.dispose();
    }

    private void setMainScreen(TerrainData.LevelParams levelParams){
        disposeCurrentScreen();

        beforeScreenSet(MainScreen.class);
        setScreen(new MainScreen(batch, this, levelParams));
        afterScreenSet();
    }

    private void setStartMenuScreen(){
        disposeCurrentScreen();

        beforeScreenSet(StartMenuScreen.class);
        setScreen(new StartMenuScreen(batch, this));
        afterScreenSet();
    }

    public void requestLoadLevel(TerrainData.LevelParams levelParams) {
        pendingLevelParams = levelParams;
    }

    //MARK: Start menu delegate

    @Override
    public void sm_start() {
        // A new game clears the save and always starts at Home.
        Saver.clearSaving();
        requestLoadLevel(new TerrainData.LevelParams(TerrainFabric.LevelType.Home));
    }

    @Override
    public void sm_continue() {
        TerrainData.LevelParams levelToLoad = Saver.getLastLevelParams();
        // Continue falls back to Home when there is no saved level.
        requestLoadLevel(levelToLoad == null ? new TerrainData.LevelParams(TerrainFabric.LevelType.Home) : levelToLoad);
    }

    @Override
    public void sm_exit() {
        Gdx.app.exit();
    }

    //MARK: Game hud delegate

    @Override
    public void gh_menu() {
        // Unlike level loads, going back to the menu switches screens immediately.
        setStartMenuScreen();
    }

    public Game getInstance() {
        return this;
    }
}
