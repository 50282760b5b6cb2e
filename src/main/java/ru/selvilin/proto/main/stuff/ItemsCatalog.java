/*
 * Fills each ItemType with atlas and capability data while the main screen exists. init registers
 * a notificator that loads items_catalog.json once the main screen has been created and clears the
 * regions when that screen is disposed. On load, each enum constant's node is looked up by the
 * constant's name, its atlas region is found, offset and packed size are converted to tile units,
 * and its "caps" strings become bit flags. Because the data sits in enum fields, every user of
 * ItemType sees the same values. createItem obtains an item for a cell and hands it to
 * ChunksController at that same cell.
 */
package ru.selvilin.proto.main.stuff;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;

import ru.selvilin.proto.Constants;
import ru.selvilin.proto.ResourceManager;
import ru.selvilin.proto.ZimGame;
import ru.selvilin.proto.entities.inventory.Item;
import ru.selvilin.proto.main.MainScreen;
import ru.selvilin.proto.main.terrain.ChunksController;

public class ItemsCatalog {
    /**
     * Bit flags stored in caps and combined with OR; caps 3 means both usable and gold.
     */
    private static final short CAN_USE_CAP = 1;
    private static final short GOLD_CAP = 2;
    
    public static enum ItemType {
        Eye, Mutton, HareTail, HealPotion, Berries, SmallGold, Toadstool, Skull;

        public TextureAtlas.AtlasRegion region;
        public float regionX;
        public float regionY;
        public float regionWidth;
        public float regionHeight;
        public short caps;

        public boolean isUsable() {
            return (caps & CAN_USE_CAP) != 0;
        }
        public boolean isGold() {
            return (caps & GOLD_CAP) != 0;
        }

        /**
         * Only the regions are reset; sizes and caps keep their values until the next load
         * overwrites them.
         */
        public static void clear() {
            for (ItemType type: ItemType.values()) {
                type.region = null;
            }
        }
    }
    
    private ItemsCatalog() {}
    
    public static void init() {
        new ZimGame.GameNotificator() {
            @Override
            public void gotNotification(ZimGame.GameEvent event) {
                if (event == ZimGame.GameEvent.ScreenDidCreate && ZimGame.getLastCreatedScreen() == MainScreen.class) {
                    TextureAtlas atlas = ResourceManager.getTextureAtlas(ResourceManager.AssetType.ItemsAtlas);
                    JsonValue itemsRoot = new JsonReader().parse(Gdx.files.internal("items/items_catalog.json"));

                    String regionString = "region";
                    String capsString = "caps";

                    for (ItemType itemType: ItemType.values()) {
                        // Every enum constant needs a node here, and its region name must exist in
                        // the atlas, because both results are dereferenced at once.
                        JsonValue itemNode = itemsRoot.get(itemType.toString());
                        itemType.region = atlas.findRegion(itemNode.getString(regionString));
                        // Converts the packer's pixel offsets and trimmed sizes to tile units, so
                        // drawing can restore the trimmed blank space.
                        itemType.regionX = itemType.region.offsetX * Constants.TILES_PER_PIXEL;
                        itemType.regionY = itemType.region.offsetY * Constants.TILES_PER_PIXEL;
                        itemType.regionWidth = itemType.region.packedWidth * Constants.TILES_PER_PIXEL;
                        itemType.regionHeight = itemType.region.packedHeight * Constants.TILES_PER_PIXEL;
                        // Reset before OR-ing so a reload does not keep flags from the previous
                        // load.
                        itemType.caps = 0;

                        if (itemNode.has(capsString)) {
                            String[] caps = itemNode.get(capsString).asStringArray();
                            for (String cap: caps) {
                                if (cap.equals("usable")) {
                                    itemType.caps |= CAN_USE_CAP;
                                } else if (cap.equals("gold")) {
                                    itemType.caps |= GOLD_CAP;
                                } else {
                                    // An unrecognised cap aborts the whole load.
                                    throw new RuntimeException("unknown caps " + cap);
                                }
                            }
                        }
                    }
                } else if (event == ZimGame.GameEvent.ScreenDidDispose && ZimGame.getLastDisposedScreen() == MainScreen.class) {
                    ItemType.clear();
                }
            }
        };
    }
    
    public static void createItem(ItemType type, int x, int y) {
        Item item = Item.obtain(type, x, y);
        ChunksController.addItem(item, x, y);
    }
}
