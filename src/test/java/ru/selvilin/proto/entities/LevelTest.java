/*
 * End-to-end tests of play inside a level, run on the real game through GameHarness. Each test
 * starts a new game in Home, and some then load a seeded Dungeon or Tutorial level; they act only
 * through taps, clicks and harness walking, then read the outcome from TerrainData,
 * EntitiesController, the hero and private fields of the windows. Every read goes through call so
 * it runs on the game thread between frames. Cells are addressed as x, y with y growing upward.
 */
package ru.selvilin.proto.entities;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static ru.selvilin.proto.GameHarness.call;
import static ru.selvilin.proto.GameHarness.hero;
import static ru.selvilin.proto.GameHarness.newGame;
import static ru.selvilin.proto.GameHarness.find;
import static ru.selvilin.proto.GameHarness.run;
import static ru.selvilin.proto.GameHarness.step;
import static ru.selvilin.proto.GameHarness.tap;

import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.utils.Array;

import org.junit.jupiter.api.Test;

import ru.selvilin.proto.Direction;
import ru.selvilin.proto.GameHarness;
import ru.selvilin.proto.entities.brains.BrainsFabric;
import ru.selvilin.proto.entities.inventory.Item;
import ru.selvilin.proto.input.InputBlocker;
import ru.selvilin.proto.main.stuff.CameraController;
import ru.selvilin.proto.main.stuff.MapController;
import ru.selvilin.proto.main.terrain.ChunksController;
import ru.selvilin.proto.main.stuff.ItemsCatalog;
import ru.selvilin.proto.main.terrain.ObjectType;
import ru.selvilin.proto.main.terrain.TerrainData;
import ru.selvilin.proto.main.terrain.generation.TerrainFabric;
import ru.selvilin.proto.main.wins.DropsBar;
import ru.selvilin.proto.main.wins.GoldBar;
import ru.selvilin.proto.main.wins.InventoryWin;
import ru.selvilin.proto.main.wins.MapWin;
import ru.selvilin.proto.main.wins.Slot;
import ru.selvilin.proto.utils.ZimUtils;

class LevelTest {

    /**
     * One string comparison, so a failure shows both coordinates at once.
     */
    private static void assertHeroAt(int x, int y) {
        Entity hero = hero();
        assertEquals(x + ", " + y, hero.x + ", " + hero.y);
    }

    @Test
    void newGameOpensHomeWithTheHeroAndThePortal() {
        newGame();
        // Home is 13 by 9 cells.
        assertEquals(13, call(() -> TerrainData.sizeX));
        assertEquals(9, call(() -> TerrainData.sizeY));
        assertHeroAt(6, 4);
        // This NPC at 8, 6 serves as the damage source in theHerosDeathBlocksInput.
        assertEquals(UnitsDescriptor.UnitType.NPC, call(() -> EntitiesController.getEntity(8, 6).unitType));
    }

    @Test
    void heroMovesInEightDirectionsWaitsAndWallsStopHim() {
        newGame();
        Direction[] there = {Direction.Top, Direction.Left, Direction.TopRight, Direction.BottomLeft};
        // Each back direction undoes the one before it, so every pair ends at 6, 4; for example
        // TopRight leads to 7, 5 and BottomLeft returns to 6, 4.
        Direction[] back = {Direction.Bottom, Direction.Right, Direction.BottomLeft, Direction.TopRight};
        for (int i = 0; i < there.length; i++) {
            step(there[i]);
            assertHeroAt(6 + there[i].dX, 4 + there[i].dY);
            step(back[i]);
            assertHeroAt(6, 4);
        }
        step(Direction.TopLeft);
        // 6 - 1, 4 + 1: TopLeft lowers x and raises y.
        assertHeroAt(5, 5);
        step(Direction.BottomRight);
        assertHeroAt(6, 4);
        // Center is a wait: a turn passes without moving.
        step(Direction.Center);
        assertHeroAt(6, 4);

        // From y 4 only three moves are possible, so the last three Bottom steps bump a wall below
        // row 1.
        for (int i = 0; i < 6; i++) step(Direction.Bottom);
        assertHeroAt(6, 1);
        // From x 6 five moves reach x 1; the other two bump the wall at x 0.
        for (int i = 0; i < 7; i++) step(Direction.Left);
        assertHeroAt(1, 1);
        // The diagonal into the corner is blocked too, so the hero stays at 1, 1.
        step(Direction.BottomLeft);
        assertHeroAt(1, 1);
    }

    @Test
    void fieldOfViewClearsFogAndShadesWhatTheHeroLeft() {
        newGame();
        // From the start cell, 2, 4 is in view while the far corner 12, 0 is still fogged.
        assertTrue(call(() -> TerrainData.isVisible(2, 4)));
        assertTrue(call(() -> TerrainData.isFogged(12, 0)));
        // After four steps right, 12, 0 comes into view and 2, 4 drops out of view but is shaded
        // rather than fogged, since it was seen before.
        for (int i = 0; i < 4; i++) step(Direction.Right);
        assertTrue(call(() -> TerrainData.isVisible(12, 0)));
        assertFalse(call(() -> TerrainData.isVisible(2, 4)));
        assertTrue(call(() -> TerrainData.isShaded(2, 4)));
        assertFalse(call(() -> TerrainData.isFogged(2, 4)));
    }

    /** The nearest cell holding the object, searched in growing squares around the hero. */
    static int[] nearest(ObjectType type) {
        // The hero is fetched before the outer call because hero() posts its own call, and doing
        // that from the game thread would block the thread that has to answer it.
        Entity hero = hero();
        return call(() -> {
            // Each radius rescans the whole square of side 2r + 1, so the first hit is nearest by
            // the larger of the x and y distances, ties broken by lower x, then lower y; after
            // radius 39 the search gives up.
            for (int r = 1; r < 40; r++)
                for (int x = hero.x - r; x <= hero.x + r; x++)
                    for (int y = hero.y - r; y <= hero.y + r; y++)
                        if (x >= 0 && y >= 0 && x < TerrainData.sizeX && y < TerrainData.sizeY
                                && TerrainData.getObjectData(x, y) == type) return new int[]{x, y};
            throw new AssertionError("no " + type);
        });
    }

    /** The slot at the bottom right that shows what lies in the hero's cell. */
    static Slot dropsSlot() {
        // Each find is a separate call from the test thread; the slot is the first one whose
        // parent is this drops bar.
        DropsBar drops = GameHarness.find(DropsBar.class).first();
        return GameHarness.find(Slot.class).select(s -> s.getParent() == drops).iterator().next();
    }

    @Test
    void aLevelStartingOnAPickableObjectShowsItInTheDropsSlot() {
        newGame();
        // Seed 16 puts mushrooms under the hero's start cell.
        GameHarness.loadLevel(TerrainFabric.LevelType.Dungeon, 16L);
        Slot slot = dropsSlot();
        // The drops bar is visible only while something lies in the hero's cell; a map object
        // there is reported through getFantomItem.
        assertTrue(call(() -> slot.getParent().isVisible()));
        assertEquals(ItemsCatalog.ItemType.Toadstool, call(slot::getFantomItem));
    }

    @Test
    void bumpingAClosedDoorOpensIt() {
        newGame();
        GameHarness.loadLevel(TerrainFabric.LevelType.Dungeon, 3L);
        int[] door = nearest(ObjectType.DoorClosed);
        // A closed door blocks movement.
        assertFalse(call(() -> TerrainData.isPassable(door[0], door[1])));
        Entity hero = hero();
        // Picks a straight side whose cell, one step back from the door, is passable and has the
        // same earth data as the hero's cell; the hero then walks there and steps into the door.
        Direction into = call(() -> {
            for (Direction d : new Direction[]{Direction.Left, Direction.Right, Direction.Top, Direction.Bottom})
                if (TerrainData.isPassable(door[0] - d.dX, door[1] - d.dY)
                        && TerrainData.getEarthData(door[0] - d.dX, door[1] - d.dY) == TerrainData.getEarthData(hero.x, hero.y))
                    return d;
            return null;
        });
        GameHarness.walkTo(door[0] - into.dX, door[1] - into.dY);
        // The first bump opens the door and leaves the hero in place; the second step walks into
        // it.
        step(into);
        assertEquals(ObjectType.DoorOpened, call(() -> TerrainData.getObjectData(door[0], door[1])));
        assertTrue(call(() -> TerrainData.isPassable(door[0], door[1])));
        step(into);
        assertHeroAt(door[0], door[1]);
    }

    @Test
    void pickingUpBerriesFillsTheInventoryAndSmallGoldTheGoldCounter() {
        newGame();
        GameHarness.loadLevel(TerrainFabric.LevelType.Tutorial, 1L);
        Slot slot = dropsSlot();
        // Tutorial seed 1 starts the hero on an empty cell, so the drops bar is hidden.
        assertFalse(call(() -> slot.getParent().isVisible()));

        int[] berries = nearest(ObjectType.Berries);
        GameHarness.walkTo(berries[0], berries[1]);
        assertTrue(call(() -> slot.getParent().isVisible()));
        assertEquals(ItemsCatalog.ItemType.Berries, call(slot::getFantomItem));
        // Taking the berries costs a turn, so the test waits for the hero's next turn before
        // checking the inventory and the map.
        GameHarness.click(slot);
        GameHarness.waitForHeroTurn();
        assertTrue(call(() -> Hero.hasItem(ItemsCatalog.ItemType.Berries, 1)));
        assertEquals(ObjectType.None, call(() -> TerrainData.getObjectData(berries[0], berries[1])));
        assertFalse(call(() -> slot.getParent().isVisible()));

        int[] gold = nearest(ObjectType.SmallGold);
        GameHarness.walkTo(gold[0], gold[1]);
        assertEquals(ItemsCatalog.ItemType.SmallGold, call(slot::getFantomItem));
        // Small gold goes to the counter, child 1 of the gold bar, and not into the inventory.
        GameHarness.click(slot);
        GoldBar goldBar = GameHarness.find(GoldBar.class).first();
        Label goldLabel = (Label) call(() -> goldBar.getChildren().get(1));
        assertEquals("1", call(() -> goldLabel.getText().toString()));
        assertFalse(call(() -> Hero.hasItem(ItemsCatalog.ItemType.SmallGold, 1)));
    }

    @Test
    void aHealPotionUsedFromTheInventoryHealsAndIsUsedUp() {
        newGame();
        Entity hero = hero();
        run(() -> {
            Hero.addItem(Item.obtain(ItemsCatalog.ItemType.HealPotion, 2));
            // The damage comes first so that the potion's healing can show in lifeAmount.
            hero.gotDamage(3, hero);
        });
        tap(Input.Keys.I);
        InventoryWin win = find(InventoryWin.class).first();
        assertTrue(call(win::isVisible));
        Slot first = find(Slot.class).select(slot -> slot.getParent() == win).iterator().next();
        TextButton use = find(TextButton.class).select(button -> button.getParent() == win).iterator().next();
        // The use button stays disabled until an inventory slot is selected.
        assertTrue(call(use::isDisabled));
        GameHarness.click(first);
        assertFalse(call(use::isDisabled));
        GameHarness.click(use);
        GameHarness.waitForHeroTurn();
        assertEquals(9f, call(() -> hero.lifeAmount));
        // Exactly one of the two potions is gone: the hero still holds one but no longer two.
        assertTrue(call(() -> Hero.hasItem(ItemsCatalog.ItemType.HealPotion, 1)));
        assertFalse(call(() -> Hero.hasItem(ItemsCatalog.ItemType.HealPotion, 2)));
    }

    /** The monsters within reach of the hero, the way the scan brains see the map. */
    private static Array<Entity> monstersAround(Entity hero, int radius) {
        // Scans the square of side 2 * radius + 1 around the hero; hasEntity is checked before
        // getEntity, and the hero and NPCs are left out.
        return call(() -> {
            Array<Entity> found = new Array<>();
            for (int x = hero.x - radius; x <= hero.x + radius; x++)
                for (int y = hero.y - radius; y <= hero.y + radius; y++)
                    if (TerrainData.hasEntity(x, y)) {
                        Entity entity = EntitiesController.getEntity(x, y);
                        if (entity != hero && entity.unitType != UnitsDescriptor.UnitType.NPC) found.add(entity);
                    }
            return found;
        });
    }

    @Test
    void dungeonMonstersSpawnAttackAndDieWhenBumpedDroppingTheirItem() {
        newGame();
        // Dungeon seed 5 is used for this hunt.
        GameHarness.loadLevel(TerrainFabric.LevelType.Dungeon, 5L);
        Entity hero = hero();
        Entity attacker = null;
        // The hero seeks the nearest hunting monster, then waits for it once it is close.
        for (int turn = 0; turn < 200 && attacker == null; turn++) {
            Entity hunter = null;
            for (Entity monster : monstersAround(hero, 25)) {
                // Every monster near the hero must be one of the four dungeon unit types.
                assertTrue(monster.unitType == UnitsDescriptor.UnitType.Skeleton || monster.unitType == UnitsDescriptor.UnitType.Snake
                        || monster.unitType == UnitsDescriptor.UnitType.Toad || monster.unitType == UnitsDescriptor.UnitType.Snail, monster.getName());
                if (monster.unitType.brainType == BrainsFabric.BrainType.Standard
                        && (hunter == null || ZimUtils.distanceSqr(hero, monster) < ZimUtils.distanceSqr(hero, hunter))) hunter = monster;
            }
            // A squared distance of 8 or less means at most two cells apart on each axis: at dx 2,
            // dy 2 the sum is 8 and the hero waits, while at dx 3, dy 0 it is 9 and he steps
            // toward the hunter along firstStep's path.
            if (hunter == null || ZimUtils.distanceSqr(hero, hunter) <= 8) {
                step(Direction.Center);
            } else {
                Entity target = hunter;
                step(call(() -> GameHarness.firstStep(hero.x, hero.y, target.x, target.y)));
            }
            // A hunter that is close once the hero's life has dropped below 10 counts as the
            // attacker, which ends the loop.
            if (hunter != null && call(() -> hero.lifeAmount) < 10f && ZimUtils.closeDistance(hero, hunter)) attacker = hunter;
        }
        assertNotNull(attacker, "no monster came to attack");

        Entity monster = attacker;
        UnitsDescriptor.UnitType type = monster.unitType;
        // x and y keep the last cell the hero bumped, because a dead monster's object is reused
        // and its fields stop telling where it fell.
        int uid = monster.uid, x = 0, y = 0;
        // A dead monster goes back to the pool, so a new uid means it died.
        for (int i = 0; i < 10 && monster.uid == uid; i++) {
            x = monster.x;
            y = monster.y;
            // Each turn bumps toward the monster's current cell; after 10 bumps the loop gives up
            // and the assert below fails.
            step(Direction.getDirectionFromCell(hero.x, hero.y, x, y));
        }
        assertTrue(monster.uid != uid);
        int deadX = x, deadY = y;
        assertTrue(call(() -> TerrainData.hasLyingItem(deadX, deadY)));
        // The expected drop is a fresh value from the unit type's drop generator, compared with
        // the item lying on the death cell.
        ItemsCatalog.ItemType drop = type.dropGenerator.get();
        assertEquals(drop, call(() -> ChunksController.getItem(deadX, deadY).type));

        // The drop lies on the ground until the hero stands on it and takes it from the drops slot.
        GameHarness.walkTo(deadX, deadY);
        Slot slot = dropsSlot();
        // A dropped item is read from the slot with getItem, unlike map objects.
        assertEquals(drop, call(() -> slot.getItem().type));
        GameHarness.click(slot);
        assertTrue(call(() -> Hero.hasItem(drop, 1)));
        assertFalse(call(() -> TerrainData.hasLyingItem(deadX, deadY)));
    }

    @Test
    void theHerosDeathBlocksInput() {
        newGame();
        Entity hero = hero();
        Entity portal = call(() -> EntitiesController.getEntity(8, 6));
        // 10 damage from the NPC at 8, 6 removes the hero from his cell, checked below.
        run(() -> hero.gotDamage(10, portal));
        GameHarness.frames(3);
        assertTrue(call(InputBlocker::isBlocked));
        assertFalse(call(() -> TerrainData.hasEntity(6, 4)));
        // With input blocked, a tap to the right neither changes hero.x nor puts an entity at 7,
        // 4.
        tap(Input.Keys.RIGHT);
        assertEquals(6, hero.x);
        assertFalse(call(() -> TerrainData.hasEntity(7, 4)));
    }

    @Test
    void theMapWindowShowsExploredCellsTheHeroAndTheNpc() {
        newGame();
        // M opens the map window, which blocks input to the level while it is shown.
        tap(Input.Keys.M);
        MapWin win = find(MapWin.class).first();
        assertTrue(call(win::isVisible));
        assertTrue(call(InputBlocker::isBlocked));
        MapController map = find(MapController.class).first();
        Pixmap pixmap = (Pixmap) call(() -> GameHarness.field(map, "pixmap"));
        // Rows of the pixmap run down while cells run up: cell y is row 8 - y.
        assertEquals(call(() -> GameHarness.field(map, "playerColor")), call(() -> pixmap.getPixel(6, 4)));
        // The NPC at cell 8, 6 lands on row 8 - 6 = 2.
        assertEquals(call(() -> GameHarness.field(map, "npcColor")), call(() -> pixmap.getPixel(8, 2)));
        assertEquals(call(() -> GameHarness.field(map, "passableColor")), call(() -> pixmap.getPixel(4, 4)));
        // Cell 0, 4 is the wall that stopped the hero at x 1.
        assertEquals(call(() -> GameHarness.field(map, "blockedColor")), call(() -> pixmap.getPixel(0, 4)));
        // Pixel 12, 8 is cell 12, 0, which is still fogged at the start and drawn black.
        assertEquals(Color.rgba8888(Color.BLACK), call(() -> pixmap.getPixel(12, 8)));

        // Escape closes the window and unblocks input.
        tap(Input.Keys.ESCAPE);
        assertFalse(call(win::isVisible));
        assertFalse(call(InputBlocker::isBlocked));
    }

    @Test
    void wasdPanAndPageUpDownZoomTheCamera() {
        newGame();
        // Copied so that the saved rectangle stays fixed whatever the controller later does with
        // its own.
        Rectangle start = call(() -> new Rectangle(CameraController.getVisibleRectangle()));
        // D then W, held 20 frames each, must move the view right and up, raising x and y.
        GameHarness.hold(Input.Keys.D, 20);
        GameHarness.hold(Input.Keys.W, 20);
        Rectangle moved = call(() -> new Rectangle(CameraController.getVisibleRectangle()));
        assertTrue(moved.x > start.x && moved.y > start.y, start + " " + moved);
        GameHarness.hold(Input.Keys.A, 20);
        GameHarness.hold(Input.Keys.S, 20);
        Rectangle back = call(() -> new Rectangle(CameraController.getVisibleRectangle()));
        assertTrue(back.x < moved.x && back.y < moved.y, moved + " " + back);

        GameHarness.hold(Input.Keys.PAGE_UP, 20);
        Rectangle zoomedIn = call(() -> new Rectangle(CameraController.getVisibleRectangle()));
        assertTrue(zoomedIn.width < back.width && zoomedIn.height < back.height, back + " " + zoomedIn);
        // Only checks that the view widened again compared with the zoomed-in one.
        GameHarness.hold(Input.Keys.PAGE_DOWN, 40);
        Rectangle zoomedOut = call(() -> new Rectangle(CameraController.getVisibleRectangle()));
        assertTrue(zoomedOut.width > zoomedIn.width, zoomedIn + " " + zoomedOut);
        // Held for seconds, zooming in stops at a few cells instead of turning the view inside out.
        GameHarness.hold(Input.Keys.PAGE_UP, 400);
        Rectangle closest = call(() -> new Rectangle(CameraController.getVisibleRectangle()));
        // The closest view must still have a positive size and be smaller than the first zoom-in.
        assertTrue(closest.width > 0 && closest.height > 0 && closest.width < zoomedIn.width, zoomedIn + " " + closest);
    }

    @Test
    void aMonsterNextToItsTargetStepsStraightToIt() {
        // Only a running game is needed here, not a level.
        GameHarness.startMenu();
        // No cell lies between, so nothing an earlier call found may decide the direction.
        assertEquals(Direction.TopRight, call(() -> ZimUtils.getLOVdir(100, 100, 101, 101)));
        // The left neighbour differs by -1 in x only.
        assertEquals(Direction.Left, call(() -> ZimUtils.getLOVdir(100, 100, 99, 100)));
    }

    @Test
    void chunksCoverALevelOfMoreThan1024CellsEachWay() {
        GameHarness.startMenu();
        // Runs on the game thread because TerrainData's sizes are static and shared with the
        // running game.
        assertNull(call(() -> {
            int sizeX = TerrainData.sizeX, sizeY = TerrainData.sizeY;
            // 1100 cells each way exceeds 1024, and the cell 1050, 1090 lies past that limit on
            // both axes; with no entities placed, the lookup must return null.
            TerrainData.sizeX = TerrainData.sizeY = 1100;
            ChunksController chunks = new ChunksController();
            try {
                return ChunksController.getEntity(1050, 1090);
            } finally {
                chunks.dispose();
                TerrainData.sizeX = sizeX;
                TerrainData.sizeY = sizeY;
            }
        }));
    }
}
