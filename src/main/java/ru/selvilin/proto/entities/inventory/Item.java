/*
 * Pooled scene2d actor for one item, used either as a drop at terrain position x,y or as an
 * inventory stack with x and y set to -1. Every obtain overload ends in the four-argument one,
 * which fills the fields and assigns a new id; free hands the object back to the pool. init ties
 * the pool and the id counter to MainScreen: they are reset when that screen is about to be
 * created and cleared after it is disposed. draw paints the type's region offset from x,y unless
 * TerrainRenderer allows the item to be skipped.
 */
package ru.selvilin.proto.entities.inventory;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.utils.Pool;

import ru.selvilin.proto.ZimGame;
import ru.selvilin.proto.main.MainScreen;
import ru.selvilin.proto.main.stuff.ItemsCatalog;
import ru.selvilin.proto.main.terrain.TerrainRenderer;
import ru.selvilin.proto.utils.CellAddress;

public class Item extends Actor {
    /**
     * The pool calls newObject when it has nothing free, which is the only place the private
     * constructor is used.
     */
    private static Pool<Item> pool = new Pool<Item>(){
        @Override
        protected Item newObject() {
            return new Item();
        }
    };

    public int x, y;
    public ItemsCatalog.ItemType type;
    public int amount;
    public int id;

    /**
     * Set back to 0 before each MainScreen is created, so ids in a session start at 1.
     */
    private static int idCounter;

    private Item(){
        //no instantiation
    }

    /**
     * Has to run before MainScreen is created so that the listener sees that screen's creation and
     * disposal events.
     */
    public static void init(){
        new ZimGame.GameNotificator() {
            @Override
            public void gotNotification(ZimGame.GameEvent event) {
                if (event == ZimGame.GameEvent.ScreenWillCreate && ZimGame.getLastCreatedScreen() == MainScreen.class) {
                    idCounter = 0;
                    // Obtaining and freeing at once leaves one ready object in the pool.
                    pool.free(pool.obtain()); //allocate a very first object
                }
                else if(event == ZimGame.GameEvent.ScreenDidDispose && ZimGame.getLastDisposedScreen() == MainScreen.class){
                    pool.clear(); //remove everything from pool
                }
            }
        };
    }

    public static Item obtain(ItemsCatalog.ItemType type, CellAddress cellAddress) {
        return obtain(type, cellAddress.x, cellAddress.y);
    }

    /** for inventory items */
    public static Item obtain(ItemsCatalog.ItemType type, int amount) {
        return obtain(type, -1, -1, amount);
    }

    /** for drop items */
    public static Item obtain(ItemsCatalog.ItemType type, int x, int y) {
        return obtain(type, x, y, 1);
    }

    public static Item obtain(ItemsCatalog.ItemType type, int x, int y, int amount) {
        Item item = pool.obtain();
        item.type = type;
        item.x = x;
        item.y = y;
        item.amount = amount;
        // Pre-increment, so the first item after a reset gets id 1.
        item.id = ++idCounter;
        return item;
    }

    public static void free(Item item) {
        pool.free(item);
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        if(TerrainRenderer.canSkipRendering(x, y)) {
            //if this item invisible, skip rendering
            return;
        }
        batch.draw(type.region,
                x + type.regionX, y + type.regionY,
                type.regionWidth, type.regionHeight);
    }
}
