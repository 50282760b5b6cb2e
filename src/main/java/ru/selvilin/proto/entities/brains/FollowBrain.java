/*
 * Checks whether a target can still be followed. The target must lie within the entity's
 * scanRadius, and ZimUtils.getLOVdir must yield a direction toward it. That direction is kept for
 * makeMove, which steps one cell that way.
 */
package ru.selvilin.proto.entities.brains;

import ru.selvilin.proto.Direction;
import ru.selvilin.proto.entities.Entity;
import ru.selvilin.proto.utils.ZimUtils;

public class FollowBrain implements BrainsFabric.Brain {

    private Entity entity, target;
    private Direction dirToMove;

    public static final int LOST_TARGET = 1, READY_TO_FOLLOW  = 2;

    public void setTarget(Entity entity){
        target = entity;
    }

    @Override
    public int think(Entity entity) {

        final float
                radiusSqr = ZimUtils.pow2(entity.unitType.scanRadius),
                distSqr = ZimUtils.distanceSqr(entity.x, target.x, entity.y, target.y);

        // Squared values avoid a square root. For example, a scanRadius of 5 gives 25, and a
        // target 3 and 4 cells away gives 9 + 16 = 25, which is not greater, so it is kept.
        if(distSqr > radiusSqr) return LOST_TARGET;

        dirToMove = ZimUtils.getLOVdir(entity.x, entity.y, target.x, target.y);

        if(dirToMove == null) return LOST_TARGET;

        // The entity is stored only on success, so makeMove relies on a prior READY_TO_FOLLOW
        // result.
        this.entity = entity;

        return READY_TO_FOLLOW;
    }

    @Override
    public float makeMove() {
        return entity.moveToCell(dirToMove);
    }
}
