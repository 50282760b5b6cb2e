/*
 * A libGDX pool that tracks each object while it is out, to catch misuse. obtain records the
 * object and a caller "file line" label in two parallel arrays. free checks the object against
 * those arrays and moves it to a free list. clear prints how many objects are free and still out,
 * lists the labels of objects still out, and resets all tracking.
 */
package ru.selvilin.proto.utils;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Pool;

public abstract class DebugPool<T> extends Pool<T> {

    /**
     * Objects handed out and not yet freed. Index i here matches index i in idsArray.
     */
    private Array<T> wanderArray = new Array<T>();
    private Array<T> freeArray = new Array<T>();
    private Array<String> idsArray = new Array<String>();

    @Override
    public T obtain() {
        // Index 3 skips getStackTrace, this method and its direct caller, so the label names the
        // frame that called the caller.
        StackTraceElement stack = Thread.currentThread().getStackTrace()[3];
        String id = "   " + stack.getFileName() + " " + stack.getLineNumber();
        T object =  super.obtain();
        // super.obtain may hand back a freed object, so it leaves the free list before it is
        // tracked as out again.
        freeArray.removeValue(object, true);
        wanderArray.add(object);
        idsArray.add(id);
        return object;
    }

    @Override
    public void free(T object) {
        // A second free of the same object is caught here, because the first free put it in
        // freeArray. The report is printed through clear() before throwing.
        if (freeArray.indexOf(object, true) != -1){
            clear();
            throw new RuntimeException("double free from pool");
        }
        int index = wanderArray.indexOf(object, true);
        // Not tracked as out: either it never came from this pool, or it came out before the last
        // clear, which forgets all tracking.
        if (index == -1) {
            clear();
            throw new RuntimeException("Или освобождается объект, который не был создан пулом, либо он освобождается после того, как был очищен");
        } else {
            // Removing by the same index keeps wanderArray and idsArray aligned.
            wanderArray.removeIndex(index);
            idsArray.removeIndex(index);
            freeArray.add(object);
            super.free(object);
        }

    }

    @Override
    public void clear() {
        // Labels are printed only for objects still out when the pool is cleared, which points to
        // obtain calls with no matching free.
        System.out.println("free: " + getFree() + " " + freeArray.size);
        System.out.println("wandering: " + wanderArray.size);
        if (wanderArray.size > 0){
            for (String id : idsArray) {
                System.out.println(id);
            }
        }
        freeArray.clear();
        wanderArray.clear();
        idsArray.clear();
        super.clear();
    }
}
