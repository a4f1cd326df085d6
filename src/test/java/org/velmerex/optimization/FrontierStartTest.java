/*
 * Exercises the mean-variance solvers on three-asset data: ReturnSolver's single solve and full
 * frontier, InteriorPointsReturn checked against it, and the starts that initialGuess and
 * maxReturn compute from constraint lists. Each test builds fresh matrices from er() and v(), so a
 * test that scales one in place cannot affect another. OptimizersTest imports these helpers
 * statically and reuses them.
 */
package org.velmerex.optimization;

import static org.junit.Assert.*;

import cern.colt.matrix.DoubleMatrix1D;
import cern.colt.matrix.DoubleMatrix2D;
import cern.colt.matrix.impl.DenseDoubleMatrix1D;
import cern.colt.matrix.impl.DenseDoubleMatrix2D;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/**
 * The mean-variance frontiers whose start comes from RevisedSimplex, and the simplex rules they
 * rest on.
 */
public class FrontierStartTest {

    /**
     * Assets 0 and 1 share a return of 0.05; only asset 2 earns more.
     */
    static DoubleMatrix1D er() {
        return new DenseDoubleMatrix1D(new double[] {0.05, 0.05, 0.10});
    }

    /** Uncorrelated; at a return of 0.075 the minimum variance is w = (0.2, 0.3, 0.5). */
    static DoubleMatrix2D v() {
        DoubleMatrix2D v = new DenseDoubleMatrix2D(3, 3);
        v.set(0, 0, 0.03);
        v.set(1, 1, 0.02);
        v.set(2, 2, 0.04);
        return v;
    }

    /**
     * Wraps a plain coefficient array as one constraint row, coefficients · w compared with rhs
     * according to type.
     */
    static Constraint row(double[] coefficients, double rhs, Constraint.Type type) {
        return new Constraint(new DenseDoubleMatrix1D(coefficients), rhs, type);
    }

    @Test
    public void returnSolverFindsTheMinimumVariancePoint() {
        ReturnSolver solver = new ReturnSolver(er(), v());
        DoubleMatrix1D w = solver.solveForReturn(0.075, new ArrayList<Constraint>());
        assertArrayEquals(new double[] {0.2, 0.3, 0.5}, w.toArray(), 1e-6);

        // The full frontier, with no constraints and a null second argument, is expected to hold
        // 201 points, each fully invested.
        List<SolvedPoint> frontier = solver.solve(new ArrayList<Constraint>(), null);
        assertEquals(201, frontier.size());
        for (SolvedPoint p : frontier)
            assertEquals(1.0, Arrays.stream(p.getWeights()).sum(), 1e-6);
    }

    @Test
    public void interiorPointsReturnAgreesWithTheActiveSet() {
        TutuncuKoenigExample tk = new TutuncuKoenigExample();
        InteriorPointsReturn solver = new InteriorPointsReturn(tk.getMean(), tk.getVar());
        DoubleMatrix1D w = solver.solveForReturn(0.01, new ArrayList<Constraint>());
        // The active-set answer is the reference the interior-point solve must match to 1e-4.
        DoubleMatrix1D exact = new ReturnSolver(tk.getMean(), tk.getVar()).solveForReturn(0.01, new ArrayList<Constraint>());
        assertArrayEquals(exact.toArray(), w.toArray(), 1e-4);
        // above the largest return that maxReturn allows there is no point
        assertNull(solver.solveForReturn(0.02, new ArrayList<Constraint>()));
    }

    @Test
    public void maxReturnHonoursUpperBounds() {
        List<Constraint> constraints = new ArrayList<Constraint>();
        constraints.add(row(new double[] {1, 1, 1}, 1, Constraint.Type.EqualTo));
        constraints.add(row(new double[] {0, 0, 1}, 0.3, Constraint.Type.LessThan));
        // Worked value: assets 0 and 1 earn the same 0.05, so the best use of the budget puts the
        // allowed 0.3 in asset 2 and 0.7 elsewhere, 0.7 × 0.05 + 0.3 × 0.10 = 0.065.
        assertEquals(0.065, new InteriorPointsReturn(er(), v()).maxReturn(er(), constraints), 1e-12);
    }

    @Test
    public void infeasibleStartGivesNullAndNaN() {
        List<Constraint> constraints = new ArrayList<Constraint>();
        constraints.add(row(new double[] {1, 1, 1}, 1, Constraint.Type.EqualTo));
        // With the budget, w0 + w1 >= 2 forces w2 <= -1; the test expects no start from
        // initialGuess and NaN from maxReturn for this list.
        constraints.add(row(new double[] {1, 1, 0}, 2, Constraint.Type.GreaterThan));
        assertNull(new ReturnSolver(er(), v()).initialGuess(new DenseDoubleMatrix1D(3), constraints));
        assertTrue(Double.isNaN(new InteriorPointsReturn(er(), v()).maxReturn(er(), constraints)));
    }

    @Test
    public void feasibleStartMeetsEveryConstraint() {
        List<Constraint> constraints = new ArrayList<Constraint>();
        constraints.add(row(new double[] {1, 1, 1}, 1, Constraint.Type.EqualTo));
        constraints.add(row(new double[] {0.05, 0.05, 0.1}, 0.08, Constraint.Type.EqualTo));
        constraints.add(row(new double[] {1, -1, 0}, -0.1, Constraint.Type.GreaterThan));
        // The start must meet all three rows to 1e-12: the budget, a return of exactly 0.08 and w0
        // − w1 >= −0.1.
        DoubleMatrix1D w = new ReturnSolver(er(), v()).initialGuess(new DenseDoubleMatrix1D(3), constraints);
        assertEquals(1.0, w.zSum(), 1e-12);
        assertEquals(0.08, 0.05 * w.get(0) + 0.05 * w.get(1) + 0.1 * w.get(2), 1e-12);
        assertTrue(w.get(0) - w.get(1) >= -0.1 - 1e-12);
    }

    @Test
    public void unboundedLpGivesNaN() {
        List<Constraint> constraints = new ArrayList<Constraint>();
        // Only w0 = w1 is given, with no budget, so nothing in the list caps w2 and maxReturn is
        // expected to report NaN rather than a number.
        constraints.add(row(new double[] {1, -1, 0}, 0, Constraint.Type.EqualTo));
        assertTrue(Double.isNaN(new InteriorPointsReturn(er(), v()).maxReturn(er(), constraints)));
    }
}
