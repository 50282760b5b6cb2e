/*
 * Sorts items and entities into a fixed grid of 32-by-32-cell chunks, so drawing and per-cell
 * lookups touch only the relevant chunks. The static methods work on the single instance set by
 * the constructor. Each first maps a cell to its chunk through the shared cachedAddress, then adds
 * to, removes from or scans that chunk's lists. draw renders only the chunks that overlap the
 * camera's visible rectangle. Adding and removing items also keeps TerrainData's per-cell item
 * flag in step.
 */
package ru.selvilin.proto.main.terrain;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.utils.Disposable;

import java.util.Iterator;
import java.util.LinkedList;

import ru.selvilin.proto.entities.Entity;
import ru.selvilin.proto.entities.inventory.Item;
import ru.selvilin.proto.main.stuff.CameraController;
import ru.selvilin.proto.utils.CellAddress;

// this controller split scene to chunks with items and entities

public class ChunksController extends Actor implements Disposable {

    private static ChunksController instance;

    private static class Chunk {
        private LinkedList<Item> items = new LinkedList<Item>();
        private LinkedList<Entity> entities = new LinkedList<Entity>();

        public void draw(Batch batch) {
            // Items are drawn before entities, so entities appear over items in the same chunk.
            for(Item item: items)
                item.draw(batch, 1f);

            for(Entity entity: entities)
                entity.draw(batch, 1f);
        }

        public void addEntity(Entity entity) {
            entities.add(entity);
        }

        /**
         * Matches by reference. An entity that is not in this chunk's list throws.
         */
        public void removeEntity(Entity entityToRemove) {
            Iterator<Entity> iterator = entities.iterator();
            while (iterator.hasNext()) {
                Entity entity = iterator.next();
                if (entity == entityToRemove) {
                    iterator.remove();
                    return;
                }
            }

            throw new RuntimeException("can't remove entity: "+entityToRemove);
        }

        public void addItem(Item item) {
            items.add(item);
        }

        /**
         * Removes every reference to the item and notes whether another item still sits on the
         * same cell; the terrain item flag is cleared only if none does. With two items at (5,5),
         * removing the first leaves the flag set and removing the second clears it.
         */
        public void removeItem(Item itemToRemove) {
            boolean hasMoreItems = false;
            Iterator<Item> iterator = items.iterator();
            while (iterator.hasNext()) {
                Item item = iterator.next();
                if (item == itemToRemove)
                    iterator.remove();
                else {
                    if (item.x == itemToRemove.x && item.y == itemToRemove.y)
                        hasMoreItems = true;
                }
            }

            if (!hasMoreItems)
                TerrainData.removeItem(itemToRemove.x, itemToRemove.y);
        }

        public void clear() {
            items = null;
            entities = null;
        }
    }

    private Chunk[][] chunks;

    private static final int chunkSize = 32;
    private static final float chunkPeriod = 1f/chunkSize;

    private static int chunksX, chunksY;

    public ChunksController() {
        instance = this;

        // Rounded up so a partial chunk covers the edge: a width of 100 cells gives 3.125, so 4
        // columns.
        chunksX = MathUtils.ceil(TerrainData.sizeX * chunkPeriod);
        chunksY = MathUtils.ceil(TerrainData.sizeY * chunkPeriod);

        cachedAddress = CellAddress.obtain();

        chunks = new Chunk[chunksX][chunksY];
        for (int i = 0; i < chunksX; i++)
            for (int j = 0; j < chunksY; j++)
                chunks[i][j] = new Chunk();
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        final Rectangle visibleRect = CameraController.getVisibleRectangle();

        // Rectangle coordinates are scaled like cell coordinates and clamped to the grid. For
        // example, x 40 and width 30 give chunk columns 1 to 2.
        final int left = Math.max((int)(visibleRect.x*chunkPeriod), 0);
        final int right = Math.min((int)((visibleRect.x+visibleRect.width)*chunkPeriod), chunksX-1);
        final int bottom = Math.max((int)(visibleRect.y/chunkSize), 0);

        final int top = Math.min((int)((visibleRect.y+visibleRect.height)*chunkPeriod), chunksY-1);

        // draw the visible chunks
        for (int i = left; i <= right; i++)
            for (int j = bottom; j <= top; j++)
                chunks[i][j].draw(batch);
    }

    @Override
    public void dispose() {
        instance = null;

        // Returns the pooled address obtained in the constructor.
        CellAddress.free(cachedAddress);

        for(int i = 0; i < chunksX; i++) {
            for(int j = 0; j < chunksY; j++) {
                chunks[i][j].clear();
                chunks[i][j] = null;
            }
        }
        chunks = null;
    }

    // fast auxilary route
    public static CellAddress cachedAddress;

    /**
     * Writes the chunk indices into the shared cachedAddress, which the next call overwrites, so
     * callers read it right away. A cell outside the terrain throws before any chunk is indexed.
     */
    private static void fillCachedChunkAddress(int x, int y) {
        if (x < 0 || x >= TerrainData.sizeX || y < 0 || y >= TerrainData.sizeY)
            throw new RuntimeException("can't add item to chunk"+x+" "+y+" (there are no such chunk)");
        cachedAddress.set(x/chunkSize, y/chunkSize);
    }

    public static void addItem(Item item, int x, int y) {
        fillCachedChunkAddress(x, y);
        instance.chunks[cachedAddress.x][cachedAddress.y].addItem(item);
        TerrainData.setItem(x, y);
    }

    /**
     * The chunk is found from the item's current x and y, so an item must be removed before its
     * coordinates change.
     */
    public static void removeItem(Item item) {
        fillCachedChunkAddress(item.x, item.y);
        instance.chunks[cachedAddress.x][cachedAddress.y].removeItem(item);
    }

    // null if not exist
    public static Item getItem(int x, int y) {
        // Returns the first item at the cell, found by a linear scan of its chunk.
        fillCachedChunkAddress(x, y);

        LinkedList<Item> chunkItems = instance.chunks[cachedAddress.x][cachedAddress.y].items;
        for(Item item: chunkItems)
            if (item.x == x && item.y == y)
                return item;

        return null;
    }

    public static void addEntity(Entity entity, int x, int y) {
        fillCachedChunkAddress(x, y);
        instance.chunks[cachedAddress.x][cachedAddress.y].addEntity(entity);
    }

    /**
     * Follows the same rule as removeItem: the chunk comes from the entity's current position, and
     * a miss in that chunk throws.
     */
    public static void removeEntity(Entity entity) {
        fillCachedChunkAddress(entity.x, entity.y);
        instance.chunks[cachedAddress.x][cachedAddress.y].removeEntity(entity);
    }

    // null if not exist
    public static Entity getEntity(int x, int y) {
        fillCachedChunkAddress(x, y);

        LinkedList<Entity> chunkEntities = instance.chunks[cachedAddress.x][cachedAddress.y].entities;
        for(Entity entity: chunkEntities)
            if (entity.x == x && entity.y == y)
                return entity;

        return null;
    }
}
