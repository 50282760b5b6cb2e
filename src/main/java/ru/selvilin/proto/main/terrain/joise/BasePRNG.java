package ru.selvilin.proto.main.terrain.joise;

/*
 * Pseudo-random number generator for use with modules.
 * With an entirely deterministic implementation and a
 * constant method of normalization, this guarantees
 * universal and machine-indepentent PRNG.
 */
public abstract class BasePRNG {

    /**
     * Gets the next number in the stream.
     *
     * @return The next number in the stream.
     */
    public abstract int get();

    /**
     * Sets the seed of the stream, and resets the state.
     *
     * @param seedNumber The seed number to hash.
     */
    public abstract void setSeed(long seedNumber);

    /**
     * Sets the seed to the system's current time.
     */
    public void setSeedTime() {
        // Any seed set before is replaced, so the stream can't be repeated unless the time is
        // known.
        setSeed(System.currentTimeMillis());
    }

    /**
     * Gets the next random number from 0 to target, not inclusive.
     *
     * @param target The last possible number which will not be returned
     * @return The next random number.
     */
    public int getTarget(int target) {
        // Scales the [0,1] value down to an int in 0..target-1.
        double doubleVal = get01();
        return (int) (doubleVal * target);
    }

    /**
     * Gets a normalized double.
     *
     * @return A random number normalized to be from [0.0, 1.0]
     */
    public double get01() {
        // get() spans [-2^31, 2^31-1]. Dividing by 2^32-1 gives about [-0.5, 0.5], and adding 0.5
        // moves it to about [0, 1].
        return ((double) get()) / 4294967295.0 + .5d;
    }

    /**
     * Gets a random number from low to high, inclusive.
     *
     * @param low The lowest possible number to be returned
     * @param high The highest possible number to be returned
     *
     * @see #getTarget(int)
     */
    public int getRange(int low, int high) {
        // Swapped bounds are accepted.
        if (high < low) {
            int t = low;
            low = high;
            high = t;
        }

        double doubleVal = get01();
        // The +1 makes high inclusive. For low 2 and high 4 the offset falls in [0,3), which the
        // cast turns into 0 to 2 before low is added, so negative bounds work the same.
        double range = (high - low) + 1;
        double val = doubleVal * range;

        return low + (int) val;
    }

}
