/*
 * World stage for one level. It generates terrain from the level params, then adds the game
 * modules as actors: terrain description, data and renderer, chunks, camera, time, units,
 * entities, effects and a debug helper. A static instance, set in the constructor and cleared in
 * dispose, backs stageToScreen. onStart releases the time halt so the level begins running.
 */
package ru.selvilin.proto.main;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.math.Vector2;

import ru.selvilin.proto.ZimStage;
import ru.selvilin.proto.entities.EntitiesController;
import ru.selvilin.proto.entities.UnitsDescriptor;
import ru.selvilin.proto.main.stuff.CameraController;
import ru.selvilin.proto.main.stuff.DebugHelper;
import ru.selvilin.proto.main.stuff.EffectsController;
import ru.selvilin.proto.main.stuff.TimeManager;
import ru.selvilin.proto.main.terrain.ChunksController;
import ru.selvilin.proto.main.terrain.TerrainData;
import ru.selvilin.proto.main.terrain.TerrainDescription;
import ru.selvilin.proto.main.terrain.TerrainRenderer;
import ru.selvilin.proto.main.terrain.generation.TerrainFabric;

public class MainStage extends ZimStage {
    private static MainStage instance;

    public MainStage(Batch batch, TerrainData.LevelParams levelParams) {
        super(CameraController.createViewport(), batch); //get a new viewport
        // Set before any module is built, so stageToScreen works as soon as the stage exists.
        instance = this;

        //gen terrain
        TerrainFabric.TerrainResult terrainResult = new TerrainFabric.TerrainResult();
        TerrainDescription terrainDescription = new TerrainDescription();
        // TerrainData is given the empty result. The lines below read usedTypes, heroPosition and
        // npcs from it.
        TerrainData terrainData = new TerrainData(terrainResult, levelParams);
        terrainDescription.initWithGeneratedData(terrainResult.usedTypes);

        //.set the rest of modules:
        TerrainRenderer terrainRenderer = new TerrainRenderer();
        TimeManager timeManager = new TimeManager();
        UnitsDescriptor unitsDescriptor = new UnitsDescriptor();
        ChunksController chunksController = new ChunksController();
        EntitiesController entitiesController = new EntitiesController(terrainResult.heroPosition, terrainResult.npcs);
        CameraController cameraController = new CameraController(getViewport(), terrainResult.heroPosition); //requires the hero position
        EffectsController effectsController = new EffectsController();
        DebugHelper debugHelper = new DebugHelper();

        // Actors act in the order they are added, so this order is also the per-frame update
        // order.
        addActor(terrainDescription);
        addActor(terrainData);
        addActor(terrainRenderer);
        addActor(chunksController);
        addActor(cameraController);
        addActor(timeManager);
        addActor(unitsDescriptor);
        addActor(entitiesController);
        addActor(effectsController);
        addActor(debugHelper);

        //dispose unused generation data
        terrainResult.dispose();

    }

    @Override
    public void onStart() {
        super.onStart();
        // Time runs only once the screen starts.
        TimeManager.setHalted(false);
    }

    /**
     * Converts the passed vector in place. It is only valid while a MainStage exists, because
     * instance is null after dispose.
     */
    public static void stageToScreen(Vector2 stageCoords){
        instance.stageToScreenCoordinates(stageCoords);
    }

    @Override
    public void dispose() {
        super.dispose();
        instance = null;
    }
}
