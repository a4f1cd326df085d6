/*
 * Checks SPV.compute against two reference ruin probabilities, the second only to within half a
 * percentage point.
 */
package org.velmerex.faj.spv;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class SPVTest {

    @Test
    public void ruinProbabilityOfThePublishedExample() {
        // draw 5 per $100, sigma 20%, return 7%, median life 28.1 years: 26.8%
        assertEquals(0.268, new SPV().compute(5, 20, 7, 28.1), 0.001);
        assertEquals(0.35, new SPV().compute(5, 25, 7, 23), 0.005);
    }
}
