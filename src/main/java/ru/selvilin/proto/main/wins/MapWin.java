/*
 * A closable 500 by 500 window that shows the terrain as a texture of TerrainData.sizeX by sizeY
 * pixels, drawn at four times that size inside a scroll pane that starts centred. updateImage
 * draws a Pixmap into the same texture at its origin, so the window is built once and then redrawn
 * in place. Showing the window blocks input with MapOpened and closing it unblocks that bit;
 * dispose releases the texture.
 */
package ru.selvilin.proto.main.wins;

import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.scenes.scene2d.ui.Container;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.utils.Disposable;

import ru.selvilin.proto.input.InputBlocker;
import ru.selvilin.proto.main.terrain.TerrainData;

/**
 * Окошко просмотра карты.
 * Создаётся один раз, новые данные приходят через updateImage.
 */
public class MapWin extends ClosableWindow implements Disposable {
	
	private Texture texture;
	
	public MapWin(Skin skin) {
		super(skin, 500, 500);
		setVisible(false);
		pad(31, 5, 5, 5);
		
		texture = new Texture(TerrainData.sizeX, TerrainData.sizeY, Pixmap.Format.RGB888);
		Image image = new Image(texture);
		Container<Image> container = new Container<Image>(image);
		final float mapScale = 4.0f;
		container.prefSize(TerrainData.sizeX * mapScale, TerrainData.sizeY * mapScale);
		
		ScrollPane scrollPane = new ScrollPane(container);
		add(scrollPane);
		
		// Overscroll, fling and smoothing are all turned off, so the view follows dragging
		// directly and stops at the map edges.
		scrollPane.setOverscroll(false, false);
		scrollPane.setFlingTime(0);
		scrollPane.setSmoothScrolling(false);
		
		// Centre offset = half of (scaled map size - visible area); e.g. a map 256 cells wide
		// gives 1024 pixels, the visible width is 500 - 5 - 5 = 490, so dispX = 267.
		float scrollWidth  = getWidth()  - getPadLeft() - getPadRight();
		float scrollHeight = getHeight() - getPadTop() - getPadBottom();
		float dispX = 0.5f * (TerrainData.sizeX * mapScale - scrollWidth);
		float dispY = 0.5f * (TerrainData.sizeY * mapScale - scrollHeight);
		// layout computes the scroll limits that setScrollX and setScrollY clamp against; without
		// it the view would stay at the corner.
		scrollPane.layout();
		scrollPane.setScrollX(dispX);  // центрируем карту
		scrollPane.setScrollY(dispY);
	}
	
	@Override
	public void winShow() {
		// Block before showing and unblock after closing, always with the same MapOpened bit.
		InputBlocker.block(InputBlocker.MapOpened);
		super.winShow();
	}
	
	@Override
	public void winClose() {
		super.winClose();
		// Unblocks only after the base close has run, which mirrors the order used in winShow.
		InputBlocker.unblock(InputBlocker.MapOpened);
	}

	private static final String styleName = "winmap";
	@Override protected String styleName() { return styleName; }
	
	public void updateImage(Pixmap pixmap) {
		texture.draw(pixmap, 0, 0);
	}
	
	@Override
	public void dispose() {
		texture.dispose();
	}
	
}
