/*
 * Gameplay screen. Its constructor loads five atlases and the items skin synchronously, then
 * builds the world stage and the HUD stage on the shared batch. Only the HUD receives input. Each
 * frame both stages act, and then both draw with the world first, so the HUD appears on top.
 * dispose releases both stages and then unloads every asset the constructor loaded.
 */
package ru.selvilin.proto.main;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.Batch;

import ru.selvilin.proto.ResourceManager;
import ru.selvilin.proto.ZimScreen;
import ru.selvilin.proto.main.terrain.TerrainData;

public class MainScreen extends ZimScreen {
    private MainStage mainStage;
    private HudStage hudStage;

    public MainScreen(Batch batch, HudStage.GameHudDelegate hudDelegate, TerrainData.LevelParams levelParams) {
        ResourceManager.loadAsset(ResourceManager.AssetType.EarthAtlas);
        ResourceManager.loadAsset(ResourceManager.AssetType.ObjectsAtlas);
        ResourceManager.loadAsset(ResourceManager.AssetType.EntitiesAtlas);
        ResourceManager.loadAsset(ResourceManager.AssetType.EffectsAtlas);
        ResourceManager.loadAsset(ResourceManager.AssetType.ItemsAtlas);

        ResourceManager.loadAsset(ResourceManager.AssetType.ItemsSkin);

        // Blocks until the queued assets are loaded, so the stage constructors below can fetch
        // them.
        ResourceManager.finishLoading();

        //create stages
        mainStage = new MainStage(batch, levelParams);
        hudStage = new HudStage(batch, hudDelegate);

        //start input controller
        Gdx.input.setInputProcessor(hudStage);
    }

    @Override
    public void onStart() {
        mainStage.onStart();
        hudStage.onStart();
        // Both stages are started before the base screen's own start.
        super.onStart();
    }

    @Override
    public void render(float delta) {
        super.render(delta);
        // Both stages update before either draws, so the world and the HUD are drawn from the same
        // frame's state.
        mainStage.act(delta);
        hudStage.act(delta);
        mainStage.draw();
        hudStage.draw();
    }

    @Override
    public void resize(int width, int height) {
        super.resize(width, height);
        mainStage.resize(width, height);
        hudStage.resize(width, height);
    }

    @Override
    public void dispose() {
        //WARNING: We must dispose in next order: stage contains modules, modules can use resources
        mainStage.dispose();
        hudStage.dispose();
        // Assets are unloaded only after both stages, and the modules that use them, have been
        // disposed.
        ResourceManager.unloadAsset(ResourceManager.AssetType.EarthAtlas);
        ResourceManager.unloadAsset(ResourceManager.AssetType.ObjectsAtlas);
        ResourceManager.unloadAsset(ResourceManager.AssetType.EntitiesAtlas);
        ResourceManager.unloadAsset(ResourceManager.AssetType.EffectsAtlas);
        ResourceManager.unloadAsset(ResourceManager.AssetType.ItemsAtlas);
        ResourceManager.unloadAsset(ResourceManager.AssetType.ItemsSkin);
        super.dispose();
    }
}
