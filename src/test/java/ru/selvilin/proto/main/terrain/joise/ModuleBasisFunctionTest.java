/*
 * Checks the noise and random helpers used by terrain generation: seeded simplex noise, sampling
 * through a scaled domain, and LCG ranges with negative bounds.
 */
package ru.selvilin.proto.main.terrain.joise;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class ModuleBasisFunctionTest {

    private static ModuleBasisFunction simplex(long seed) {
        ModuleBasisFunction basis = new ModuleBasisFunction();
        basis.setType(ModuleBasisFunction.BasisType.SIMPLEX);
        basis.setSeed(seed);
        return basis;
    }

    @Test
    void simplexIsSeededAndStaysWithinMinusOneAndOne() {
        ModuleBasisFunction basis = simplex(5), same = simplex(5), other = simplex(6);
        // min starts at 1 and max at -1, so the first sample replaces both of them.
        double min = 1, max = -1, differences = 0;
        for (int x = 0; x < 100; x++) {
            for (int y = 0; y < 100; y++) {
                // The 100 by 100 grid with a step of 0.3 samples coordinates from 0 to 29.7 on
                // each axis.
                double value = basis.get(x * 0.3, y * 0.3);
                assertEquals(value, same.get(x * 0.3, y * 0.3));
                differences += Math.abs(value - other.get(x * 0.3, y * 0.3));
                min = Math.min(min, value);
                max = Math.max(max, value);
            }
        }
        assertTrue(min >= -1 && max <= 1, min + " " + max);
        // The generators split at 0 and at 0.7, so the values must spread over most of the range.
        assertTrue(min < -0.7 && max > 0.7, min + " " + max);
        // Over 10,000 samples, the average gap between seeds 5 and 6 must exceed 0.01.
        assertTrue(differences > 100);
    }

    @Test
    void scaleDomainSamplesItsSourceAtTheScaledPoint() {
        ModuleBasisFunction basis = simplex(9);
        ModuleScaleDomain scaled = new ModuleScaleDomain();
        scaled.setScaleX(0.2);
        scaled.setScaleY(0.5);
        scaled.setSource(basis);
        // Sampling the scaled module at (3, 7) equals sampling the source at (0.6, 3.5).
        assertEquals(basis.get(3 * 0.2, 7 * 0.5), scaled.get(3, 7));
        assertNotEquals(basis.get(3, 7), scaled.get(3, 7));
    }

    @Test
    void rangeWithNegativeBoundsStaysWithinThemAndReachesEach() {
        LCG random = new LCG();
        int[] counts = new int[3];
        for (int i = 0; i < 3000; i++) {
            // getRange includes both bounds, so -3, -2 and -1 can all occur. Adding 3 maps them to
            // indexes 0, 1 and 2.
            int value = random.getRange(-3, -1);
            assertTrue(value >= -3 && value <= -1, "" + value);
            counts[value + 3]++;
        }
        // Out of 3000 draws, each value should land about 1000 times. More than 800 for every
        // value shows the spread is roughly even.
        for (int count : counts) assertTrue(count > 800, java.util.Arrays.toString(counts));
    }
}
