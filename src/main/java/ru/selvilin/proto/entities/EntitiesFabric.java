/*
 * Builds entities: heroes and NPCs are newly constructed each time, and every other type comes
 * from a pool of StandardEntity objects that EntitiesController returns through pool on despawn.
 * Every entity, new or reused, is set up by init before it is handed back.
 */
package ru.selvilin.proto.entities;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.utils.Disposable;
import com.badlogic.gdx.utils.Pool;

import ru.selvilin.proto.entities.brains.BrainsFabric;

public class EntitiesFabric extends Actor implements Disposable {
    private Pool<Entity> pool;
    private EntitiesController parent;

    public EntitiesFabric(EntitiesController parent) {
        pool = new Pool<Entity>() {
            @Override
            protected Entity newObject() {
                // Reads parent when called, not when the pool is built, so it sees the value
                // assigned just below.
                return new StandardEntity(EntitiesFabric.this.parent);
            }
        };
        this.parent = parent;

        // pre-create one pooled entity
        pool.free(pool.obtain());
    }

    public Entity spawnEntity(UnitsDescriptor.UnitType type, int x, int y, BrainsFabric.Brain brain, Object data) {
        Entity entityToSpawn = null;
        switch (type) {
            case Hero :
                entityToSpawn = new Hero(parent);
                break;
            case NPC :
                // data must be an NPCtype for this type; any other object fails the cast.
                entityToSpawn = new NPC((UnitsDescriptor.NPCtype) data, parent);
                break;
            default :
                entityToSpawn = pool.obtain();
        }
        // Pooled objects keep their old fields, so init resets them.
        entityToSpawn.init(x, y, type, brain);
        return entityToSpawn;
    }

    public void pool(Entity entity) {
        pool.free(entity);
    }

    @Override
    public void dispose() {
        pool.clear();
    }
}
