/*
 * Formats game events as one-line console messages from a fixed table of text pieces. A single
 * private instance owns a reused StringBuilder. Each static Log method returns at once unless its
 * category flag is set; otherwise it empties the builder, appends pieces and values, and prints.
 * init() must run before any enabled Log call, because a Log method uses the instance without a
 * null check. After the GameDidDispose notification the instance is set back to null.
 */
package ru.selvilin.proto.utils;

import ru.selvilin.proto.ZimGame;

public class EventLogger {

    /**
     * Compile-time switches, one per category. LogMovement and LogWaiting both use LOG_MOVEMENT,
     * and the three combat methods share LOG_ATTACK. With a flag false, the method only returns,
     * and the Java compiler drops the unreachable body.
     */
    private static final boolean LOG_MOVEMENT = false;
    private static final boolean LOG_ATTACK = false;
    private static final boolean LOG_SPAWN = false;
    private static final boolean LOG_QUESTS = false;
    private static final boolean LOG_DIALOGS = false;
    private static final boolean LOG_GAME_SAVINGS = false;

    /**
     * The Log methods pick pieces by index, so adding or reordering entries changes their output.
     * Index 16 ("...") stands in for line breaks, and 17 and 18 are the save and load messages.
     */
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

    /**
     * One builder is reused by every message. Each Log method must reset its length to 0 first, or
     * the previous message would be printed again in front of the new one.
     */
    private com.badlogic.gdx.utils.StringBuilder sb = new com.badlogic.gdx.utils.StringBuilder(128);
    private static EventLogger instance;

    private EventLogger() {

    }

    public static void init() {
        instance = new EventLogger();
        new ZimGame.GameNotificator() {
            @Override
            public void gotNotification(ZimGame.GameEvent event) {
                // After this, Log calls with an enabled flag would fail until init() runs again.
                if (event == ZimGame.GameEvent.GameDidDispose) {
                    instance = null;
                }
            }
        };
    }

    public static void LogMovement(String entityName, int x, int y) {
        if (!LOG_MOVEMENT) return;
        instance.sb.setLength(0);
        // With name "wolf", x=3 and y=4 this builds "wolf moved to position (3, 4)".
        instance.sb.append(entityName).append(messages[0]).append(x).append(messages[1]).append(y).append(messages[2]);
        instance.print();
    }

    public static void LogWaiting(String entityName) {
        if (!LOG_MOVEMENT) return;
        instance.sb.setLength(0);
        instance.sb.append(entityName).append(messages[3]);
        instance.print();
    }

    public static void LogAttack(String entityName, float damaged) {
        if (!LOG_ATTACK) return;
        instance.sb.setLength(0);
        instance.sb.append(entityName).append(messages[4]).append(damaged).append(messages[5]);
        instance.print();
    }

    public static void LogGotDamage(String entityName, float damage, float remains) {
        if (!LOG_ATTACK) return;
        instance.sb.setLength(0);
        // Uses piece 6 (" got "), then skips 7 (" is dead") for 8 and 9. A call with name "wolf",
        // damage d and remains r gives "wolf got d damage (r remains)".
        instance.sb.append(entityName).append(messages[6]).append(damage).append(messages[8]).append(remains).append(messages[9]);
        instance.print();
    }

    public static void LogDeath(String entityName) {
        if (!LOG_ATTACK) return;
        instance.sb.setLength(0);
        instance.sb.append(entityName).append(messages[7]);
        instance.print();
    }

    public static void LogSpawnDespawn(String entityName, int x, int y, boolean spawned) {
        if (!LOG_SPAWN) return;
        instance.sb.setLength(0);
        // The spawned flag only picks between pieces 10 and 11; both share the closing pieces 1
        // and 2 with LogMovement.
        instance.sb.append(entityName).append(spawned ? messages[10] : messages[11]).append(x).append(messages[1]).append(y).append(messages[2]);
        instance.print();
    }

    public static void LogGotQuest(String questName) {
        if (!LOG_QUESTS) return;
        instance.sb.setLength(0);
        // With quest name q this gives "player took quest (q)"; piece 2 supplies the closing
        // parenthesis.
        instance.sb.append(messages[12]).append(questName).append(messages[2]);
        instance.print();
    }

    public static void LogCloseQuest(String questName) {
        if (!LOG_QUESTS) return;
        instance.sb.setLength(0);
        instance.sb.append(messages[13]).append(questName).append(messages[2]);
        instance.print();
    }

    public static void LogDialogAnswer(String answer) {
        if (!LOG_DIALOGS) return;
        instance.sb.setLength(0);
        // This method prefixes "NPC: ", and LogDialogQuestion prefixes "Player: ".
        instance.sb.append(messages[14]);
        instance.appendOneLine(answer);
        instance.print();
    }

    public static void LogDialogQuestion(String question) {
        if (!LOG_DIALOGS) return;
        instance.sb.setLength(0);
        instance.sb.append(messages[15]);
        instance.appendOneLine(question);
        instance.print();
    }

    public static void LogGameSaved() {
        if (!LOG_GAME_SAVINGS) return;
        instance.sb.setLength(0);
        instance.sb.append(messages[17]);
        instance.print();
    }

    public static void LogGameLoaded() {
        if (!LOG_GAME_SAVINGS) return;
        instance.sb.setLength(0);
        instance.sb.append(messages[18]);
        instance.print();
    }

    /**
     * Dialog texts may span several lines; each line break is logged as "..." so that every event
     * stays on one line.
     */
    private void appendOneLine(String text) {
        // Only '\n' is replaced, so a "\r\n" break would keep its '\r'.
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c == breakChar) {
                sb.append(messages[16]);
            } else {
                sb.append(c);
            }
        }
    }

    private void print() {
        // Prints whatever the builder holds, so the calling Log method must have finished building
        // the message first.
        System.out.println(sb);
    }
}
