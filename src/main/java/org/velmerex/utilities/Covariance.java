/*
 * Provides covariance estimators: a plain sample covariance, and an exponentially weighted version
 * that validates its inputs, accumulates centred products and then rescales them.
 */
package org.velmerex.utilities;

import cern.colt.list.DoubleArrayList;
import cern.jet.stat.Descriptive;

/** This class implements covariance estimators
 */
public class Covariance 
{
  /** Computes the ordinary covariance. SUM(x[i]-xMean)(y[i]-yMean)/(n-1)
   */
  public static double covariance(DoubleArrayList x, DoubleArrayList y)
  {
    return Descriptive.covariance(x, y);
  }

  /** Computes the exponentially scaled covariance. 
   */
  public static double exponentialCovariance(double alpha, DoubleArrayList x, DoubleArrayList y)
  {
    double exponent = 0;
    double xMean, yMean;
    double multiplier;
    double cov;

    if(x.size() != y.size())
      throw new IllegalArgumentException("Lists are not the same size");

    if(alpha <= 0 || alpha > 1)
      throw new IllegalArgumentException("factor must be on the interval (0,1]");

    xMean = Descriptive.mean(x);
    yMean = Descriptive.mean(y);
    cov = 0;
    exponent = x.size();

    // Each step multiplies the running sum by alpha, so the last pair gets weight 1 and the first
    // gets alpha^(n-1); for n=3 and alpha=0.5 the weights are 0.25, 0.5 and 1.
    for(int i = 0; i < exponent; i++)
      cov = cov * alpha + (x.get(i) - xMean) * (y.get(i) - yMean);

    // With alpha of 1 this reduces to the ordinary sample covariance over n-1.
    if(alpha == 1)
      multiplier = 1/(exponent - 1);
    else
      multiplier = (1 - alpha)/(1 - Math.pow(alpha, (exponent - 1)));

    cov *= multiplier;
    return cov;
  }
}
