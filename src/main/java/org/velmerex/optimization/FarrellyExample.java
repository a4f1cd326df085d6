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
        // Returns are in percent, in the same asset order as getSigma and getCorrelations.
        final DoubleMatrix1D d1 = DoubleFactory1D.dense.make ( 5 );
        d1.set ( 0 , 10.1 );
        d1.set ( 1 , 9.1 );
        d1.set ( 2 , 6.0 );
        d1.set ( 3 , 4.9 );
        d1.set ( 4 , 4.0 );

        return d1;
    }

    protected DoubleMatrix1D  getSigma () {
        // Standard deviations are in percent and must stay aligned with getReturns.
        final DoubleMatrix1D d1 = DoubleFactory1D.dense.make ( 5 );
        d1.set ( 0 , 21.8 );
        d1.set ( 1 , 25.0 );
        d1.set ( 2 , 8.3 );
        d1.set ( 3 , 5.0 );
        d1.set ( 4 , .6 );

        return d1;
    }

    protected DoubleMatrix2D  getCorrelations () {
        // This matrix is symmetric with a unit diagonal, so the covariance built from it is
        // symmetric too.
        final DoubleMatrix2D   dd = DoubleFactory2D.dense.make ( 5 , 5 );
        dd.set ( 0 , 0 , 1.0 );
        dd.set  ( 0 , 1 , 0.46 );
        dd.set  ( 0 , 2 , 0.67 );
        dd.set  ( 0 , 3 , .35 );
        dd.set  ( 0 , 4 , .05 );

        dd.set ( 1 , 0 , 0.46 );
        dd.set ( 1 , 1 , 1.0 );
        dd.set  ( 1 , 2 , 0.26 );
        dd.set  ( 1 , 3 , .2 );
        dd.set  ( 1 , 4 , .0 );

        dd.set ( 2 , 0 , 0.67 );
        dd.set ( 2 , 1 , .26 );
        dd.set ( 2 , 2 , 1.0 );
        dd.set  ( 2 , 3 , .33 );
        dd.set  ( 2 , 4 , .06 );

        dd.set ( 3 , 0 , 0.35 );
        dd.set ( 3 , 1 , .2 );
        dd.set ( 3 , 2 , .33 );
        dd.set ( 3 , 3 , 1.0 );
        dd.set  ( 3 , 4 , .02 );

        dd.set ( 4 , 0 , 0.05 );
        dd.set ( 4 , 1 , .0 );
        dd.set ( 4 , 2 , 0.06 );
        dd.set ( 4 , 3 , .02 );
        dd.set ( 4 , 4 , 1.0 );

        return dd;
    }

    protected DoubleMatrix2D  getVariance () {
        final DoubleMatrix2D cc = getCorrelations ();
        final DoubleMatrix1D sigma = getSigma ();

        final DoubleMatrix2D dd = DoubleFactory2D.dense.make ( 5 , 5 );
        for ( int i = 0 ; i < 5 ; i++ ) {
            for ( int j = 0 ; j < 5 ; j++ ) {
                // Covariance is rho·sigma_i·sigma_j. Entry (0,1) is 0.46·21.8·25 = 250.7, and
                // entry (0,0) is 21.8² = 475.24.
                dd.set ( i , j , cc.get ( i , j ) * sigma.get ( i ) * sigma.get (j) );
             }
        }

        return dd;
    }

    /**
     * To execute this example simply call on the commnad line
     * @param h args
     */
    public static void main ( final String [] h ) {
        final FarrellyExample fe = new FarrellyExample ();
        final DoubleMatrix1D rx = fe.getReturns ();

        final DoubleMatrix2D cc = fe.getVariance ();

         // Only the constructor runs, and the instance is not kept. The 5 matches the size of rx
         // and cc.
         new SimulationSolver ( 5 , rx , cc );
    }
//end of FarrellyExample class
}
