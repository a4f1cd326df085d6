package org.velmerex.blacklitterman;

import cern.colt.matrix.DoubleFactory2D;
import cern.colt.matrix.DoubleMatrix1D;
import cern.colt.matrix.DoubleMatrix2D;
import cern.colt.matrix.impl.DenseDoubleMatrix1D;
import cern.colt.matrix.impl.DenseDoubleMatrix2D;
import cern.colt.matrix.linalg.Algebra;
import cern.jet.math.Mult;
import cern.jet.math.PlusMult;

/**
 * Example for using BlackLitterman in an active management context
 */
public class BLActiveManagement extends BlackLitterman {

    /**
     * Index order here is the asset order used by every vector and matrix below.
     */
    private String[] getAssets(){
        return new String[]{"Equities", "Fixed Income"};
    }
    
    private DoubleMatrix1D getWeights() {
        DoubleMatrix1D weights = new DenseDoubleMatrix1D(2);
        weights.set(0, .75);
        weights.set(1, .25);
        return weights;
    }

    private DoubleMatrix2D getV() {
        DoubleMatrix2D v = new DenseDoubleMatrix2D(2, 2);
        // Variances are volatility squared: 0.13 * 0.13 = 0.0169 and 0.05 * 0.05 = 0.0025. The
        // covariance 0.00195 = 0.13 * 0.05 * 0.3, i.e. a correlation of 0.3.
        v.set(0, 0, .13 * .13);
        v.set(0, 1, .13 * .05 * .3);
        // Mirror the off-diagonal term so V stays symmetric.
        v.set(1, 0, v.get(0, 1));
        v.set(1, 1, .05 * .05);
        return v;
    }

    /*
     * Reference values for the prior rates of return, used only for
     * testing.
     */
    private DoubleMatrix1D getRefPi() {
        DoubleMatrix1D refPi = new DenseDoubleMatrix1D(2);
        refPi.set(0, .0646);
        refPi.set(1, .0102);
        return refPi;
    }

    /*
     * Test program.
     */
    public static void main(String argv[]) {
        BLActiveManagement bl = new BLActiveManagement();
        bl.setModifyVariance(false);  // SET TO FALSE FOR ACTIVE MANAGEMENT

        DoubleMatrix1D w = bl.getWeights();
        DoubleMatrix2D v = bl.getV();
        double tau = 0.05;
        double targetSharpeRatio = 0.50;
        
        Algebra algebra = new Algebra();
        // Portfolio volatility sqrt(w'Vw): .5625*.0169 + 2*.1875*.00195 + .0625*.0025 = 0.01039,
        // so about 0.102.
        double portfolioVol = Math.sqrt(algebra.mult(algebra.mult(v, w), w));
        // This reduces to targetSharpeRatio / portfolioVol, about 0.5 / 0.102 = 4.9.
        double lm = targetSharpeRatio * portfolioVol / (portfolioVol*portfolioVol);
        DoubleMatrix1D pi = bl.reverseOptimize(lm, 0, v, w);
        DoubleMatrix1D refPi = bl.getRefPi();
        System.out.println(pi + " should be " + refPi);

        // Construct view matrix.
        DoubleMatrix2D P = new DenseDoubleMatrix2D(1, 2);
        P.set(0, 0, 1);
        P.set(0, 1, -1);

        // Construct q vector
        double viewReturn = -0.03;
        
        // Construct omega vector
        double omega = tau * algebra.mult(algebra.mult(P, v), algebra.transpose(P)).get(0, 0);

        /*
         * Construct views object:
         * one relative view over two assets.
         */
        BLViews views = new BLViews(2);
        // A relative view. Colt's viewRow shares storage with P, so later edits to P change this
        // view's weights.
        BLView view = new BLView("View 1", false, 0.0, P.viewRow(0), viewReturn);
        view.setOmega(omega);
        views.add(view);
        // The reference prior refPi is passed here, not the pi computed above.
        BLResults results = bl.applyBL(bl.getAssets(), v, refPi, views, tau, lm, w);
        System.out.println(results);
        System.out.println(results.getEr() + " should be [0.0239 0.0117]");

        // Now we run tracking error optimization
        
        // First, compute the global min variance weights
        DoubleMatrix2D e = DoubleFactory2D.dense.make(2, 1, 1.0);
        // GMV weights: (e' * S^-1) / (e' * S^-1 * e)
        DoubleMatrix2D ggv_weights = algebra.mult(algebra.transpose(e),algebra.inverse(v));
        // Dividing by e' V^-1 e makes the GMV weights sum to 1.
        DoubleMatrix2D gmvWeights = ggv_weights.copy().assign(Mult.div(algebra.mult(ggv_weights, e).get(0, 0)));
        System.out.println("GMV Weights " + gmvWeights);
        
        // Now run active optimization
        DoubleMatrix2D diag = DoubleFactory2D.dense.identity(2);

        // Active weights: (S^-1) (I - e * gmv) mu, halved
        DoubleMatrix1D who = algebra.mult(algebra.mult(algebra.inverse(v),
                diag.copy().assign(algebra.mult(e, gmvWeights), PlusMult.minusMult(1.0))), 
                results.getEr())
              .assign(Mult.div(2.0))
              .copy().assign(Mult.div(1.0));
        System.out.println("Active weights " + who);
        
        // Tracking error is sqrt(who' V who). A zero here would make the scale factor below
        // infinite.
        double trackingError = Math.sqrt(algebra.mult(algebra.mult(v, who), who));
        System.out.println("Tracking error is " + trackingError);
        
        // Scale active weights to a 2% tracking error
        DoubleMatrix1D weights = who.copy().assign(Mult.mult(0.02/trackingError));
        System.out.println("Active weights " + weights);
        
        // Tracking error grows linearly with the weights, so after scaling by 0.02 / trackingError
        // this prints 0.02.
        trackingError = Math.sqrt(algebra.mult(algebra.mult(v, weights), weights));
        System.out.println("Tracking error is " + trackingError);
    }

}
