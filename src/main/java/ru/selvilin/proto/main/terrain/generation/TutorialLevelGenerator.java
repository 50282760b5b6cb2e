/*
 * Builds a 256x256 tutorial map into the shared result: a round clearing of radius 15 around the
 * centre with field or grass ground and random bushes, trees and berries, ringed by forest whose
 * firs thicken with distance. Ground types come from scaled simplex noise, and objects from
 * MathUtils.random draws checked against cumulative density bands; every noise seed is drawn from
 * the one seeded generator. After the grid pass the tutor NPC and the hero are placed beside the
 * centre on cleared cells, and berries are added next to the hero while fewer than three came from
 * the grid. The arrays, size, seed and the distinct ground types are then written into result.
 */
package ru.selvilin.proto.main.terrain.generation;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.IntSet;

import ru.selvilin.proto.Direction;
import ru.selvilin.proto.entities.UnitsDescriptor;
import ru.selvilin.proto.main.terrain.EarthType;
import ru.selvilin.proto.main.terrain.ObjectType;
import ru.selvilin.proto.main.terrain.joise.ModuleBasisFunction;
import ru.selvilin.proto.main.terrain.joise.ModuleScaleDomain;
import ru.selvilin.proto.utils.CellAddress;
import ru.selvilin.proto.utils.ZimUtils;

public class TutorialLevelGenerator extends TerrainFabric.TerrainGenerator {
    public TutorialLevelGenerator(TerrainFabric.TerrainResult result) {
        super(result);
    }

    @Override
    public void generate(Long seed) {

        if (seed == null)
            seed = System.currentTimeMillis();

        // Seeding first makes the three noise seeds drawn below and every per-cell roll follow
        // from this one seed.
        MathUtils.random.setSeed(seed);

        float fieldRadius   = 15;
        float forestRadius  = 15;
        int sizeX = 256, sizeY = 256;
        short[][] earthData = new short[sizeX][sizeY];
        short[][] objectsData = new short[sizeX][sizeY];
        short[][] flagData = new short[sizeX][sizeY];

        int minBerriesAmount = 3;
        IntSet usedTypes = new IntSet();

        float fieldRadiusSqr = fieldRadius*fieldRadius;
        // The centre is (128,128); both addresses come from the pool and are freed at the end, and
        // cached is reused for every cell instead of allocating.
        CellAddress center = CellAddress.obtain().set(sizeX/2, sizeY/2), cached = CellAddress.obtain();

        ModuleBasisFunction basisField = new ModuleBasisFunction();
        basisField.setType(ModuleBasisFunction.BasisType.SIMPLEX);
        basisField.setSeed(MathUtils.random(Long.MAX_VALUE));

        ModuleScaleDomain scaleFieldDomain = new ModuleScaleDomain();  // Чтобы зоны были больше
        scaleFieldDomain.setScaleX(0.2F);
        scaleFieldDomain.setScaleY(0.2F);
        scaleFieldDomain.setSource(basisField);
        float bushDens      = 0.2F;
        float treesDens     = 0.15F;  // если 1, то все поле будет съедено деревьями
        float berriesDens   = 0.01F;
        // The bands split [0,1] in order: 1 - 0.01 - 0.15 - 0.2 = 0.64, so a roll up to 0.64 is
        // empty, up to 0.84 a bush, up to 0.99 a tree, and above that berries.
        float fieldVoidDens = 1F - berriesDens - treesDens - bushDens;
        // A squared distance, so a tree roll within distance 4 of the centre places nothing and
        // the cell keeps the array's initial 0.
        float noTreesSqrRadius = 16;

        float forestFactor = 1F/forestRadius;  // это нужно только для контроля за plain forest density
        ModuleBasisFunction basisForest = new ModuleBasisFunction();
        basisForest.setType(ModuleBasisFunction.BasisType.SIMPLEX);
        basisForest.setSeed(MathUtils.random(Long.MAX_VALUE));

        ModuleScaleDomain scaleForestDomain = new ModuleScaleDomain();  // Чтобы зоны были больше
        scaleForestDomain.setScaleX(0.3F);
        scaleForestDomain.setScaleY(0.3F);
        scaleForestDomain.setSource(basisForest);
        float firDens = 0.2F;
        float fernDens = 0.1F;
        float toadstoolDens = 0.01F;
        // Forest bands: 1 - 0.2 - 0.1 - 0.01 = 0.69, so a roll up to 0.69 is empty, up to 0.89 a
        // fir, up to 0.99 a fern, and above that a toadstool.
        float forestVoidDens = 1F - firDens - fernDens - toadstoolDens;

        ModuleBasisFunction basisForestfirs = new ModuleBasisFunction();
        basisForestfirs.setType(ModuleBasisFunction.BasisType.SIMPLEX);
        basisForestfirs.setSeed(MathUtils.random(Long.MAX_VALUE));

        ModuleScaleDomain scaleForestfirsDomain = new ModuleScaleDomain();  // Чтобы зоны были больше
        scaleForestfirsDomain.setScaleX(0.1F);
        scaleForestfirsDomain.setScaleY(0.1F);
        scaleForestfirsDomain.setSource(basisForestfirs);

        for (int x = 0; x < sizeX; x++) {
            for (int y = 0; y < sizeY; y++) {

                float centerDistanceSqr = ZimUtils.distanceSqr(center, cached.set(x, y));
                // Squared distance below 225 means the cell lies strictly within distance 15 of
                // the centre.
                if (centerDistanceSqr < fieldRadiusSqr) {

                    // generate terrain
                    earthData[x][y] = (scaleFieldDomain.get(x, y) > 0) ? EarthType.Field.value : EarthType.Grass.value;

                    // fill objects
                    float val = MathUtils.random(), fieldValueFactor = fieldVoidDens;
                    if( val <= fieldValueFactor ) {
                        // empty field cell
                        objectsData[x][y] = ObjectType.None.value;
                    }
                    else if( val <= (fieldValueFactor += bushDens) ) {
                        // bush
                        objectsData[x][y] = ObjectType.Bush.value;
                    }
                    else if( val <= (fieldValueFactor += treesDens) ) {

                        // tree
                        if (centerDistanceSqr > noTreesSqrRadius)
                            objectsData[x][y] = ObjectType.Tree.value;
                    }
                    else {
                        // Each berry from the grid lowers the quota; it may go below zero, in
                        // which case the loop near the hero adds none.
                        minBerriesAmount--;
                        objectsData[x][y] = ObjectType.Berries.value;
                    }

                }
                else {
                    // in the forest

                    float firsDensity = Math.min(((float)Math.sqrt(centerDistanceSqr) - fieldRadius)*forestFactor - 1, 1);
                    // Forest ground is dirt where the scaled forest noise is positive, forest
                    // elsewhere.
                    earthData[x][y] = (scaleForestDomain.get(x, y) > 0) ? EarthType.Dirt.value : EarthType.Forest.value;

                    float val = MathUtils.random();
                    float forestValueFactor = forestVoidDens;
                    // firsDensity is (d - 15) / 15 - 1 capped at 1, so it is -1 at the clearing
                    // edge, 0 at distance 30 and 1 from distance 45 on; where the fir noise at
                    // this cell is below it, a fir is set regardless of the roll, so firs grow
                    // denser outward.
                    if( basisForestfirs.get(x, y) < firsDensity) {
                        objectsData[x][y] = ObjectType.Fir.value;
                    }
                    else if( val <= forestValueFactor ) {
                        // empty forest cell
                        objectsData[x][y] = ObjectType.None.value;
                    }
                    else if( val <= (forestValueFactor += firDens) ) {
                        // fir
                        objectsData[x][y] = ObjectType.Fir.value;
                    }
                    else if( val <= (forestValueFactor += fernDens)) {
                        // fern
                        objectsData[x][y] = ObjectType.Fern.value;
                    }
                    else {
                        objectsData[x][y] = ObjectType.Toadstool.value;
                    }

                }

                // Any cell left empty in either region gets a 0.4% chance of small gold.
                if (objectsData[x][y] == ObjectType.None.value) {
                    if( MathUtils.randomBoolean(0.004F)) {
                        objectsData[x][y] = ObjectType.SmallGold.value;
                    }
                }

                // IntSet keeps each ground value once, so usedTypes ends with the distinct types
                // seen.
                usedTypes.add(earthData[x][y]);
            }
        }

        // find description variables
        TerrainFabric.TerrainResult.NPCDesc npcDesc = new TerrainFabric.TerrainResult.NPCDesc();

        // The NPC stands at (127,127), diagonal to the hero at (128,128); its cell is cleared so
        // it never stands on an object.
        int npcX, npcY = npcX = sizeX/2 - 1;

        // place the npc
        npcDesc.cellAddress = CellAddress.obtain().set(npcX, npcY);
        npcDesc.npcType = UnitsDescriptor.NPCtype.Tutor;
        result.npcs.add(npcDesc);
        objectsData[npcX][npcY] = ObjectType.None.value;

        int heroX, heroY = heroX = sizeX/2;
        result.heroPosition.set(heroX, heroY);
        // The hero's cell is cleared in the same way.
        objectsData[heroX][heroY] = ObjectType.None.value;

        // generate some berries in the center
        Direction.ResetRandom();
        // Candidate cells are the hero's cell offset by Direction.nextRandom; a cell holding the
        // NPC or already holding berries is skipped and another direction is drawn.
        while (minBerriesAmount > 0) {
            Direction dirR = Direction.nextRandom();
            int nX = heroX+dirR.dX;
            int nY = heroY+dirR.dY;
            if ((npcX == nX && npcY == nY) ||  // don't put berries on the npc
                objectsData[nX][nY] == ObjectType.Berries.value) {  // don't place in the same cell
                continue;
            }
            minBerriesAmount--;
            objectsData[nX][nY] = ObjectType.Berries.value;
        }

        // Only the working addresses go back to the pool; npcDesc.cellAddress stays because result
        // now holds it.
        CellAddress.free(center);
        CellAddress.free(cached);

        // save
        result.sizeX = sizeX;
        result.sizeY = sizeY;
        result.earthData = earthData;
        result.objectsData = objectsData;
        result.flagData = flagData;
        result.seed = seed;
        // Each distinct ground value is turned back into its EarthType.
        IntSet.IntSetIterator iterator = usedTypes.iterator();
        while (iterator.hasNext) {
            result.usedTypes.add(EarthType.getByValue( iterator.next() ));
        }
    }

}
