/*
 * The player's unit, driven by key presses instead of a brain, and the source of hero events for
 * observers. When its time event fires, makeMove halts TimeManager and unblocks input. act then
 * reads one key and chooses between an object action, talk, attack or move. onEndTurn blocks input
 * again, schedules the next event after the action's cost and resumes time. Static methods let
 * other code reach the last constructed hero to pick, use, add or check items, and they notify
 * HeroObservator when the inventory changes.
 */
package ru.selvilin.proto.entities;

import com.badlogic.gdx.utils.Disposable;

import ru.selvilin.proto.Direction;
import ru.selvilin.proto.ZimGame;
import ru.selvilin.proto.entities.inventory.Inventory;
import ru.selvilin.proto.entities.inventory.Item;
import ru.selvilin.proto.input.InputBlocker;
import ru.selvilin.proto.input.InputController;
import ru.selvilin.proto.main.stuff.ItemsCatalog;
import ru.selvilin.proto.main.stuff.TimeManager;
import ru.selvilin.proto.main.terrain.TerrainData;
import ru.selvilin.proto.main.terrain.TerrainDescription;
import ru.selvilin.proto.utils.CellAddress;
import ru.selvilin.proto.utils.ZimUtils;

/**
 * The player's unit. Its turn runs while TimeManager is halted and the AITurn blocker is lifted;
 * ending the turn reverses both.
 */
public class Hero extends Entity implements Disposable, ZimUtils.OnStartable {
    private HeroObservator heroObservator = new HeroObservator();
    /**
     * Reused for every PositionChanged event, so observers receive the same object, overwritten on
     * each move.
     */
    private CellAddress cachedCellAddress = CellAddress.obtain();

    private static Hero instance;

    private Inventory inventory = new Inventory();

    public Hero(EntitiesController parent) {
        super(parent);
        instance = this;
    }

    @Override
    public void onStart() {
        // Defers itself until terrain descriptions are loaded, then sends the starting position, a
        // full life ratio of 1 and the inventory.
        if (!TerrainDescription.isLoaded()) {
            ZimGame.startLater(this);
            return;
        }
        heroObservator.notify(HeroObservator.HeroEvent.PositionChanged, cachedCellAddress.set(x, y));
        heroObservator.notify(HeroObservator.HeroEvent.LifeRatioChanged, 1f);
        heroObservator.notify(HeroObservator.HeroEvent.InventoryChanged, inventory);
    }

    @Override
    protected void makeMove() {
        onStartTurn();
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        // super.act runs queued animations even while input is blocked.
        if (InputBlocker.isBlocked()) return;
        Direction direction = null;
        // Keys are checked in this order, so only the first matching key counts in a frame.
        if (InputController.isCenterJustPressed()) {
            direction = Direction.Center;
        } else if (InputController.isUpJustPressed()) {
            direction = Direction.Top;
        } else if (InputController.isRightJustPressed()) {
            direction = Direction.Right;
        } else if (InputController.isDownJustPressed()) {
            direction = Direction.Bottom;
        } else if (InputController.isLeftJustPressed()) {
            direction = Direction.Left;
        } else if (InputController.isUpRightJustPressed()) {
            direction = Direction.TopRight;
        } else if (InputController.isDownRightJustPressed()) {
            direction = Direction.BottomRight;
        } else if (InputController.isDownLeftJustPressed()) {
            direction = Direction.BottomLeft;
        } else if (InputController.isUpLeftJustPressed()) {
            direction = Direction.TopLeft;
        }
        if (direction != null) {
            int toX = x + direction.dX;
            int toY = y + direction.dY;
            // An object action on the target cell wins over an entity there, and Center never
            // reaches either branch.
            if (direction != Direction.Center && TerrainData.hasAction(toX, toY)) {
                float actionTime = TerrainData.performObjectAction(toX, toY);
                onEndTurn(actionTime);
            } else if (direction != Direction.Center && TerrainData.isBlocked(toX, toY)) {
                // A blocked cell without an entity does nothing, and the turn stays open.
                if (TerrainData.hasEntity(toX, toY)) {
                    Entity entityToInteract = EntitiesController.getEntity(toX, toY);
                    // Talking does not end the turn.
                    if (entityToInteract.caps.hasCaps(ZimUtils.Caps.talkable)) {
                        ((ZimUtils.Talkable) entityToInteract).startTalk();
                    } else {
                        float timeToAttack = attackToCell(direction, entityToInteract);
                        onEndTurn(timeToAttack);
                    }
                }
            } else {
                // Observers get the target cell before moveToCell runs; Center goes through
                // moveToCell as a wait and sends no position.
                if (direction != Direction.Center) {
                    heroObservator.notify(HeroObservator.HeroEvent.PositionChanged, cachedCellAddress.set(toX, toY));
                }
                float timeToMove = moveToCell(direction);
                onEndTurn(timeToMove);
            }
        }
    }
    @Override
    protected void gotDamage(float damage, Entity damager) {
        super.gotDamage(damage, damager);
        // Example: life 10 after 3 damage gives 0.7. If the damage kills, super has already run
        // despawn.
        heroObservator.notify(HeroObservator.HeroEvent.LifeRatioChanged, lifeAmount / unitType.life);
    }
    @Override
    protected void despawn() {
        // After death input gets the GameOver blocker, and onStartTurn halts time.
        super.despawn();

        InputBlocker.block(InputBlocker.GameOver);
        onStartTurn();
    }

    private void addItemToInventory(Item item) {
        inventory.addItem(item);
        heroObservator.notify(HeroObservator.HeroEvent.InventoryChanged, inventory);
    }

    @Override
    public void dispose() {
        instance = null;
        heroObservator.dispose();
        CellAddress.free(cachedCellAddress);
    }

    /**
     * Pairs with onEndTurn; between the two calls, time is halted and the hero waits for input.
     */
    private void onStartTurn() {
        TimeManager.setHalted(true);
        InputBlocker.unblock(InputBlocker.AITurn);
    }
    private void onEndTurn(float waitTime) {
        // Input is blocked first, so no second key press can start another turn.
        InputBlocker.block(InputBlocker.AITurn);

        // Schedules through instance, the last constructed hero.
        instance.addToEventQueue(waitTime);
        TimeManager.setHalted(false);
    }

    public static boolean canPickItem() {
        // False when no hero exists or input is blocked for any reason.
        return instance != null && !InputBlocker.isBlocked();
    }
    public static void pickItem(Item item) {
        // Picking costs 0.5 and ends the turn, unlike addItem, which adds without a turn.
        final float pickTime = 0.5f;
        instance.addItemToInventory(item);
        instance.onEndTurn(pickTime);
    }
    public static boolean hasItem(ItemsCatalog.ItemType type, int amount) {
        return instance.inventory.hasItem(type, amount);
    }
    public static void decreaseAnyItem(ItemsCatalog.ItemType type, int amount) {
        instance.inventory.decreaseAnyItem(type, amount);
        instance.heroObservator.notify(HeroObservator.HeroEvent.InventoryChanged, instance.inventory);
    }
    public static void useItemFromInventory(Item item) {
        instance._useItemFromInventory(item);
    }
    private void _useItemFromInventory(Item item) {
        // Ignored while input is blocked. Every item is decreased, but only HealPotion heals (2
        // life, capped) and ends the turn after 0.5; other items are used up without ending it.
        if (InputBlocker.isBlocked()) return;
        inventory.decreaseItem(item);
        heroObservator.notify(HeroObservator.HeroEvent.InventoryChanged, inventory);
        if (item.type == ItemsCatalog.ItemType.HealPotion) {
            final float lifeAmount = 2f;
            final float healTime = 0.5f;
            addLife(lifeAmount);
            heroObservator.notify(HeroObservator.HeroEvent.LifeRatioChanged, this.lifeAmount / unitType.life);
            onEndTurn(healTime);
        }
    }

    public static void addItem(Item item) {
        // No turn cost.
        instance.inventory.addItem(item);
        instance.heroObservator.notify(HeroObservator.HeroEvent.InventoryChanged, instance.inventory);
    }
}
