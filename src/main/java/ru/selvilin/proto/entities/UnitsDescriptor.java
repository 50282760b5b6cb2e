/*
 * Loads per-unit stats from entities/entities.json into mutable fields on the UnitType constants,
 * and turns each listed region name into a ZimRegion from the entities texture atlas. NPCtype
 * constants get fixed regions and dialog keys instead. All of this data lives in the enum
 * constants themselves, so it is global. The constructor must run before any code reads unit
 * stats, regions, brains or drops, and the entities atlas must already be available from
 * ResourceManager. dispose drops the regions and drop generators again.
 */
package ru.selvilin.proto.entities;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.utils.Disposable;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;

import ru.selvilin.proto.ResourceManager;
import ru.selvilin.proto.entities.brains.BrainsFabric;
import ru.selvilin.proto.main.stuff.ItemsCatalog;
import ru.selvilin.proto.utils.ZimUtils;

/** Class that contains all stats and properties of entities
 * sort of an catalogue */

public class UnitsDescriptor extends Actor implements Disposable {

    public interface DropsGenerator {
        ItemsCatalog.ItemType get();
    }

    public enum UnitType{

        Hare,
        Ram,
        Hero,
        Wolf,

        NPC,

        Snake,
        Toad,
        Snail,
        Skeleton;

        public ZimUtils.ZimRegion[] regions;

        public BrainsFabric.BrainType brainType;

        public float speed, damage, life, scanRadius;

        /**
         * Equal to ordinal(), so it can be used as an index into values and getByValue.
         */
        public final int value = this.ordinal();

        public float frameTime;
        /**
         * Cached once so the constructor's loop and getByValue do not allocate a new array each
         * time values() is called.
         */
        private static final UnitType[] values = UnitType.values();
        public static final int length = values.length;

        public DropsGenerator dropGenerator;

        private static void clear(){

            for(UnitType type : UnitType.values()){
                type.regions = null;
                type.dropGenerator = null;
            }
        }

        public UnitType getByValue(int i){

            // Indexes the cached array; an index outside 0..length-1 throws
            // ArrayIndexOutOfBoundsException.
            return values[i];
        }
    }

    public enum NPCtype{
        Tutor(),
        PortalHome(),
        PortalDungeon();

        public ZimUtils.ZimRegion[] regions;

        public String dialog;

        public static void clear(){

            for(NPCtype type : NPCtype.values()){
                type.regions = null;
            }
        }
    }

    public UnitsDescriptor(){

        final TextureAtlas atlas = ResourceManager.getTextureAtlas(ResourceManager.AssetType.EntitiesAtlas);

        final JsonValue root = new JsonReader().parse(Gdx.files.internal("entities/entities.json"));

        final String
                regionKey = "regions",
                speedKey = "speed",
                damageKey = "damage",
                lifeKey = "life",
                scanKey = "scan_radius",
                brainKey = "brain",
                dropsKey = "drop";

        for (UnitType unitType : UnitType.values) {

            String unitTypeString = unitType.toString();

            // Types with no node in the JSON keep their defaults: zero stats, zero frameTime, and
            // null regions, brainType and dropGenerator.
            if (root.has(unitTypeString)) {

                JsonValue node = root.get(unitTypeString);

                // Each missing stat key falls back to 0, except frame_time, which falls back to
                // 0.3 seconds.
                unitType.speed = node.getFloat(speedKey, 0f);
                unitType.damage = node.getFloat(damageKey, 0f);
                unitType.life = node.getFloat(lifeKey, 0f);
                unitType.scanRadius = node.getFloat(scanKey, 0f);
                unitType.frameTime = node.getFloat("frame_time", .3f);

                // The string must match a BrainType constant name exactly, or valueOf throws
                // IllegalArgumentException; with no brain key the type keeps whatever brainType it
                // already had.
                if(node.has(brainKey)) unitType.brainType = BrainsFabric.BrainType.valueOf(node.getString(brainKey));

                // regions is the only key read without a has-check or a default, so every unit
                // node listed in the JSON has to provide it.
                String[] regionNames = node.get(regionKey).asStringArray();

                // The array keeps the JSON order, so regions[i] is the i-th listed name.
                unitType.regions = new ZimUtils.ZimRegion[regionNames.length];

                for (int i = 0; i < regionNames.length; i++)
                    unitType.regions[i] = new ZimUtils.ZimRegion(atlas, regionNames[i]);

                if(node.has(dropsKey)){

                    // The item name is resolved once, at load time, so the generator returns the
                    // same ItemType on every call.
                    final ItemsCatalog.ItemType drops = ItemsCatalog.ItemType.valueOf(node.get(dropsKey).asString());
                    unitType.dropGenerator = new DropsGenerator() {
                        @Override
                        public ItemsCatalog.ItemType get() {
                            return drops;
                        }
                    };
                }
            }
        }

        //stub
        UnitType.NPC.frameTime = .3f;

        NPCtype.Tutor.regions = new ZimUtils.ZimRegion[]{new ZimUtils.ZimRegion(atlas, "tutor0"), new ZimUtils.ZimRegion(atlas, "tutor1")};
        NPCtype.Tutor.dialog = "testNPC";

        NPCtype.PortalHome.regions = new ZimUtils.ZimRegion[]{new ZimUtils.ZimRegion(atlas, "portal0"), new ZimUtils.ZimRegion(atlas, "portal1")};
        NPCtype.PortalHome.dialog = "portal_home";

        // Holds the same array instance as PortalHome, so both portal types show identical frames.
        NPCtype.PortalDungeon.regions = NPCtype.PortalHome.regions;
        NPCtype.PortalDungeon.dialog = "portal_dungeon";
    }

    @Override
    public void dispose() {

        // Only regions and drop generators are cleared; stats, brain types and dialog keys stay
        // set until the constructor runs again.
        UnitType.clear();
        NPCtype.clear();
    }
}
