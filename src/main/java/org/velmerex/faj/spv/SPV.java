package org.velmerex.faj.spv;

import cern.jet.stat.Probability;

/**
 * A program to compute the Stochastic Present Value.
 */
public class SPV {
    /**
     * Constructor
     */
    public SPV() {
    }

    /**
     * @param draw annual withdrawal per $100
     * @param sigma standard deviation (%)
     * @param r continuous interest rate (%)
     * @param t median life expectancy
     * @return the probability of running out of money before death.
     */
    public double compute( double draw, double sigma, double r, double t ) {
        // Hazard rate of an exponential lifetime whose median is t, so half survive to t. For
        // example, t = 23 gives about 0.0301 per year.
        double beta = Math.log(2) / t;

        // Percent inputs are scaled to fractions: r / 100, draw / 100, and sigma squared / 10000
        // for the variance.
        double alpha = ( 2 * ( r / 100.0 ) + (4 *  beta )) / ( (sigma * sigma / 10000.0 ) + beta ) - 1.0;

        double theta = ((draw / 100.0) /  ((( sigma * sigma / 10000.0 ) + beta) / 2.0 ));

        // Colt's gamma distribution with parameters theta and alpha, evaluated at 1.
        double ret = Probability.gamma( theta, alpha , 1 );
        return ret;
    }


    public static void main( String[] args) {
        SPV spv = new SPV();
        // Example inputs: draw 5 per $100, sigma 25%, rate 7%, median life 23 years.
        double q = spv.compute(5, 25,  7, 23.0 );

        System.out.println("probability of failure (35%) " + (q * 100.0 ));

    }
}
