/*
 * Collects debug lines and highlighted cells through static calls during a frame, draws them over
 * the stage once, and then empties the buffers. The renderer and the buffers are created lazily on
 * the first static call, so draw does nothing until something has been requested. The static calls
 * go through the instance set by the constructor.
 */
package ru.selvilin.proto.main.stuff;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;

public class DebugHelper extends Actor implements Disposable {
    private static DebugHelper instance;
    private boolean activated;
    
    private ShapeRenderer shapeRenderer;
    /**
     * Flat buffer of four ints per line (x, y, x2, y2); cellsArray holds two ints (x, y) per cell.
     */
    private Array<Integer> linesArray;
    private Array<Integer> cellsArray;
    
    public DebugHelper() {
        instance = this;
    }

    private void activate() {
        if (activated) return;
        System.out.println("WARNING: debug drawer is activated");
        activated = true;
        shapeRenderer = new ShapeRenderer();
        linesArray = new Array<>();
        cellsArray = new Array<>();
    }
    
    public static void drawLine(int x, int y, int x2, int y2) {
        instance.activate();
        instance.linesArray.addAll(x, y, x2, y2);
    }
    
    public static void highlight(int x, int y) {
        instance.activate();
        instance.cellsArray.addAll(x, y);
    }
    
    @Override
    public void draw(Batch batch, float parentAlpha) {
        if (!activated) return;
        
        // Moves this actor last among its siblings each frame so the overlay is drawn on top.
        toFront();
        
        // Pushes pending batch sprites out before the ShapeRenderer starts, so the shapes land
        // above them.
        batch.flush();
        
        // Uses the stage camera so the submitted coordinates are in world units, the same space as
        // the cells.
        shapeRenderer.setProjectionMatrix(getStage().getCamera().combined);
        if (linesArray.size > 0) {
            shapeRenderer.begin(ShapeRenderer.ShapeType.Line);
            for (int i = 0; i < linesArray.size; i += 4) {
                shapeRenderer.line(linesArray.get(i), linesArray.get(i +1), linesArray.get(i +2), linesArray.get(i +3));
            }
            shapeRenderer.end();
        }
        if (cellsArray.size > 0) {
            // Insets each highlight from its cell edges; cell (3, 4) becomes a rectangle at (3.1,
            // 4.1) of size 0.8 by 0.8.
            float disp = 0.1f;
            shapeRenderer.begin(ShapeRenderer.ShapeType.Filled);
            for (int i = 0; i < cellsArray.size; i += 2) {
                shapeRenderer.rect(cellsArray.get(i) + disp, cellsArray.get(i + 1) + disp, 1 - 2 * disp, 1 - 2 * disp);
            }
            shapeRenderer.end();
        }
        // Buffers are emptied after every draw, so callers must resubmit each frame to keep
        // something visible.
        linesArray.clear();
        cellsArray.clear();
        
    }

    @Override
    public void dispose() {
        instance = null;
        // The renderer exists only after activation, so it is disposed only in that case.
        if (activated) {
            shapeRenderer.dispose();
            linesArray.clear();
            cellsArray.clear();
        }
    }
}
