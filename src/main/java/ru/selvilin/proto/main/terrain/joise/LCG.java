package ru.selvilin.proto.main.terrain.joise;

/*
 * A fast, adequate PRNG to use with modules.
 */
public class LCG extends BasePRNG {

    protected long state;

    public LCG() {
        setSeed(10000);
    }

    /**
     * State keeps its low 48 bits, and only the low 32 are returned.
     */
    @Override
    public int get() {
        return (int) (state = (25214903917L * state + 11) % ((1L) << 48));
    }

    @Override
    public void setSeed(long seedNumber) {
        // Only the low 32 bits of the seed reach the state.
        state = (int) seedNumber;
    }

}
