/*
 * Combines the shared brains into one decision per turn and keeps a remembered target by uid
 * between turns. With a live target, it attacks if close enough, otherwise it follows. If
 * following fails, it drops the target and scans for a new one, then loops to try that target.
 * With no target found, it wanders. The chosen sub-brain is stored so that makeMove performs that
 * brain's move.
 */
package ru.selvilin.proto.entities.brains;

import com.badlogic.gdx.utils.Pool;

import ru.selvilin.proto.entities.EntitiesController;
import ru.selvilin.proto.entities.Entity;

public class StandardBrain implements BrainsFabric.Brain, Pool.Poolable {

    private BrainsFabric.Brain brain;
    private int targetUID = -1;

    public static final int ATTACK_MOVE = 1, FOLLOW_MOVE = 2, WANDER_MOVE = 3;

    @Override
    public int think(Entity entity) {

        EntitiesController controller = entity.controller;

        // A target whose uid is no longer in the controller is forgotten before the loop.
        if(targetUID != -1) if(!controller.hasEntity(targetUID)) targetUID = -1;

        int i = 0;
        // The loop runs at most twice. The first pass either returns or picks a target through the
        // scan, and the second pass returns or throws.
        while(true) {

            if(targetUID != -1){

                BrainsFabric.closeAttackBrain.setTarget(controller.getEntity(targetUID));

                if(BrainsFabric.closeAttackBrain.think(entity) == CloseAttackBrain.CAN_ATTACK){

                    brain = BrainsFabric.closeAttackBrain;

                    return ATTACK_MOVE;
                }

                BrainsFabric.followBrain.setTarget(controller.getEntity(targetUID));

                if(BrainsFabric.followBrain.think(entity) == FollowBrain.LOST_TARGET){

                    // i > 0 means the target was found by the scan in this very call, yet it
                    // cannot be followed.
                    if(i > 0) throw new RuntimeException("нашёл цель, но не смог следовать");

                    targetUID = -1;
                }else{

                    brain = BrainsFabric.followBrain;

                    return FOLLOW_MOVE;
                }
            }

            if(BrainsFabric.scanBrain.think(entity) == ScanBrain.NO_TARGET){

                BrainsFabric.wanderBrain.think(entity);
                brain = BrainsFabric.wanderBrain;

                return WANDER_MOVE;
            }else{

                // The uid is stored instead of the entity, so the check at the top of think can
                // detect a removed target on later turns.
                targetUID = BrainsFabric.scanBrain.getTarget().uid;
            }

            i++;
        }
    }

    @Override
    public float makeMove() {

        // Delegates to the brain chosen by the latest think call.
        return brain.makeMove();
    }

    /** Called when the brain goes back to the pool, so the next entity starts without a target. */
    @Override
    public void reset() {
        targetUID = -1;
    }
}
