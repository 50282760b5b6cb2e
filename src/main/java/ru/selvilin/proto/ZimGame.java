/*
 * Application root that keeps one static instance, sets up the game's singletons on create and
 * broadcasts lifecycle events to subscribed notificators. Screen switches go through
 * beforeScreenSet, afterScreenSet and disposeCurrentScreen, which send the events in order and
 * then run queued onStart and dispose callbacks. gameTime counts seconds since the last screen
 * change.
 */
package ru.selvilin.proto;

import com.badlogic.gdx.Game;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;

import ru.selvilin.proto.entities.inventory.Item;
import ru.selvilin.proto.input.InputBlocker;
import ru.selvilin.proto.main.stuff.ItemsCatalog;
import ru.selvilin.proto.main.stuff.Knowledge;
import ru.selvilin.proto.utils.CellAddress;
import ru.selvilin.proto.utils.EventLogger;
import ru.selvilin.proto.utils.ZimUtils;

public class ZimGame extends Game {
    public enum GameEvent {
        GameDidDispose,
        ScreenDidDispose,
        ScreenWillDispose,
        ScreenWillCreate,
        ScreenDidCreate
    }

    /**
     * Subscribes in its constructor, so the ZimGame instance must exist first; a single subscriber
     * cannot be removed, and all are dropped when the game is disposed.
     */
    public static abstract class GameNotificator {
        public abstract void gotNotification(GameEvent e);
        public GameNotificator() {
            instance.subscribeNotificator(this);
        }
    }

    private static ZimGame instance = null;
    private Array<GameNotificator> notificators = new Array<GameNotificator>();
    private Class<?> lastDisposedScreen;
    private Class<?> lastCreatedScreen;
    private Array<ZimUtils.OnStartable> startLater = new Array<ZimUtils.OnStartable>();
    private Array<Disposable> disposeLater = new Array<Disposable>();
    public static double gameTime;

    @Override
    public void create() {
        // A second create while an instance exists asks the application to exit.
        if (instance != null) {
            instance.forceExit();
        }
        instance = this;

        // The results are unused; the calls make these classes load and run their static setup
        // now.
        MathUtils.sinDeg(0);
        Direction.ResetRandom();
        Actions.moveTo(0, 0);

        // Saver and ResourceManager subscribe here in this order, so their handlers for the same
        // event run in this order too.
        Saver.init();
        ResourceManager.init();
        EventLogger.init();
        InputBlocker.init();
        Item.init();
        ItemsCatalog.init();
        CellAddress.init();
        Knowledge.init();
    }

    private void forceExit() {
        Gdx.app.exit();
    }

    @Override
    public void render() {
        float delta = Gdx.graphics.getDeltaTime();

        gameTime += delta;

        super.render();
    }

    private void notifyObservers(GameEvent e) {
        for (GameNotificator notificator : notificators) {
            notificator.gotNotification(e);
        }
    }

    protected void beforeScreenSet(Class<?> screenClass) {
        gameTime = 0;
        lastCreatedScreen = screenClass;
        notifyObservers(GameEvent.ScreenWillCreate);
    }
    /**
     * The current screen must be a ZimScreen, or the cast throws. ScreenDidCreate handlers (the
     * items catalogue, the saved mementos) run before the screen starts, since starting shows the
     * hero's cell and what lies in it.
     */
    protected void afterScreenSet() {
        notifyObservers(GameEvent.ScreenDidCreate);
        ((ZimScreen)getScreen()).onStart();
        // Drains the queue one entry at a time, so entries added by an onStart during the loop
        // also run, in the order they were queued.
        while (true) {
            if (startLater.size > 0) {
                ZimUtils.OnStartable startable = startLater.first();
                startLater.removeIndex(0);
                startable.onStart();
            } else {
                break;
            }
        }
        System.gc();
    }
    protected void disposeCurrentScreen() {
        if (screen == null) {
            return;
        }
        lastDisposedScreen = screen.getClass();
        // Sent before the screen is disposed, so handlers such as Saver can still read the
        // screen's live state.
        notifyObservers(GameEvent.ScreenWillDispose);
        screen.dispose();
        notifyObservers(GameEvent.ScreenDidDispose);
        // Queued disposals run after ScreenDidDispose; ones queued while draining are handled too.
        while (true) {
            if (disposeLater.size > 0) {
                Disposable disposable = disposeLater.first();
                disposeLater.removeIndex(0);
                disposable.dispose();
            } else {
                break;
            }
        }
    }

    private void subscribeNotificator(GameNotificator notificator) {
        notificators.add(notificator);
    }

    @Override
    public void dispose() {
        super.dispose();
        // Sent after Game.dispose; subscribers are dropped and the static instance released once
        // they have run.
        notifyObservers(GameEvent.GameDidDispose);
        notificators.clear();
        instance = null;
    }

    public static void startLater(ZimUtils.OnStartable onStartable) {
        instance.startLater.add(onStartable);
    }

    public static void disposeLater(Disposable disposable) {
        instance.disposeLater.add(disposable);
    }

    public static Class<?> getLastDisposedScreen() {
        return instance.lastDisposedScreen;
    }

    public static Class<?> getLastCreatedScreen() {
        return instance.lastCreatedScreen;
    }
}
