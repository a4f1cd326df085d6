package org.velmerex.optimization;

import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class TutuncuKoenigExampleTest {

    /**
     * Every weight must be at least -1e-6, which allows for solver rounding on a long-only
     * portfolio.
     */
    static double sum(double[] w) {
        double s = 0;
        for (double d : w) {
            assertTrue(d > -1e-6);
            s += d;
        }
        return s;
    }

    /** The ordinary and the robust frontier, each of fully invested long-only portfolios. */
    @Test
    public void bothFrontiersAreFullyInvested() {
        TutuncuKoenigExample tk = new TutuncuKoenigExample();
        List<SolvedPoint> mvo = new InteriorPointsUtility(tk.getMean(), tk.getVar()).solve(new ArrayList<Constraint>(), null);
        List<SolvedPoint> robust = new InteriorPointsUtility(tk.getMeanL(), tk.getVarH()).solve(new ArrayList<Constraint>(), null);
        // The frontiers must be non-empty, or the loops check nothing and get(size - 1) throws.
        assertFalse(mvo.isEmpty());
        assertFalse(robust.isEmpty());
        for (SolvedPoint p : mvo)
            assertEquals(1.0, sum(p.getWeights()), 1e-4);
        for (SolvedPoint p : robust)
            assertEquals(1.0, sum(p.getWeights()), 1e-4);
        // the ordinary frontier runs on to asset four alone, its highest return; the robust one
        // ends split between assets two and five
        assertEquals(1.0, mvo.get(mvo.size() - 1).getWeights()[3], 1e-4);
        double[] end = robust.get(robust.size() - 1).getWeights();
        // On the robust frontier, assets two and five each hold more than 0.4 at the last point.
        assertTrue(end[1] > 0.4 && end[4] > 0.4);
    }
}
