/*
 * Draws the terrain grid as a scene2d actor, one unit-sized quad per cell, only for cells inside
 * the camera's visible rectangle. It makes two passes: first the earth layer from one texture,
 * then the objects layer from another, so objects always sit on top of the earth. Fogged cells get
 * the fog tile in the earth pass and are skipped in the object pass. Shaded cells get a dimmer
 * packed colour. Every quad is written by fillVertices into one shared vertex buffer, which is
 * reused for each batch call.
 */
package ru.selvilin.proto.main.terrain;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.scenes.scene2d.Actor;

import ru.selvilin.proto.ResourceManager;
import ru.selvilin.proto.main.stuff.CameraController;

public class TerrainRenderer extends Actor{

    private Texture earthTexture, objectsTexture;
    /**
     * Four corners of five floats each (x, y, packed colour, u, v), the layout Batch.draw(Texture,
     * float[], int, int) expects.
     */
    private final int vertCount = 4 * 5;
    private float[] vertices = new float[vertCount];
    private float color = Color.toFloatBits(1,1,1,1f);
    private float shadedColor = Color.toFloatBits(0.8f,0.8f,0.8f,0.8f);

    public TerrainRenderer(){
        // Only the first page texture of each atlas is taken, so the u/v values in EarthType and
        // ObjectType are read against that one texture.
        earthTexture = ResourceManager.getTextureAtlas(ResourceManager.AssetType.EarthAtlas)
                .getTextures().first();
        objectsTexture = ResourceManager.getTextureAtlas(ResourceManager.AssetType.ObjectsAtlas)
                .getTextures().first();
    }

    /**
     * Static and shared with canSkipRendering. Each call overwrites it with the camera's current
     * rectangle.
     */
    private static Rectangle visibleRect;

    @Override
    public void draw(Batch batch, float parentAlpha) {
        visibleRect = CameraController.getVisibleRectangle();

        int minX = Math.max((int)visibleRect.x, 0);
        // The +1 keeps a partly visible cell at the far edge, and the clamp keeps indices inside
        // the terrain. For example, x = 2.5 and width = 10 give cells 2 through 12 (maxX = 13).
        int maxX = Math.min((int)(visibleRect.x + visibleRect.width) + 1, TerrainData.sizeX);
        int minY = Math.max((int)visibleRect.y, 0);
        int maxY = Math.min((int)(visibleRect.y + visibleRect.height) + 1, TerrainData.sizeY);

        for(int i = minX; i< maxX; ++i){
            for(int j = minY; j< maxY; ++j){
                if(TerrainData.isFogged(i,j)){
                    fillVertices(i, j, EarthType.Fog.u, EarthType.Fog.u2, EarthType.Fog.v, EarthType.Fog.v2, 0, 0, 1, 1, color);
                    batch.draw(earthTexture, vertices, 0, vertCount);
                    continue;
                }
                // draw earth layer
                EarthType earthType = TerrainData.getEarthData(i,j);
                float colorToDraw =  TerrainData.isShaded(i,j) ? shadedColor : color;
                fillVertices(i, j, earthType.u, earthType.u2, earthType.v, earthType.v2, 0, 0,1,1, colorToDraw);
                batch.draw(earthTexture, vertices, 0, vertCount);


            }
        }

        // The objects pass runs after the whole earth pass. Object quads may use offsets beyond
        // their own cell, so a later neighbour's earth quad would otherwise cover them.
        for(int i = minX; i< maxX; ++i){
            for(int j = minY; j< maxY; ++j){

                if(TerrainData.isFogged(i,j)){ continue; }

                // draw objects layer
                ObjectType objectType = TerrainData.getObjectData(i,j);
                if(objectType != ObjectType.None) {
                    float colorToDraw = TerrainData.isShaded(i, j) ? shadedColor : color;
                    fillVertices(i, j, objectType.u, objectType.u2, objectType.v, objectType.v2, objectType.x, objectType.y, objectType.x2, objectType.y2, colorToDraw);
                    batch.draw(objectsTexture, vertices, 0, vertCount);
                }
            }
        }

    }

    /**
     * The corners go bottom-left, top-left, top-right, bottom-right. v2 goes on the bottom edge
     * and v on the top, matching texture regions whose v grows downward. x, y, x2 and y2 are
     * offsets within the cell, in cell units; 0, 0, 1, 1 fills the whole cell.
     */
    private void fillVertices(int i, int j, float u, float u2, float v, float v2, float x, float y, float x2, float y2, float color){
        int vertCounter = 0;
        vertices[vertCounter++] = i + x;
        vertices[vertCounter++] = j + y;
        vertices[vertCounter++] = color;
        vertices[vertCounter++] = u;
        vertices[vertCounter++] = v2;

        vertices[vertCounter++] = i + x;
        vertices[vertCounter++] = j + y2;
        vertices[vertCounter++] = color;
        vertices[vertCounter++] = u;
        vertices[vertCounter++] = v;

        vertices[vertCounter++] = i + x2;
        vertices[vertCounter++] = j + y2;
        vertices[vertCounter++] = color;
        vertices[vertCounter++] = u2;
        vertices[vertCounter++] = v;

        vertices[vertCounter++] = i + x2;
        vertices[vertCounter++] = j + y;
        vertices[vertCounter++] = color;
        vertices[vertCounter++] = u2;
        vertices[vertCounter++] = v2;
    }


    /**
     * Returns true when TerrainData reports the cell as not visible, or when the cell's square
     * from (x, y) to (x+1, y+1) lies entirely outside the camera rectangle.
     */
    public static boolean canSkipRendering(int x, int y){
        if(!TerrainData.isVisible(x,y)){
            return true;
        }

        visibleRect = CameraController.getVisibleRectangle();
        return x > visibleRect.x + visibleRect.width || y > visibleRect.y + visibleRect.height ||
                x + 1 < visibleRect.x || y + 1 < visibleRect.y;
    }
}
