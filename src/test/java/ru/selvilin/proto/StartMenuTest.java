/*
 * Drives the start menu through the shared GameHarness. The tests check that Continue depends on a
 * save file, that the debug panel fills in its figures and toggles with Tab, that Exit ends the
 * application, and that exiting during a level leaves a save file.
 */
package ru.selvilin.proto;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static ru.selvilin.proto.GameHarness.button;
import static ru.selvilin.proto.GameHarness.call;
import static ru.selvilin.proto.GameHarness.field;
import static ru.selvilin.proto.GameHarness.find;
import static ru.selvilin.proto.GameHarness.frames;
import static ru.selvilin.proto.GameHarness.game;
import static ru.selvilin.proto.GameHarness.startMenu;
import static ru.selvilin.proto.GameHarness.tap;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.utils.Array;

import org.junit.jupiter.api.Test;

class StartMenuTest {

    @Test
    void continueIsEnabledOnlyWithASave() {
        // The first startMenu makes sure the game thread is running so the delete can run on it;
        // the second rebuilds the menu, which then sees no save.
        startMenu();
        GameHarness.run(() -> Gdx.files.local("save.bin").delete());
        startMenu();
        assertEquals(3, find(TextButton.class).size);
        button("НОВАЯ ИГРА");
        assertTrue(button("ПРОДОЛЖИТЬ").isDisabled());
        button("ВЫХОД");

        // A one-character file is enough to enable Continue once the menu is rebuilt.
        GameHarness.run(() -> Gdx.files.local("save.bin").writeString("x", false));
        startMenu();
        assertFalse(button("ПРОДОЛЖИТЬ").isDisabled());
        // Removes the file again so later tests start without a save.
        GameHarness.run(() -> Gdx.files.local("save.bin").delete());
    }

    @Test
    void debugPanelShowsItsFiguresAfterASecondAndTabHidesIt() {
        startMenu();
        // 70 frames at 60 per second is just over a second.
        frames(70);
        Stage panel = call(() -> (Stage) field(game, "debugPanel"));
        // The labels are taken in child order from the panel's first actor: FPS, MPF, then draw
        // calls.
        Array<Label> labels = call(() -> {
            Array<Label> found = new Array<>();
            for (Actor actor : ((Group) panel.getActors().first()).getChildren())
                found.add((Label) actor);
            return found;
        });
        assertTrue(call(() -> labels.get(0).getText().toString()).matches("FPS: \\d+"));
        assertTrue(call(() -> labels.get(1).getText().toString()).matches("MPF: [\\d.]+"));
        assertTrue(call(() -> labels.get(2).getText().toString()).matches("draw calls: \\d+"));

        // tap waits three frames, so the toggle has happened before the private visible flag is
        // read.
        tap(Input.Keys.TAB);
        assertFalse(call(() -> (Boolean) field(panel, "visible")));
        tap(Input.Keys.TAB);
        assertTrue(call(() -> (Boolean) field(panel, "visible")));
    }

    @Test
    void exitEndsTheApplication() {
        startMenu();
        // press rather than click: click then waits for frames, which needs a game thread that has
        // already stopped answering.
        GameHarness.press(button("ВЫХОД"));
        assertTrue(GameHarness.awaitEnd());
    }

    @Test
    void closingTheWindowDuringALevelSavesTheGame() {
        GameHarness.newGame();
        // No save exists right after a new game, so a file found after exit comes from closing
        // during the level.
        assertFalse(call(Saver::hasSaving));
        GameHarness.run(() -> Gdx.app.exit());
        assertTrue(GameHarness.awaitEnd());
        // The extra pause covers disposal, which finishes on the game thread after the end is
        // reported.
        GameHarness.sleep(500);
        assertTrue(Gdx.files.local("save.bin").exists());
    }
}
