package org.velmerex.optimization;

import cern.colt.matrix.DoubleMatrix1D;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the outside revised simplex optimizer that the program credits in its About box:
 * a two-phase simplex on a dense tableau with Bland's rule, holding only the members that
 * ActiveSetSolver, InteriorPointsSolver and CVaRExample call. Every variable is >= 0.
 */
public class RevisedSimplex {

    private static final double EPS = 1e-9;

    /** Number of rows. */
    public int numConstraints;
    /** Artificial variables in the starting basis. */
    public int NumArtificials;
    /** True while phase 1 runs. */
    public boolean ArtificialAdded;
    /** Basic variable of each row, 0-based; the original variables come first. */
    public int[] BasicVariables;
    /** Value of each row's basic variable. */
    public double[] x;

    private int numVariables;
    private double[] objective;
    private boolean minimize;
    private List<Constraint> constraints = new ArrayList<Constraint>();

    private double[][] tableau;
    private double[] cost;
    private int numColumns;
    private int firstArtificial;

    public RevisedSimplex(int numVariables, int numConstraints) {
        this.numVariables = numVariables;
        this.numConstraints = numConstraints;
    }

    /** The objective's coefficients; true minimizes, false maximizes. */
    public void specifyObjective(double[] c, boolean minimize) {
        this.objective = c.clone();
        this.minimize = minimize;
    }

    public void addConstraint(Constraint c) {
        constraints.add(c);
    }

    /** Builds the tableau with slack, surplus and artificial columns and the starting basis. */
    public void preprocess(int numVariables, int numConstraints) {
        this.numVariables = numVariables;
        this.numConstraints = numConstraints;
        int m = numConstraints;
        int slacks = 0;
        NumArtificials = 0;
        for (Constraint c : constraints) {
            Constraint.Type type = typeOf(c);
            if (type != Constraint.Type.EqualTo)
                slacks++;
            if (type != Constraint.Type.LessThan)
                NumArtificials++;
        }
        firstArtificial = numVariables + slacks;
        numColumns = firstArtificial + NumArtificials;
        tableau = new double[m][numColumns + 1];
        BasicVariables = new int[m];
        x = new double[m];
        int slack = numVariables;
        int artificial = firstArtificial;
        for (int i = 0; i < m; i++) {
            Constraint c = constraints.get(i);
            double sign = c.getRhs() < 0 ? -1 : 1;
            DoubleMatrix1D coeffs = c.getCoefficients();
            for (int j = 0; j < Math.min(coeffs.size(), numVariables); j++)
                tableau[i][j] = sign * coeffs.get(j);
            tableau[i][numColumns] = sign * c.getRhs();
            Constraint.Type type = typeOf(c);
            if (type == Constraint.Type.LessThan) {
                tableau[i][slack] = 1;
                BasicVariables[i] = slack++;
            } else {
                if (type == Constraint.Type.GreaterThan)
                    tableau[i][slack++] = -1;
                tableau[i][artificial] = 1;
                BasicVariables[i] = artificial++;
            }
        }
        cost = new double[numColumns];
        ArtificialAdded = NumArtificials > 0;
        if (ArtificialAdded) {
            for (int j = firstArtificial; j < numColumns; j++)
                cost[j] = 1;
        } else {
            setGivenObjective();
        }
        readSolution();
    }

    /** The constraint's type with the sign of its rhs made non-negative. */
    private static Constraint.Type typeOf(Constraint c) {
        Constraint.Type type = c.getType();
        if (c.getRhs() >= 0 || type == Constraint.Type.EqualTo)
            return type;
        return type == Constraint.Type.LessThan ? Constraint.Type.GreaterThan : Constraint.Type.LessThan;
    }

    private void setGivenObjective() {
        cost = new double[numColumns];
        for (int j = 0; j < numVariables; j++)
            cost[j] = minimize ? objective[j] : -objective[j];
    }

    /**
     * Pivots until the current phase is optimal (returns 1) or unbounded (returns 3).
     */
    public int iterate() {
        int columns = ArtificialAdded ? numColumns : firstArtificial;
        while (true) {
            int entering = -1;
            for (int j = 0; j < columns && entering < 0; j++) {
                double reduced = cost[j];
                for (int i = 0; i < numConstraints; i++)
                    reduced -= cost[BasicVariables[i]] * tableau[i][j];
                if (reduced < -EPS)
                    entering = j;
            }
            if (entering < 0) {
                readSolution();
                return 1;
            }
            int leaving = -1;
            double best = Double.POSITIVE_INFINITY;
            for (int i = 0; i < numConstraints; i++) {
                double a = tableau[i][entering];
                if (a > EPS) {
                    double ratio = tableau[i][numColumns] / a;
                    if (ratio < best - EPS
                        || (ratio < best + EPS && BasicVariables[i] < BasicVariables[leaving])) {
                        best = ratio;
                        leaving = i;
                    }
                }
            }
            if (leaving < 0) {
                readSolution();
                return 3;
            }
            pivot(leaving, entering);
        }
    }

    private void pivot(int row, int column) {
        double[] pivotRow = tableau[row];
        double p = pivotRow[column];
        for (int j = 0; j <= numColumns; j++)
            pivotRow[j] /= p;
        for (int i = 0; i < numConstraints; i++) {
            double f = tableau[i][column];
            if (i != row && f != 0) {
                for (int j = 0; j <= numColumns; j++)
                    tableau[i][j] -= f * pivotRow[j];
            }
        }
        BasicVariables[row] = column;
    }

    private void readSolution() {
        for (int i = 0; i < numConstraints; i++)
            x[i] = tableau[i][numColumns];
    }

    /**
     * The objective of the current phase: in phase 1 the sum of the artificials, with round-off
     * below the tolerance given as exactly 0.
     */
    public double calculateObjective() {
        double sum = 0;
        for (int i = 0; i < numConstraints; i++)
            sum += cost[BasicVariables[i]] * tableau[i][numColumns];
        if (ArtificialAdded)
            return Math.abs(sum) < 1e-7 ? 0.0 : sum;
        return minimize ? sum : -sum;
    }

    /**
     * Pivots the artificials out of the basis where a row allows it, drops their columns from
     * the pricing and restores the given objective, so that the next iterate() runs phase 2.
     */
    public void getRidOfArtificials() {
        for (int i = 0; i < numConstraints; i++) {
            if (BasicVariables[i] >= firstArtificial) {
                for (int j = 0; j < firstArtificial; j++) {
                    if (Math.abs(tableau[i][j]) > EPS) {
                        pivot(i, j);
                        break;
                    }
                }
            }
        }
        ArtificialAdded = false;
        setGivenObjective();
        readSolution();
    }
}
