package org.velmerex.rbsa;

import cern.colt.list.DoubleArrayList;
import cern.colt.list.IntArrayList;
import cern.colt.matrix.DoubleFactory1D;
import cern.colt.matrix.DoubleFactory2D;
import cern.colt.matrix.DoubleMatrix1D;
import cern.colt.matrix.DoubleMatrix2D;
import cern.colt.matrix.impl.DenseDoubleMatrix1D;
import cern.colt.matrix.impl.DenseDoubleMatrix2D;
import cern.colt.matrix.linalg.Algebra;
import cern.jet.math.Mult;
import cern.jet.math.PlusMult;

import java.util.ArrayList;
import java.util.List;

import org.velmerex.optimization.Constraint;
import org.velmerex.optimization.InteriorPointsSolver;

/**
 * An implementation of the Return Based Style Analysis algorithm.
 * 
 */
public class ReturnBasedStyleAnalysis {

    /**
     * Perform a full RBSA regression analysis.
     * 
     * @param returns
     *            the history of 'known' returns.
     * @param factors
     *            the allowed 'factor' returns that can be used to attempt to
     *            replicate the returns. The i'th column represents the history
     *            for the i'th factor. Rows represent points in time. The row
     *            history should correspond to the known returns and be of the
     *            same length.
     */
    public static DoubleMatrix1D rbsa(DoubleMatrix1D returns,
            DoubleMatrix2D factors) {
        return performFit(returns, factors, true);
    }

    /**
     * Minimises the sample variance of returns minus factors*w subject to sum(w) = 1, and w >= 0
     * when useConstraints is true.
     */
    private static DoubleMatrix1D performFit(DoubleMatrix1D returns,
            DoubleMatrix2D factors, boolean useConstraints) {
        Algebra algebra = new Algebra();
	// returns.size() must equal factors.rows(); nd is the number of periods.
	double nd = returns.size();
        // Form U
        DoubleMatrix1D unitVec = DoubleFactory1D.dense.make((int)nd);
	unitVec.assign(1);
	DoubleMatrix2D unitMatrix = DoubleFactory2D.dense.identity((int)nd).copy();
	// U = I - (1/nd)*11', the centring matrix; e.g. for nd = 2 it is [[0.5,-0.5],[-0.5,0.5]]. The
	// identity is copied because assign modifies it in place.
	DoubleMatrix2D u = unitMatrix.assign(algebra.multOuter(unitVec, unitVec, null), PlusMult.minusDiv(nd));

	// Form H and divide it by nd/2.0
        DoubleMatrix2D hessian = algebra.mult(
	    algebra.mult(algebra.transpose(factors), u),
            factors).assign(Mult.div(nd / 2.0));

	// Form the gradient as a row vector: (2/nd)*(x'*f - (sum(x)/nd)*1'*f)

	// First, the returns (row vector) times the factors, divided by nd
        DoubleMatrix2D returnsScaled = algebra.mult(algebra
                .transpose(DoubleFactory2D.dense.make(returns.toArray(), returns.size())),
                factors).assign(Mult.div(nd));

	// Mean of the returns divided once more by nd, so multiplying by 1'F gives the column means of
	// F times the mean return.
	double sumX = algebra.mult(unitVec, returns) / (nd * nd);
	// Yields 2*(x'F/nd - mean(x)*mean(F)), twice the covariance of returns with each factor; g is
	// a view into returnsScaled.
	DoubleMatrix1D g = returnsScaled.assign(
		    algebra.mult(algebra.transpose(
			DoubleFactory2D.dense.make( unitVec.toArray(), unitVec.size())),
			factors).assign(Mult.mult(sumX)),
                    PlusMult.minusMult(1)).assign(
                    Mult.mult(2)).viewRow(0);

	InteriorPointsSolver solver = new InteriorPointsSolver(g, hessian);

	int numCols = factors.columns();
	
	List<Constraint> constraints = new ArrayList<Constraint>();
	// Add a sum-to-1 constraint...
	DoubleMatrix1D sum = new DenseDoubleMatrix1D(numCols);
	sum.assign(1.0);
	// The equality constraint is added in every fit, so weights always sum to 1 even in the
	// unconstrained refits.
	constraints.add(new Constraint(sum, 1.0, Constraint.Type.EqualTo));

        // Add the >= 0 constraints
        if (useConstraints) {
	    for (int i = 0; i < numCols; i++) {
	        DoubleMatrix1D col = new DenseDoubleMatrix1D(numCols);
	        col.set(i, 1.0);
		constraints.add(new Constraint(col, 0.0, Constraint.Type.GreaterThan));
	    }
	}

	// assign negates g in place, so the g handed to the solver constructor is also negated by this
	// call.
	DoubleMatrix1D result = solver.solvePoint(-1, g.assign(
		Mult.mult(-1.0)), constraints, 1.0, hessian, 1.0e-10).getX();

        return result;
    }

    /**
     * Given a vector of weights that highly replicate an asset's historical
     * returns compute the standard error of adding and removing each factor.
     * 
     * @param weights
     *            the weight vector
     * @param returns
     *            the history of returns for the asset being replicated
     * @param factors
     *            the factor + row history, one column is to be removed and fit
     *            using all of the other columns to determine the standard
     *            error.
     * @return the standard error for the t-statistic from adding/removing each
     *         factor. Sized to the number of non-zero weights.
     */
    public static DoubleMatrix1D computeConfidenceInterval(DoubleMatrix1D weights,
            DoubleMatrix1D returns, DoubleMatrix2D factorsTruncated) {
        double sum = computeStandardError(weights, returns, factorsTruncated);

	// Get indices of non zero elements
	IntArrayList indices = new IntArrayList();
	// Only factors with non-zero weights take part; the result is indexed by position among them,
	// not by factor column.
	weights.getNonZeros(indices, new DoubleArrayList());

	// need to delete a factor,
	int rows = factorsTruncated.rows();
	int cols = indices.size();

	// As many as we allow in
	DoubleMatrix1D tstats = new DenseDoubleMatrix1D(cols);

	// Now, shoving each factor out one by one
	for (int i = 0; i < cols; i++) {
	    // The factor removed...
	    DoubleMatrix1D factor = null;
	    // Holds the other selected factors; with only one non-zero weight it has zero columns.
	    DoubleMatrix2D factors = new DenseDoubleMatrix2D(rows, cols - 1);
	    int factorIndex = 0;
	    for (int j = 0; j < cols; j++) {
		int index = indices.get(j);
		if (i == j) {
		    factor = factorsTruncated.viewColumn(index);
		}
		else {
		    for (int k = 0; k < rows; k++) {
			factors
				.set(k, factorIndex, factorsTruncated.get(k, index));
		    }
		    factorIndex++;
		}
	    }
	    // Compute the std error
	    System.out.println("Trying to fit " + i);
	    // The removed factor becomes the target and is regressed on the remaining ones without the
	    // non-negativity constraints.
	    DoubleMatrix1D newWeights = performFit(factor, factors, false);
	    double newSum = computeStandardError(newWeights, factor,
		    factors);

	    // Needs rows > cols + 1, otherwise the square root is of zero or a negative number and
	    // gives infinity or NaN.
	    double stdError = sum / (newSum * Math.sqrt(rows - cols - 1));

	    tstats.set(i, stdError);
	}

        return tstats;
    }

    /**
     * Root mean squared residual of returns - factors*weights, dividing by the number of periods
     * without a degrees-of-freedom correction.
     */
    private static double computeStandardError(DoubleMatrix1D weights,
            DoubleMatrix1D returns, DoubleMatrix2D factorsTruncated) {
        Algebra algebra = new Algebra();

	// Compute the residual which is (R-XB)
        DoubleMatrix1D residual = returns.copy().assign(
                algebra.mult(factorsTruncated, weights), PlusMult.minusMult(1));
	// RSS = (R-XB)'*(R-XB)
	double rss = residual.zDotProduct(residual);

	// Compute the standard error as sqrt(RSS/nd)
	return Math.sqrt(rss / residual.size());
    }

}
