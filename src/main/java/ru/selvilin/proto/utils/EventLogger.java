package ru.selvilin.proto.utils;

import ru.selvilin.proto.ZimGame;

/**
 * Static event log backed by one instance made in init.
 */
public class EventLogger {

    private static final boolean LOG_MOVEMENT = false;
    private static final boolean LOG_ATTACK = false;
    private static final boolean LOG_SPAWN = false;
    private static final boolean LOG_QUESTS = false;
    private static final boolean LOG_DIALOGS = false;
    private static final boolean LOG_GAME_SAVINGS = false;

    private static final String[] messages = {
            " moved to position (", ", ", ")",
            " does nothing",
            " afflicts ", " damage",
            " got ", " is dead",
            " damage (", " remains)",
            " spawned at (", " despawned at (",
            "player took quest (", "player closed quest (",
            "NPC: ", "Player: ", "...",
            "game saved", "game loaded",
    };

    private static final char breakChar = '\n';

    private com.badlogic.gdx.utils.StringBuilder sb = new com.badlogic.gdx.utils.StringBuilder(128);
    private static EventLogger instance;

    private EventLogger() {

    }

    /**
     * Call before logging and again after GameDidDispose, which sets instance back to null.
     */
    public static void init() {
        instance = new EventLogger();
        new ZimGame.GameNotificator() {
            @Override
            public void gotNotification(ZimGame.GameEvent event) {
                if (event == ZimGame.GameEvent.GameDidDispose) {
                    instance = null;
                }
            }
        };
    }

    public static void LogMovement(String entityName, int x, int y) {
    }

    public static void LogWaiting(String entityName) {
    }

    public static void LogAttack(String entityName, float damaged) {
    }

    public static void LogGotDamage(String entityName, float damage, float remains) {
    }

    public static void LogDeath(String entityName) {
    }

    public static void LogSpawnDespawn(String entityName, int x, int y, boolean spawned) {
    }

    public static void LogGotQuest(String questName) {
    }

    public static void LogCloseQuest(String questName) {
    }

    public static void LogDialogAnswer(String answer) {
    }

    public static void LogDialogQuestion(String question) {
    }

    public static void LogGameSaved() {
    }

    public static void LogGameLoaded() {
    }
}
