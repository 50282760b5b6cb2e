/*
 * Base for all units on the grid, tracking a logical cell (x, y) apart from the actor position
 * that animates toward it. init gives the unit a fresh uid and name, places it in TerrainData and
 * schedules its time event. On each event the unit despawns when the controller judges it too far
 * from the hero, or else calls makeMove, which subclasses override and which must reschedule
 * itself. Moves and attacks change game state at once and queue short animations; damage can end
 * in despawn and, for kills by the hero, an item drop.
 */
package ru.selvilin.proto.entities;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.SequenceAction;
import com.badlogic.gdx.scenes.scene2d.actions.TemporalAction;

import ru.selvilin.proto.Direction;
import ru.selvilin.proto.ZimGame;
import ru.selvilin.proto.entities.brains.BrainsFabric;
import ru.selvilin.proto.main.stuff.EffectsController;
import ru.selvilin.proto.main.stuff.ItemsCatalog;
import ru.selvilin.proto.main.stuff.TimeManager;
import ru.selvilin.proto.main.terrain.TerrainData;
import ru.selvilin.proto.main.terrain.TerrainRenderer;
import ru.selvilin.proto.main.wins.FloatText;
import ru.selvilin.proto.utils.EventLogger;
import ru.selvilin.proto.utils.ZimUtils;

public abstract class Entity extends Actor {
    /**
     * Logical cell, updated immediately by moveToCell; getX and getY trail behind it during
     * animation.
     */
    public int x, y;
    public UnitsDescriptor.UnitType unitType;
    protected float lifeAmount;
    private static final float visibleMoveTime = 0.2f;
    public final EntitiesController controller;
    /**
     * Never reset, so uids are not reused when pooled entities are initialised again.
     */
    private static int uidCounter = 0;
    /**
     * Set to -1 on despawn, which the controller's uid lookup then does not find.
     */
    public int uid;

    private static final String underscore = "_";

    public ZimUtils.Caps caps = new ZimUtils.Caps();

    private ZimUtils.ZimRegion[] regions;
    private double baseTime;

    public Entity(EntitiesController parent) {
        this.controller = parent;
    }

    public void init(int x, int y, UnitsDescriptor.UnitType type, BrainsFabric.Brain brain) {
        unitType = type;

        // unitType must be set first, since getZimRegions reads it.
        regions = getZimRegions();
        // Random offset of up to one frame time, so units of the same type do not animate in step.
        baseTime = ZimGame.gameTime - MathUtils.random(type.frameTime);
        // ZimUtils.sb is a shared builder, cleared before the name is built from type, underscore
        // and uid.
        ZimUtils.sb.setLength(0);
        uid = uidCounter ++;
        ZimUtils.sb.append(unitType)
                .append(underscore)
                .append(uid);
        setName(ZimUtils.sb.toString());

        addToEventQueue(0f);

        lifeAmount = unitType.life;
        this.x = x;
        this.y = y;
        setPosition(x, y);

        TerrainData.setEntity(x, y, this);
    }

    protected ZimUtils.ZimRegion[] getZimRegions() {
        return unitType.regions;
    }

    protected void makeMove() {

    }
    protected void gotDamage(float damage, Entity damager) {
        lifeAmount -= damage;
        EventLogger.LogGotDamage(getName(), damage, lifeAmount);
        if (lifeAmount <= 0) {
            EventLogger.LogDeath(getName());
            despawn();
            // Only a damager whose class is exactly Hero causes a drop; x and y are still valid
            // after despawn.
            if (damager.getClass() == Hero.class) {
                spawnItems();
            }
        }
    }
    protected void addLife(float lifeAmount) {
        FloatText.drawText(lifeAmount, x, y, true);
        // Healing is capped at the type's maximum. Example: life 10 and current 9, adding 2 gives
        // 10.
        this.lifeAmount = Math.min(this.lifeAmount + lifeAmount, unitType.life);
    }
    private void spawnItems() {
        if (unitType.dropGenerator == null) return;
        ItemsCatalog.ItemType itemType = unitType.dropGenerator.get();
        if (itemType != null) {
            ItemsCatalog.createItem(itemType, x, y);
        }
    }
    protected void despawn() {
        // onDespawn needs the uid, so uid is cleared only afterwards.
        clearActions();
        TimeManager.removeEvent(timeEvent);
        TerrainData.removeEntity(x, y, this);
        controller.onDespawn(this);
        uid = -1;
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        // Frame index comes from time since baseTime. Example: frameTime 0.25 and 1.1 elapsed give
        // frame 4, which with 3 regions selects region 1.
        int frameNumber = (int) ((ZimGame.gameTime - baseTime) / unitType.frameTime);
        ZimUtils.ZimRegion region = regions[frameNumber % (regions.length)];
        if (TerrainRenderer.canSkipRendering(x, y)) {
            return;
        }

        // Uses the animated actor position, not the logical cell, plus the region's own offsets.
        batch.draw(region, getX() + region.x, getY() + region.y, region.width, region.height);
    }

    protected void addToEventQueue(float timeValue) {
        TimeManager.addEvent(timeEvent, timeValue);
    }

    public float moveToCell(Direction direction) {
        // Waiting costs one over speed, for example 0.5 at speed 2.
        if (direction == Direction.Center) {
            EventLogger.LogWaiting(getName());
            return 1f / unitType.speed;
        }
        // No blocking check here; occupancy moves before the visual move is queued. Example: dist
        // 1 at speed 2 costs 0.5.
        TerrainData.removeEntity(x, y, this);
        x += direction.dX;
        y += direction.dY;
        TerrainData.setEntity(x, y, this);

        addActionToSequence(Actions.moveTo(x, y, visibleMoveTime));

        EventLogger.LogMovement(getName(), x, y);

        return direction.dist / unitType.speed;
    }

    private void addActionToSequence(TemporalAction action) {
        // Assumes the first action is the SequenceAction made by this method. Each new action
        // halves the duration of every action in the sequence, including the new one, so queued
        // animations speed up when turns come faster than they play. Example: two 0.2 moves become
        // 0.1 each.
        if (hasActions()) {
            SequenceAction seq = (SequenceAction) getActions().get(0);
            seq.addAction(action);

            for (Action act :  seq.getActions()) {
                TemporalAction a = (TemporalAction)act;
                a.setDuration(a.getDuration() * 0.5f);
            }
        } else {
            addAction(Actions.sequence(action));
        }
    }

    public float attackToCell(Direction direction, Entity knownEntity) {
        return attackToCell(x + direction.dX, y + direction.dY, knownEntity);
    }
    public float attackToCell(int x, int y) {
        Entity entityToAttack = EntitiesController.getEntity(x, y);
        return attackToCell(x, y, entityToAttack);
    }
    public float attackToCell(int x, int y, Entity knownEntity) {
        // Bumps up 0.4 and then back to the logical cell, each step taking 0.15 before any
        // halving.
        addActionToSequence(Actions.moveBy(0f, 0.4f, 0.15f));
        addActionToSequence(Actions.moveTo(this.x, this.y, 0.15f));

        EventLogger.LogAttack(getName(), unitType.damage);
        // knownEntity must be non-null. Effects show only when the target cell is visible, and the
        // text flag is true unless the target is the hero.
        knownEntity.gotDamage(unitType.damage, this);
        if (!TerrainRenderer.canSkipRendering(x, y)) {
            EffectsController.drawStrike(x, y);
            FloatText.drawText(unitType.damage, x, y, knownEntity.unitType != UnitsDescriptor.UnitType.Hero);
        }

        return 1f / unitType.speed;
    }

    private TimeManager.TimeEvent timeEvent = new TimeManager.TimeEvent() {
        @Override
        public void tick() {
            // Base makeMove neither acts nor reschedules, so subclasses that act must queue the
            // next event themselves.
            if (controller.needToBeDespawned(Entity.this)) {
                EventLogger.LogSpawnDespawn(Entity.this.getName(), Entity.this.x, Entity.this.y, false);
                despawn();
            } else {
                makeMove();
            }
        }
    };
}
