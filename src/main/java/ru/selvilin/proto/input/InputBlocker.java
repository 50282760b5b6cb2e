package ru.selvilin.proto.input;

import ru.selvilin.proto.ZimGame;
import ru.selvilin.proto.main.MainScreen;

/* We have few independent sources that can block the user input:
 - logic cycle of NPCs
 - game end
 - debug process
 - open map
 - open game menu

 the class helps to manage this kind of stuff (input blocking - unblocking)
 */
public class InputBlocker {
    /**
     * One bit per source, so sources block independently; a new source needs an unused bit, and
     * the byte holds at most eight.
     */
    public static final byte AITurn = 0x1; //0b00000001
    public static final byte GameOver = 0x2; //0b00000010
    public static final byte Debug = 0x4; //0b00000100
    public static final byte MapOpened = 0x8;
    public static final byte GameMenuOpened = 0x10;

    private byte lock; //bit mask: each bit - pause source | all zeros - unpaused; any bit set - paused
    private static InputBlocker instance;

    private InputBlocker(){
        //no instantiation
    }

    public static void init(){
        new ZimGame.GameNotificator(){
            @Override
            public void gotNotification(ZimGame.GameEvent event) {
                if(event == ZimGame.GameEvent.ScreenWillCreate && ZimGame.getLastCreatedScreen() == MainScreen.class){
                    instance = new InputBlocker();
                    // Input starts blocked by AITurn and stays blocked until that bit is cleared.
                    instance.lock = AITurn; //blocking on screen start
                }
                else if(event == ZimGame.GameEvent.ScreenDidDispose && ZimGame.getLastDisposedScreen() == MainScreen.class){
                    instance = null;
                }
            }
        };
    }

    /**
     * block, unblock and isBlocked need the instance, which exists only between MainScreen
     * creation and disposal; outside that they throw NullPointerException.
     */
    public static void block(byte slot){
        instance.lock |= slot;
    }

    public static void unblock(byte slot){
        // Clears only the given bits. Example: lock 0x5, unblock Debug (0x4) leaves 0x1, still
        // blocked.
        instance.lock &= ~slot;
    }

    public static boolean isBlocked(){
        return instance.lock != 0;
    }
}
