/*
 * Pooled unit driven by a brain: on each time event the brain thinks about the entity, performs
 * its move and returns a time, after which the entity queues its next event.
 */
package ru.selvilin.proto.entities;

import ru.selvilin.proto.entities.brains.BrainsFabric;

public class StandardEntity extends Entity {
    public BrainsFabric.Brain brain;

    public StandardEntity(EntitiesController parent) {
        super(parent);
    }

    @Override
    public void init(int x, int y, UnitsDescriptor.UnitType type, BrainsFabric.Brain brain) {
        super.init(x, y, type, brain);
        // Set after super.init, which does not read it.
        this.brain = brain;
    }

    @Override
    protected void makeMove() {
        brain.think(this);
        float moveTime = brain.makeMove();

        addToEventQueue(moveTime);
    }
}
