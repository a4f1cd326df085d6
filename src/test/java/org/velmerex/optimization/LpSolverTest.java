/*
 * Checks LpSolver.solvePoint on a small model and an infeasible one, and CVaROptimizer.solveCVaR
 * on four scenarios. solvePoint is expected to return the optimal objective in slot 0 and the
 * variable values in slot 1, or null when no point exists.
 */
package org.velmerex.optimization;

import static org.junit.Assert.*;

import cern.colt.matrix.DoubleMatrix1D;
import cern.colt.matrix.DoubleMatrix2D;
import cern.colt.matrix.impl.DenseDoubleMatrix1D;
import cern.colt.matrix.impl.DenseDoubleMatrix2D;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/** LpSolver and the CVaR linear program, solved by the lp_solve program. */
public class LpSolverTest {

    @Test
    public void solvesTheModelOfItsMain() {
        List<Constraint> constraints = new ArrayList<Constraint>();
        constraints.add(new Constraint(new DenseDoubleMatrix1D(new double[] {3, 2, 2, 1}), 4, Constraint.Type.LessThan));
        constraints.add(new Constraint(new DenseDoubleMatrix1D(new double[] {0, 4, 3, 1}), 3, Constraint.Type.GreaterThan));
        // Minimising 2x0 + 3x1 − 2x2 + 3x3, only x2 has a negative cost; x2 = 2 fills the first
        // row exactly (2 × 2 = 4) and meets the second (3 × 2 = 6 >= 3), giving −4.
        Object[] result = LpSolver.solvePoint(new double[] {2, 3, -2, 3}, constraints);
        assertEquals(-4.0, (Double) result[0], 1e-9);
        assertArrayEquals(new double[] {0, 0, 2, 0}, (double[]) result[1], 1e-9);
    }

    @Test
    public void infeasibleModelGivesNull() {
        List<Constraint> constraints = new ArrayList<Constraint>();
        constraints.add(new Constraint(new DenseDoubleMatrix1D(new double[] {1, 1}), 1, Constraint.Type.LessThan));
        constraints.add(new LowerBoundConstraint(2, 0, 2));
        // No point meets both rows, so the answer is null rather than an array.
        assertNull(LpSolver.solvePoint(new double[] {1, 1}, constraints));
    }

    @Test
    public void solveCVaRMeetsTheBudgetAndTheReturnWithANegativeZeta() {
        DoubleMatrix1D mu = new DenseDoubleMatrix1D(new double[] {0.02, 0.035});
        // every scenario gains, so the loss at any level, zeta, is negative
        DoubleMatrix2D panel = new DenseDoubleMatrix2D(new double[][] {
            {0.02, 0.03}, {0.01, 0.04}, {0.03, 0.02}, {0.02, 0.05}});
        CVaROptimizer cvar = new CVaROptimizer(mu, new DenseDoubleMatrix2D(2, 2));
        List<Constraint> constraints = new ArrayList<Constraint>();
        constraints.add(new BudgetConstraint(2));
        constraints.add(new ReturnConstraint(0.03, mu));
        // Worked check: the budget and the 0.03 return fix x0 = 1/3 and x1 = 2/3, leaving zeta in
        // x[2]; scenario returns are then about 0.0267, 0.03, 0.0233 and 0.04, so the worst loss
        // is about −0.0233.
        Object[] result = cvar.solveCVaR(constraints, 0.75, panel);
        double[] x = (double[]) result[1];
        assertEquals(1.0, x[0] + x[1], 1e-5);
        assertEquals(0.03, 0.02 * x[0] + 0.035 * x[1], 1e-6);
        assertTrue(x[2] < 0);
        // the worst scenario of the four is the tail: its loss is the CVaR
        double worst = Double.NEGATIVE_INFINITY;
        for (int i = 0; i < 4; i++)
            worst = Math.max(worst, -(panel.get(i, 0) * x[0] + panel.get(i, 1) * x[1]));
        assertEquals(worst, (Double) result[0], 1e-6);
    }
}
