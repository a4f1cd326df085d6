package org.velmerex.numerics;

import static org.junit.Assert.*;

import org.junit.Test;

public class OptionPricingTest {

    @Test
    public void blackScholesGreeks() throws Exception {
        BS bs = new BS();
        // o holds premium, delta, gamma, theta and vega, in that order, as the checks below read
        // them.
        double[] o = bs.compute(12, 11, .05, .2, .5);
        assertEquals(1.466912, o[0], 1e-6);
        // delta, gamma and vega are the premium's slopes in the price and the volatility; N is
        // an approximation, so they agree to its accuracy
        double h = 1e-4;
        // Central differences with step h, whose error shrinks as h².
        double[] up = bs.compute(12 + h, 11, .05, .2, .5), down = bs.compute(12 - h, 11, .05, .2, .5);
        assertEquals((up[0] - down[0]) / (2 * h), o[1], 1e-5);
        assertEquals((up[1] - down[1]) / (2 * h), o[2], 1e-4);
        assertEquals((bs.compute(12, 11, .05, .2 + h, .5)[0] - bs.compute(12, 11, .05, .2 - h, .5)[0]) / (2 * h), o[4], 1e-4);
        // a call loses value as time passes
        assertEquals(-0.8768, o[3], 1e-4);
    }

    @Test
    public void finiteDifferenceSchemesConvergeToBlackScholes() throws Exception {
        FiniteDifferenceSolver fd = new FiniteDifferenceSolver();
        double bs = 1.466912;
        // The argument order here is price, strike, time, volatility, rate; in BS.compute the rate
        // comes before the volatility.
        assertEquals(bs, fd.binomialOption(12, 11, .5, .2, .05, 120), 2e-3);
        assertEquals(bs, fd.explicitOptionValue(12, 11, .5, .2, .05, 0, 60), 2e-3);
        // The implicit scheme with 20 steps is held only to 3e-2.
        assertEquals(bs, fd.implicitOptionValue(12, 11, .5, .2, .05, 0, 20), 3e-2);
        assertEquals(bs, fd.crankNicolson(12, 11, .5, .2, .05, 0, 80), 2e-3);
        // the explicit scheme's theta, param 3, is negative too
        assertTrue(fd.explicitOptionValue(12, 11, .5, .2, .05, 3, 60) < 0);
        // on a larger grid the stability bound still keeps the explicit scheme stable
        assertEquals(new BS().compute(120, 110, .05, .2, .5)[0], fd.explicitOptionValue(120, 110, .5, .2, .05, 0, 60), 0.05);
    }
}
