/*
 * Builds a 64x64 dungeon of rectangular rooms linked by straight passages, grown outward from a
 * first room at the centre. Each new room pushes its four sides onto a work list of pooled Wall
 * objects. The main loop takes walls in random order and tries to attach a passage and a new room
 * to each one, stopping when the list is empty. Room and passage floors may get webs from a
 * simplex noise field, or random mushrooms and gold, while walls may get candles. One seed drives
 * both MathUtils.random and the noise, and the finished grids are written into the shared result.
 */
package ru.selvilin.proto.main.terrain.generation;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Pool;

import ru.selvilin.proto.Direction;
import ru.selvilin.proto.entities.UnitsDescriptor;
import ru.selvilin.proto.main.terrain.EarthType;
import ru.selvilin.proto.main.terrain.ObjectType;
import ru.selvilin.proto.main.terrain.joise.ModuleBasisFunction;
import ru.selvilin.proto.main.terrain.joise.ModuleScaleDomain;
import ru.selvilin.proto.utils.CellAddress;

public class DungeonLevelGenerator extends TerrainFabric.TerrainGenerator{

    private final int minRoomSize = 7;
    private final int maxRoomSize = 15;
    private final int minPassageLength = 3;
    private final int maxPassageLength = 10;

    // index is [x][y]; 0 is (0,0)
    private short[][] earthData;
    private short[][] flagData;
    private short[][] objectsData;

    private final float candleDensity = 0.2f;
    private final float mushroomDensity = 0.1f;
    private final float goldDensity = 0.004f;
    private final float webDensity = 0.7f;

    /**
     * One side of a room: the corner cell it starts from, its cell count, and the direction it
     * runs along.
     */
    private class Wall{
        private int x, y;
        private int length;
        private Direction direction;

        private Wall set(int x, int y, int length, Direction direction){
            this.x = x;
            this.y = y;
            this.direction = direction;
            this.length = length;
            return this;
        }
    }

    /**
     * An unordered array, so removeIndex moves the last element into the gap; order does not
     * matter because walls are picked at random.
     */
    private Array<Wall> walls = new Array<>(false, 32);

    private int sizeX, sizeY;

    /**
     * Sample coordinates are scaled by 0.1, so neighbouring cells get similar noise values and
     * webs form patches rather than single cells.
     */
    private ModuleScaleDomain webModule;

    public DungeonLevelGenerator(TerrainFabric.TerrainResult result){
        super(result);
    }

    @Override
    public void generate(Long seed) {
        sizeX = 64;
        sizeY = 64;
        earthData = new short[sizeX][sizeY];
        flagData = new short[sizeX][sizeY];
        objectsData = new short[sizeX][sizeY];
        // The first room's corner sits at (32, 32). Even the largest room reaches only cell 46, so
        // it always fits.
        int initialX = sizeX/2;
        int initialY = sizeY/2;

        // A null seed is replaced by the current time, and that value is stored in result.seed so
        // the level can be rebuilt.
        if(seed == null)
            seed = System.currentTimeMillis();

        MathUtils.random.setSeed(seed);

        ModuleBasisFunction basisWeb = new ModuleBasisFunction();
        basisWeb.setType(ModuleBasisFunction.BasisType.SIMPLEX);
        basisWeb.setSeed(seed);

        webModule = new ModuleScaleDomain();
        webModule.setScaleX(0.1f);
        webModule.setScaleY(0.1f);
        webModule.setSource(basisWeb);


        // fill with empty
        for(int x = 0; x < sizeX; ++x){
            for(int y = 0; y < sizeY; ++y){
                earthData[x][y] = EarthType.None.value;
                objectsData[x][y] = ObjectType.None.value;
            }
        }

        // add room

        int firstWidth = MathUtils.random(minRoomSize, maxRoomSize);
        int firstHeight = MathUtils.random(minRoomSize, maxRoomSize);

        createRoom(initialX, initialY, firstWidth, firstHeight);

        // The loop ends because every pass removes one wall, while new walls appear only when a
        // room fits into empty cells, of which there are finitely many.
        while(walls.size > 0){
            int wallIndex = MathUtils.random(walls.size - 1);
            Wall wall = walls.removeIndex(wallIndex);

            createRoom(wall);
            wallsPool.free(wall);
        }
        wallsPool.clear();

        TerrainFabric.TerrainResult.NPCDesc npc = new TerrainFabric.TerrainResult.NPCDesc();
        // The first room is at least 7 cells wide, so its interior spans offsets 1 to 5 from the
        // corner. The portal at +3, +3 and the hero at +1, +1 both land on its floor.
        npc.cellAddress = CellAddress.obtain().set(initialX + 3, initialY + 3);
        npc.npcType = UnitsDescriptor.NPCtype.PortalDungeon;
        result.npcs.add(npc);

        result.sizeX = sizeX;
        result.sizeY = sizeY;
        result.heroPosition.set(initialX + 1, initialY + 1);
        result.earthData = earthData;
        result.flagData = flagData;
        result.objectsData = objectsData;
        result.usedTypes.addAll(
                EarthType.Rockfloor0,
                EarthType.Rockfloor1,
                EarthType.Rockfloor2,
                EarthType.Rockfloor3);
        result.seed = seed;
    }

    private void createRoom(Wall wall){
        // A displacement of 1 to length-2 keeps the passage off the room's corner cells; a side of
        // 7 gives offsets 1 to 5.
        int passageDisp = MathUtils.random(1, wall.length - 2);
        int passageX0 = wall.x + wall.direction.dX * passageDisp;
        int passageY0 = wall.y + wall.direction.dY * passageDisp;
        Direction passageDirection = Direction.rotate90(wall.direction);
        int passageLength = MathUtils.random(minPassageLength, maxPassageLength);
        if(!canCreatePassage(passageX0, passageY0, passageDirection, passageLength))
            return;

        int roomWidth = MathUtils.random(minRoomSize, maxRoomSize);
        int roomHeight = MathUtils.random(minRoomSize, maxRoomSize);
        int roomX0, roomY0;

        // The new room is placed so that the passage's last cell lies on its near wall, at an
        // offset of 1 to size-2 from its corner. For Right with passageX0 = 20 and length 4,
        // roomX0 = 23: the passage covers columns 20 to 23, and column 23 is the room's left wall.
        switch (passageDirection){
            case Bottom:
                int disp = MathUtils.random(1, roomWidth - 2);
                roomX0 = passageX0 - disp;
                roomY0 = passageY0 - passageLength - roomHeight + 2;
                break;
            case Left:
                disp = MathUtils.random(1, roomHeight - 2);
                roomX0 = passageX0 - passageLength - roomWidth + 2;
                roomY0 = passageY0 - disp;
                break;
            case Right:
                disp = MathUtils.random(1, roomHeight - 2);
                roomX0 = passageX0 + passageLength - 1;
                roomY0 = passageY0 - disp;
                break;
            case Top:
                disp = MathUtils.random(1, roomWidth - 2);
                roomX0 = passageX0 - disp;
                roomY0 = passageY0 + passageLength - 1;
                break;

                default:
                    throw new RuntimeException("passage direction can't be " + passageDirection);
        }

        if(!canCreateRoom(roomX0, roomY0, roomWidth, roomHeight))
            return;

        // The room is drawn before the passage so the passage's floor and doors overwrite the wall
        // cells at both ends, opening the doorways.
        createRoom(roomX0, roomY0, roomWidth, roomHeight);
        createPassage(passageX0, passageY0, passageDirection, passageLength);
    }

    /**
     * Checks a three-wide strip (the passage plus its side walls), skipping step 0 because that
     * cell sits on the existing room's wall. Every checked cell must be inside the map and still
     * EarthType.None.
     */
    private boolean canCreatePassage(int x0, int y0, Direction direction, int length){
        int x, y;
        Direction cross = Direction.rotate90(direction);
        for(int i = 1; i < length; ++i)
            for(int j = -1; j <= 1; ++j){
                x = x0 + direction.dX * i + cross.dX * j;
                y = y0 + direction.dY * i + cross.dY * j;
                if(x < 0 || y < 0 || x >= sizeX || y >= sizeY)
                    return false;
                if(earthData[x][y] != EarthType.None.value)
                    return false;
            }

        return true;
    }

    private void createPassage(int x0, int y0, Direction direction, int length){

        int x, y;
        EarthType wallMaterial = randomWalls.random();
        EarthType floorMaterial = randomFloors.random();
        Direction cross = Direction.rotate90(direction);

        for(int i = 0; i< length; ++i){
            x = x0 + direction.dX * i;
            y = y0 + direction.dY * i;

            earthData[x][y] = floorMaterial.value;
            if(webModule.get(x, y) > webDensity)
                objectsData[x][y] = ObjectType.Web.value;
            else
                // small chance to place a gold;
                if(objectsData[x][y] == ObjectType.None.value
                        && MathUtils.randomBoolean(goldDensity))
                    objectsData[x][y] = ObjectType.SmallGold.value;


            // End cells lie inside room walls, so only inner cells get side walls and candles.
            if(i == 0 || i == length -1)
                continue;

            earthData[x - cross.dX][y - cross.dY] = wallMaterial.value;
            earthData[x + cross.dX][y + cross.dY] = wallMaterial.value;

            if(MathUtils.randomBoolean(candleDensity))
                objectsData[x - cross.dX][y - cross.dY] = ObjectType.Candle.value;

            if(MathUtils.randomBoolean(candleDensity))
                objectsData[x + cross.dX][y + cross.dY] = ObjectType.Candle.value;
        }

        // Doors are set last, replacing any web, gold or candle already placed on the two end
        // cells.
        objectsData[x0][y0] = ObjectType.DoorClosed.value;
        objectsData[x0 + direction.dX * (length - 1)][y0 + direction.dY * (length - 1)] = ObjectType.DoorClosed.value;
    }

    /**
     * Every cell of the rectangle, walls included, must be in bounds and empty, so rooms never
     * overlap existing tiles.
     */
    private boolean canCreateRoom(int x0, int y0, int width, int height){
        int x, y;

        for(x = x0; x < x0 + width; ++x)
            for(y = y0; y < y0 + height; ++y){
                if(x < 0 || y < 0 || x >= sizeX || y >= sizeY)
                    return false;
                if(earthData[x][y] != EarthType.None.value)
                    return false;
            }

        return true;
    }

    private Pool<Wall> wallsPool = new Pool<Wall>() {
        @Override
        protected Wall newObject() {
            return new Wall();
        }
    };

    /**
     * Draws a one-cell outline of wall around a floor interior, using one random wall material and
     * one random floor material per room. It then queues all four sides as walls from which new
     * passages can grow.
     */
    private void createRoom(int x0, int y0, int width, int height){
        int x, y;
        EarthType wallMaterial = randomWalls.random();
        EarthType floorMaterial = randomFloors.random();
        for(x = x0; x < x0 + width; ++x)
            for(y = y0; y < y0 + height; ++y)
                if(x == x0 || y == y0 || x == x0 + width - 1 || y == y0 + height - 1){
                    earthData[x][y] = wallMaterial.value;

                    if(MathUtils.randomBoolean(candleDensity))
                        objectsData[x][y] = ObjectType.Candle.value;
                }
                else{
                    earthData[x][y] = floorMaterial.value;

                    if(webModule.get(x, y) > webDensity)
                        objectsData[x][y] = ObjectType.Web.value;
                    else{
                        // Rolls on floor cells without web with these thresholds: voidFactor = 1 -
                        // 0.1 - 0.004 = 0.896. A roll of 0.896 or less places nothing, up to 0.996
                        // places mushrooms, and above that places small gold.
                        float voidFactor = 1f - mushroomDensity - goldDensity;
                        float randomFactor = MathUtils.random();
                        if(randomFactor <= voidFactor){
                            // no object
                        }
                        else if (randomFactor <= (voidFactor += mushroomDensity)){
                            objectsData[x][y] = ObjectType.Mushrooms.value;
                        }
                        else {
                            objectsData[x][y] = ObjectType.SmallGold.value;
                        }
                    }
                }

        // Each wall starts at a room corner with that side's cell count, and createRoom(Wall)
        // steps 1 to length-2 cells along its direction from there.
        Wall wall0 = wallsPool.obtain().set(x0, y0, width, Direction.Right);
        Wall wall1 = wallsPool.obtain().set(x0, y0 + height - 1, height, Direction.Bottom);
        Wall wall2 = wallsPool.obtain().set(x0 + width - 1, y0 + height - 1, width, Direction.Left);
        Wall wall3 = wallsPool.obtain().set(x0 + width - 1, y0, height, Direction.Top);

        walls.addAll(wall0, wall1, wall2, wall3);
    }

    private Array<EarthType> randomWalls = new Array<>(new EarthType[]{
            EarthType.Rockwall0,
            EarthType.Rockwall1,
            EarthType.Rockwall2,
            EarthType.Rockwall3,
    });

    private Array<EarthType> randomFloors = new Array<>(new EarthType[]{
            EarthType.Rockfloor0,
            EarthType.Rockfloor1,
            EarthType.Rockfloor2,
            EarthType.Rockfloor3,
    });
}
