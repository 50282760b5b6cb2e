package ru.selvilin.proto;

import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.anyInt;
import static org.mockito.ArgumentMatchers.eq;
import static org.mockito.Mockito.doAnswer;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;
import static org.mockito.Mockito.withSettings;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.LifecycleListener;
import com.badlogic.gdx.backends.headless.HeadlessApplication;
import com.badlogic.gdx.backends.headless.HeadlessApplicationConfiguration;
import com.badlogic.gdx.backends.headless.mock.graphics.MockGraphics;
import com.badlogic.gdx.backends.headless.mock.input.MockInput;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.IntSet;

import java.lang.reflect.Field;
import java.nio.IntBuffer;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import ru.selvilin.proto.entities.EntitiesController;
import ru.selvilin.proto.entities.Entity;
import ru.selvilin.proto.entities.UnitsDescriptor;
import ru.selvilin.proto.input.InputBlocker;
import ru.selvilin.proto.main.MainGame;
import ru.selvilin.proto.main.terrain.TerrainData;
import ru.selvilin.proto.main.terrain.generation.TerrainFabric;

/**
 * Runs the real MainGame in a HeadlessApplication with a mocked GL. The application thread renders
 * at 60 frames a second; tests act on the game through run/call, which execute on that thread
 * between frames, and feed keys through one fake Gdx.input shared by all tests.
 */
public final class GameHarness {
    public static final FakeInput input = new FakeInput();
    public static MainGame game;
    private static HeadlessApplication app;
    private static volatile boolean ended = true;

    private GameHarness() {}

    /** Keys held or tapped by the tests; a tap is just pressed for exactly one frame. */
    public static class FakeInput extends MockInput {
        private InputProcessor processor;
        public final IntSet held = new IntSet();
        private int tapped = -1;
        private long tapFrame = -1;

        @Override public boolean isKeyPressed(int key) { return held.contains(key) || isKeyJustPressed(key); }
        @Override public boolean isKeyJustPressed(int key) { return key == tapped && Gdx.graphics.getFrameId() == tapFrame; }
        @Override public void setInputProcessor(InputProcessor processor) { this.processor = processor; }
        @Override public InputProcessor getInputProcessor() { return processor; }
    }

    /** The backend's own graphics, reporting an 800 x 600 screen as a desktop window would. */
    private static class WindowGraphics extends MockGraphics {
        private final MockGraphics clock;
        WindowGraphics(MockGraphics clock) { this.clock = clock; }
        @Override public int getWidth() { return 800; }
        @Override public int getHeight() { return 600; }
        @Override public int getBackBufferWidth() { return 800; }
        @Override public int getBackBufferHeight() { return 600; }
        @Override public float getDeltaTime() { return clock.getDeltaTime(); }
        @Override public long getFrameId() { return clock.getFrameId(); }
    }

    /** Starts the game if it is not running and brings it to a fresh start menu. */
    public static synchronized void startMenu() {
        if (ended) {
            // An application that just exited finishes disposing its game on its own thread.
            if (app != null) sleep(1000);
            GL20 gl = mock(GL20.class, withSettings().stubOnly());
            when(gl.glCreateShader(anyInt())).thenReturn(1);
            when(gl.glCreateProgram()).thenReturn(1);
            doAnswer(i -> ((IntBuffer) i.getArgument(2)).put(0, 1)).when(gl).glGetShaderiv(anyInt(), eq(GL20.GL_COMPILE_STATUS), any());
            doAnswer(i -> ((IntBuffer) i.getArgument(2)).put(0, 1)).when(gl).glGetProgramiv(anyInt(), eq(GL20.GL_LINK_STATUS), any());
            Gdx.gl = Gdx.gl20 = gl;
            HeadlessApplicationConfiguration config = new HeadlessApplicationConfiguration();
            config.updatesPerSecond = 60;
            game = new MainGame();
            ended = false;
            app = new HeadlessApplication(game, config);
            app.addLifecycleListener(new LifecycleListener() {
                @Override public void pause() {}
                @Override public void resume() {}
                @Override public void dispose() { ended = true; }
            });
            // The backend sets its own input and zero-sized graphics; the start menu is built again
            // with the fake ones, and the window size is reported as Lwjgl3 does after create.
            MockGraphics clock = (MockGraphics) Gdx.graphics;
            run(() -> {
                Gdx.graphics = new WindowGraphics(clock);
                Gdx.input = input;
                game.resize(800, 600);
            });
        }
        run(() -> {
            input.held.clear();
            game.gh_menu();
        });
        frames(2);
    }

    /** "НОВАЯ ИГРА" on the start menu; returns when the hero's first turn begins in Home. */
    public static void newGame() {
        startMenu();
        click(button("НОВАЯ ИГРА"));
        waitForHeroTurn();
    }

    /** The text button with this caption on the current screen. */
    public static TextButton button(String text) {
        for (TextButton button : find(TextButton.class)) {
            if (button.getText().toString().equals(text)) return button;
        }
        throw new AssertionError("no button " + text);
    }

    /** Waits up to two seconds for the application to end; tells whether it did. */
    public static boolean awaitEnd() {
        for (int i = 0; i < 100 && !ended; i++) sleep(20);
        return ended;
    }

    /** Runs on the game thread between frames and returns its result. */
    public static <T> T call(Callable<T> callable) {
        CompletableFuture<T> future = new CompletableFuture<>();
        app.postRunnable(() -> {
            try {
                future.complete(callable.call());
            } catch (Throwable t) {
                future.completeExceptionally(t);
            }
        });
        try {
            return future.get(20, TimeUnit.SECONDS);
        } catch (java.util.concurrent.ExecutionException e) {
            throw new AssertionError(e.getCause());
        } catch (Exception e) {
            ended = true;
            throw new AssertionError("the game thread does not answer", e);
        }
    }

    public static void run(Runnable runnable) {
        call(() -> {
            runnable.run();
            return null;
        });
    }

    public static void frames(int count) {
        long target = call(() -> Gdx.graphics.getFrameId()) + count;
        while (call(() -> Gdx.graphics.getFrameId()) < target) {
            sleep(5);
        }
    }

    public static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    /** Presses the key for one frame, then lets the turns it started play out. */
    public static void tap(int key) {
        run(() -> {
            input.tapped = key;
            input.tapFrame = Gdx.graphics.getFrameId() + 1;
        });
        frames(3);
    }

    public static void hold(int key, int frameCount) {
        run(() -> input.held.add(key));
        frames(frameCount);
        run(() -> input.held.remove(key));
    }

    /** Clicks the middle of the actor through the current input processor, as a mouse would. */
    public static void click(Actor actor) {
        press(actor);
        frames(2);
    }

    /** A click that does not wait for the frames after it. */
    public static void press(Actor actor) {
        run(() -> {
            Stage stage = actor.getStage();
            Vector2 point = actor.localToStageCoordinates(new Vector2(actor.getWidth() / 2, actor.getHeight() / 2));
            stage.stageToScreenCoordinates(point);
            input.getInputProcessor().touchDown((int) point.x, (int) point.y, 0, Input.Buttons.LEFT);
            input.getInputProcessor().touchUp((int) point.x, (int) point.y, 0, Input.Buttons.LEFT);
        });
    }

    /** Actors of the type under the current input processor's stage, in drawing order. */
    public static <T extends Actor> Array<T> find(Class<T> type) {
        return call(() -> {
            Array<T> found = new Array<>();
            collect(((Stage) input.getInputProcessor()).getRoot(), type, found);
            return found;
        });
    }

    private static <T extends Actor> void collect(Group group, Class<T> type, Array<T> found) {
        for (Actor actor : group.getChildren()) {
            if (type.isInstance(actor)) found.add(type.cast(actor));
            if (actor instanceof Group) collect((Group) actor, type, found);
        }
    }

    /** Reads a private field that the screen shows but does not expose. */
    public static Object field(Object owner, String name) {
        try {
            Field field = owner.getClass().getDeclaredField(name);
            field.setAccessible(true);
            return field.get(owner);
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }

    /** Loads the level through the game's own level request and waits until the hero can act. */
    public static void loadLevel(TerrainFabric.LevelType type, Long seed) {
        run(() -> {
            TerrainData.LevelParams params = new TerrainData.LevelParams(type);
            params.seed = seed;
            game.requestLoadLevel(params);
        });
        waitForHeroTurn();
    }

    public static void waitForHeroTurn() {
        frames(3);
        for (int i = 0; i < 200 && call(InputBlocker::isBlocked); i++) {
            frames(1);
        }
    }

    public static int key(Direction direction) {
        switch (direction) {
            case Top: return Input.Keys.UP;
            case Bottom: return Input.Keys.DOWN;
            case Left: return Input.Keys.LEFT;
            case Right: return Input.Keys.RIGHT;
            case TopRight: return Input.Keys.NUM_9;
            case BottomRight: return Input.Keys.NUMPAD_3;
            case BottomLeft: return Input.Keys.NUM_1;
            case TopLeft: return Input.Keys.NUMPAD_7;
            default: return Input.Keys.NUM_5;
        }
    }

    /** One hero turn in the direction: a move, a bump or a wait. */
    public static void step(Direction direction) {
        tap(key(direction));
        waitForHeroTurn();
    }

    /**
     * Walks the hero along a shortest path over passable cells and closed doors, which the first
     * bump opens; monsters in the way get bumped.
     */
    public static void walkTo(int targetX, int targetY) {
        for (int i = 0; i < 300; i++) {
            Entity hero = hero();
            if (hero.x == targetX && hero.y == targetY) return;
            step(call(() -> firstStep(hero.x, hero.y, targetX, targetY)));
        }
        throw new AssertionError("can't walk to " + targetX + ", " + targetY);
    }

    public static Direction firstStep(int fromX, int fromY, int targetX, int targetY) {
        int sizeX = TerrainData.sizeX, sizeY = TerrainData.sizeY;
        boolean[] reached = new boolean[sizeX * sizeY];
        java.util.ArrayDeque<Integer> queue = new java.util.ArrayDeque<>();
        int target = targetX * sizeY + targetY;
        reached[target] = true;
        queue.add(target);
        // Searched from the target, so the first cell reached next to the hero is his first step.
        while (!queue.isEmpty()) {
            int cell = queue.poll();
            for (Direction direction : Direction.values()) {
                int x = cell / sizeY + direction.dX, y = cell % sizeY + direction.dY;
                if (x == fromX && y == fromY) return Direction.getDirectionFromCell(fromX, fromY, cell / sizeY, cell % sizeY);
                if (!TerrainData.isPassable(x, y) && !(x >= 0 && y >= 0 && x < sizeX && y < sizeY && TerrainData.hasAction(x, y))
                        || reached[x * sizeY + y]) continue;
                reached[x * sizeY + y] = true;
                queue.add(x * sizeY + y);
            }
        }
        throw new AssertionError("no path to " + targetX + ", " + targetY);
    }

    public static Entity hero() {
        return call(() -> {
            for (int x = 0; x < TerrainData.sizeX; x++) {
                for (int y = 0; y < TerrainData.sizeY; y++) {
                    Entity entity = EntitiesController.getEntity(x, y);
                    if (entity != null && entity.unitType == UnitsDescriptor.UnitType.Hero) {
                        return entity;
                    }
                }
            }
            return null;
        });
    }
}
