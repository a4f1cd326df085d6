/*
 * Runs the portfolio solvers on small worked cases and checks their answers against hand-derived
 * optima or against each other: weights must meet the constraints handed in, EqualTo rows must act
 * as equalities, and a constraint object listed twice must yield one row. Most tests draw their
 * three-asset data from FrontierStartTest's er(), v() and row(), each call making new matrices, so
 * in-place scaling with assign stays local. Later tests cover CVaR, both through CVaROptimizer and
 * through one linear program fed to LinearInteriorPointsSolver and LpSolver, and finish with
 * LIPVector's step arithmetic.
 */
package org.velmerex.optimization;

import static org.junit.Assert.*;
import static org.velmerex.optimization.FrontierStartTest.*;

import cern.colt.matrix.DoubleMatrix1D;
import cern.colt.matrix.DoubleMatrix2D;
import cern.colt.matrix.impl.DenseDoubleMatrix1D;
import cern.colt.matrix.linalg.Algebra;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Test;
import org.velmerex.optimization.diversified.DiversifiedReturn;
import org.velmerex.optimization.entropy.EntropyReturn;
import org.velmerex.optimization.linear.LIPVector;
import org.velmerex.optimization.linear.LinearInteriorPointsSolver;

/** The optimizers' jobs and the rules they rest on. */
public class OptimizersTest {

    static double sum(double[] w) {
        return Arrays.stream(w).sum();
    }

    /**
     * One row, w0 = value, which every solver given it must keep as an equality.
     */
    static List<Constraint> firstWeightIs(double value) {
        List<Constraint> constraints = new ArrayList<Constraint>();
        constraints.add(row(new double[] {1, 0, 0}, value, Constraint.Type.EqualTo));
        return constraints;
    }

    /** min (1-l)/2 w'Vw - l Er'w, sum w = 1, w >= 0 */
    static SolvedPoint utility(double lambda, DoubleMatrix1D er) {
        List<Constraint> d0 = new ArrayList<Constraint>();
        d0.add(row(new double[] {1, 1, 1}, 1, Constraint.Type.EqualTo));
        // Indices name positions in d0: 0 is the budget row, placed in equalities, and 1 to 3 are
        // the non-negativity bounds, all placed in active before the solve.
        Set<Integer> active = new HashSet<Integer>();
        for (int i = 0; i < 3; i++) {
            double[] c = new double[3];
            c[i] = 1;
            d0.add(row(c, 0, Constraint.Type.GreaterThan));
            active.add(i + 1);
        }
        Set<Integer> equalities = new HashSet<Integer>();
        equalities.add(0);
        // Diagonal variance 0.04 turns the quadratic term into (1 − λ) × 0.02 Σ w_i², which is
        // 0.01 Σ w_i² at λ = 0.5, with gradient 0.02 w_i.
        DoubleMatrix2D v = new cern.colt.matrix.impl.DenseDoubleMatrix2D(3, 3);
        for (int i = 0; i < 3; i++)
            v.set(i, i, 0.04);
        return new UtilitySolver(er, v).solveSingle(lambda, er, v, d0, equalities, new HashSet<Integer>(), active);
    }

    @Test
    public void interiorPointsTakeInequalitiesAloneAndARepeatedOneOnce() {
        // max Er'x - 3/2 x'Vx over x >= 0 has the interior optimum x_i = Er_i / (3 V_ii)
        DoubleMatrix2D q = v().copy().assign(cern.jet.math.Mult.mult(-3));
        List<Constraint> constraints = new ArrayList<Constraint>();
        for (int i = 0; i < 3; i++) {
            double[] c = new double[3];
            c[i] = 1;
            constraints.add(row(c, 0, Constraint.Type.GreaterThan));
        }
        InteriorPointsUtility solver = new InteriorPointsUtility(er(), v());
        // x_i = Er_i / (3 V_ii) ≈ (0.556, 0.833, 0.833) sums to about 2.22, so with no budget
        // every bound is slack.
        assertArrayEquals(new double[] {0.05 / 0.09, 0.05 / 0.06, 0.1 / 0.12}, solver.solvePoint(1, er(), constraints, 3, q, 1e-8).getX().toArray(), 1e-5);
        // fully invested, the multiplier m = 0.0338 gives x_i = (Er_i - m) / (3 V_ii); listing a bound twice changes nothing
        constraints.add(0, row(new double[] {1, 1, 1}, 1, Constraint.Type.EqualTo));
        // After the insert at 0, get(1) is the bound x0 >= 0, so that same object now sits at
        // indices 1 and 2.
        constraints.add(1, constraints.get(1));
        // m spreads the excess of the unconstrained sum, about 2.222 − 1, over Σ 1/(3 V_ii) ≈
        // 36.11; the resulting weights ≈ (0.18, 0.27, 0.55) are all positive, so no bound binds.
        double m = (0.05 / 0.09 + 0.05 / 0.06 + 0.1 / 0.12 - 1) / (1 / 0.09 + 1 / 0.06 + 1 / 0.12);
        assertArrayEquals(new double[] {(0.05 - m) / 0.09, (0.05 - m) / 0.06, (0.1 - m) / 0.12}, solver.solvePoint(1, er(), constraints, 3, q, 1e-8).getX().toArray(), 1e-5);
    }

    /** DiversifiedReturn's single solve, with a diversification bound x.x <= 1 that does not bind. */
    static class DiversifiedPoint extends DiversifiedReturn {
        DiversifiedPoint() {
            super(er(), v(), 1.0);
        }

        double[] solve(List<Constraint> constraints) {
            // v() makes a fresh matrix, so scaling it by 10000 in place changes only this call's
            // argument.
            return solvePoint(-1, new DenseDoubleMatrix1D(3), constraints, 4.0, v().assign(cern.jet.math.Mult.mult(10000)), 1e-6).getX().toArray();
        }
    }

    @Test
    public void diversifiedSolveTakesOnlyEqualitiesOrOnlyInequalities() {
        List<Constraint> equalities = new ArrayList<Constraint>();
        equalities.add(new Constraint(er(), 0.075, Constraint.Type.EqualTo));
        equalities.add(row(new double[] {1, 1, 1}, 1, Constraint.Type.EqualTo));
        // Both rows as equalities must land on the same weights ReturnSolver finds at a return of
        // 0.075.
        assertArrayEquals(new double[] {0.2, 0.3, 0.5}, new DiversifiedPoint().solve(equalities), 1e-4);
        // the equal-weight start meets both; at the minimum both bind
        List<Constraint> inequalities = new ArrayList<Constraint>();
        inequalities.add(new Constraint(er(), 0.06, Constraint.Type.GreaterThan));
        inequalities.add(row(new double[] {1, 1, 1}, 0.9, Constraint.Type.GreaterThan));
        double[] x = new DiversifiedPoint().solve(inequalities);
        assertEquals(0.9, sum(x), 1e-4);
        assertEquals(0.06, new Algebra().mult(er(), new DenseDoubleMatrix1D(x)), 1e-5);
    }

    @Test
    public void utilitySolverMaximisesTheUtility() {
        // interior: 0.02 w_i - 0.5 Er_i is the same for every asset
        SolvedPoint p = utility(0.5, new DenseDoubleMatrix1D(new double[] {0.05, 0.06, 0.07}));
        // Returns step by 0.01, so neighbouring weights differ by 0.5 × 0.01 / 0.02 = 0.25, and 3
        // w0 + 0.75 = 1 gives w0 = 1/12.
        assertArrayEquals(new double[] {1.0 / 12, 1.0 / 3, 7.0 / 12}, p.getWeights(), 1e-6);
        // the third asset's return is high enough to take the whole budget
        p = utility(0.5, new DenseDoubleMatrix1D(new double[] {0.05, 0.06, 0.20}));
        // At (0, 0, 1) the gradient 0.02 w_i − 0.5 Er_i is (−0.025, −0.03, −0.08), so shifting any
        // weight out of asset 2 raises the objective and both lower bounds hold.
        assertArrayEquals(new double[] {0, 0, 1}, p.getWeights(), 1e-6);

        // A whole frontier under w0 = 0.3: every point must keep that weight and stay fully
        // invested.
        List<SolvedPoint> frontier = new UtilitySolver(er(), v()).solve(firstWeightIs(0.3), null);
        assertFalse(frontier.isEmpty());
        for (SolvedPoint point : frontier) {
            assertEquals(0.3, point.getWeights()[0], 1e-6);
            assertEquals(1.0, sum(point.getWeights()), 1e-6);
        }
    }

    @Test
    public void equalToConstraintsAreEqualities() {
        // Three equalities fix all three weights whatever the variance: taking 0.05 × 0.7 from
        // 0.06 leaves 0.05 w3 = 0.025, so w3 = 0.5 and w2 = 0.2, hence the tight 1e-9 tolerance.
        DoubleMatrix1D w = new ReturnSolver(er(), v()).solveForReturn(0.075, firstWeightIs(0.3));
        // w2 + w3 = 0.7 and 0.05 w2 + 0.1 w3 = 0.06
        assertArrayEquals(new double[] {0.3, 0.2, 0.5}, w.toArray(), 1e-9);

        // StateReturnSolver must treat the same EqualTo row as an equality at every point of its
        // frontier.
        List<SolvedPoint> points = new StateReturnSolver(er(), v()).solve(firstWeightIs(0.3), null);
        assertFalse(points.isEmpty());
        for (SolvedPoint point : points)
            assertEquals(0.3, point.getWeights()[0], 1e-6);
    }

    @Test
    public void statePreferenceRanksEachDrawIntoStates() {
        StatePreference sp = new StatePreference(2);
        // Each of the 40 rows must hold a single 1 with zeros elsewhere, checked order-free by
        // sorting.
        DoubleMatrix2D states = sp.simulate(40, er(), v());
        for (int i = 0; i < 40; i++) {
            double[] row = states.viewRow(i).toArray();
            Arrays.sort(row);
            assertArrayEquals(new double[] {0, 0, 1}, row, 0);
        }
        StatePreference.Summary summary = sp.summarize(states);
        // Each row of _V summing to zero means _V times the all-ones vector is zero, so the solver
        // below gets a singular matrix and must still return fully invested points.
        assertEquals(0.01, summary._er.zSum(), 1e-12);
        for (int i = 0; i < 3; i++)
            assertEquals(0, summary._V.viewRow(i).zSum(), 1e-12);
        List<SolvedPoint> points = new StateReturnSolver(er(), summary._V).solve(new ArrayList<Constraint>(), null);
        assertFalse(points.isEmpty());
        for (SolvedPoint point : points)
            assertEquals(1.0, sum(point.getWeights()), 1e-6);
    }

    @Test
    public void unconstrainedAndBayesSteinFrontiers() {
        DoubleMatrix1D w = new UnconstrainedSolver(er(), v()).solveForReturn(0.075);
        assertEquals(1.0, w.zSum(), 1e-9);
        assertEquals(0.075, new Algebra().mult(w, er()), 1e-9);
        List<SolvedPoint> points = new BayesSteinSolver(er(), v()).solve(new ArrayList<Constraint>(), null);
        assertFalse(points.isEmpty());
        for (SolvedPoint point : points)
            assertEquals(1.0, sum(point.getWeights()), 1e-6);
    }

    @Test
    public void simulationSolverPicksOnePointPerScenario() {
        List<SolvedPoint> points = new SimulationSolver(3, er(), v()).solve(new ArrayList<Constraint>(), null);
        assertEquals(3, points.size());
        for (SolvedPoint point : points)
            assertTrue(point.getSigma() >= 0.1);
        SimulationSolver solver = new SimulationSolver(2, er(), v());
        // Two calls must give different values, so getOneReturn cannot hand back one stored
        // figure.
        assertNotEquals(solver.getOneReturn(), solver.getOneReturn());
        // a millionth of the variance keeps every frontier below sigma 0.1: no scenario has a point to give
        assertTrue(new SimulationSolver(2, er(), v().assign(cern.jet.math.Mult.mult(1e-6))).solve(new ArrayList<Constraint>(), null).isEmpty());
    }

    @Test
    public void simulatedAnnealingStaysFullyInvested() {
        // Both annealing variants, with no constraints, must still produce fully invested points.
        for (Solver solver : new Solver[] {new SimulatedAnnealing(2, 0.01, er(), v()), new SimulatedAnnealing2(2, er(), v())}) {
            List<SolvedPoint> points = solver.solve(new ArrayList<Constraint>(), null);
            assertFalse(points.isEmpty());
            for (SolvedPoint point : points)
                assertEquals(1.0, sum(point.getWeights()), 1e-6);
        }
    }

    @Test
    public void entropySolverReachesItsTarget() {
        // viewDice is Colt's transpose view, so this asserts the test covariance is symmetric.
        assertEquals(EntropySolver.getTestV(), EntropySolver.getTestV().viewDice());
        // The printed text of main, as returned by output, must mention its optimized weights.
        String out = org.velmerex.blacklitterman.BlackLittermanTest.output(() -> EntropySolver.main(new String[0]));
        assertTrue(out, out.contains("Optimized weights"));
        DoubleMatrix1D r = EntropySolver.reverseOptimize(EntropySolver.computeLambda(3, 9.885), 4.5, EntropySolver.getTestV(), EntropySolver.getMarketWeights());
        List<Constraint> constraints = new ArrayList<Constraint>();
        // The implied returns r from reverseOptimize become the single row r·w = 4.9.
        constraints.add(new Constraint(r, 4.9, Constraint.Type.EqualTo));
        // Eight equal entries of 1/8, so the start already sums to 1 before any step.
        DoubleMatrix1D start = new DenseDoubleMatrix1D(8).assign(1.0 / 8);
        // NewtonSolver's first point must hit the target and stay fully invested, though only the
        // return row is passed.
        double[] w = new NewtonSolver(start).solve(constraints, null).get(0).getWeights();
        assertEquals(4.9, new Algebra().mult(new DenseDoubleMatrix1D(w), r), 1e-4);
        assertEquals(1.0, sum(w), 1e-6);
        String newton = org.velmerex.blacklitterman.BlackLittermanTest.output(() -> NewtonSolver.main(new String[0]));
        // "[D@" is how Java's default toString begins for a double[], so its absence means main
        // prints the values themselves.
        assertFalse(newton.contains("[D@"));
    }

    @Test
    public void entropyReturnKeepsTheRiskBudget() {
        TutuncuKoenigExample tk = new TutuncuKoenigExample();
        EntropyReturn solver = new EntropyReturn(tk.getMean(), tk.getVar(), 1.2);
        DoubleMatrix1D x = solver.solveForReturn(0.01, new ArrayList<Constraint>());
        DoubleMatrix1D min = new ReturnSolver(tk.getMean(), tk.getVar()).solveForReturn(0.01, new ArrayList<Constraint>());
        Algebra a = new Algebra();
        assertEquals(1.0, x.zSum(), 1e-6);
        assertEquals(0.01, a.mult(x, tk.getMean()), 1e-6);
        // Variance is computed as (Vx)·x; the point may exceed the minimum variance at 0.01 by at
        // most 20%, with 1e-6 relative slack.
        assertTrue(a.mult(a.mult(tk.getVar(), x), x) <= 1.2 * a.mult(a.mult(tk.getVar(), min), min) * (1 + 1e-6));
        // a budget 1% above the minimum variance cuts the steps short of it
        x = new EntropyReturn(tk.getMean(), tk.getVar(), 1.01).solveForReturn(0.01, new ArrayList<Constraint>());
        assertTrue(a.mult(a.mult(tk.getVar(), x), x) <= 1.01 * a.mult(a.mult(tk.getVar(), min), min) * (1 + 1e-6));
    }

    @Test
    public void aConstraintListedTwiceGivesOneRow() {
        List<Constraint> twice = new ArrayList<Constraint>();
        Constraint bound = row(new double[] {1, 0, 0}, 0.1, Constraint.Type.GreaterThan);
        Constraint budget = row(new double[] {1, 1, 1}, 1, Constraint.Type.EqualTo);
        twice.addAll(Arrays.asList(bound, bound, budget, budget));
        class Rows extends EntropyReturn {
            Rows() {
                super(er(), v(), 1.2);
            }

            /**
             * Counts, in order: equality rows, entries of b, inequality rows and entries of d;
             * each must be 1 despite every object appearing twice.
             */
            int[] of(List<Constraint> c) {
                return new int[] {getEqualityConstraints(c).rows(), generate_b(c).size(), getInequalityConstraints(c).rows(), generate_d(c).size()};
            }
        }
        assertArrayEquals(new int[] {1, 1, 1, 1}, new Rows().of(twice));
        InteriorPointsUtility ip = new InteriorPointsUtility(er(), v());
        // InteriorPointsUtility must collapse the repeated budget the same way.
        assertEquals(1, ip.getEqualityConstraints(twice).rows());
        assertEquals(1, ip.generate_b(twice).size());
    }

    @Test
    public void diversifiedReturnTakesAUserConstraint() {
        TutuncuKoenigExample tk = new TutuncuKoenigExample();
        List<Constraint> constraints = new ArrayList<Constraint>();
        // A cap of 0.4 on the weight at index 3, which every frontier point must respect to 1e-4.
        constraints.add(new UpperBoundConstraint(5, 3, 0.4));
        List<SolvedPoint> points = new DiversifiedReturn(tk.getMean(), tk.getVar(), 0.01).solve(constraints, null);
        assertFalse(points.isEmpty());
        for (SolvedPoint point : points) {
            assertEquals(1.0, sum(point.getWeights()), 1e-4);
            assertTrue(point.getWeights()[3] <= 0.4 + 1e-4);
        }
    }

    static final DoubleMatrix1D MU = new DenseDoubleMatrix1D(new double[] {0.010111, 0.0043532, 0.0137058});

    static final DoubleMatrix2D V = new cern.colt.matrix.impl.DenseDoubleMatrix2D(new double[][] {
        {0.00324625, 0.00022983, 0.00420395}, {0.00022983, 0.00049937, 0.00019247}, {0.00420395, 0.00019247, 0.00764097}});

    @Test(timeout = 120000)
    public void cvarFrontierRunsFromTheLowestToTheHighestMean() {
        // A hundred points, the first all in asset 1, whose mean 0.0043532 is the lowest in MU,
        // and each later point's expected return strictly above the last.
        List<SolvedPoint> points = cvarFrontier(MU);
        assertEquals(100, points.size());
        assertArrayEquals(new double[] {0, 1, 0}, points.get(0).getWeights(), 1e-5);
        double er = Double.NEGATIVE_INFINITY;
        for (SolvedPoint point : points) {
            assertEquals(1.0, sum(point.getWeights()), 1e-5);
            assertTrue(point.getEr() > er);
            er = point.getEr();
        }
        // equal means leave one target, and the solve ends
        assertEquals(1, cvarFrontier(new DenseDoubleMatrix1D(new double[] {0.01, 0.01, 0.01})).size());
    }

    static List<SolvedPoint> cvarFrontier(DoubleMatrix1D mu) {
        // The override ignores q, so every panel requested through this instance has 200 rows.
        CVaROptimizer cvar = new CVaROptimizer(mu, V) {
            @Override
            public DoubleMatrix2D generatePanel(int q) {
                // 200 of the frontier's 2000 scenarios keep the hundred solves quick
                return super.generatePanel(200);
            }
        };
        return cvar.solve(new ArrayList<Constraint>(), null);
    }

    @Test
    public void cvarComputeMatchesTheExample() {
        DoubleMatrix1D mu = MU;
        CVaROptimizer cvar = new CVaROptimizer(MU, V);
        // compute at 0.95 for fixed weights returns the pair later matched against zeta and the
        // objective of the linear program.
        double[] var = cvar.compute(0.95, new DenseDoubleMatrix1D(new double[] {0.452013, 0.115573, 0.432414}));
        assertEquals(0.090200, var[0], 1e-5);
        assertEquals(0.115908, var[1], 1e-5);

        List<Constraint> constraints = new ArrayList<Constraint>();
        constraints.add(new BudgetConstraint(3));
        constraints.add(new ReturnConstraint(0.011, mu));
        // BudgetConstraint(3) and the 0.011 return fix the weights' sum and mean, leaving the
        // program to choose the split and zeta over a 400-scenario panel.
        Object[] result = cvar.solveCVaR(constraints, 0.95, cvar.generatePanel(400));
        double[] x = (double[]) result[1];
        assertEquals(1.0, x[0] + x[1] + x[2], 1e-5);
        assertEquals(0.011, mu.get(0) * x[0] + mu.get(1) * x[1] + mu.get(2) * x[2], 1e-6);
        // the table's var is zeta, after the three weights, and its cvar the objective
        assertEquals(0.090200, x[3], 0.03);
        // Zeta and the objective only need to come within 0.03 of compute's figures, far looser
        // than the 1e-5 used for compute itself.
        assertEquals(0.115908, (Double) result[0], 0.03);
    }

    /** The CVaR program with zeta first, as CVaRExample.solveIP lays it out, against lp_solve. */
    @Test
    public void interiorPointsSolvesTheCVaRProgram() {
        // Columns: 0 is zeta, 1 to 3 the weights, and 4 to 3 + q one excess-loss variable u_i per
        // scenario.
        int q = 10, cols = 4 + q;
        DoubleMatrix2D panel = new CVaROptimizer(MU, V).generatePanel(q);
        List<Constraint> constraints = new ArrayList<Constraint>();
        double[] budget = new double[cols], mean = new double[cols], c = new double[cols];
        for (int j = 0; j < 3; j++) {
            budget[j + 1] = 1;
            mean[j + 1] = MU.get(j);
        }
        constraints.add(new Constraint(new DenseDoubleMatrix1D(budget), 1, Constraint.Type.EqualTo));
        constraints.add(new Constraint(new DenseDoubleMatrix1D(mean), 0.011, Constraint.Type.EqualTo));
        // Scenario row i reads zeta + r_i·w + u_i >= 0, that is u_i >= −r_i·w − zeta, the loss
        // beyond zeta.
        for (int i = 0; i < q; i++) {
            double[] scenario = new double[cols];
            scenario[0] = 1;
            for (int j = 0; j < 3; j++)
                scenario[j + 1] = panel.get(i, j);
            scenario[4 + i] = 1;
            constraints.add(new Constraint(new DenseDoubleMatrix1D(scenario), 0, Constraint.Type.GreaterThan));
        }
        // Bounds start at column 1, so zeta alone is left free to go negative.
        for (int i = 1; i < cols; i++)
            constraints.add(new LowerBoundConstraint(cols, i, 0));
        c[0] = 1;
        // Cost zeta + Σ u_i / (q × 0.1), the tail average at a 0.9 level; with q = 10 each u_i
        // weighs 1 / (10 × 0.1) = 1.
        Arrays.fill(c, 4, cols, 1 / (q * 0.1));
        DoubleMatrix1D cost = new DenseDoubleMatrix1D(c);
        DoubleMatrix1D x = new LinearInteriorPointsSolver(cost).solvePoint(0, cost, constraints, 0.00001).getX();
        assertEquals(0.011, new Algebra().mult(x.viewPart(1, 3), MU), 1e-6);
        // Both solvers receive identical rows and cost, so their optimal objectives must agree to
        // 1e-4.
        assertEquals((Double) LpSolver.solvePoint(c, constraints)[0], new Algebra().mult(x, cost), 1e-4);
    }

    @Test
    public void lipVectorStepsEntryByEntryAndScalesEveryBlock() {
        // get() lays the seven entries out as x (2), s, y, w and z (2), matching the blocks of the
        // expected vectors.
        LIPVector v = new LIPVector(2, 1, 1);
        v.setX(new DenseDoubleMatrix1D(new double[] {1, 2}));
        v.setS(4);
        v.setW(0.5);
        v.setZ(new DenseDoubleMatrix1D(new double[] {3, 1}));
        LIPVector step = new LIPVector(2, 1, 1);
        // Worked with mu = 0.2: dx = (0.1, −0.2) and dy = 0.7 come straight from the direction; G
        // dx = −0.1 and obj + s − G x = 0.5 + 4 − 3 = 1.5 give ds = −1.6, then dw = (0.2 − 2 +
        // 0.8) / 4 = −0.25 and dz = (−3.1, −0.8).
        step.computeFullStep(0.2, new DenseDoubleMatrix1D(new double[] {0.1, -0.2, 0.7}), v,
            new cern.colt.matrix.impl.DenseDoubleMatrix2D(new double[][] {{1, 1}}), new DenseDoubleMatrix1D(new double[] {0.5}));
        // blocks x, s, y, w, z: ds = G dx - (obj + s - G x), dw = (mu - s w - w ds) / s, dz_i = (mu - x_i z_i - z_i dx_i) / x_i
        assertArrayEquals(new double[] {0.1, -0.2, -1.6, 0.7, -0.25, -3.1, -0.8}, step.get().toArray(), 1e-12);
        // mult(2) must double every block, the derived ds, dw and dz included.
        assertArrayEquals(new double[] {0.2, -0.4, -3.2, 1.4, -0.5, -6.2, -1.6}, step.mult(2).get().toArray(), 1e-12);
    }
}
