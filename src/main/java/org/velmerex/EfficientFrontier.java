package org.velmerex;

/**
 * Holds the sample data that the shrinkage solvers estimate their covariance from.
 */
public class EfficientFrontier {

    /**
     * One observation: one return per asset, in the units of the solver's expected returns and
     * covariance.
     */
    public static class SampleData {
        /**
         * One return per asset, so its length is the number of assets.
         */
        public double[] _points;
    }
}
