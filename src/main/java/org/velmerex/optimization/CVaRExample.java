/*
 * Runs a three-asset check of the CVaR code. It fixes a mean vector and a covariance matrix, gets
 * a portfolio for a 0.011 target return from ReturnSolver, and prints that portfolio's
 * normal-model VaR and CVaR from compute at three confidence levels. It then draws scenario panels
 * of several sizes with generatePanel and solves the scenario linear program through solveCVaR for
 * each beta on each panel. Finally it prints a table comparing the sampled figures with the
 * normal-model ones. The private helpers writeLP, solveIP and solveSimplex build a cost vector
 * with zeta first and the weights next, then either print the problem or solve it with another
 * solver.
 */
package org.velmerex.optimization;

import cern.colt.matrix.DoubleMatrix1D;
import cern.colt.matrix.DoubleMatrix2D;
import cern.colt.matrix.impl.DenseDoubleMatrix1D;
import cern.colt.matrix.impl.DenseDoubleMatrix2D;
import cern.colt.matrix.linalg.Algebra;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.velmerex.optimization.linear.LIPVector;
import org.velmerex.optimization.linear.LinearInteriorPointsSolver;

/**
 * Subclasses CVaROptimizer only to call its compute, generatePanel and solveCVaR on this data; it
 * adds no fields.
 */
public class CVaRExample extends CVaROptimizer {

    public CVaRExample(DoubleMatrix1D mu, DoubleMatrix2D v) {
        super(mu, v);
    }

    /**
     * Labels follow the index order of the mu entries and covariance rows: 0, 1 and 2.
     */
    private String[] getAssets() {
        return new String[] {"S&P", "Gov. Bond", "Small Cap"};
    }

    private static DoubleMatrix1D getMu() {
        DoubleMatrix1D mu = new DenseDoubleMatrix1D(3);
        mu.set(0, 0.010111);
        mu.set(1, 0.0043532);
        mu.set(2, 0.0137058);
        return mu;
    }

    /**
     * The matrix is symmetric, v[i][j] equal to v[j][i]; generatePanel takes its Cholesky factor
     * L, so each scenario is mu plus L times standard normal draws.
     */
    private static DoubleMatrix2D getV() {
        DoubleMatrix2D v = new DenseDoubleMatrix2D(3,3);

        v.set(0,0,0.00324625); v.set(0,1,0.00022983); v.set(0,2,0.00420395);
        v.set(1,0,0.00022983); v.set(1,1,0.00049937); v.set(1,2,0.00019247);
        v.set(2,0,0.00420395); v.set(2,1,0.00019247); v.set(2,2,0.00764097);

        return v;
    }

    public static void main(String[] args) {

        DoubleMatrix1D mu = CVaRExample.getMu();
        DoubleMatrix2D v = CVaRExample.getV();

        CVaRExample cvar = new CVaRExample(mu,v);

        // Prints five decimals with no leading zero, so 0.452013 shows as .45201.
        DecimalFormat df = new DecimalFormat("#.00000");

        ReturnSolver solver = new ReturnSolver(mu, v);

        DoubleMatrix1D portfolio = solver.solveForReturn(0.011, new ArrayList());

        System.out.println("Should match [ 0.452013 0.115573 0.432414 ]");
        System.out.println("[ " + df.format(portfolio.get(0)) + " " + df.format(portfolio.get(1)) + " " + df.format(portfolio.get(2)) + " ]");

        Algebra algebra = new Algebra();

        // The dot product of weights and means gives the portfolio's expected return, to set
        // beside the 0.011 target.
        System.out.println("Return = " + algebra.mult(portfolio, mu));

        // Row k holds {VaR, CVaR} for the k-th confidence level. The rows must stay in the same
        // order as betas below, because the table reads var[i] for betas[i].
        double[][] var = new double[3][];

        // Uses the normal model: VaR is -mu·w + z·sigma, with z the normal quantile of the
        // confidence level and sigma the square root of w'Vw.
        var[0] = cvar.compute(0.90, portfolio);
        System.out.println("(0.90) Should match [ 0.067847 0.096975 ]");
        System.out.println("[ " + df.format(var[0][0]) + " " + df.format(var[0][1]) + " ]");

        var[1] = cvar.compute(0.95, portfolio);
        System.out.println("(0.95) Should match [ 0.090200 0.115908 ]");
        System.out.println("[ " + df.format(var[1][0]) + " " + df.format(var[1][1]) + " ]");

        var[2] = cvar.compute(0.99, portfolio);
        System.out.println("(0.99) Should match [0.132128 0.152977 ]");
        System.out.println("[ " + df.format(var[2][0]) + " " + df.format(var[2][1]) + " ]");

        int[] nScenarios = {1000, 3000, 5000, 10000, 20000};
        double[] betas = {0.90, 0.95, 0.99};

        double[][] vars = new double[betas.length][nScenarios.length];
        double[][] cvars = new double[betas.length][nScenarios.length];
        double[][][] portfolios = new double[betas.length][nScenarios.length][3];

        int n = mu.size();

        for (int i=0;i<nScenarios.length;i++) {
            // nCols counts the variables solveCVaR builds: 3 weights, zeta, and one auxiliary per
            // scenario. For 1000 scenarios nCols is 1004 and nRows is 2 + 1000 + 2008 = 3010;
            // nRows only sets the list's starting capacity.
            int nCols = n + nScenarios[i] + 1;
            int nRows = 2 + nScenarios[i] + 2 * nCols;

            // One panel is drawn per size and shared by all three betas, so betas on the same
            // panel size are compared on the same scenarios.
            DoubleMatrix2D panel = cvar.generatePanel(nScenarios[i]);

            // solveCVaR copies this list before it adds scenario and bound rows, so the same list
            // can be reused unchanged for each beta.
            List constraints = new ArrayList(nRows);
            constraints.add(new BudgetConstraint(3));
            constraints.add(new ReturnConstraint(0.011, mu));

            for (int j=0;j<betas.length;j++) {
                System.out.println("About to solve the optimization problem for beta " + betas[j]);
                Object[] port = cvar.solveCVaR(constraints, betas[j], panel);

                // port[0] is the LP optimum, taken as the sampled CVaR. port[1] holds every
                // variable: weights at 0..2, then zeta at index 3 (n), which is read as the
                // sampled VaR.
                cvars[j][i] = (Double) port[0];
                vars[j][i] = ((double[])port[1])[3];

                System.arraycopy(((double[])port[1]), 0, portfolios[j][i], 0, 3);
            }
        }

        System.out.println("\n\nBeta\tSamples\tS&P\tBond\tSmCap\tvar\tvar'\tv pct\tcvar\tcvar'\tc pct");
        // Each row prints beta, panel size and three weights, then sampled VaR, normal-model VaR
        // and their relative gap, then the same three columns for CVaR. The gap is (sampled -
        // model)/model, so 0.07 against 0.067847 prints .03173.
        for (int i=0;i<betas.length;i++) {
            for (int j=0;j<nScenarios.length;j++) {
                StringBuffer string = new StringBuffer();
                string.append(df.format(betas[i])).append('\t').append(nScenarios[j]).append('\t');
                for (int k=0;k<portfolios[i][j].length;k++) {
                    string.append(df.format(portfolios[i][j][k])).append('\t');
                }
                string.append(df.format(vars[i][j])).append('\t');
                string.append(df.format(var[i][0])).append('\t');
                string.append(df.format((vars[i][j] - var[i][0])/var[i][0])).append('\t');
                string.append(df.format(cvars[i][j])).append('\t');
                string.append(df.format(var[i][1])).append('\t');
                string.append(df.format((cvars[i][j] - var[i][1])/var[i][1])).append('\t');
                System.out.println(string.toString());
            }
        }
        System.out.println("\n");
    }

    /**
     * Prints the problem as text. Zeta's cost is 1, the weights cost 0, and each auxiliary column
     * costs 1/(nScenarios(1-beta)), which is 0.02 for 1000 scenarios at 0.95 and Infinity at beta
     * 1. The cost vector is wrapped in an EqualTo Constraint only to reuse its toString, and every
     * line ends with a semicolon.
     */
    private static void writeLP(int n, int nScenarios, int nCols, double beta, List<Constraint> constraints) {
        double[] c = new double[nCols];
        c[0] = 1d;
        for (int i=1;i<n+1;i++)
            c[i] = 0d;
        double scale = 1d/(nScenarios*(1-beta));
        for (int i=n+1;i<nCols;i++)
            c[i] = scale;

        DenseDoubleMatrix1D ddc = new DenseDoubleMatrix1D(c);
        Constraint objective = new Constraint(ddc, 0d, Constraint.Type.EqualTo);

        System.out.println("min: " + objective.toString() + ';');

        for (int i=0;i<constraints.size();i++) {
            System.out.println(constraints.get(i).toString() + ';');
        }
    }

    /**
     * Builds the same cost layout and hands it to the interior-point solver with 0.00001 as the
     * last argument. It copies point entries 1..n, the weights in this layout, into an n-entry
     * vector, so zeta at index 0 is dropped.
     */
    private static DoubleMatrix1D solveIP(int n, int nScenarios, int nCols, double beta, DoubleMatrix1D mu, List<Constraint> constraints) {
        DoubleMatrix1D result = new DenseDoubleMatrix1D(n);

        double[] c = new double[nCols];

        c[0] = 1d;
        for (int i=1;i<n+1;i++)
            c[i] = 0d;
        double scale = 1d/(nScenarios*(1-beta));
        for (int i=n+1;i<nCols;i++)
            c[i] = scale;

        DenseDoubleMatrix1D ddc = new DenseDoubleMatrix1D(c);

        LIPVector point = new LinearInteriorPointsSolver(ddc).solvePoint(0, ddc, constraints, 0.00001);

        for (int i=1;i<=n;i++) {
            result.set(i-1, point.getX().get(i));
        }

        return result;
    }

    /**
     * Solves the CVaR linear program with the revised simplex method
     */
    private static DoubleMatrix1D solveSimplex(DoubleMatrix1D mu, double beta, int nScenarios, int n, int nCols, int nRows, List<Constraint> constraints) {
        RevisedSimplex simplex = new RevisedSimplex(nCols, nRows);

        double[] c = new double[nCols];
        c[0] = 1d;
        for (int i=1;i<n+1;i++)
            c[i] = 0d;
        double scale = 1d/(nScenarios*(1-beta));
        for (int i=n+1;i<nCols;i++)
            c[i] = scale;

        simplex.specifyObjective(c, true);

        for (Constraint constraint : constraints) {
            simplex.addConstraint(constraint);
        }

        simplex.preprocess(nCols, nRows);

        boolean finished = false;

        // iterate() returns 1 when optimal and 3 when unbounded
        if (simplex.NumArtificials > 0) {
            // Two-phase path. A result of 1 while artificials are still in place ends phase one: a
            // zero objective means a feasible start was found and the artificials are removed, and
            // any other objective exits the JVM as infeasible. Results other than 1 and 3 only
            // print and iterate again.
            while (!finished) {
                    int result = simplex.iterate();
                    if (result == 3) {
                        System.out.println("Simplex subproblem is unbounded");
                        System.exit(1);
                    }
                    else if (result == 1 && !simplex.ArtificialAdded) {
                        finished = true;
                    }
                    else if (result == 1) {
                        if (simplex.calculateObjective() == 0) {
                            simplex.getRidOfArtificials();
                        }
                        else {
                            System.out.println("Simplex subproblem is infeasible [2 phase]");
                            System.exit(1);
                        }
                    }
                    else
                        System.out.println("Iterating...");
            }
        }
        else {
            // With no artificials, any result other than 1, including 3, is reported as infeasible
            // and exits.
            while (!finished) {
                int result = simplex.iterate();
                if (result == 1) {
                    finished = true;
                }
                else {
                    System.out.println("Simplex problem is infeasible [1 phase]");
                    System.exit(1);
                }
            }
        }

        // Holds zeta at 0 and weights at 1..n. Only basic variables with index up to mu.size() are
        // copied from their rows, and nonbasic ones stay zero.
        DoubleMatrix1D result = new DenseDoubleMatrix1D(mu.size() + 1);
        result.assign(0);
        for (int i = 0; i < simplex.numConstraints; i++) {
            if (simplex.BasicVariables[i] <= result.size() - 1)
                result.set(simplex.BasicVariables[i], simplex.x[i]);
        }

        return result;
    }
}
