/*
 * Shared compile-time test switches and tile geometry: sixteen pixels make one tile, so one pixel
 * is 0.0625 tiles, and DIAG is about 1.414.
 */
package ru.selvilin.proto;

public class Constants {
    // test flags
    public static final boolean HIDE_FOG = false;
    public static final boolean SKIP_STUFF = false;
    public static final boolean REMOVE_ENEMIES = false;
    public static final boolean PREFILL_INVENTORY = false;

    public static final float DIAG = (float) Math.sqrt(2);
    public static final int PIXELS_PER_TILE = 16;
    public static final float TILES_PER_PIXEL = 1f / PIXELS_PER_TILE;
}
