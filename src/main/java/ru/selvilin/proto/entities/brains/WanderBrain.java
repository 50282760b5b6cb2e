/*
 * Picks a random direction whose neighbouring cell is not blocked, then steps that way in
 * makeMove. think always returns 0, and it stores the entity for makeMove.
 */
package ru.selvilin.proto.entities.brains;

import ru.selvilin.proto.Direction;
import ru.selvilin.proto.entities.Entity;
import ru.selvilin.proto.main.terrain.TerrainData;

public class WanderBrain implements BrainsFabric.Brain{

    private Direction direction;
    private Entity entity;

    @Override
    public int think(Entity entity) {

        this.entity = entity;

        // Restarts the random direction sequence that the loop below draws from until it finds a
        // free cell.
        Direction.ResetRandom();

        do {

            direction = Direction.nextRandom();

            // A null draw ends the search; Center is used instead, so the move goes toward the
            // entity's own cell.
            if(direction == null) {
                direction = Direction.Center;
                return 0;
            }

        }while (TerrainData.isBlocked(entity.x + direction.dX, entity.y + direction.dY));

        return 0;
    }

    @Override
    public float makeMove() {
        return entity.moveToCell(direction);
    }
}
