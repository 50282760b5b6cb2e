/*
 * Keeps a minimap of the terrain in a Pixmap, one pixel per cell, and shows it in a MapWin. The
 * controller registers as a terrain listener when constructed and repaints single pixels as events
 * arrive. Revealed cells get a terrain or entity color, and entities that appear on or leave
 * unfogged cells are drawn or erased. revert toggles the window and pushes the current pixmap into
 * it before showing it. dispose unregisters the listener before freeing the pixmap.
 */
package ru.selvilin.proto.main.stuff;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.utils.Disposable;

import ru.selvilin.proto.entities.EntitiesController;
import ru.selvilin.proto.entities.Entity;
import ru.selvilin.proto.entities.UnitsDescriptor.UnitType;
import ru.selvilin.proto.main.terrain.TerrainData;
import ru.selvilin.proto.main.terrain.TerrainObservator;
import ru.selvilin.proto.main.terrain.TerrainObservator.TerrainEvent;
import ru.selvilin.proto.main.terrain.TerrainObservator.TerrainObserver;
import ru.selvilin.proto.main.wins.MapWin;
import ru.selvilin.proto.utils.CellAddress;

public class MapController extends Actor implements Disposable, TerrainObserver {

    private MapWin mapWin;
    /**
     * Sized sizeX by sizeY, so each terrain cell maps to exactly one pixel.
     */
    private Pixmap pixmap;

    private static final int fogColor = Color.BLACK.toIntBits();
    private static final int passableColor = Color.rgba8888(.35f, .34f, .32f, 1f);
    private static final int blockedColor = Color.rgba8888(.2f, .24f, .22f, 1f);
    private static final int playerColor = Color.rgba8888(.42f, .75f, .19f, 1f);
    private static final int npcColor = Color.rgba8888(.36f, .43f, .88f, 1f);

    /**
     * Highest row index: pixel row = heightReverse - cell y. With sizeY 64, cell (3, 0) lands on
     * pixel (3, 63), the bottom row of the image.
     */
    private final int heightReverse;

    public MapController(MapWin mapWin) {
        this.mapWin = mapWin;
        pixmap = new Pixmap(TerrainData.sizeX, TerrainData.sizeY, Pixmap.Format.RGB888);
        heightReverse = TerrainData.sizeY-1;
        pixmap.setColor(fogColor);

        TerrainObservator.addListener(this);
    }

    /**
     * Toggles the map window. updateImage is called only on the opening branch, before winShow.
     */
    public void revert() {
        if (mapWin.isVisible())
            mapWin.winClose();
        else {
            mapWin.updateImage(pixmap);
            mapWin.winShow();
        }
    }

    @Override
    public void dispose() {
        TerrainObservator.removeListener(this);
        pixmap.dispose();
    }

    // CAREFUL: map controller work with reverted Y coordinate

    private void paintTerrain(CellAddress cellAddress) {
        // Passable cells get passableColor and all others get blockedColor, as TerrainData reports
        // at paint time.
        pixmap.drawPixel(cellAddress.x, heightReverse-cellAddress.y, TerrainData.isPassable(cellAddress)? passableColor : blockedColor);
    }

    /**
     * Only Hero and NPC have colors and any other type throws, so callers check isPaintable first.
     */
    private void paintEntity(UnitType type, CellAddress cellAddress) {
        if (type == UnitType.Hero)
            pixmap.drawPixel(cellAddress.x, heightReverse-cellAddress.y, playerColor);
        else if (type == UnitType.NPC)
            pixmap.drawPixel(cellAddress.x, heightReverse-cellAddress.y, npcColor);
        else
            throw new RuntimeException ("can't paint unit with type " + type + " on the map");
    }

    // filter the types who NOT visible on map
    private boolean isPaintable(UnitType type) {
        return (type == UnitType.Hero) || (type == UnitType.NPC);
    }


    /**
     * Events other than these three fall through the switch untouched. For EntityAdded and
     * EntityRemoved, data is cast to Entity. Fogged cells are skipped; their pixel is set in this
     * class only once a FogUnvailed event paints it.
     */
    @Override
    public void notify(TerrainEvent event, CellAddress cellAddress, Object data) {
        switch(event) {
            case EntityAdded: if (TerrainData.isFogged(cellAddress)) return;
                              if (!isPaintable(((Entity)data).unitType)) return;
                              paintEntity(((Entity)data).unitType, cellAddress);
                              break;
            // A revealed cell shows a paintable entity standing on it if there is one, and
            // otherwise its terrain color.
            case FogUnvailed: if (TerrainData.hasEntity(cellAddress)) {
                                  Entity entity = EntitiesController.getEntity(cellAddress);
                                  if (isPaintable(entity.unitType)) {
                                      paintEntity(entity.unitType, cellAddress);
                                      return;
                                  }
                              }
                              paintTerrain(cellAddress);
                              break;

            case EntityRemoved: if (TerrainData.isFogged(cellAddress)) return; // fogged tiles have nothing to repaint
                                if (!isPaintable(((Entity)data).unitType)) return;
                                // Erasing a paintable entity restores the terrain color of its
                                // cell.
                                paintTerrain(cellAddress);
        }
    }
}
