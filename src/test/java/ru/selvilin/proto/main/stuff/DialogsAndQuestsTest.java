/*
 * Drives a whole game through the test harness to check the greeting dialog, the portals between
 * Home, Tutorial and Dungeon, the menu's save and continue path, and the tutor's berries quest.
 * The helpers read the open DialogWin's label and chooseTable fields, and they pick answers by
 * their exact text. Each test starts with newGame, which opens the greeting. Until the greeting is
 * answered, steps and other dialogs cannot be checked. The tests check state only after
 * waitForHeroTurn, so they see the result of each click or step.
 */
package ru.selvilin.proto.main.stuff;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static ru.selvilin.proto.GameHarness.call;
import static ru.selvilin.proto.GameHarness.click;
import static ru.selvilin.proto.GameHarness.field;
import static ru.selvilin.proto.GameHarness.find;
import static ru.selvilin.proto.GameHarness.newGame;
import static ru.selvilin.proto.GameHarness.run;
import static ru.selvilin.proto.GameHarness.step;
import static ru.selvilin.proto.GameHarness.tap;
import static ru.selvilin.proto.GameHarness.waitForHeroTurn;

import com.badlogic.gdx.Input;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.utils.Array;

import org.junit.jupiter.api.Test;

import ru.selvilin.proto.Direction;
import ru.selvilin.proto.GameHarness;
import ru.selvilin.proto.ResourceManager;
import ru.selvilin.proto.entities.Hero;
import ru.selvilin.proto.entities.inventory.Item;
import ru.selvilin.proto.input.InputBlocker;
import ru.selvilin.proto.main.terrain.TerrainData;
import ru.selvilin.proto.main.terrain.generation.TerrainFabric;
import ru.selvilin.proto.main.wins.DialogWin;
import ru.selvilin.proto.main.wins.GameMenu;
import ru.selvilin.proto.main.wins.GoldBar;
import ru.selvilin.proto.main.wins.QuestsWin;

class DialogsAndQuestsTest {

    /**
     * Returns the first DialogWin the harness finds, so every helper below assumes such a window
     * exists, shown or hidden.
     */
    private static DialogWin dialog() {
        return find(DialogWin.class).first();
    }

    private static String message() {
        DialogWin dialog = dialog();
        // Reads the dialog's current text from its private label field and converts it to a plain
        // String so it can be compared.
        return call(() -> ((Label) field(dialog, "label")).getText().toString());
    }

    /** The answers the open dialog offers, in order. */
    private static Array<String> choices() {
        DialogWin dialog = dialog();
        return call(() -> {
            Array<String> texts = new Array<>();
            Table table = (Table) field(dialog, "chooseTable");
            // A hidden answer table yields an empty array, so a dialog that offers no answers
            // compares equal to an empty list, as the quest text check below expects.
            if (!table.isVisible()) return texts;
            for (Cell<?> cell : table.getCells())
                if (cell.getActor() != null) texts.add(((Label) cell.getActor()).getText().toString());
            return texts;
        });
    }

    /**
     * Clicks the answer whose text matches exactly and then waits for the hero's turn. A missing
     * answer throws an AssertionError that names the text, instead of clicking nothing.
     */
    private static void choose(String text) {
        DialogWin dialog = dialog();
        Label label = call(() -> {
            for (Cell<?> cell : ((Table) field(dialog, "chooseTable")).getCells())
                if (cell.getActor() != null && ((Label) cell.getActor()).getText().toString().equals(text)) return (Label) cell.getActor();
            throw new AssertionError("no choice " + text);
        });
        click(label);
        waitForHeroTurn();
    }

    private static Button hudButton(String style) {
        // HUD buttons are told apart only by their style. The named ButtonStyle is taken from the
        // HudSkin, and the button whose style is that same instance is chosen. If no button
        // matches, next() throws.
        Button.ButtonStyle wanted = call(() -> ResourceManager.getSkin(ResourceManager.AssetType.HudSkin).get(style, Button.ButtonStyle.class));
        return find(Button.class).select(button -> button.getStyle() == wanted).iterator().next();
    }

    @Test
    void theGreetingTeachesControlOnceAndSaveAndContinueRestoreTheLevel() {
        newGame();
        assertTrue(call(dialog()::isVisible));
        assertTrue(message().startsWith("Добро пожаловать!"));
        assertEquals(Array.with("Понятно!"), choices());
        choose("Понятно!");
        assertFalse(call(dialog()::isVisible));

        // Through the Home portal to the Tutorial, which gets a seed of its own.
        step(Direction.TopRight);
        step(Direction.TopRight);
        step(Direction.TopRight);
        assertEquals("Портал гудит. Куда отправиться?", message());
        assertEquals(Array.with("На поле наставника", "В подземелье"), choices());
        choose("На поле наставника");
        // The Tutorial map is 256 cells wide, the same size TerrainFabricTest expects.
        assertEquals(256, call(() -> TerrainData.sizeX));
        assertFalse(call(dialog()::isVisible));
        // Walking five cells and adding 2 gold changes the fog, the position and the gold, so the
        // snapshots taken next can prove that continuing restores them.
        for (int i = 0; i < 5; i++) step(Direction.Right);
        run(() -> GoldBar.addGold(2));
        boolean[][] fog = call(DialogsAndQuestsTest::fog);
        short[][] objects = call(DialogsAndQuestsTest::objects);

        GameMenu menu = find(GameMenu.class).first();
        click(hudButton("menu"));
        assertTrue(call(menu::isVisible));
        // While the menu is open, input is blocked. Its first button closes it and unblocks input
        // again.
        assertTrue(call(InputBlocker::isBlocked));
        Array<TextButton> menuButtons = new Array<>();
        // Only TextButtons whose direct parent is the menu are collected, so the indexes used
        // below follow the menu's own child order.
        for (TextButton button : find(TextButton.class)) if (button.getParent() == menu) menuButtons.add(button);
        click(menuButtons.get(0));
        assertFalse(call(menu::isVisible));
        assertFalse(call(InputBlocker::isBlocked));

        click(hudButton("menu"));
        click(menuButtons.get(1));
        // After the menu's second button, an enabled ПРОДОЛЖИТЬ button must exist. Clicking it has
        // to restore the same 256-wide level, not start a new one.
        TextButton continueButton = GameHarness.button("ПРОДОЛЖИТЬ");
        assertFalse(continueButton.isDisabled());
        click(continueButton);
        waitForHeroTurn();

        assertEquals(256, call(() -> TerrainData.sizeX));
        assertTrue(java.util.Arrays.deepEquals(objects, call(DialogsAndQuestsTest::objects)));
        assertTrue(java.util.Arrays.deepEquals(fog, call(DialogsAndQuestsTest::fog)));
        GoldBar gold = find(GoldBar.class).first();
        // The gold amount is read from the second child of the GoldBar, which must show the 2 gold
        // added before saving.
        assertEquals("2", call(() -> ((Label) gold.getChildren().get(1)).getText().toString()));
        // Control knowledge survives the reload, and the greeting does not open again.
        assertTrue(call(() -> Knowledge.has(Knowledge.KnowledgeType.Control)));
        assertFalse(call(dialog()::isVisible));
    }

    /**
     * Builds an x-by-y snapshot of the current level's fog. It is run through call, like the other
     * reads of TerrainData.
     */
    private static boolean[][] fog() {
        boolean[][] fog = new boolean[TerrainData.sizeX][TerrainData.sizeY];
        for (int x = 0; x < TerrainData.sizeX; x++)
            for (int y = 0; y < TerrainData.sizeY; y++) fog[x][y] = TerrainData.isFogged(x, y);
        return fog;
    }

    private static short[][] objects() {
        short[][] objects = new short[TerrainData.sizeX][TerrainData.sizeY];
        for (int x = 0; x < TerrainData.sizeX; x++)
            for (int y = 0; y < TerrainData.sizeY; y++) objects[x][y] = TerrainData.getObjectData(x, y).value;
        return objects;
    }

    @Test
    void theHomePortalLeadsToTheTutorialAndTheDungeonAndTheDungeonPortalHome() {
        newGame();
        choose("Понятно!");
        step(Direction.TopRight);
        step(Direction.TopRight);
        choose("В подземелье");
        // Choosing the dungeon gives a 64-wide map. Its portal, two steps up and to the right,
        // leads back to the 13-wide Home map.
        assertEquals(64, call(() -> TerrainData.sizeX));
        step(Direction.TopRight);
        step(Direction.TopRight);
        assertEquals("Портал гудит. Он ведёт домой.", message());
        choose("Домой");
        assertEquals(13, call(() -> TerrainData.sizeX));
    }

    @Test
    void theTutorGivesTheBerriesQuestAndRewardsItsCompletion() {
        newGame();
        choose("Понятно!");
        // Loads the Tutorial directly with seed 11. The tutor stands one cell to the bottom left
        // of the hero, so that step bumps into the tutor and opens the dialog.
        GameHarness.loadLevel(TerrainFabric.LevelType.Tutorial, 11L);
        step(Direction.BottomLeft);
        assertEquals("Здравствуй! Я наставник.", message());
        assertEquals(Array.with("Кто ты?", "Есть для меня дело?", "Домой"), choices());
        choose("Есть для меня дело?");
        assertTrue(message().startsWith("Принеси мне три ягоды."));
        assertEquals(0, choices().size);
        // Taking the quest also shows a notice naming it, through the first MessageNotifier's
        // label.
        Label notice = find(MessageNotifier.class).first().getActor();
        assertTrue(call(() -> notice.isVisible() && notice.getText().toString().contains("Получено задание: Ягоды для наставника")));

        // Q opens the quests window. Clicking the quest's title shows its description.
        tap(Input.Keys.Q);
        QuestsWin quests = find(QuestsWin.class).first();
        assertTrue(call(quests::isVisible));
        Label title = find(Label.class).select(label -> label.getText().toString().equals("Ягоды для наставника")).iterator().next();
        click(title);
        assertTrue(find(Label.class).select(label -> label.getText().toString().startsWith("Наставник просит принести три ягоды.")).iterator().hasNext());
        // The first Escape closes only the quests window and leaves the dialog open. A second
        // Escape closes the dialog.
        tap(Input.Keys.ESCAPE);
        assertFalse(call(quests::isVisible));
        assertTrue(call(dialog()::isVisible));
        tap(Input.Keys.ESCAPE);
        assertFalse(call(dialog()::isVisible));

        step(Direction.BottomLeft);
        // While the quest is active and the hero has no berries, the tutor offers only the way
        // home.
        assertEquals(Array.with("Домой"), choices());
        run(() -> Hero.addItem(Item.obtain(ItemsCatalog.ItemType.Berries, 3)));
        // The Right step leaves the dialog closed. Stepping back and bumping the tutor again
        // reopens it, now with the turn-in answer because the hero holds three berries.
        step(Direction.Right);
        assertFalse(call(dialog()::isVisible));
        step(Direction.Left);
        step(Direction.BottomLeft);
        assertEquals(Array.with("Вот твои ягоды.", "Домой"), choices());
        choose("Вот твои ягоды.");
        // Turning in takes every berry, gives two heal potions, and removes the quest's title from
        // every label.
        assertFalse(call(() -> Hero.hasItem(ItemsCatalog.ItemType.Berries, 1)));
        assertTrue(call(() -> Hero.hasItem(ItemsCatalog.ItemType.HealPotion, 2)));
        assertFalse(find(Label.class).select(label -> label.getText().toString().equals("Ягоды для наставника")).iterator().hasNext());

        tap(Input.Keys.ESCAPE);
        run(() -> Hero.addItem(Item.obtain(ItemsCatalog.ItemType.HareTail, 1)));
        // Holding a hare tail adds an answer that gives it away. After the quest, "Как ягоды?" is
        // offered as well. Once the tail is given, that answer is gone.
        step(Direction.BottomLeft);
        assertEquals(Array.with("Возьми заячий хвост.", "Как ягоды?", "Домой"), choices());
        choose("Возьми заячий хвост.");
        assertFalse(call(() -> Hero.hasItem(ItemsCatalog.ItemType.HareTail, 1)));
        tap(Input.Keys.ESCAPE);
        step(Direction.BottomLeft);
        assertEquals(Array.with("Как ягоды?", "Домой"), choices());
    }
}
