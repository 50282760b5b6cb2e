/*
 * Holds the shared output type for level generation and picks a generator by level type. A caller
 * creates a TerrainResult and passes it to generate. A fresh generator then fills in its sizes,
 * tile grids, hero position, NPCs and seed. dispose afterwards returns the pooled CellAddress
 * objects taken for the hero and NPCs.
 */
package ru.selvilin.proto.main.terrain.generation;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;

import ru.selvilin.proto.entities.UnitsDescriptor;
import ru.selvilin.proto.main.terrain.EarthType;
import ru.selvilin.proto.main.terrain.TerrainData;
import ru.selvilin.proto.utils.CellAddress;

public class TerrainFabric {

    public static class TerrainResult implements Disposable{
        public Long seed;
        public int sizeX, sizeY;
        public short[][] earthData;
        public short[][] objectsData;
        public short[][] flagData;
        public static class NPCDesc{
            public CellAddress cellAddress;
            public UnitsDescriptor.NPCtype npcType;
        }
        /**
         * Obtained from the pool when the result is created. Once dispose frees it back to the
         * pool, it must not be read.
         */
        public CellAddress heroPosition = CellAddress.obtain();
        public Array<NPCDesc> npcs = new Array<>();
        public Array<EarthType> usedTypes = new Array<>();

        @Override
        public void dispose() {
            CellAddress.free(heroPosition);

            for(NPCDesc npcDesc : npcs){
                CellAddress.free(npcDesc.cellAddress);
            }
            npcs.clear();
        }
    }

    public static enum LevelType{
        Home,
        Tutorial,
        Dungeon,
    }

    /**
     * Subclasses fill the result given to the constructor during generate. What a null seed means
     * is up to each one: the dungeon uses the current time, while the home level just stores it.
     */
    public static abstract class TerrainGenerator{
        protected TerrainResult result;

        public TerrainGenerator(TerrainResult result){
            this.result = result;
        }
        public abstract void generate(Long seed);

    }

    /**
     * Each call builds a new generator around the given result. A level type with no case falls to
     * the default and leaves the result untouched.
     */
    public static void generate(TerrainData.LevelParams levelParams, TerrainResult result, short[][] earthData, short[][] objectsData, short[][] flagData){
        switch (levelParams.levelType){
            case Home:
                new HomeLevelGenerator(result).generate(levelParams.seed);
                break;
            case Tutorial:
                new TutorialLevelGenerator(result).generate(levelParams.seed);
                break;
            case Dungeon:
                new DungeonLevelGenerator(result).generate(levelParams.seed);
                break;
                default:
        }
    }
}
