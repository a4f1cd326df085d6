package org.velmerex.optimization;

import cern.colt.matrix.DoubleMatrix1D;
import cern.colt.matrix.DoubleMatrix2D;
import cern.colt.matrix.impl.DenseDoubleMatrix1D;
import cern.colt.matrix.impl.DenseDoubleMatrix2D;
import cern.colt.matrix.impl.SparseDoubleMatrix1D;
import cern.colt.matrix.linalg.Algebra;
import cern.colt.matrix.linalg.CholeskyDecomposition;
import cern.jet.math.PlusMult;
import cern.jet.random.Normal;
import cern.jet.random.engine.MersenneTwister;

import java.util.ArrayList;
import java.util.List;

import org.velmerex.utilities.Statistics;

public class CVaROptimizer implements Solver {

    private DoubleMatrix1D _mu;
    private DoubleMatrix2D _V;

    private final double beta = 0.95d; //percentile of the tail
    private final int q = 2000; //total scenarios

    public CVaROptimizer(DoubleMatrix1D mu, DoubleMatrix2D v) {
        _mu = mu;
        _V = v;
    }

    /*
     *
     * q = number of scenarios
     * beta = confidence level that we're interested in
     *
     * In the following list of constraints, the variable vector is x1, x2, ..., xn, [then] zeta, d1.....dq
     *
     * (1) sum(x_i) = 1
     * (2) sum(mu_i*x_i) = r
     * (3) forall n: x_i >= 0
     * (4) x_i <= 1
     * (5) -1000 <= zeta <= 1000
     * (6) forall d_i's : 0 <= d_i <= 1
     * (7) forall scenarios: sum(weight*return)_(for each X) + zeta + d_i >= 0
     *
     * And the objective function is a vector as long as the variables vector:
     *
     * x1: 0  ;
     * x2: 0  ;
     * x3: 0  ;
     * zeta: 1 ;
     * d1: 1/(q(1-beta))
     * d2: 1/(q(1-beta))
     * ... dq: 1/(q(1-beta))
     *
     */

    @Override
    public List<SolvedPoint> solve(List<Constraint> constraints, ProgressIndicator progress) {
        DoubleMatrix1D sortedMu = _mu.viewSorted();

        double min = sortedMu.get(0);
        double max = sortedMu.get(sortedMu.size() - 1);
        // The return range is cut into 99 steps so the loop visits 100 target returns from the
        // smallest to the largest mean; equal means leave the one target.
        int steps = max > min ? 99 : 0;
        double increment = (max - min);
        increment /= 99d;

        int iteration = 0;
        if (progress != null) {
            progress.setMinimum(0);
            // Maximum of 101 leaves room for the roughly 100 loop iterations.
            progress.setMaximum(101);
            progress.setValue(iteration);
            progress.setIndeterminate(false);
        }

        List<SolvedPoint> solvedPoints = new ArrayList<SolvedPoint>(100);

        // One scenario panel is drawn once and reused for every target return, so points along the
        // frontier differ only by the target.
        DoubleMatrix2D scenarios = generatePanel(q);

        Algebra algebra = new Algebra();

        for (int step = 0; step <= steps; step++) {
            double d = min + step * increment;
            if (progress != null) {
                iteration++;
                progress.setValue(iteration);
            }

            // A fresh list per target stops budget and return rows from piling up across
            // iterations.
            List allConstraints = new ArrayList();
            allConstraints.addAll(constraints);

            allConstraints.add(new BudgetConstraint(_mu.size()));
            allConstraints.add(new ReturnConstraint(d, _mu));

            System.out.println("Trying to solve for " + d);
            Object[] soln = solveCVaR(allConstraints, beta, scenarios);
            // A target that lp_solve cannot meet gives no point.
            if (soln == null)
                continue;

            double result = (Double) soln[0];

            double[] weights = new double[_mu.size()];

            double[] complete = (double[]) soln[1];
            System.arraycopy(complete, 0, weights, 0, _mu.size());
            // Zeta follows the weights in the solution vector.
            double zeta = complete[_mu.size()];

            DoubleMatrix1D wVec = new DenseDoubleMatrix1D(weights);

            // get annualized return
            double rP = Statistics.annualizeMean(algebra.mult(wVec, _mu));
            // get annualized std. deviation
            double sigmaVP = Statistics.annualizeStdDev(Math.sqrt(algebra.mult(algebra.mult(_V, wVec), wVec)));

            solvedPoints.add(new SolvedPoint(rP, sigmaVP, result, weights));
        }

        return solvedPoints;

    }

    public double[] compute(double confidence, DoubleMatrix1D w) {
        // The standard normal quantile; for confidence 0.95 this is about 1.645.
        double z = Math.sqrt(2) * Statistics.erfinv(2*confidence - 1); //a Z score

        //variance is w' V w
        Algebra algebra = new Algebra();
        double sigma = Math.sqrt(algebra.mult(algebra.mult(_V, w), w));

        double VaRp = -algebra.mult(_mu, w) + z * sigma;

        // Normal-tail CVaR factor phi(z)/(1-confidence), since exp(erfinv(2c-1)^2) equals
        // exp(z^2/2); for 0.95 it is about 0.1031/0.05 = 2.063.
        double factor = 1/(Math.sqrt(2*Math.PI)*Math.exp(Math.pow(Statistics.erfinv(2*confidence - 1) ,2))*(1 - confidence));
        double CVaR = -algebra.mult(_mu, w) + factor*sigma;

        return new double[] {VaRp, CVaR};
    }

    public DoubleMatrix2D generatePanel(int q) {

        int n = _mu.size();

        // Requires V to be symmetric positive definite; L times a standard normal vector then has
        // covariance V.
        CholeskyDecomposition cd = new CholeskyDecomposition(_V);
        DoubleMatrix2D L = cd.getL();
        Algebra algebra = new Algebra();
        DoubleMatrix2D q_sized_scenarios = new DenseDoubleMatrix2D(q, n);

        Normal normal = new Normal(0d, 1d, new MersenneTwister());

        for (int i = 0; i < q; i++) {
            DoubleMatrix1D rand = new DenseDoubleMatrix1D(n);
            for (int j = 0; j < n; j++) {
                rand.set(j, normal.nextDouble());
            }
            DoubleMatrix1D multiplied = algebra.mult(L, rand);
            // Adds mu in place, so each row is a draw from N(mu, V).
            DoubleMatrix1D figureScenario = multiplied.assign(_mu, PlusMult.plusMult(1.0));
            q_sized_scenarios.viewRow(i).assign(figureScenario);
        }
        return q_sized_scenarios;
    }


    public Object[] solveCVaR(List<Constraint> constraints, double beta, DoubleMatrix2D q_sized_scenarios) {
        int q = q_sized_scenarios.rows();
        int n = q_sized_scenarios.columns();

        // weights, zeta and one auxiliary variable per scenario
        int nCols = n + q + 1;

        List allConstraints = new ArrayList();
        allConstraints.addAll(constraints);

        //the q constraints
        for (int i=0;i<q;i++) {
            // Each scenario row reads sum(r_ij*x_j) + zeta + d_i >= 0, making d_i at least the
            // loss beyond zeta in that scenario.
            SparseDoubleMatrix1D sm = new SparseDoubleMatrix1D(nCols);

            //set weights
            for (int j=0;j<n;j++) {
                sm.set(j, q_sized_scenarios.get(i,j));
            }

            //set zeta
            sm.set(n, 1d);

            //set this row's "middling" character
            sm.set(n+1+i, 1d);

            allConstraints.add(new Constraint(sm, 0d, Constraint.Type.GreaterThan));
        }

        for (int i=0;i<n;i++) {
            //x's are greater than zero
            allConstraints.add(new NonNegativeConstraint(nCols, i));
        }

        // Zeta's bounds
        allConstraints.add(new LowerBoundConstraint(nCols, n, -1000));

        for (int i=n+1;i<nCols;i++) {
            allConstraints.add(new NonNegativeConstraint(nCols, i));
        }

        //upper bounds
        for (int i=0;i<n;i++) {
            allConstraints.add(new UpperBoundConstraint(nCols, i, 1));
        }
        //Zeta's upper bound
        allConstraints.add(new UpperBoundConstraint(nCols, n, 1000));

        for (int i=n+1;i<nCols;i++) {
            //upper bound
            allConstraints.add(new UpperBoundConstraint(nCols, i, 1));
        }

        double[] cost = new double[nCols];

        for (int i=0;i<n;i++)
            cost[i] = 0d;
        cost[n] = 1d;

        // Each scenario's shortfall is weighted by 1/(q(1-beta)), so the objective is zeta plus
        // the mean tail excess; q = 2000 and beta 0.95 give 0.01.
        double scale = 1d/(q*(1-beta));
        for (int i=n+1;i<nCols;i++)
            cost[i] = scale;

        // Index 0 of the result is the objective value and index 1 the full variable vector,
        // weights first, then zeta, then auxiliaries.
        return LpSolver.solvePoint(cost, allConstraints);
    }

}
