/*
 * Hands out brains by BrainType: Meat gets a pooled WanderBrain and Standard gets a pooled
 * StandardBrain. Callers hand a brain back through pool with the same type it was created with.
 * Four static brains are shared by every caller. Each of them keeps the state of its last think
 * call, so that call must be followed by its makeMove before another entity uses the same brain. A
 * brain's think returns a code specific to that brain, and makeMove then carries out the choice
 * and returns Entity's float result.
 */
package ru.selvilin.proto.entities.brains;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.utils.Disposable;
import com.badlogic.gdx.utils.Pool;

import ru.selvilin.proto.entities.Entity;

public class BrainsFabric extends Actor implements Disposable{

    public static final WanderBrain wanderBrain = new WanderBrain();
    public static final ScanBrain scanBrain = new ScanBrain();
    public static final CloseAttackBrain closeAttackBrain = new CloseAttackBrain();
    public static final FollowBrain followBrain = new FollowBrain();

    private Pool<StandardBrain> standardBrainPool = new Pool<StandardBrain>() {
        @Override
        protected StandardBrain newObject() {
            return new StandardBrain();
        }
    };

    private Pool<WanderBrain> wanderBrainPool = new Pool<WanderBrain>() {
        @Override
        protected WanderBrain newObject() {
            return new WanderBrain();
        }
    };

    /**
     * Obtaining and then freeing one object leaves an instance in each pool, so the first
     * createBrain call reuses it instead of allocating.
     */
    public BrainsFabric() {

        //warm up
        standardBrainPool.free(standardBrainPool.obtain());
        wanderBrainPool.free(wanderBrainPool.obtain());
    }

    public interface Brain {

        int think(Entity entity);

        float makeMove();
    }

    public enum BrainType{
        Meat,
        Standard()
    }

    public Brain createBrain(BrainType type){

        switch (type) {

            case Meat: return wanderBrainPool.obtain();

            case Standard: return standardBrainPool.obtain();

            // Only reached for a BrainType constant without a case here.
            default: throw new RuntimeException("can't build brain with type " + type);
        }
    }

    public void pool(BrainType type, Brain brain){

        switch (type){

            // The cast requires the brain to have come from the same type's pool; a mismatched
            // pair throws ClassCastException. Freeing a StandardBrain triggers its reset, because
            // it is Poolable.
            case Meat: wanderBrainPool.free((WanderBrain) brain); break;
            case Standard: standardBrainPool.free((StandardBrain) brain); break;
        }
    }

    @Override
    public void dispose() {
        standardBrainPool.clear();
        wanderBrainPool.clear();
    }
}
