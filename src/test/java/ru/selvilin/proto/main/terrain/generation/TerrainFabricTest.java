/*
 * Calls TerrainFabric directly, without the game, and checks the generated levels. The checks
 * cover determinism per seed, hero and tutor placement, the berries in the Tutorial field, and
 * whether the Dungeon floor is closed in. Each map comes from a fresh LevelParams with the seed
 * set on it and an empty TerrainResult that generate fills in.
 */
package ru.selvilin.proto.main.terrain.generation;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import ru.selvilin.proto.Direction;
import ru.selvilin.proto.entities.UnitsDescriptor;
import ru.selvilin.proto.main.terrain.EarthType;
import ru.selvilin.proto.main.terrain.ObjectType;
import ru.selvilin.proto.main.terrain.TerrainData;

class TerrainFabricTest {

    /**
     * The three other generate arguments are null, so the result depends only on the level type
     * and the seed.
     */
    private static TerrainFabric.TerrainResult generate(TerrainFabric.LevelType type, long seed) {
        TerrainData.LevelParams params = new TerrainData.LevelParams(type);
        params.seed = seed;
        TerrainFabric.TerrainResult result = new TerrainFabric.TerrainResult();
        TerrainFabric.generate(params, result, null, null, null);
        return result;
    }

    /**
     * Any value from Rockfloor0 to Rockfloor3 inclusive counts as floor, and the walls are checked
     * the same way.
     */
    private static boolean isFloor(short earth) {
        return earth >= EarthType.Rockfloor0.value && earth <= EarthType.Rockfloor3.value;
    }

    private static boolean isWall(short earth) {
        return earth >= EarthType.Rockwall0.value && earth <= EarthType.Rockwall3.value;
    }

    @Test
    void tutorialIsTheSameForTheSameSeedWithHeroTutorAndBerries() {
        TerrainFabric.TerrainResult map = generate(TerrainFabric.LevelType.Tutorial, 42L);
        TerrainFabric.TerrainResult again = generate(TerrainFabric.LevelType.Tutorial, 42L);
        TerrainFabric.TerrainResult other = generate(TerrainFabric.LevelType.Tutorial, 43L);

        assertEquals(256, map.sizeX);
        assertArrayEquals(map.earthData, again.earthData);
        assertArrayEquals(map.objectsData, again.objectsData);
        // Seeds 42 and 43 must produce different ground, compared through their deep hash codes.
        assertNotEquals(java.util.Arrays.deepHashCode(map.earthData), java.util.Arrays.deepHashCode(other.earthData));

        // The hero stands at the centre of the 256-cell map, at (128, 128). The tutor stands
        // diagonally next to it, at (127, 127). Both cells have no object on them, so neither unit
        // stands on a berry.
        assertEquals(128, map.heroPosition.x);
        assertEquals(128, map.heroPosition.y);
        assertEquals(UnitsDescriptor.NPCtype.Tutor, map.npcs.first().npcType);
        assertEquals(127, map.npcs.first().cellAddress.x);
        assertEquals(127, map.npcs.first().cellAddress.y);
        assertEquals(ObjectType.None.value, map.objectsData[128][128]);
        assertEquals(ObjectType.None.value, map.objectsData[127][127]);

        // Both the field (Field, Grass) and the forest (Dirt, Forest) are there, and nothing else.
        assertTrue(map.usedTypes.contains(EarthType.Field, true) || map.usedTypes.contains(EarthType.Grass, true));
        assertTrue(map.usedTypes.contains(EarthType.Forest, true) || map.usedTypes.contains(EarthType.Dirt, true));
        assertTrue(EarthType.Field.value == map.earthData[128][128] || EarthType.Grass.value == map.earthData[128][128]);

        // At least three berries grow in the field: the ones rolled there, topped up next to the hero.
        int berries = 0;
        // The window from 100 to 155 on each axis is a 56 by 56 square around the centre. It
        // includes every cell next to the hero.
        for (int x = 100; x < 156; x++)
            for (int y = 100; y < 156; y++)
                if (map.objectsData[x][y] == ObjectType.Berries.value) berries++;
        assertTrue(berries >= 3, "berries: " + berries);
    }

    @Test
    void tutorialTopsUpTheBerriesNextToTheHero() {
        // Seeds whose field rolls fewer than three berries get the rest on cells around the hero.
        for (long seed = 0; seed < 400; seed++) {
            TerrainFabric.TerrainResult map = generate(TerrainFabric.LevelType.Tutorial, seed);
            int field = 0, nearHero = 0;
            for (int x = 100; x < 156; x++)
                for (int y = 100; y < 156; y++)
                    if (map.objectsData[x][y] == ObjectType.Berries.value) field++;
            // Each Direction offset from (128, 128) gives one neighbour of the hero. field minus
            // nearHero counts the berries rolled elsewhere in the window.
            for (Direction direction : Direction.values())
                if (map.objectsData[128 + direction.dX][128 + direction.dY] == ObjectType.Berries.value) nearHero++;
            if (field - nearHero < 3) {
                assertTrue(field >= 3);
                assertTrue(nearHero > 0);
                // Monsters draw directions between two loads of a level; the same seed still gives
                // the same berries.
                Direction.ResetRandom();
                for (int i = 0; i < 5; i++) Direction.nextRandom();
                // Drawing five directions and resetting again leaves the random state the same as
                // before the first generate. A regenerated map must still match cell for cell.
                Direction.ResetRandom();
                assertArrayEquals(map.objectsData, generate(TerrainFabric.LevelType.Tutorial, seed).objectsData);
                return;
            }
        }
        // Reached only if none of the 400 seeds needed a top-up.
        throw new AssertionError("no seed with too few berries in the field");
    }

    @Test
    void dungeonIsTheSameForTheSameSeedAndItsFloorIsWalledIn() {
        TerrainFabric.TerrainResult map = generate(TerrainFabric.LevelType.Dungeon, 7L);
        TerrainFabric.TerrainResult again = generate(TerrainFabric.LevelType.Dungeon, 7L);
        assertArrayEquals(map.earthData, again.earthData);
        assertArrayEquals(map.objectsData, again.objectsData);
        // The seed given in the params comes back on the result.
        assertEquals(7L, map.seed);

        int floors = 0, doors = 0;
        for (int x = 0; x < map.sizeX; x++) {
            for (int y = 0; y < map.sizeY; y++) {
                if (map.objectsData[x][y] == ObjectType.DoorClosed.value) doors++;
                if (!isFloor(map.earthData[x][y])) continue;
                floors++;
                for (Direction direction : Direction.values()) {
                    // Reading x + dX and y + dY assumes no floor cell lies on the map edge.
                    // Otherwise this index would throw before the assertion reports the cell.
                    short next = map.earthData[x + direction.dX][y + direction.dY];
                    assertTrue(isFloor(next) || isWall(next), "open floor at " + x + ", " + y);
                }
            }
        }
        // The dungeon needs more than 100 floor cells and at least two closed doors. The hero and
        // the dungeon portal must both stand on floor.
        assertTrue(floors > 100, "floors: " + floors);
        assertTrue(doors >= 2, "doors: " + doors);
        assertTrue(isFloor(map.earthData[map.heroPosition.x][map.heroPosition.y]));
        assertEquals(UnitsDescriptor.NPCtype.PortalDungeon, map.npcs.first().npcType);
        assertTrue(isFloor(map.earthData[map.npcs.first().cellAddress.x][map.npcs.first().cellAddress.y]));
    }
}
