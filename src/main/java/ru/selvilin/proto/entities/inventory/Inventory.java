/*
 * Keeps the player's item stacks and merges a new item into an existing stack of the same type.
 * Items whose amount reaches zero are removed, and their Item objects go back to Item's pool
 * through Item.free. hasItem and decreaseAnyItem both add up amounts across every stack of a type,
 * so they do not depend on there being only one stack per type. Stacks can be read by index with
 * getSize and getItemByIndex.
 */
package ru.selvilin.proto.entities.inventory;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.utils.Array;

import ru.selvilin.proto.main.stuff.ItemsCatalog;

public class Inventory extends Actor {
    private Array<Item> itemsArray = new Array<Item>();

    /**
     * If a stack of this type already exists, its amount grows and newItem is returned to the
     * pool, so the caller must not keep using newItem. For example, an existing stack of 3 plus a
     * new item of 2 leaves a single stack of 5.
     */
    public void addItem(Item newItem){
        for(Item item : itemsArray){
            if(item.type == newItem.type){
                item.amount += newItem.amount;
                Item.free(newItem);
                return;
            }
        }
        itemsArray.add(newItem);
    }

    public int getSize() {
        return itemsArray.size;
    }

    /**
     * Adds up amounts over matching stacks and stops as soon as the running total reaches amount.
     * With stacks of 2 and 3 and a request for 4, it returns true at the second stack. When no
     * stack matches, it returns false even for an amount of 0.
     */
    public boolean hasItem(ItemsCatalog.ItemType type, int amount){
        int counter = 0;
        for(Item item : itemsArray){
            if(item.type == type){
                counter += item.amount;
                if(counter >= amount){
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Walks backwards so that removeIndex does not shift indices still to be visited. For stacks 2
     * and 5, taking 6 frees the 5-stack and leaves 1 in the other. The exception comes only after
     * matching stacks were consumed, and those stay removed.
     */
    public void decreaseAnyItem(ItemsCatalog.ItemType type, int amount) {
        int counter = amount;
        for(int i = itemsArray.size - 1; i >= 0; i--){
            Item item = itemsArray.get(i);
            if(item.type == type){
                if(item.amount > counter) {
                    item.amount -= counter;
                    return;
                }
                else if(item.amount <= counter) {
                    int removedAmount = item.amount;
                    Item.free(itemsArray.removeIndex(i));
                    counter -= removedAmount;
                    if (counter == 0) {
                        return;
                    }
                }
            }
        }
        throw new RuntimeException("can't remove " + amount + " item " + type);
    }

    /**
     * Takes one unit. The stack is removed by identity, not by equals, and freed only when it
     * reaches zero.
     */
    public void decreaseItem(Item item) {
        item.amount--;
        if(item.amount == 0){ //remove the item completely
            itemsArray.removeValue(item, true);
            Item.free(item); //return obj to the pool
        }
    }

    public Item getItemByIndex(int index) {
        return itemsArray.get(index);
    }
}
