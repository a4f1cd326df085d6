/*
 * Runs LMSolver on an inline quadratic and on three objectives in this package, checking each
 * result against known parameters. The quadratic test turns tracing on and reads the first printed
 * step ratio from the text that BlackLittermanTest.output returns. The conic fit starts at the
 * origin with a loose 1e-2 tolerance. The curve fit and the log fit start at 0.8 times their true
 * parameters and need 1e-4.
 */
package org.velmerex.optimization.test;

import static org.junit.Assert.*;

import cern.colt.matrix.DoubleMatrix1D;
import cern.colt.matrix.DoubleMatrix2D;
import cern.colt.matrix.impl.DenseDoubleMatrix1D;
import cern.colt.matrix.impl.DenseDoubleMatrix2D;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.velmerex.blacklitterman.BlackLittermanTest;
import org.velmerex.optimization.LMObjective;
import org.velmerex.optimization.LMSolver;

/** LMSolver on the three objectives beside it, each against its true parameters. */
public class LMSolverTest {

    @Test
    public void theQuadraticModelPredictsAQuadraticExactly() {
        // f = (x0 - 1)^2 + 2 (x1 + 3)^2: each step's actual change equals the model's, a ratio of 1
        LMObjective quadratic = new LMObjective() {
            public double value(DoubleMatrix1D x) {
                return Math.pow(x.get(0) - 1, 2) + 2 * Math.pow(x.get(1) + 3, 2);
            }

            public DoubleMatrix1D gradient(DoubleMatrix1D x) {
                return new DenseDoubleMatrix1D(new double[] {2 * (x.get(0) - 1), 4 * (x.get(1) + 3)});
            }

            public DoubleMatrix2D hessian(DoubleMatrix1D x) {
                return new DenseDoubleMatrix2D(new double[][] {{2, 0}, {0, 4}});
            }
        };
        LMSolver solver = new LMSolver();
        solver.setTrace(1);
        String trace = BlackLittermanTest.output(() -> solver.solve(quadratic, new DenseDoubleMatrix1D(2)));
        // Only the first "Ratio is" line is parsed, and the test fails if the trace prints none.
        Matcher ratio = Pattern.compile("Ratio is (\\S+)").matcher(trace);
        assertTrue(ratio.find());
        assertEquals(1.0, Double.parseDouble(ratio.group(1)), 1e-9);
    }

    @Test
    public void conicObjective() {
        ConicObjective objective = new ConicObjective();
        DoubleMatrix1D x = new LMSolver().solve(objective, new DenseDoubleMatrix1D(2));
        assertArrayEquals(objective.getTrue().toArray(), x.toArray(), 1e-2);
    }

    @Test
    public void curveFitObjective() {
        CurveFitObjective objective = new CurveFitObjective();
        // The scaling acts on the copy, so getTrue() still holds the unscaled values that the
        // assertion compares against.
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
