/*
 * Broadcasts hero events to listeners kept in one static list, so every instance notifies the same
 * set. Listeners register statically and receive an event plus data whose type depends on the
 * event.
 */
package ru.selvilin.proto.entities;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;

public class HeroObservator implements Disposable {
    public interface HeroObserver {
        void gotHeroEvent(HeroEvent event, Object data);
    }
    public enum HeroEvent {
        LifeRatioChanged,
        PositionChanged,
        InventoryChanged
    }

    private static Array<HeroObserver> observers = new Array<HeroObserver>();

    public void notify(HeroEvent event, Object data) {
        for (HeroObserver observer : observers) {
            observer.gotHeroEvent(event, data);
        }
    }
    @Override
    public void dispose() {
        // Clears the shared static list, dropping listeners for every instance.
        observers.clear();
    }

    public static void addListener(HeroObserver observer) {
        observers.add(observer);
    }
    public static void removeListener(HeroObserver observer) {
        // Removes by identity.
        observers.removeValue(observer, true);
    }
}
