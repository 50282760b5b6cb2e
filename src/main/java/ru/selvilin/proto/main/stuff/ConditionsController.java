/*
 * Holds an ordered list of (unit type, required count) conditions and reports the first type whose
 * current count is below its requirement. Condition objects come from a pool shared by every
 * instance. setCondition appends an entry and adds to a running total, and clearConditions returns
 * all entries to the pool and resets that total.
 */
package ru.selvilin.proto.main.stuff;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;
import com.badlogic.gdx.utils.Pool;

import ru.selvilin.proto.entities.UnitsDescriptor;

public class ConditionsController extends Actor implements Disposable {
    private static class Condition {
        private UnitsDescriptor.UnitType type;
        private int amount;
        
        private void set(UnitsDescriptor.UnitType type, int amount) {
            this.type = type;
            this.amount = amount;
        }
    }
    /**
     * Static, so all controllers share it; any instance's dispose empties it for all of them.
     */
    private static Pool<Condition> conditionsPool = new Pool<Condition>() {
        @Override
        protected Condition newObject() {
            return new Condition();
        }
    };
    private Array<Condition> conditions = new Array<>();
    private int totalAmount = 0;
    
    public void clearConditions() {
        for (Condition condition: conditions) {
            conditionsPool.free(condition);
        }
        conditions.clear();
        totalAmount = 0;
    }
    
    /**
     * Duplicates are not merged: setting the same type twice adds a second entry and counts both
     * amounts in the total.
     */
    public void setCondition(UnitsDescriptor.UnitType type, int amount) {
        Condition condition = conditionsPool.obtain();
        condition.set(type, amount);
        conditions.add(condition);
        totalAmount += amount;
    }
    
    public int getAmount() {
        return totalAmount;
    }
    
    /**
     * Counts are indexed by each type's value and checked in insertion order; with conditions (A,
     * 3), (B, 2) and counts A=3, B=1, it returns B. With no conditions, or with all of them met,
     * it throws.
     */
    public UnitsDescriptor.UnitType find(int[] existingEntities) {
        for (Condition condition: conditions) {
            if (existingEntities[condition.type.value] < condition.amount) {
                return condition.type;
            }
        }
        throw new RuntimeException("no entity to spawn");
    }
    
    @Override
    public void dispose() {
        conditionsPool.clear();
    }
}
