/*
 * Shrinks the inherited covariance matrix toward a spherical target (the mean eigenvalue times the
 * identity) and the inherited expected returns toward one common return, all inside the
 * constructor. The solver built on ReturnSolver then works with the shrunk inputs. Unshrunk copies
 * are taken before shrink() overwrites V and e_rx, and formatOutput passes those copies to the
 * parent for display.
 */
package org.velmerex.optimization;

import cern.colt.matrix.DoubleFactory1D;
import cern.colt.matrix.DoubleFactory2D;
import cern.colt.matrix.DoubleMatrix1D;
import cern.colt.matrix.DoubleMatrix2D;
import cern.colt.matrix.impl.DenseDoubleMatrix2D;
import cern.colt.matrix.linalg.Algebra;
import cern.colt.matrix.linalg.EigenvalueDecomposition;
import cern.jet.math.Mult;
import cern.jet.math.PlusMult;

import java.text.DecimalFormat;
import java.util.List;

import org.velmerex.EfficientFrontier;

/**
 * Used to extend the ReturnSolver class, providing a shrinkage estimator
 * that moves the variance-covariance matrix towards a more appropriate
 * target.
 */
public class SphericalShrinkageSolver extends ReturnSolver implements Solver {

    protected final DecimalFormat df = new DecimalFormat("#.###");

    /**
     * Copies taken before shrinking; formatOutput hands these to the parent instead of the shrunk
     * values.
     */
    protected DoubleMatrix1D orig_Er;
    protected DoubleMatrix2D orig_V;
    protected List<EfficientFrontier.SampleData> samplePoints;

    public SphericalShrinkageSolver(DoubleMatrix1D e_rx, DoubleMatrix2D sV, List<EfficientFrontier.SampleData> samplePoints) {
        super(e_rx, sV);
        orig_Er =  e_rx.copy();
        orig_V = sV.copy();
        this.samplePoints = samplePoints;

        // perform the shrinkage
        shrink();
    }

    protected void shrink() {
        // T is the number of sample observations and w the asset count; each SampleData row must
        // hold w points for the row assignment to succeed.
        double T = samplePoints.size();
        int w = orig_Er.size();

        // load the sample points into a matrix
        DoubleMatrix2D Y = new DenseDoubleMatrix2D((int)T,w);
        for (int i=0;i<T;i++) {
            EfficientFrontier.SampleData sd = samplePoints.get(i);
            final DoubleMatrix1D row = Y.viewRow(i);
            row.assign(sd._points);
        }

        final DoubleMatrix1D eigenvalues = new EigenvalueDecomposition(V).getRealEigenvalues();
        // The mean eigenvalue equals trace(V)/w, so the target keeps V's total variance; e.g.
        // eigenvalues 3 and 1 give the target 2I.
        final double lambda = eigenvalues.zSum() / (double)eigenvalues.size();

        // Target is spherical
        DoubleMatrix2D ztarget = DoubleFactory2D.dense.identity(w).copy().assign(Mult.mult(lambda));

        // Compute phi
        Algebra alg = new Algebra();
        // phi sums, over samples, the squared Frobenius norm of y·y' minus orig_V, taken as
        // trace(tmp·tmp) because tmp is symmetric.
        double phi = 0;
        for (int i = 0; i < T; i++) {
            DoubleMatrix1D y = Y.viewRow(i);
            DoubleMatrix2D yi = alg.multOuter(y, y, null);
            DoubleMatrix2D tmp = yi.assign(orig_V,PlusMult.minusMult(1.D));
            phi = phi + alg.trace(alg.mult(tmp,tmp));
        }
        DoubleMatrix2D tmp = orig_V.copy().assign(ztarget,PlusMult.minusMult(1.D));
        // If orig_V already equals the target, gamma is zero and k becomes infinite, which clamps
        // to 1, or NaN when phi is also zero.
        double gamma = alg.trace(alg.mult(tmp,tmp));
        double rho = 1/T * phi;
        double k = rho / gamma;
        // The intensity is scaled by 1/T and clamped to [0,1]; e.g. rho/gamma = 40 with T = 20
        // gives 2, which clamps to 1, meaning full shrinkage.
        k = Math.max(0,Math.min(1,(1/T)*k));
        
        V = V.assign(Mult.mult(1.D-k)).assign(ztarget,PlusMult.plusMult(k));
        DoubleMatrix2D inverse = alg.inverse(V);
        DoubleMatrix1D one = DoubleFactory1D.dense.make(w, 1);
        // Every entry gets the same value 1'V⁻¹e / 1'V⁻¹1, the expected return of the
        // minimum-variance portfolio under the shrunk V.
        DoubleMatrix1D w2 = DoubleFactory1D.dense.make(w, alg.mult(alg.mult(inverse, one), e_rx) / alg.mult(alg.mult(inverse, one), one));

        final DoubleMatrix1D eigenvalues2 = new EigenvalueDecomposition(V).getRealEigenvalues();
        final double max = eigenvalues2.viewSorted().get(eigenvalues2.size()-1);
        final double min = eigenvalues2.zSum();
        // Built from the sum of the eigenvalues of the shrunk V and from its largest eigenvalue:
        // sum minus twice the maximum.
        double lambda2 = (min - 2*max);

        DoubleMatrix1D tmp2 = e_rx.copy().assign(w2, PlusMult.minusMult(1.D));
        // psi divides lambda2 by the squared distance from e_rx to the common return; q is psi/T
        // clamped to [0,1], and e_rx becomes (1−q)·e_rx + q·w2 on a copy.
        double psi = lambda2 / alg.mult(tmp2,tmp2);
        double q = (1.0/T) * psi;
        q = Math.max(0,Math.min(1,q));
        if (q<0) q=0;
        e_rx = e_rx.copy().assign(Mult.mult(1.D-q)).assign(w2,PlusMult.plusMult(q));
    }

    @Override
	protected SolvedPoint makePoint(double rLimit, DoubleMatrix1D x, DoubleMatrix1D e_rx, DoubleMatrix2D sV) {
        SolvedPoint sp = super.makePoint(rLimit, x, e_rx, sV);
        return sp;
	}

    @Override
	protected String formatOutput(final int alloc, final double rLimit, final DoubleMatrix1D x, DoubleMatrix1D e_rx, DoubleMatrix2D sV) {
		// Swaps in the pre-shrinkage returns and covariance for the arguments, so the reported
		// figures use the unshrunk inputs.
		return super.formatOutput(alloc, rLimit, x, orig_Er, orig_V);
	}

}
