/*
 * Decides whether the entity can strike its target yet. setTarget must come before think, and
 * think must come before makeMove, which attacks the target's current cell.
 */
package ru.selvilin.proto.entities.brains;

import ru.selvilin.proto.entities.Entity;
import ru.selvilin.proto.utils.ZimUtils;

public class CloseAttackBrain implements BrainsFabric.Brain{

    private Entity target;
    private Entity entity;

    public static final int CAN_ATTACK = 1, TOO_FAR = 2;

    @Override
    public int think(Entity entity) {

        this.entity = entity;

        return ZimUtils.closeDistance(entity, target) ? CAN_ATTACK : TOO_FAR;
    }

    @Override
    public float makeMove() {
        // Reads the target's position at move time, not at think time.
        return entity.attackToCell(target.x, target.y, target);
    }

    public void setTarget(Entity entity){
        target = entity;
    }
}
