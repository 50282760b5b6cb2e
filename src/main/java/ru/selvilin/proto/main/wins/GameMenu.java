package ru.selvilin.proto.main.wins;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

import ru.selvilin.proto.input.InputBlocker;
import ru.selvilin.proto.main.HudStage;

public class GameMenu extends Table {
	
	/**
	 * Full-screen overlay, hidden until show(). Input stays blocked with GameMenuOpened from show()
	 * until the resume button unblocks that same bit.
	 */
	public GameMenu(Skin skin, HudStage.GameHudDelegate delegate) {
		super(skin);
		setBackground("debug_panel_background");
		setFillParent(true);
		setVisible(false);
		defaults().width(220).height(50);
		
		TextButton resumeButton = new TextButton("\u041f\u0420\u041e\u0414\u041e\u041b\u0416\u0418\u0422\u042c", skin, "start_menu");
		resumeButton.padLeft(0).padRight(0);
		add(resumeButton).row();
		resumeButton.addListener(new ClickListener() {
			public void clicked(InputEvent event, float x, float y) {
				setVisible(false);
				InputBlocker.unblock(InputBlocker.GameMenuOpened);
			}
		});
		
		TextButton exitButton = new TextButton("\u0421\u041e\u0425\u0420\u0410\u041d\u0418\u0422\u042c \u0418 \u0412\u042b\u0419\u0422\u0418", skin, "start_menu");
		exitButton.padLeft(0).padRight(0);
		add(exitButton).row();
		exitButton.addListener(new ClickListener() {
			public void clicked(InputEvent event, float x, float y) {
				// This handler neither hides the menu nor unblocks input.
				delegate.gh_menu();
			}
		});
	}
	
	public void show() {
		// Block before becoming visible. The bit must match the unblock in the resume handler.
		InputBlocker.block(InputBlocker.GameMenuOpened);
		setVisible(true);
	}
	
}
