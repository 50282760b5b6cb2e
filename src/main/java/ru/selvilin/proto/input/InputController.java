/*
 * Static keyboard queries over Gdx.input, each true only on the frame a key goes down. The eight
 * movement directions follow the numeric keypad layout and accept either the numpad digit or the
 * same number-row digit. The four straight directions also accept the arrow keys. Single keys open
 * the inventory, quests and map, and Escape is reported separately. Callers such as HudStage poll
 * these once per act.
 */
package ru.selvilin.proto.input;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;

/** keys and combinations */
public class InputController {
    /**
     * Read once when the class is initialised, so Gdx.input must already be set before any query
     * is made.
     */
    private static Input input = Gdx.input;


    /**
     * 5 is the centre of the keypad layout, with no arrow-key equivalent.
     */
    public static boolean isCenterJustPressed() {
        return input.isKeyJustPressed(Input.Keys.NUMPAD_5) || input.isKeyJustPressed(Input.Keys.NUM_5);
    }

    public static boolean isUpJustPressed() {
        return
                input.isKeyJustPressed(Input.Keys.NUMPAD_8) ||
                input.isKeyJustPressed(Input.Keys.NUM_8) ||
                input.isKeyJustPressed(Input.Keys.UP);
    }

    public static boolean isDownJustPressed() {
        return
                input.isKeyJustPressed(Input.Keys.NUMPAD_2) ||
                        input.isKeyJustPressed(Input.Keys.NUM_2) ||
                        input.isKeyJustPressed(Input.Keys.DOWN);
    }

    public static boolean isLeftJustPressed() {
        return
                input.isKeyJustPressed(Input.Keys.NUMPAD_4) ||
                        input.isKeyJustPressed(Input.Keys.NUM_4) ||
                        input.isKeyJustPressed(Input.Keys.LEFT);
    }

    public static boolean isRightJustPressed() {
        return
                input.isKeyJustPressed(Input.Keys.NUMPAD_6) ||
                        input.isKeyJustPressed(Input.Keys.NUM_6) ||
                        input.isKeyJustPressed(Input.Keys.RIGHT);
    }

    /**
     * Diagonals have no arrow key, so only the digit at that keypad corner counts; 9 sits up-right
     * of 5.
     */
    public static boolean isUpRightJustPressed() {
        return
                input.isKeyJustPressed(Input.Keys.NUMPAD_9) ||
                input.isKeyJustPressed(Input.Keys.NUM_9);
    }

    public static boolean isDownRightJustPressed() {
        return
                input.isKeyJustPressed(Input.Keys.NUMPAD_3) ||
                input.isKeyJustPressed(Input.Keys.NUM_3);
    }

    public static boolean isDownLeftJustPressed() {
        return
                input.isKeyJustPressed(Input.Keys.NUMPAD_1) ||
                input.isKeyJustPressed(Input.Keys.NUM_1);
    }

    public static boolean isUpLeftJustPressed() {
        return
                input.isKeyJustPressed(Input.Keys.NUMPAD_7) ||
                input.isKeyJustPressed(Input.Keys.NUM_7);
    }

    /**
     * Letter shortcuts, which HudStage polls in its act.
     */
    public static boolean isInventoryJustPressed(){
        return input.isKeyJustPressed(Input.Keys.I);
    }

    public static boolean isQuestJustPressed(){
        return input.isKeyJustPressed(Input.Keys.Q);
    }

    public static boolean isMapJustPressed(){
        return input.isKeyJustPressed(Input.Keys.M);
    }

    public static boolean isEscJustPressed(){
        return input.isKeyJustPressed(Input.Keys.ESCAPE);
    }
}
