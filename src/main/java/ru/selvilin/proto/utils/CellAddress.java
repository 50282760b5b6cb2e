/*
 * Keeps mutable integer cell coordinates (x, y) in a libGDX pool so callers can reuse them instead
 * of allocating new ones. Callers take an instance with obtain, change it in place with the
 * chaining set/add methods, and hand it back with free. A separate factory builds instances
 * outside the pool. init() should run once before use: it hooks a game notification that empties
 * the pool's free list after MainScreen is disposed.
 */
package ru.selvilin.proto.utils;

import com.badlogic.gdx.utils.Pool;

import ru.selvilin.proto.ZimGame;
import ru.selvilin.proto.main.MainScreen;

public class CellAddress  {

    /**
     * Shared by every caller; newObject only runs when the pool has no free instance to hand out.
     */
    private static Pool<CellAddress> cellsPool = new Pool<CellAddress>(){
        @Override
        protected CellAddress newObject() {
            return new CellAddress();
        }
    };

    public int x,y;

    /**
     * Private so instances come only from obtain or obtainHidden.
     */
    private CellAddress(){}

    public static void init() {
        new ZimGame.GameNotificator() {
            @Override
            public void gotNotification(ZimGame.GameEvent event) {
                // Only a disposal of MainScreen clears the pool. Instances still held by callers
                // are not touched; only the stored free ones are dropped.
                if (event == ZimGame.GameEvent.ScreenDidDispose) {
                    if (ZimGame.getLastDisposedScreen() == MainScreen.class) {
                        cellsPool.clear();
                    }
                }
            }
        };
    }

    public CellAddress set(int x, int y) {
        this.x = x;
        this.y = y;
        return this;
    }

    public CellAddress set(CellAddress value) {
        this.x = value.x;
        this.y = value.y;
        return this;
    }

    /**
     * Adds in place, so the receiver's old value is lost. For example, (2,3).add((1,-1)) leaves
     * the receiver at (3,2).
     */
    public CellAddress add(CellAddress value) {
        this.x += value.x;
        this.y += value.y;
        return this;
    }


    public static CellAddress obtain(){
        return cellsPool.obtain();
    }

    /** Not taken from the pool, so it is never cleared with it; for long-lived globals. */
    public static CellAddress obtainHidden() {
        return new CellAddress();
    }


    /**
     * Returns the instance for reuse by a later obtain. The caller must stop using it afterwards,
     * since the same object may be handed out again.
     */
    public static void free(CellAddress cellAddress){
        cellsPool.free(cellAddress);
    }

    @Override
    public String toString() {
        return "(" + x + ", " + y + ")";
    }
}
