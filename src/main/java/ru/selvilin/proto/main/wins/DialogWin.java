/*
 * Shows an NPC message in a scrolling label, with clickable answer options in a table hanging
 * below the window. Option labels come from a pool and fill table cells in order, tracked by
 * questionIndex; clicking one clears every option and passes its id to the delegate, and closing
 * the window returns them to the pool. Because showNewMessage shows the options table only when
 * questionIndex is non-zero, questions must be added before the message is shown. The window
 * observes hero events, closes when the hero moves, and unregisters in dispose.
 */
package ru.selvilin.proto.main.wins;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Container;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Disposable;
import com.badlogic.gdx.utils.Pool;

import ru.selvilin.proto.entities.HeroObservator;

public class DialogWin extends ClosableWindow implements Disposable, HeroObservator.HeroObserver {

    private Label label;
    private Skin skin;
    /**
     * Must be set before any option is clicked, because the click handler calls it directly.
     */
    public DialogWin.DialogDelegate delegate;
    private Table chooseTable;
    /**
     * Counts the filled cells and is also the index of the next cell to fill; cells past it stay
     * empty for reuse.
     */
    private int questionIndex = 0;

    private Pool<Label> questionsPool = new Pool<Label>() {
        @Override
        protected Label newObject() {
            Label label = new Label(null, skin);
            // The starting colour is copied so that exit can restore it after enter turned the
            // label blue.
            Color defaultColor = label.getColor().cpy();
            label.setWrap(true);
            label.addListener(new ClickListener() {
                @Override
                public void enter(InputEvent event, float x, float y, int pointer, Actor fromActor) {
                    label.setColor(Color.BLUE);
                }
                @Override
                public void exit(InputEvent event, float x, float y, int pointer, Actor toActor) {
                    label.setColor(defaultColor);
                }
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    // Options are cleared before the delegate runs, so any questions it adds start
                    // again from cell 0.
                    clearQuestionsField();
                    // The user object is the id set in addQuestion, so the delegate receives the
                    // id, not the shown text.
                    delegate.onQuestionClicked((String)label.getUserObject());
                }
            });
            return label;
        }
    };

    public DialogWin(Skin skin) {
        super(skin, 400, 300);
        // Paired with removeListener in dispose.
        HeroObservator.addListener(this);

        moveBy(0, 50);  //. No idea why ScrollPane shift the window on this value

        this.skin = skin;

        // Label
        label = new Label(null, skin);
        label.setWrap(true);
        Container<Label> container = new Container<>(label);

        container.fill().padLeft(0).padTop(8).padBottom(8).padRight(24);
        ScrollPane scrollPane = new ScrollPane(container, skin);
        scrollPane.setFadeScrollBars(false);

        add( scrollPane ).width( 400 );

        padRight(0).padBottom(8).padTop(34).padLeft(38);
        top().setClip(false);
        setVisible(false);

        // Choose table, placed under the dialog
        chooseTable = new Table() {
            // Height is both pads plus each label's preferred height, plus spaceTop between labels
            // but not above the first; two labels of 20 with a space of 10 give the pads plus 50.
            // setY(-height) then hangs the table just below the window's bottom edge.
            @Override
            public void layout() {
                super.layout();
                float height = getPadTop() + getPadBottom();
                int counter = 0;
                for (Cell<?> cell : getCells()) {
                    // Cells emptied by clearQuestionsField are skipped, so leftover rows add no
                    // height.
                    if (cell.getActor() == null)
                        continue;
                    height += ((Label)cell.getActor()).getPrefHeight();
                    if (counter > 0)
                        height += cell.getSpaceTop();
                    counter++;
                }
                setHeight(height);
                setY( -height );
            }
        };
        chooseTable.setWidth(getWidth());
        chooseTable.setBackground( skin.getDrawable("frame") );
        addActor( chooseTable );
        // The spaceTop of 10 set here is the gap that layout adds between labels.
        chooseTable.defaults().fill().expand().spaceTop(10);
    }

    public void showNewMessage(String text) {
        label.setText(text);

        winShow();
        chooseTable.setVisible(questionIndex != 0);
    }

    public void addQuestion(String question, String id) {
        // A new empty cell on its own row is added only when every existing cell is already used;
        // otherwise an old cell is reused.
        if (chooseTable.getCells().size <= questionIndex) {
            chooseTable.add().row();
        }
        Label label = questionsPool.obtain();
        label.setText(question);
        Cell<?> cell = chooseTable.getCells().get(questionIndex);
        cell.setActor(label);
        // The id is kept on the label for the click handler.
        label.setUserObject(id);
        questionIndex++;
    }

    private void clearQuestionsField() {
        // Only the first questionIndex cells hold labels; each is returned to the pool and its
        // cell emptied.
        for (int i = 0; i < questionIndex; i++) {
            Cell<?> cell = chooseTable.getCells().get(i);
            questionsPool.free((Label) cell.getActor());
            cell.clearActor();
        }
        questionIndex = 0;
    }

    @Override
    public void winClose() {
        super.winClose();
        // Closing also frees the options, so the next message starts with none.
        clearQuestionsField();
    }

    @Override
    public void dispose() {
        questionsPool.clear();
        HeroObservator.removeListener(this);
    }

    public interface DialogDelegate {
        void onQuestionClicked(String question);
    }

    @Override
    public void gotHeroEvent(HeroObservator.HeroEvent event, Object data) {
        // Any hero move closes an open dialog.
        if (event == HeroObservator.HeroEvent.PositionChanged && isVisible())
            winClose();
    }
}
