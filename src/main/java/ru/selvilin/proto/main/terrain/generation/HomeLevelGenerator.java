/*
 * Fills the result with a fixed 13x9 home room: a one-cell Rockwall2 border around a Rockfloor1
 * interior, with no objects. The hero starts at the centre cell (6, 4), and one home portal NPC
 * stands two cells up and right at (8, 6). The seed does not affect the layout; it is just copied
 * into the result. The flag grid is allocated and left at zero.
 */
package ru.selvilin.proto.main.terrain.generation;

import ru.selvilin.proto.entities.UnitsDescriptor;
import ru.selvilin.proto.main.terrain.EarthType;
import ru.selvilin.proto.main.terrain.ObjectType;
import ru.selvilin.proto.utils.CellAddress;

public class HomeLevelGenerator extends TerrainFabric.TerrainGenerator{

    public HomeLevelGenerator(TerrainFabric.TerrainResult result){
        super(result);
    }

    @Override
    public void generate(Long seed) {
        int wallThickness = 1;
        result.sizeX = 13;
        result.sizeY = 9;
        result.earthData = new short[result.sizeX][result.sizeY];
        result.objectsData = new short[result.sizeX][result.sizeY];
        result.flagData = new short[result.sizeX][result.sizeY];
        result.heroPosition.set(result.sizeX/2, result.sizeY/2);

        for(int x = 0; x < result.sizeX; ++x)
            for(int y = 0; y < result.sizeY; ++y){
                // With a thickness of 1, columns 0 and 12 and rows 0 and 8 become wall.
                if(x < wallThickness ||
                        x >= result.sizeX - wallThickness ||
                        y < wallThickness ||
                        y >= result.sizeY - wallThickness) {
                    result.earthData[x][y] = EarthType.Rockwall2.value;
                } else{
                    result.earthData[x][y] = EarthType.Rockfloor1.value;
                }

                result.objectsData[x][y] = ObjectType.None.value;
            }

        TerrainFabric.TerrainResult.NPCDesc npc = new TerrainFabric.TerrainResult.NPCDesc();
        npc.cellAddress = CellAddress.obtain().set(result.sizeX/2 + 2, result.sizeY/2 + 2);
        npc.npcType = UnitsDescriptor.NPCtype.PortalHome;
        result.npcs.add(npc);
        result.seed = seed;
    }
}
