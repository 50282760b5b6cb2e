/*
 * Picks a random target around an entity. It walks the square of cells around the entity and keeps
 * only cells inside its scan circle. Entities found there count as candidates unless they are
 * immortal, share the scanner's unit type, or are out of line of view. think reports whether any
 * candidate was found, and getTarget returns the chosen one.
 */
package ru.selvilin.proto.entities.brains;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.Array;

import ru.selvilin.proto.entities.EntitiesController;
import ru.selvilin.proto.entities.Entity;
import ru.selvilin.proto.main.terrain.TerrainData;
import ru.selvilin.proto.utils.ZimUtils;

public class ScanBrain implements BrainsFabric.Brain {

    /**
     * Static scratch list, cleared at the start of each think so it can be reused without new
     * allocations.
     */
    private static final Array<Entity> entities = new Array<>();

    private Entity target;

    public static final int NO_TARGET = 0, GOT_TARGET = 1;

    @Override
    public int think(Entity entity) {

        entities.clear();

        // Truncated for the loop bounds. For example, a scanRadius of 2.7 gives a 5×5 square of
        // cells, still filtered by the exact squared radius of 7.29.
        final int
                radius = (int) entity.unitType.scanRadius;

        float radiusSqr = ZimUtils.pow2(entity.unitType.scanRadius);

        for(int x = entity.x - radius; x <= entity.x + radius; x++)
            for(int y = entity.y - radius; y <= entity.y + radius; y++){

                float distSqr = ZimUtils.distanceSqr(x, entity.x, y, entity.y);

                if(distSqr > radiusSqr) continue;

                // The entity's own cell is looked up too, but it is dropped by the unit-type check
                // below, because it shares its own type.
                if(TerrainData.hasEntity(x, y) || entity.x == x && entity.y == y){

                    Entity e = EntitiesController.getEntity(x, y);

                    // immortal entities are never chosen as targets
                    if(e.caps.hasCaps(ZimUtils.Caps.immortal)) continue;

                    if(e.unitType != entity.unitType){

                        if(ZimUtils.isLOVfree(entity.x, entity.y, x, y)) entities.add(e);
                    }
                }
            }

        if(entities.size == 0) return NO_TARGET;

        // MathUtils.random(int) is inclusive, so any index from 0 to size-1 can be picked.
        if(entities.size == 1) target = entities.get(0);
        else target = entities.get(MathUtils.random(entities.size - 1));

        // On NO_TARGET the field is not cleared, so getTarget still returns the previous pick.
        return GOT_TARGET;
    }

    @Override
    public float makeMove() {
        // This brain only finds targets; it is never chosen to perform a move.
        throw new RuntimeException("scan brain can't be moved");
    }

    public Entity getTarget(){
        return target;
    }
}
