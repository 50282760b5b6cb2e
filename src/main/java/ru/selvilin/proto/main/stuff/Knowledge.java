/*
 * Records which KnowledgeType flags the player has, as ints in a set that exists only while the
 * main screen does and is persisted through Saver. init's notificator creates and registers an
 * instance when the main screen is about to be created. It unregisters, clears and drops that
 * instance after the screen is disposed. mementosReady marks loading as finished and restores
 * saved values, and callers such as DialogController check isReady before calling has.
 */
package ru.selvilin.proto.main.stuff;

import com.badlogic.gdx.utils.IntSet;

import ru.selvilin.proto.Saver;
import ru.selvilin.proto.ZimGame;
import ru.selvilin.proto.main.MainScreen;

public class Knowledge implements Saver.Savable {
    
    public static enum KnowledgeType {
        Control;

        /**
         * Saved data stores this ordinal, so reordering the constants changes what existing saves
         * mean.
         */
        private final int value = ordinal();
        
        private static KnowledgeType[] values = values();
        
        /**
         * Reverses value, mapping a stored int back to its constant.
         */
        public static KnowledgeType getByValue(int value) {
            return values[value];
        }
    }
    
    private static Knowledge instance;
    private IntSet knowledgeSet = new IntSet();
    private static final String mementoKey = "knowledge";
    
    /**
     * Static, so it survives the instance; it is reset to false when the main screen is disposed.
     */
    private static boolean isReadyFlag = false;
    
    private Knowledge() {}
    
    public static void init() {
        new ZimGame.GameNotificator() {
            @Override
            public void gotNotification(ZimGame.GameEvent event) {
                if (event == ZimGame.GameEvent.ScreenWillCreate && ZimGame.getLastCreatedScreen() == MainScreen.class) {
                    instance = new Knowledge();
                    Saver.register(instance);
                } else if (event == ZimGame.GameEvent.ScreenDidDispose && ZimGame.getLastDisposedScreen() == MainScreen.class) {
                    isReadyFlag = false;
                    Saver.unregister(instance);
                    instance.knowledgeSet.clear();
                    instance = null;
                }
            } 
        };
    }
    
    /**
     * has and got require an instance, which exists only between main screen creation and
     * disposal.
     */
    public static boolean has(KnowledgeType knowledge) {
        return instance.knowledgeSet.contains(knowledge.value);
    }
    
    public static void got(KnowledgeType knowledge) {
        instance.knowledgeSet.add(knowledge.value);
    }

    @Override
    public Saver.MementoBlob save() {
        int[] array = knowledgeSet.iterator().toArray().items;
        return new Saver.MementoBlob(mementoKey, array);
    }

    @Override
    public void mementosReady(boolean empty) {
        isReadyFlag = true;
        // With no saved data the set stays empty, but the ready flag is already set so waiting
        // callers can proceed.
        if (empty) return;
        
        // The stored value is cast back to the int array type that save writes.
        int[] array = (int[]) Saver.getMemento(mementoKey).value;
        knowledgeSet.addAll(array);
    }
    
    public static boolean isReady() {
        return isReadyFlag;
    }
}
