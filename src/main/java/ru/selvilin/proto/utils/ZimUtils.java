/*
 * Static game helpers in one place: bit-flag capabilities, atlas regions measured in tile units,
 * truncating float rounding, Bresenham line walks over TerrainData, distance measures, debug
 * printouts and small callback interfaces. The two walk methods share the same stepping. getLOVdir
 * also reports a first step direction and writes its working cell into one static CellAddress, so
 * calls must not overlap.
 */
package ru.selvilin.proto.utils;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;

import java.lang.ref.WeakReference;

import ru.selvilin.proto.Constants;
import ru.selvilin.proto.Direction;
import ru.selvilin.proto.entities.Entity;
import ru.selvilin.proto.main.terrain.TerrainData;

public class ZimUtils {

    /**
     * Bit set stored in a byte, with one bit per named flag; only two are defined here.
     */
    public static class Caps {

        public static final byte immortal = 1 << 0;
        public static final byte talkable = 1 << 1;
        private byte caps;

        public void addCaps(byte caps) {
            // OR only adds bits; nothing here can clear a flag once set.
            this.caps = (byte) (this.caps | caps);
        }

        public boolean hasCaps(byte caps) {
            // True if any requested bit is set, not all of them. hasCaps(immortal | talkable) is
            // true for an entity that has only talkable.
            return (this.caps & caps) != 0;
        }
    }

    public static class ZimRegion extends TextureAtlas.AtlasRegion {

        public final float x, y, width, height;

        public ZimRegion(TextureAtlas atlas, String regionName) {
            this(atlas.findRegion(regionName));
        }

        public ZimRegion(TextureAtlas.AtlasRegion region) {
            super(region);
            // Converts the region's pixel offset and packed size into tile units with the constant
            // TILES_PER_PIXEL, so drawing can work in tile coordinates.
            x = region.offsetX * Constants.TILES_PER_PIXEL;
            y = region.offsetY * Constants.TILES_PER_PIXEL;
            width = region.packedWidth * Constants.TILES_PER_PIXEL;
            height = region.packedHeight * Constants.TILES_PER_PIXEL;
        }

    }

    public static com.badlogic.gdx.utils.StringBuilder sb = new com.badlogic.gdx.utils.StringBuilder();

    public static float roundTwoDigits(float value) {
        // Truncates toward zero instead of rounding: 1.239 becomes 123 * 0.01, about 1.23, and
        // -1.239 becomes about -1.23.
        return (float) ((int) (value * 100f) * 0.01);
    }

    public static float roundValueByValue(float valueToRound, float byValue) {
        // Truncates down to a whole multiple toward zero: 7.3 by 2 gives (int)3.65 = 3, so the
        // result is 6.
        return (int) (valueToRound / byValue) * byValue;
    }

    public static float pow2(float value) {
        return value * value;
    }

    public static int pow2(int value) {
        return value * value;
    }

    /**
     * Working cell for getLOVdir, reused on every call to avoid allocation.
     */
    private static CellAddress cachedLOVresult = CellAddress.obtainHidden();

    /**
     * Bresenham walk from start to target. The start and target cells are never tested. Returns
     * null if a cell between them is blocked. Otherwise returns the direction from the start to
     * the first cell between them, or to the target when none lies between. Example: (0,0) to
     * (3,1) visits (1,0) and (2,1).
     */
    public static Direction getLOVdir(int x0, int y0, int x1, int y1) {
        int dx = Math.abs(x1 - x0);
        int dy = Math.abs(y1 - y0);
        int sx = (x0 < x1) ? 1 : -1;
        int sy = (y0 < y1) ? 1 : -1;
        int err = dx - dy;
        int x = x0;
        int y = y0;

        boolean firstFlag = true;
        // Kept when no cell lies between them, so an adjacent target gives its own direction.
        cachedLOVresult.set(x1, y1);

        while (x != x1 || y != y1) {
            // True only on the first pass: every step moves x, y or both, so the walk never comes
            // back to the start.
            if (x == x0 && y == y0) {

            } else if (TerrainData.isBlocked(x, y)) {
                return null;
            } else {
                // Tracing (0,0) to (3,1) gives dx=3, dy=1 and err=2 at the start. The first step
                // moves x only (err 1). The cell (1,0) is recorded here. The next step moves both
                // x and y to (2,1).
                if (firstFlag) {
                    firstFlag = false;
                    cachedLOVresult.set(x, y);
                }
            }

            int e2 = 2 * err;

            // Both tests can pass in one pass, giving a diagonal step. When dx equals dy, every
            // step is diagonal.
            if (e2 > -dy) {
                err -= dy;
                x += sx;
            }

            if (e2 < dx) {
                err += dx;
                y += sy;
            }
        }

        // Direction toward the first clear cell on the line. A blocked cell there would already
        // have made the method return null.
        return Direction.getDirectionFromCell(x0, y0, cachedLOVresult.x,
                cachedLOVresult.y);
    }

    /**
     * The same walk as getLOVdir without the direction. It returns true when no cell strictly
     * between start and target is blocked, so an adjacent or equal target is always true.
     */
    public static boolean isLOVfree(int x0, int y0, int x1, int y1) {
        int dx = Math.abs(x1 - x0);
        int dy = Math.abs(y1 - y0);
        int sx = (x0 < x1) ? 1 : -1;
        int sy = (y0 < y1) ? 1 : -1;
        int err = dx - dy;
        int x = x0;
        int y = y0;

        while (x != x1 || y != y1) {
            if (x == x0 && y == y0) {

            } else if (TerrainData.isBlocked(x, y)) {
                return false;
            }

            int e2 = 2 * err;

            if (e2 > -dy) {
                err -= dy;
                x += sx;
            }

            if (e2 < dx) {
                err += dx;
                y += sy;
            }
        }

        return true;
    }

    /**
     * Arguments come as both x values, then both y values, not as two points.
     */
    public static float distance(float x1, float x2, float y1,
                                 float y2) {
        return (float) Math.sqrt(pow2(x1 - x2) + pow2(y1 - y2));
    }

    public static float distanceSqr(int x1, int x2, int y1, int y2) {
        return pow2(x1 - x2) + pow2(y1 - y2);
    }

    public static float distanceSqr(Entity entity1, Entity entity2) {
        return pow2(entity1.x - entity2.x) + pow2(entity1.y - entity2.y);
    }

    public static float distanceSqr(CellAddress cell1, CellAddress cell2) {
        return pow2(cell1.x - cell2.x) + pow2(cell1.y - cell2.y);
    }

    /**
     * Chebyshev distance at most 1: true for the same cell and for any of its eight neighbours,
     * diagonals included.
     */
    public static boolean closeDistance(Entity entity1, Entity entity2) {
        return Math.abs(entity1.x - entity2.x) <= 1
                && Math.abs(entity1.y - entity2.y) <= 1;
    }

    public static void waitAndPrintGC() {
        Object obj = new Object();
        WeakReference<Object> ref = new WeakReference<Object>(obj);
        obj = null;
        // The weak reference is cleared only after a garbage collection has reclaimed obj, so the
        // loop keeps requesting collection until one has run. The used-heap figure printed next
        // then leaves out that garbage.
        while (ref.get() != null) {
            System.gc();
        }
        Runtime runtime = Runtime.getRuntime();
        long usedMemory = runtime.totalMemory() - runtime.freeMemory();
        // Prints used heap in megabytes: bytes / 1024 / 1024.
        System.out.println(usedMemory / 1024f / 1024f);
    }

    public static void printStackTrace() {
        // The printed list begins with the getStackTrace and printStackTrace frames themselves,
        // then the caller.
        StackTraceElement[] elems = Thread.currentThread().getStackTrace();
        for (StackTraceElement elem : elems) {
            System.out.println(elem);
        }
    }

    public interface Resizable {

        void resize(int width, int height);
    }

    public interface OnStartable {

        void onStart();
    }

    public interface Talkable {

        void startTalk();
    }
}
