/*
 * Defines the terrain kinds with their texture coordinates, passability and opacity flags, and
 * optional shared conditions. initialize must run first. It reads earth.json, which needs one node
 * per constant named after it, and takes each node's atlas region for UVs and its caps strings for
 * bit flags. initWithGeneratedData then reads the same parsed data for the types in use and
 * attaches ConditionsController objects built from conditions.json. It drops the parsed JSON at
 * the end, so it works only once after each initialize.
 */
package ru.selvilin.proto.main.terrain;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.ObjectMap;

import ru.selvilin.proto.ResourceManager;
import ru.selvilin.proto.entities.UnitsDescriptor;
import ru.selvilin.proto.main.stuff.ConditionsController;

public enum EarthType {
    None,
    Grass,
    Dirt,
    Fog,
    Forest,
    Field,
    Rockwall0,
    Rockwall1,
    Rockwall2,
    Rockwall3,
    Rockfloor0,
    Rockfloor1,
    Rockfloor2,
    Rockfloor3;

    /**
     * Equal to the ordinal, so getByValue(t.value) returns t.
     */
    public final short value;

    /**
     * Cached once, because values() returns a fresh array on each call.
     */
    private static final EarthType[] values;

    static {
        values = values();
    }

    public float u, v, u2, v2;

    public ConditionsController conditions;

    private short caps;

    private static JsonValue earthRoot;

    private static final short CAP_UNPASSABLE = 1, CAP_OPAQUE = 4;

    {
        value = (short)ordinal();
    }

    public static void initialize() {
        final TextureAtlas earthAtlas = ResourceManager.getTextureAtlas(ResourceManager.AssetType.EarthAtlas);
        earthRoot = new JsonReader().parse(Gdx.files.internal("terrain/earth.json"));

        final String regionKey = "region";
        final String capsKey = "caps";

        for(EarthType earthType: values) {
            JsonValue node = earthRoot.get(earthType.toString());

            earthType.calculateUV(earthAtlas.findRegion(node.getString(regionKey)));

            // Caps are reset before parsing, so a node without caps is passable and not opaque; an
            // unknown cap string throws.
            earthType.caps = 0;
            if (node.has(capsKey)) {
                for(String capString: node.get(capsKey).asStringArray()) {
                    switch(capString) {
                        case "unpassable": earthType.caps|=CAP_UNPASSABLE; break;
                        case "opaque": earthType.caps|=CAP_OPAQUE; break;
                        default: throw new RuntimeException("undefined cap "+capString);
                    }
                }
            }
        }
    }

    /**
     * Types that name the same conditions entry share one ConditionsController, built once from
     * that entry's children. Each child's name is a UnitType and its int value is the amount. The
     * result holds each distinct controller once. Types without a conditions key are skipped and
     * keep their current value.
     */
    public static Array<ConditionsController> initWithGeneratedData(Array<EarthType> usedTypes) {
        final ObjectMap<String, ConditionsController> conditionsMap = new ObjectMap<String, ConditionsController>();
        final String conditionsKey = "conditions";
        final JsonValue conditionsRoot = new JsonReader().parse(Gdx.files.internal("terrain/conditions.json"));

        for(EarthType earthType: usedTypes) {
            JsonValue node = earthRoot.get(earthType.toString());

            if (!node.has(conditionsKey)) continue;
            String conditionsName = node.getString(conditionsKey);
            if (conditionsMap.containsKey(conditionsName)) {
                earthType.conditions = conditionsMap.get(conditionsName);
            } else {
                earthType.conditions = new ConditionsController();

                for(JsonValue condition: conditionsRoot.get(conditionsName)) {
                    UnitsDescriptor.UnitType unitType = UnitsDescriptor.UnitType.valueOf(condition.name);
                    int amount = condition.asInt();
                    earthType.conditions.setCondition(unitType, amount);
                }

                conditionsMap.put(conditionsName, earthType.conditions);
            }
        }

        Array<ConditionsController> result = conditionsMap.values().toArray();

        conditionsMap.clear();
        earthRoot = null;

        return result;
    }

    private void calculateUV(TextureAtlas.AtlasRegion texture) {
        u = texture.getU();
        u2 = texture.getU2();

        v = texture.getV();
        v2 = texture.getV2();
    }

    public static void clear() {
        for(EarthType value: values)
            value.conditions = null;
    }

    /**
     * Values outside 0 to 13 throw ArrayIndexOutOfBoundsException.
     */
    public static EarthType getByValue(int value) {
        return values[value];
    }

    /**
     * Passability and opacity are read from separate bits, so a type can be both unpassable and
     * opaque.
     */
    public boolean isPassable() {
        return (caps & CAP_UNPASSABLE) == 0 ;
    }

    public boolean isOpaque() {
        return (caps & CAP_OPAQUE) != 0;
    }
}
