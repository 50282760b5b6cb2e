package ru.selvilin.proto.main.wins;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Window;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

/**
 * A window with no title and a close button in its top-right corner. It is centred on the screen
 * when built.
 */
public class ClosableWindow extends Window {

    private Button closeButton;
    private static final String styleName = "default";  // TODO  make enum to duplicate for scenes2d elements

    public ClosableWindow(Skin skin, int width, int height) {
        super("", skin);
        // styleName() runs inside this constructor, before any subclass fields are set. An
        // override must return a constant.
        setStyle(skin.get(styleName(), WindowStyle.class));
        // Centred on the screen size at build time. It is not centred again after a resize.
        setBounds( (Gdx.graphics.getWidth() - width)*0.5F, (Gdx.graphics.getHeight() - height)*0.5F, width, height);
        setTransform(false);
        getTitleLabel().setVisible(false);

        closeButton = new Button(skin, "close_button");
        closeButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                winClose();
            }
        });
        addActor(closeButton);
        // Placed 26 px from the right edge and 20 px from the top of the window size set above.
        closeButton.setPosition( getWidth() - 26, getHeight() - 20);
    }

    protected String styleName() {
        return styleName;
    }

    /**
     * Toggles between shown and hidden.
     */
    public void revert() {
        if (isVisible())
            winClose();
        else
            winShow();
    }

    public void winShow() {
        setVisible(true);
        toFront();
    }

    /**
     * Puts the dialog window to the very front, on top of the
     * Actors on the stage. If you add other actors to the stage
     * or dialog, you need to do this after that to ensure
     * the dialog is rendered on the front.
     */
    @Override
    public void toFront() {
        // The window must already have a parent. The last three children stay drawn above it.
        setZIndex( getParent().getChildren().size - 3); // 3 is constant because now useful actors are coming after
    }

    public void winClose() {
        setVisible(false);
    }


}
