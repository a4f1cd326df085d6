package org.velmerex.optimization.test;

import static org.junit.Assert.assertArrayEquals;

import cern.colt.matrix.DoubleMatrix1D;
import cern.colt.matrix.impl.DenseDoubleMatrix1D;

import org.junit.Test;
import org.velmerex.optimization.LMSolver;

/** LMSolver on the three objectives beside it, each against its true parameters. */
public class LMSolverTest {

    @Test
    public void conicObjective() {
        ConicObjective objective = new ConicObjective();
        DoubleMatrix1D x = new LMSolver().solve(objective, new DenseDoubleMatrix1D(2));
        assertArrayEquals(objective.getTrue().toArray(), x.toArray(), 1e-2);
    }

    @Test
    public void curveFitObjective() {
        CurveFitObjective objective = new CurveFitObjective();
        DoubleMatrix1D start = objective.getTrue().copy().assign(cern.jet.math.Mult.mult(0.8));
        DoubleMatrix1D x = new LMSolver().solve(objective, start);
        assertArrayEquals(objective.getTrue().toArray(), x.toArray(), 1e-4);
    }

    @Test
    public void logFitObjective() {
        LogFitObjective objective = new LogFitObjective();
        DoubleMatrix1D start = objective.getTrue().copy().assign(cern.jet.math.Mult.mult(0.8));
        DoubleMatrix1D x = new LMSolver().solve(objective, start);
        assertArrayEquals(objective.getTrue().toArray(), x.toArray(), 1e-4);
    }
}
