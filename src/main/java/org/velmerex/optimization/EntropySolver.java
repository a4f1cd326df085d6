package org.velmerex.optimization;

import cern.colt.function.DoubleDoubleFunction;
import cern.colt.function.DoubleFunction;
import cern.colt.matrix.DoubleMatrix1D;
import cern.colt.matrix.DoubleMatrix2D;
import cern.colt.matrix.impl.DenseDoubleMatrix1D;
import cern.colt.matrix.impl.DenseDoubleMatrix2D;
import cern.colt.matrix.linalg.Algebra;
import cern.jet.math.Mult;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.velmerex.utilities.Statistics;

/**
 * Optimization Solver utilizing the
 * Newton Technique for finding roots of a multivariate funciton
 *
 * Given a matrix of expected returns, a covariance matrix and constraints to be met,
 * this solver steps over the range of expected returns and solves for the
 * weights at each target return, starting from the priors.
 */
public class EntropySolver implements Solver {
    /**
     * For formatting output values
     */
    final protected DecimalFormat df = new DecimalFormat ("#.###");

    /**
     * The matrix of expected returns
     */
    DoubleMatrix1D e_rx;

    /**
     * The covariance matrix
     */
    DoubleMatrix2D V;

    /**
     * The priors
     */
    DoubleMatrix1D _priors;

    /**
     * Ctor taking the expected returns and covariance matrices
     * @param rx return matrix (multiplied by 100 when solving to convert to percent)
     * @param covariance covariance (multiplied by 100^2 when solving to convert to percent)
     */
    public EntropySolver ( final DoubleMatrix1D rx , final DoubleMatrix2D  covariance ) {
        // Kept by reference. solve scales copies, so these matrices are never modified by it.
        e_rx = rx;
        V = covariance;

        // now we can create uniform priors
        int x = rx.size ();
        _priors = new DenseDoubleMatrix1D ( x );
        // Uniform priors: four assets give 0.25 each.
        _priors.assign (     1.0 /(double) x     );
    }

    /**
     * Set the priors
     * @param p the priors
     */
    public void setPriors ( final DoubleMatrix1D p ) {
        // Replaces the priors that every NewtonSolver in solve starts from.
        _priors = p;
    }

    /**
     * For now we are going to assume the constraints come with the cov, etc
     * @param currentConstraints the constraints
     * @param indicator optional progress indicator, may be null
     * @return results set
     */
    public List<SolvedPoint>  solve ( final List<Constraint> currentConstraints , final ProgressIndicator indicator ) {
        // so this is currently the long ugly part of the code
        // scale the returns to percent
        DoubleMatrix1D e_rxLoc = e_rx.copy ().assign ( Mult.mult ( 100 ) );
        // scale the covariance to percent
        DoubleMatrix2D VLoc =  V.copy ().assign ( Mult.mult ( 10000 ) );

        // now lets get he number of vars
        final int indp = e_rxLoc.size ();

        // now lets grab the found points and copy them in
        final List<SolvedPoint> foundPoints = new ArrayList<SolvedPoint> ();

        // now lets find the limits
        double startRisk = 10000;
        // These hold the lowest and highest scaled expected return, and the sweep targets returns
        // between them. With no assets they stay at 10000 and 0, so the loop never runs.
        double endRisk = 0;

        // now lets loop over the returns
        for ( int i = 0 ; i < indp ; i++ ) {
            if ( startRisk > e_rxLoc.get ( i )) {
                startRisk = e_rxLoc.get ( i );
            }
            if ( endRisk < e_rxLoc.get ( i )) {
                endRisk = e_rxLoc.get ( i );
            }
        }

        int count = 0;
        if ( indicator != null ) {
            indicator.setMinimum ( 0 );
            // Targets sit at start + step/2 + k·step for k = 0..200, so about 201 updates fit
            // under 202.
            indicator.setMaximum ( 202 );
            indicator.setValue ( count );
            indicator.setIndeterminate ( false );
        }

        // initial capacity of the constraint list
        int realElems = indp + 2;

        // now compute num steps
        final double steps = ( endRisk - startRisk )  / 201;
        // now the first range
        double rangeStart = startRisk + ( steps / 2 );
        // Targets are the midpoints of 201 equal slices. For a min of 2 and a max of 10.04, the
        // step is 0.04 and the targets are 2.02, 2.06, …, 10.02. If all returns are equal, the
        // step is 0, no target passes, and the list comes back empty.
        while ( rangeStart < endRisk ) {
            if ( indicator != null ) {
                indicator.setValue ( count++ );
            }

            // now lets build our constraint list
            List<Constraint> currentSet = new ArrayList<Constraint>  ( realElems );

            // now lets set the first
            DoubleMatrix1D lastOne = new DenseDoubleMatrix1D ( indp );
            // Weights dotted with the scaled returns must equal the target, so this row is always
            // the first constraint.
            for ( int i = 0 ; i < indp ; i++ ) {
                lastOne.set ( i , e_rxLoc.get ( i ) );
            }

            currentSet.add ( new Constraint ( lastOne ,  rangeStart ,  Constraint.Type.EqualTo ));


            // good, now we need to do the c_i dude
            final boolean setC = false;
            if ( setC ) {
                final DoubleMatrix1D c_i = computeCi ( e_rxLoc , VLoc , rangeStart);
                for ( int i = 0 ; i < indp ; i++ ) {
                    // lets build the element
                    final DoubleMatrix1D vals = VLoc.viewRow ( i );
                    final Constraint c = new Constraint ( vals , c_i.get ( i ) , Constraint.Type.EqualTo );

                    currentSet.add ( c );
                }
            }

            // now lets append user constraints
            for ( int i = 0 ; i < currentConstraints.size () ; i++ ) {
                // User constraints follow the return constraint. The same Constraint objects are
                // shared by every target.
                currentSet.add ( currentConstraints.get ( i ) );
            }

            // Any exception, including an empty result from get(0), skips this target and leaves
            // no point.
            try {
                // whew. Good we are set to go
                final NewtonSolver ms = new NewtonSolver ( _priors );

                // Only the first SolvedPoint is used.
                final List<SolvedPoint> d = ms.solve ( currentSet ,  null );
                // we only want the first one.
                final SolvedPoint sd = d.get ( 0 );
                // all we care about is er and sd
                // skip if we have bad vals
                if (  !Double.isNaN ( sd._er ) && !Double.isNaN ( sd._sigma ) ) {
                    // we are good so far
                    if ( !Double.isInfinite ( sd._er ) && !Double.isInfinite (sd._sigma ) ) {
                        // all good, but i dont trust -infinity
                        final double [] weights = sd._weights;
                        // A single NaN or infinite weight drops the whole point.
                        boolean bad = false;
                        for ( int i = 0 ; i < weights.length ; i++ ) {
                            if ( Double.isNaN ( weights [ i ] ) || Double.isInfinite ( weights [ i ] ) ) {
                                bad = true;
                                break;
                            }
                        }

                        if ( !bad ) {
                            // The 4 is stored as the point's lambda. V is passed unscaled, while
                            // addPoint divides the scaled return by 100, so return and risk are
                            // both back in fractional units.
                            addPoint ( 4 , new DenseDoubleMatrix1D ( sd._weights ) , e_rxLoc , V , foundPoints );
                        }
                    }
                }
            }
            catch ( Exception e ) {
                // if we get here, there was a little bad
            }

            rangeStart += steps;
        }


            // good at this point we have all of our points
            return foundPoints;
    }


    /**
     * Record our point
     * @param lambda the lamda
     * @param d our solved point
     * @param er return to find and scale
     * @param V the variance
     * @param foundPoints the set of points
     */
   protected void addPoint ( final double lambda , final DoubleMatrix1D d , final DoubleMatrix1D er , final DoubleMatrix2D V , final List<SolvedPoint> foundPoints ) {
        // for now we will store the weights on the ex returns
        final Algebra al = new Algebra ();
        // Only the first indp entries of d are used as weights. However, V times the full d
        // requires d to have exactly V's column count.
        final int indp = er.size ();
        // now compute the MRR
         final double mRR = al.mult ( d.viewPart ( 0 , indp ) , er ) / 100.0;
        // lets annualize;
        final double annualMRR = Statistics.annualizeMean ( mRR );

        // now compute the risk
        // r'V r
        final double currentRisk = Math.sqrt ( al.mult ( d.viewPart ( 0 , indp )  ,  al.mult ( V , d ))  );
        final double annualizedSD = Statistics.annualizeStdDev (currentRisk);

        // toArray gives the weights as a plain array of length indp.
        foundPoints.add ( new SolvedPoint ( annualMRR , annualizedSD , lambda , d.viewPart ( 0 , indp ).toArray ()) );
    }

    protected String formatOutput ( final int itCount , final double lamda , final DoubleMatrix1D z , final DoubleMatrix1D er , final DoubleMatrix2D V ) {
        final Algebra al = new Algebra ();
        final StringBuffer sp = new StringBuffer ();
        final int indp = er.size ();
        // now compute the MRR
        final double mRR = al.mult ( z.viewPart ( 0 , indp ) , er ) * 12.0;
        sp.append ( itCount ).append ( ":" ).append ( df.format ( mRR ) ).append ( ',' );


        final double currentRisk = Statistics.annualizeStdDev ( Math.sqrt ( al.mult ( z.viewPart ( 0 , indp )  ,  al.mult ( V ,  z.viewPart ( 0 , indp ) )) ));
        sp.append ( df.format ( currentRisk ) );
        // lets append out standard
        for ( int i = 0 ; i < indp ; i++ ) {
            sp.append ( ',' ).append ( df.format ( z.get ( i ) ) );
        }
        // Last column is return − 0.005·lambda·risk². With return 8, lambda 4 and risk 10, that is
        // 8 − 0.005·4·100 = 6.
        sp.append ( ',' ).append ( df.format ( mRR - (   0.005 * lamda * currentRisk* currentRisk   )) );
       return sp.toString ();
    }

    /**
     * For testing return the market weights
     * @return the market weights
     */
    protected static DoubleMatrix1D getMarketWeights () {
        // These eight weights sum to 1.0000. The index order matches getAssetNames and getTestV.
        final DoubleMatrix1D weights = new DenseDoubleMatrix1D ( 8 );
        weights.set ( 0 , 0.1934 );
        weights.set ( 1 , 0.2613 );
        weights.set ( 2 , 0.1209 );
        weights.set ( 3 , 0.1209 );
        weights.set ( 4 , 0.0134 );
        weights.set ( 5 , 0.0134 );
        weights.set ( 6 , 0.2418 );
        weights.set ( 7 , 0.0349 );

        return weights;
    }

    /**
     * Filled column by column with the same asset order as getAssetNames.
     */
    protected static DoubleMatrix2D getTestV () {
        final DoubleMatrix2D V = new DenseDoubleMatrix2D ( 8 , 8 );

        V.set ( 0 , 0 , .001005 );
        V.set ( 1 , 0 , .001328 );
        V.set ( 2 , 0 , -.000579 );
        V.set ( 3 , 0 , -.000675 );
        V.set ( 4 , 0 , .000121 );
        V.set ( 5 , 0 , .000128 );
        V.set ( 6 , 0 , -.000445 );
        V.set ( 7 , 0 , -.000437 );

        V.set ( 0 , 1 , .001328 );
        V.set ( 1 , 1 , .007277 );
        V.set ( 2 , 1 , -.001307 );
        V.set ( 3 , 1 , -.00061 );
        V.set ( 4 , 1 , -.002237 );
        V.set ( 5 , 1 , -.000989 );
        V.set ( 6 , 1 , .001442 );
        V.set ( 7 , 1 , -.001535 );

        V.set ( 0 , 2 , -.000579 );
        V.set ( 1 , 2 , -.001307 );
        V.set ( 2 , 2 , .059852 );
        V.set ( 3 , 2 , .027588 );
        V.set ( 4 , 2 , .063497 );
        V.set ( 5 , 2 , .023036 );
        V.set ( 6 , 2 , .032967 );
        V.set ( 7 , 2 , .048039);

        V.set ( 0 , 3 , -.000675 );
        V.set ( 1 , 3 , -.00061 );
        V.set ( 2 , 3 , .027588 );
        V.set ( 3 , 3 , .029609 );
        V.set ( 4 , 3 , .026572 );
        V.set ( 5 , 3 , .021465 );
        V.set ( 6 , 3 , .020697 );
        V.set ( 7 , 3 , .029854  );

        V.set ( 0 , 4 , .000121 );
        V.set ( 1 , 4 ,  -.002237 );
        V.set ( 2 , 4 , .063497 );
        V.set ( 3 , 4 , .026572 );
        V.set ( 4 , 4 , .102488  );
        V.set ( 5 , 4 , .042744  );
        V.set ( 6 , 4 ,  .039443 );
        V.set ( 7 , 4 ,  .065994  );

        V.set ( 0 , 5 , .000128 );
        V.set ( 1 , 5 ,  -.000989 );
        V.set ( 2 , 5 , .023036  );
        V.set ( 3 , 5 , .021465 );
        V.set ( 4 , 5 , .042744 );
        V.set ( 5 , 5 , .032056  );
        V.set ( 6 , 5 , .019881 );
        V.set ( 7 , 5 , .032235  );

        V.set ( 0 , 6 , -.000445 );
        V.set ( 1 , 6 ,  .001442 );
        V.set ( 2 , 6 ,  .032967 );
        V.set ( 3 , 6 ,  .020697 );
        V.set ( 4 , 6 ,  .039443 );
        V.set ( 5 , 6 ,  .019881 );
        V.set ( 6 , 6 ,  .028355 );
        V.set ( 7 , 6 ,  .035064 );

        V.set ( 0 , 7 , -.000437 );
        V.set ( 1 , 7 , -.001535 );
        V.set ( 2 , 7 , .048039 );
        V.set ( 3 , 7 , .029854 );
        V.set ( 4 , 7 , .065994 );
        V.set ( 5 , 7 , .032235 );
        V.set ( 6 , 7 , .035064 );
        V.set ( 7 , 7 , .079958 );

        return V;
    }

    /**
     * For testing return the asset names
     * @return the asset names
     */
    protected String []  getAssetNames () {
        final String [] names = new String [ 8 ];
        names  [ 0 ] = "US Bonds";
        names  [ 1 ] = "Intl Bonds";
        names  [ 2 ] = "US LG";
        names  [ 3 ] = "US LV";
        names  [ 4 ] = "US SG";
        names  [ 5 ] = "US SV";
        names  [ 6 ] = "Intl Dev";
        names  [ 7] =  "Intl Emg";
        return names;
    }

   /**
     * Compute lambda based ut the risk premium and the market risk, sigma^2
     * @param rp the risk premium
     * @param mm the market volatilty
     * @return the lamnada associated wit these values
     */
    public static double computeLambda ( final double rp , final double mm ) {
        // Market volatility zero gives an infinite result. For rp 3 and mm 9.885: 300 / 97.71 ≈
        // 3.07.
        return 100 * rp / ( mm * mm );
    }

    /**
     * Compute the PI peramational
     * @param lambda the lamdba
     * @param rf the risk free rate
     * @param covari the covariance
     * @param w the weights
     * @return PI vector (which is the risk premuim)
     */
    protected static DoubleMatrix1D reverseOptimize ( final double lambda , final double rf ,   final DoubleMatrix2D covari , final DoubleMatrix1D w ) {
        final Algebra al = new Algebra ();
        // Pi = 100 lambda V w + rf
        final DoubleMatrix1D out = al.mult ( covari , w ).assign ( Mult.mult ( 100 * lambda ) );
        out.assign ( new DoubleFunction () {
            public double apply ( final double arg ) {
                return arg + rf;
            }
        } );
        return out;
    }

    /**
     * Solve for the c_i values
     * @param rx ther expected returns we swhnat to solve for
     * @param V the corresponding covariance matrix
     * @param target the tireget return
     * @return   C_i = a + bMi
     */
    protected DoubleMatrix1D computeCi ( final DoubleMatrix1D rx , final DoubleMatrix2D V , final double target ) {
        // now lets build the ones vector
        final DoubleMatrix1D one = new DenseDoubleMatrix1D ( rx.size () );
        for ( int i = 0 ; i < rx.size () ; i++ ) {
            one.set ( i , 1 );
        }

        // now for matrix ops
        final Algebra al = new Algebra ();

        // V must be square and invertible.
        final DoubleMatrix2D invZ = al.inverse ( V );

        // 1' inv(V) mu
        final double a = al.mult ( one , al.mult ( invZ , rx ) );
        // mu' inv(V) mu
        final double b = al.mult ( rx , al.mult ( invZ , rx ) );

        // 1' inv(V) 1
        final double c = al.mult ( one , al.mult ( invZ , one ) );

        // now find the determaint of the denominator
        final double det = ( b * c ) - ( a * a );
        // These are the two multipliers of the minimum-variance portfolio at the target return.
        // det = b·c − a² at zero makes both infinite or NaN.
        final double lambda = (  b - ( a * target )  ) / det;
        final double gamma = (  ( target * c ) - a ) / det;

        DoubleMatrix1D cVals = new DenseDoubleMatrix1D ( rx.size () );

        // ( lambda + gamma * mu )
        // The first argument is the current cell and is ignored. Each result is lambda +
        // gamma·mu_i.
        cVals.assign ( rx , new DoubleDoubleFunction () {
            public double apply ( final double a , final double b ) {
                return lambda + ( gamma * b );
            }
        } );

        return cVals;
    }

    /**
     * Main for testing
     * @param args unused
     */
     public static void main ( final String [] args ) {
        final DoubleMatrix1D mw = getMarketWeights ();
        final DoubleMatrix2D vv = getTestV ();

        final double vr = 3;
        // lambda ≈ 3.07 from a premium of 3 and a volatility of 9.885, plus a risk-free rate of
        // 4.5.
        final DoubleMatrix1D r_es =  reverseOptimize ( computeLambda ( vr ,  9.885 ) ,  4.5 , vv , mw );

        // first lets solved for the c_i constraints
        final EntropySolver ms = new EntropySolver ( r_es  ,  vv );
        final int indp = mw.size ();

        final double target = 4.9;
        final DoubleMatrix1D c = ms.computeCi (   r_es ,  vv ,  target);

        System.out.println ( "Implied returns " + r_es );
        System.out.println ( "C is " + c );

        // now lets construct a constaint mactq
        final List<Constraint> currentSet = new ArrayList<Constraint>  ( indp );

        // now lets set the first
        currentSet.add ( new Constraint ( r_es ,  target ,  Constraint.Type.EqualTo ));

        // now lets make our initinal
        final DoubleMatrix1D tester = new DenseDoubleMatrix1D ( indp );
        // Uniform start of 1/8 = 0.125 per asset.
        tester.assign ( 1.0 / (double) indp );
        // now lets make sure we are good
        final NewtonSolver ns = new NewtonSolver ( tester );
        final List<SolvedPoint> s = ns.solve ( currentSet , null );
        System.out.println ( "Optimized weights " + s.get ( 0 ) );
        System.out.println ( "Weights + " + getMarketWeights () );
        System.out.println ( "Diff = " + ns.computeDiff ( new DenseDoubleMatrix1D ( s.get ( 0 )._weights ), getMarketWeights ()  ) );
     }


}

//end of EntropySolver
