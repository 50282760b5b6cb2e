/*
 * Owns every live entity and keeps them in three places: a uid map for lookup, one list for the
 * hero, and one list for spawned creatures, while NPCs are handed to ChunksController. The
 * constructor creates the hero and the given NPCs. A timed event then runs tick every 3 time units
 * to top up creatures around the hero, choosing types from the terrain's conditions and the
 * per-type counts. Creation goes through createEntity and removal through onDespawn, which must
 * stay in step on the lists, the map and the counters. Static getEntity reads the last constructed
 * instance.
 */
package ru.selvilin.proto.entities;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;
import com.badlogic.gdx.utils.IntMap;

import ru.selvilin.proto.entities.brains.BrainsFabric;
import ru.selvilin.proto.main.stuff.ConditionsController;
import ru.selvilin.proto.main.stuff.TimeManager;
import ru.selvilin.proto.main.terrain.ChunksController;
import ru.selvilin.proto.main.terrain.TerrainData;
import ru.selvilin.proto.main.terrain.generation.TerrainFabric;
import ru.selvilin.proto.utils.CellAddress;
import ru.selvilin.proto.utils.EventLogger;
import ru.selvilin.proto.utils.ZimUtils;

public class EntitiesController extends Group implements Disposable {
    /**
     * Keyed by uid; onDespawn throws when the uid is missing, so each entity must be removed
     * exactly once.
     */
    private IntMap<Entity> allEntities = new IntMap<>();
    private Array<Entity> meatEntities = new Array<>();
    private Array<Entity> avatarEntities = new Array<>();

    /**
     * One slot per unit type, indexed by type.value, raised in createEntity and lowered in
     * onDespawn; tick passes it to conditions.find to choose what to spawn.
     */
    private int[] entitiesCounter;
    private EntitiesFabric entitiesFabric;
    private BrainsFabric brainsFabric;

    private final float tickInterval = 3f;
    private final float spawnRadius = 10f;
    /**
     * Kept squared so it compares directly with ZimUtils.distanceSqr; 20 is twice spawnRadius.
     */
    private final float despawnRadiusSqr = 20f * 20f;
    private final float spawnAttempts = 5f;
    private final float spawnsPerTick = 10f;
    private final Entity centralHeroEntity;

    private static EntitiesController instance;

    public EntitiesController(CellAddress startPosition, Array<TerrainFabric.TerrainResult.NPCDesc> npcs) {
        // Set first; static getEntity relies on it until dispose sets it to null.
        instance = this;

        setTransform(false);
        entitiesCounter = new int[UnitsDescriptor.UnitType.length];

        entitiesFabric = new EntitiesFabric(this);
        addActor(entitiesFabric);

        brainsFabric = new BrainsFabric();
        addActor(brainsFabric);

        // The hero is created before the NPCs and kept in centralHeroEntity, since tick,
        // tryToSpawn and needToBeDespawned all measure from it.
        centralHeroEntity = createEntity(UnitsDescriptor.UnitType.Hero, startPosition);
        addActor(centralHeroEntity);

        for (TerrainFabric.TerrainResult.NPCDesc npcDesc : npcs) {
            // npcType travels as the data argument, which EntitiesFabric casts to NPCtype.
            createEntity(UnitsDescriptor.UnitType.NPC, npcDesc.cellAddress, npcDesc.npcType);
        }

        // timeEvent is a field initializer, so it is already set when the constructor body
        // schedules it with zero delay.
        TimeManager.addEvent(timeEvent, 0f);
    }

    private void tick() {
        ConditionsController conditions = TerrainData.getEarthData(centralHeroEntity.x, centralHeroEntity.y).conditions;
        if (conditions != null) {
            int spawns = 0;
            // Spawns until the creature list reaches the area's amount, stopping early on a failed
            // spawn or after 10 spawns; the rest waits for the next tick. Example: amount 25 with
            // 12 alive gives 10 spawns now and up to 3 on the next tick.
            while (meatEntities.size < conditions.getAmount()) {
                boolean result = tryToSpawn(conditions.find(entitiesCounter));
                spawns ++;
                if (!result || spawns >= spawnsPerTick) break;
            }
        }

        // Rescheduled every time, even when there are no conditions, so the loop keeps running
        // while the controller lives.
        TimeManager.addEvent(timeEvent, tickInterval);
    }
    private boolean tryToSpawn(UnitsDescriptor.UnitType type) {
        // Each attempt picks a random point 10 cells from the hero, truncated to ints, and scans
        // the 3x3 block around it for the first unblocked cell. Example: hero at (0,0) and angle
        // 90 give (0,10), so cells with x from -1 to 1 and y from 9 to 11 are tried. After five
        // attempts without a free cell it returns false, which ends the tick's loop.
        for (int i = 0; i < spawnAttempts; i++) {
            float randomAngle = MathUtils.random(360f);
            int spawnX = (int) (centralHeroEntity.x + MathUtils.cosDeg(randomAngle) * spawnRadius);
            int spawnY = (int) (centralHeroEntity.y + MathUtils.sinDeg(randomAngle) * spawnRadius);
            for (int x = spawnX - 1; x <= spawnX + 1; x++) {
                for (int y = spawnY - 1; y <= spawnY + 1; y++) {
                    if (!TerrainData.isBlocked(x, y)) {
                        createEntity(type, x, y);
                        return true;
                    }
                }
            }
        }
        return false;
    }
    public Entity createEntity(UnitsDescriptor.UnitType type, CellAddress cellAddress) {
        return createEntity(type, cellAddress.x, cellAddress.y, null);
    }
    public Entity createEntity(UnitsDescriptor.UnitType type, CellAddress cellAddress, Object data) {
        return createEntity(type, cellAddress.x, cellAddress.y, data);
    }
    public Entity createEntity(UnitsDescriptor.UnitType type, int x, int y) {
        return createEntity(type, x, y, null);
    }
    public Entity createEntity(UnitsDescriptor.UnitType type, int x, int y, Object data) {
        // Types without a brainType get a null brain.
        BrainsFabric.Brain brain = type.brainType == null ? null :
                brainsFabric.createBrain(type.brainType);
        Entity entity = entitiesFabric.spawnEntity(type, x, y, brain, data);

        // Hero goes to avatarEntities, NPC to ChunksController, and every other type to
        // meatEntities; onDespawn mirrors this switch.
        switch (type) {
            case Hero :
                avatarEntities.add(entity);
                break;
            case NPC :
                ChunksController.addEntity(entity, x, y);
                break;
            default :
                meatEntities.add(entity);
        }

        allEntities.put(entity.uid, entity);
        // Counter and map are updated for every type, including the hero and NPCs.
        entitiesCounter[type.value] ++;
        EventLogger.LogSpawnDespawn(entity.getName(), x, y, true);

        return entity;
    }

    @Override
    public void act(float delta) {
        // Does not call super, so only the two lists are stepped; NPCs and the child actors added
        // in the constructor are not acted here.
        for (int i = 0; i < meatEntities.size; i++) {
            meatEntities.get(i).act(delta);
        }
        for (int i = 0; i < avatarEntities.size; i++) {
            avatarEntities.get(i).act(delta);
        }
    }
    @Override
    public void draw(Batch batch, float parentAlpha) {
        // Same order as act, so the hero is drawn after the creatures.
        for (int i = 0; i < meatEntities.size; i++) {
            meatEntities.get(i).draw(batch, parentAlpha);
        }
        for (int i = 0; i < avatarEntities.size; i++) {
            avatarEntities.get(i).draw(batch, parentAlpha);
        }
    }
    @Override
    public void dispose() {
        // After this, static getEntity can no longer be used.
        instance = null;
        meatEntities.clear();
        avatarEntities.clear();
        allEntities.clear();
    }

    /**
     * Called from Entity.despawn while the entity still holds its uid.
     */
    public void onDespawn(Entity entity) {
        switch (entity.unitType) {
            case Hero :
                avatarEntities.removeValue(entity, true);
                break;
            case NPC :
                ChunksController.removeEntity(entity);
                break;
            default :
                meatEntities.removeValue(entity, true);
        }
        // A second despawn of the same entity arrives here with uid -1 and throws.
        if (allEntities.remove(entity.uid) == null) throw new RuntimeException("can't remove entity with uid: " + entity.uid);

        entitiesCounter[entity.unitType.value] --;

        // Only StandardEntity objects come from the pools, so only they and their brains go back;
        // heroes and NPCs are not pooled.
        if (entity instanceof StandardEntity) {
            brainsFabric.pool(entity.unitType.brainType, ((StandardEntity) entity).brain);
            entitiesFabric.pool(entity);
        }
    }
    public boolean needToBeDespawned(Entity entity) {
        // True at or beyond a squared value of 400; checked on each entity tick.
        return ZimUtils.distanceSqr(entity, centralHeroEntity) >= despawnRadiusSqr;
    }
    public static Entity getEntity(CellAddress cellAddress) {
        return getEntity(cellAddress.x, cellAddress.y);
    }
    /**
     * Searches the hero, then the creatures linearly, then asks ChunksController, whose answer is
     * returned as is.
     */
    public static Entity getEntity(int x, int y) {
        for (Entity entity : instance.avatarEntities) {
            if (entity.x == x && entity.y == y) return entity;
        }
        for (Entity entity : instance.meatEntities) {
            if (entity.x == x && entity.y == y) return entity;
        }
        return ChunksController.getEntity(x, y);
    }
    public boolean hasEntity(int uid) {
        return allEntities.containsKey(uid);
    }
    /**
     * Returns null for unknown uids, including -1 after despawn.
     */
    public Entity getEntity(int uid) {
        return allEntities.get(uid);
    }

    private TimeManager.TimeEvent timeEvent = new TimeManager.TimeEvent() {
        @Override
        public void tick() {
            EntitiesController.this.tick();
        }
    };

}
