/*
 * Moves an orthographic camera from keyboard input each frame and keeps a rectangle of the world
 * area it currently shows, which other code reads through a static getter. WASD motion builds up
 * in an unrounded "ghost" position. The camera is then placed at that position snapped to camStep,
 * the world size of one screen pixel, which resize recomputes. PAGE_UP and PAGE_DOWN change
 * visibleSize, which resets the viewport's min and max world bounds and reapplies resize.
 * createViewport builds the matching ExtendViewport, and the constructor expects that kind of
 * viewport because it casts to it.
 */
package ru.selvilin.proto.main.stuff;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.utils.Disposable;
import com.badlogic.gdx.utils.viewport.ExtendViewport;
import com.badlogic.gdx.utils.viewport.Viewport;

import ru.selvilin.proto.utils.CellAddress;
import ru.selvilin.proto.utils.ZimUtils;

public class CameraController extends Actor implements ZimUtils.Resizable, Disposable {
    private Camera camera;
    private ExtendViewport viewport;

    private final float velocity = 6f;
    private final float scrollSensitivity = 5f;
    private static final float startVisibleSize = 20f;
    private static final float maxVisibleRatio = 2;
    private static final float minVisibleSize = 5f;
    private float visibleSize = startVisibleSize;

    private int screenWidth;
    private int screenHeight;
    
    private Rectangle visibleRect = new Rectangle();

    /**
     * Unrounded position, so moves smaller than one camStep still add up across frames instead of
     * being lost when the camera position is snapped.
     */
    private Vector2 ghostPosition;
    /**
     * Stays 0 until the first resize call sets it.
     */
    private float camStep;
    
    /**
     * Set by the most recent constructor and cleared by dispose; getVisibleRectangle reads through
     * it.
     */
    private static CameraController instance;

    public CameraController(Viewport viewport, CellAddress startPosition) {
        instance = this;
        this.viewport = (ExtendViewport) viewport;
        camera = viewport.getCamera();
        
        camera.position.set(startPosition.x, startPosition.y, 0);
        ghostPosition = new Vector2(camera.position.x, camera.position.y);
    }

    @Override
    public void act(float delta) {
        // keyboard control
        if (Gdx.input.isKeyPressed(Input.Keys.A)) ghostPosition.x -= delta * velocity;
        if (Gdx.input.isKeyPressed(Input.Keys.D)) ghostPosition.x += delta * velocity;
        if (Gdx.input.isKeyPressed(Input.Keys.W)) ghostPosition.y += delta * velocity;
        if (Gdx.input.isKeyPressed(Input.Keys.S)) ghostPosition.y -= delta * velocity; 
        
        // Snaps to whole screen pixels; with a world width of 20 on an 800 pixel wide screen,
        // camStep is 0.025.
        camera.position.set(ZimUtils.roundValueByValue(ghostPosition.x, camStep), ZimUtils.roundValueByValue(ghostPosition.y, camStep), 0);

        boolean visibleSizeChanged = false;
        if (Gdx.input.isKeyPressed(Input.Keys.PAGE_UP)) {
            // Zooming in stops at minVisibleSize (5 units); zooming out below has no upper limit.
            visibleSize = Math.max(visibleSize - delta * scrollSensitivity, minVisibleSize);
            visibleSizeChanged = true;
        }
        if (Gdx.input.isKeyPressed(Input.Keys.PAGE_DOWN)) {
            visibleSize += delta * scrollSensitivity;
            visibleSizeChanged = true;
        }
        if (visibleSizeChanged) {
            viewport.setMinWorldWidth(visibleSize);
            viewport.setMinWorldHeight(visibleSize);
            viewport.setMaxWorldWidth(visibleSize * maxVisibleRatio);
            viewport.setMaxWorldHeight(visibleSize * maxVisibleRatio);
            // Reapplies the last screen size so viewport.update picks up the new world bounds and
            // camStep is recomputed for the new scale.
            resize(screenWidth, screenHeight);
        }
        
        // The rectangle is centred on the snapped camera position; a camera at (10, 10) with a 20
        // by 15 viewport gives x 0, y 2.5.
        visibleRect.x = camera.position.x - camera.viewportWidth * 0.5f;
        visibleRect.y = camera.position.y - camera.viewportHeight * 0.5f;
        visibleRect.width = camera.viewportWidth;
        visibleRect.height = camera.viewportHeight;
    }

    @Override
    public void resize(int width, int height) {
        viewport.update(width, height);
        screenWidth = width;
        screenHeight = height;
        // World units per screen pixel, taken after update so it uses the newly computed world
        // width.
        camStep = viewport.getWorldWidth() / width;
    }
    
    @Override
    public void dispose() {
        instance = null;
    }
    
    public static Viewport createViewport() {
        OrthographicCamera camera = new OrthographicCamera();
        // Starts with a 20 by 20 minimum world and a 40 by 40 maximum, matching the initial
        // visibleSize and maxVisibleRatio.
        return new ExtendViewport(startVisibleSize, startVisibleSize, startVisibleSize * maxVisibleRatio, startVisibleSize * maxVisibleRatio, camera);
    }
    
    public static Rectangle getVisibleRectangle() {
        // Returns the same Rectangle object every time; act updates it in place each frame.
        return instance.visibleRect;
    }
}
