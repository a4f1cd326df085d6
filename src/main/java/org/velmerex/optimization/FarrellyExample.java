/*
 * Builds a fixed five-asset example and hands it to a SimulationSolver. Expected returns,
 * per-asset standard deviations and a correlation matrix are kept as separate tables, and
 * getVariance combines the last two into a covariance matrix. The same asset index is used across
 * all three tables, so every row and column position refers to the same asset. main builds the
 * returns and covariance and passes both to the solver.
 */
package org.velmerex.optimization;

import cern.colt.matrix.DoubleFactory1D;
import cern.colt.matrix.DoubleFactory2D;
import cern.colt.matrix.DoubleMatrix1D;
import cern.colt.matrix.DoubleMatrix2D;

/**
 * Farrelly Example creation
 */
public class FarrellyExample {

    /**
     * the Returns
     * @return e_rx
     */
    protected DoubleMatrix1D  getReturns () {
        // Index i here is the same asset as index i in getSigma and row and column i in
        // getCorrelations; the covariance built in getVariance relies on that alignment.
        final DoubleMatrix1D returns = DoubleFactory1D.dense.make ( 5 );
        returns.set ( 0 , 10.1 );
        returns.set ( 1 , 9.1 );
        returns.set ( 2 , 6.0 );
        returns.set ( 3 , 4.9 );
        returns.set ( 4 , 4.0 );

        return returns;
    }

    protected DoubleMatrix1D  getSigma () {
        final DoubleMatrix1D sigma = DoubleFactory1D.dense.make ( 5 );
        sigma.set ( 0 , 21.8 );
        sigma.set ( 1 , 25.0 );
        sigma.set ( 2 , 8.3 );
        sigma.set ( 3 , 5.0 );
        sigma.set ( 4 , .6 );

        return sigma;
    }

    protected DoubleMatrix2D  getCorrelations () {
        // The matrix is kept symmetric with ones on the diagonal: each (i,j) entry is set to the
        // same value as (j,i), so getVariance yields a symmetric covariance.
        final DoubleMatrix2D   correlations = DoubleFactory2D.dense.make ( 5 , 5 );
        correlations.set ( 0 , 0 , 1.0 );
        correlations.set  ( 0 , 1 , 0.46 );
        correlations.set  ( 0 , 2 , 0.67 );
        correlations.set  ( 0 , 3 , .35 );
        correlations.set  ( 0 , 4 , .05 );

        correlations.set ( 1 , 0 , 0.46 );
        correlations.set ( 1 , 1 , 1.0 );
        correlations.set  ( 1 , 2 , 0.26 );
        correlations.set  ( 1 , 3 , .2 );
        correlations.set  ( 1 , 4 , .0 );

        correlations.set ( 2 , 0 , 0.67 );
        correlations.set ( 2 , 1 , .26 );
        correlations.set ( 2 , 2 , 1.0 );
        correlations.set  ( 2 , 3 , .33 );
        correlations.set  ( 2 , 4 , .06 );

        correlations.set ( 3 , 0 , 0.35 );
        correlations.set ( 3 , 1 , .2 );
        correlations.set ( 3 , 2 , .33 );
        correlations.set ( 3 , 3 , 1.0 );
        correlations.set  ( 3 , 4 , .02 );

        correlations.set ( 4 , 0 , 0.05 );
        correlations.set ( 4 , 1 , .0 );
        correlations.set ( 4 , 2 , 0.06 );
        correlations.set ( 4 , 3 , .02 );
        correlations.set ( 4 , 4 , 1.0 );

        return correlations;
    }

    protected DoubleMatrix2D  getVariance () {
        final DoubleMatrix2D correlations = getCorrelations ();
        final DoubleMatrix1D sigma = getSigma ();

        final DoubleMatrix2D variance = DoubleFactory2D.dense.make ( 5 , 5 );
        // The loop bounds are fixed at 5, so they must change together with the sizes of the three
        // tables above.
        for ( int i = 0 ; i < 5 ; i++ ) {
            for ( int j = 0 ; j < 5 ; j++ ) {
                // Covariance is correlation times both standard deviations, for example (0,1) is
                // 0.46 × 21.8 × 25.0 = 250.7, and the diagonal (0,0) is 21.8² = 475.24.
                variance.set ( i , j , correlations.get ( i , j ) * sigma.get ( i ) * sigma.get (j) );
             }
        }

        return variance;
    }

    /**
     * To execute this example simply call on the commnad line
     * @param args unused
     */
    public static void main ( final String [] args ) {
        final FarrellyExample fe = new FarrellyExample ();
        final DoubleMatrix1D rx = fe.getReturns ();

        final DoubleMatrix2D variance = fe.getVariance ();

         // Only the constructor runs, and the instance is not kept. The 5 matches the size of rx
         // and variance.
         new SimulationSolver ( 5 , rx , variance );
    }
//end of FarrellyExample class
}
