/*
 * Shows buffered text as a full-screen, non-touchable label that hides itself after a delay.
 * Callers chain setMessage to append text, then call show. show ends the line, displays everything
 * buffered so far and restarts a five-second timer. When the timer fires, the label hides and the
 * buffer empties, so messages shown within that window stack as separate lines.
 */
package ru.selvilin.proto.main.stuff;

import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Container;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.utils.Disposable;
import com.badlogic.gdx.utils.Timer;

import ru.selvilin.proto.utils.ZimUtils;

/**
 * singleton
 */
public class MessageNotifier extends Container<Label> implements Disposable, ZimUtils.Resizable {

    private StringBuilder sb = new StringBuilder();
    public static MessageNotifier instance;
    private Label label;
    private static final char endOfLine = '\n';
    private static final float timeToShow = 5f;

    private Timer timer = new Timer();
    private Timer.Task task;

    public MessageNotifier(Skin skin) {
        // The most recently constructed notifier becomes the shared instance.
        instance = this;
        // this actor should be top level
        this.setFillParent(true);

        setTouchable(Touchable.disabled);

        label = new Label(null, skin, "notifier");
        setActor(label);
        this.setVisible(false);

        task = new Timer.Task() {
            @Override
            public void run() {
                timerOut();
            }
        };
    }

    public MessageNotifier setMessage(String text) {
        sb.append(text);

        return this;
    }

    private void timerOut() {
        this.setVisible(false);
        sb.setLength(0);
    }

    public void show() {
        sb.append(endOfLine);

        label.setText(sb.toString());
        setVisible(true);

        // Clearing drops the pending hide, so each show restarts the full delay.
        timer.clear();
        timer.scheduleTask(task, timeToShow);
    }

    @Override
    public void dispose() {
        instance = null;
        timer.clear();
        timer.stop();
    }

    @Override
    public void resize(int width, int height) {
        // Pads by a fifth of the height and aligns to the top. For a height of 600, the label sits
        // 120 pixels in from the top edge.
        pad(height/5).top();
    }
}
