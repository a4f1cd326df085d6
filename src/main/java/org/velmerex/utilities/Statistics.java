package org.velmerex.utilities;

import cern.colt.list.DoubleArrayList;
import cern.jet.stat.Descriptive;
import cern.jet.stat.Gamma;
import cern.jet.stat.Probability;

/** Some basic Statistics
 */
public class Statistics 
{
  /**     Inverse error function
   */
    public static double erfinv(double y)
    {
      double[] a = new double[]{0.8862269237451735,-1.6601283962374516,0.9266186014724436,-0.14110320437680104};
      double[] b = new double[]{-2.135053806152581,1.4606034034566109,-0.33198239813321595, 0.01197270616590528};
      double[] c = new double[]{-1.994216456587148,-1.87267416351196,3.6087466587855936,1.8236584576630985};
      double[] d = new double[]{3.7414629406596087,1.8184895256289462};
      double erf_step;
      double x;
      double z;
      double num, den;

      x = Double.NaN;

      // Central region uses a rational function in y squared; the tails use a different one in
      // sqrt(-log((1-|y|)/2)).
      if (Math.abs(y)<=0.7)
      {
        z = y*y;
        num = y*(((a[3]*z + a[2])*z + a[1])*z + a[0]);
        den = ((((b[3]*z + b[2])*z + b[1])*z +b[0])*z + 1.0);
        x = num/den;
      }
      else if (0.7<y && y<1)
      {
        z = Math.sqrt(-Math.log((1.0-y)/2.0));
        num = ((c[3]*z + c[2])*z + c[1])*z + c[0];
        den = (d[1]*z + d[0])*z + 1.0;
        x = num/den;
      }
      else if (-0.7>y && y>-1)
      {
        z = Math.sqrt(-Math.log((1.0+y)/2.0));
        // Negative tail mirrors the positive one since erfinv is odd.
        num = -(((c[3]*z + c[2])*z + c[1])*z + c[0]);
        den = (d[1]*z + d[0])*z + 1.0;
        x = num/den;
      }
      else
      {
        // Only the exact endpoints and out-of-range or NaN input return early; every other value
        // falls through to Newton refinement.
        if (y==-1)
          return Double.NEGATIVE_INFINITY;
        else if (y==1)
          return Double.POSITIVE_INFINITY;
        else if(Math.abs(y) > 1 || Double.isNaN(y))
          return Double.NaN;
      }

      // two Newton steps to refine the rational approximation
      erf_step = (2.0/Math.sqrt(Math.PI))*Math.exp(-x*x);
      // Newton step on erf(x)-y, using erf'(x) = 2/sqrt(pi) * exp(-x^2) as the slope.
      x = x - (Probability.errorFunction(x) - y)/erf_step;
      erf_step = (2.0/Math.sqrt(Math.PI))*Math.exp(-x*x);
      x = x - (Probability.errorFunction(x) - y)/erf_step;
      return x;
    }

    /** By convention, multiplies by 100. */
    public static double makePercent(double num)
    {
	return num*100;
    }

    /** An annualized mean of a monthly mean, in percent.
     * r[annual] = 100*((1+r[monthly])^12 - 1)
     */
    public static double annualizeMean(double monthlyReturn)
    {
      double annualizedMean;

      // Compounds twelve periods, e.g. 0.01 monthly gives about 12.68 percent.
      annualizedMean = 100*(Math.pow((1.0+monthlyReturn),12)-1.0);

      return annualizedMean;
    }

    /** Scales by sqrt(n), for n periods per annual
     */
    public static double annualizeStdDev(double monthlyStdDev)
    {
	double annualizedStdDev;

	// Result is in percent, matching annualizeMean; 0.02 monthly gives about 6.93.
	annualizedStdDev = 100*monthlyStdDev*Math.sqrt(12);
 

	return annualizedStdDev;
    }

   /** Correlation.
   */
  public static double correlation(DoubleArrayList x, DoubleArrayList y)
  {
    // Passes standard deviations derived from sample variance, as Descriptive.correlation expects.
    return Descriptive.correlation(x, Descriptive.standardDeviation(Descriptive.sampleVariance(x, Descriptive.mean(x))), y, Descriptive.standardDeviation(Descriptive.sampleVariance(y, Descriptive.mean(y))));
  }

  /**  Kendall's Tau Correlation
   */
  public static double kendallsTau(DoubleArrayList x, DoubleArrayList y)
  {
    double p, pPos, pNeg;
    double product;

    if(x.size() != y.size())
      throw new IllegalArgumentException("lists are of differing lengths");

    pPos = 0;
    pNeg = 0;

    // Concordant (pPos) and discordant (pNeg) pairs i < j; tied pairs count for neither side.
    for(int i = 0; i < x.size(); i++)
      for(int j = i + 1; j < x.size(); j++)
      {
        product = (x.get(j) - x.get(i)) * (y.get(j) - y.get(i));

        if(product < 0)
          pNeg++;

        else if(product > 0)
          pPos++;
      }

    // Over all n(n-1)/2 pairs; fewer than two points divide 0 by 0 and give NaN.
    p = (pPos - pNeg)/(x.size() * (x.size() - 1) / 2.0);
    return p;
  }
    
    /** Calculates a stock Beta
     */
  public static double beta(DoubleArrayList stockReturn, DoubleArrayList marketReturn)
  {
    // Beta = cov(stock, market) / var(market), both sample (n - 1) estimates.
    return Descriptive.covariance(stockReturn, marketReturn)/Descriptive.sampleVariance(marketReturn, Descriptive.mean(marketReturn));
  }

  /** Computes the mean given SUM and n.
   */
  public static double mean(int n, double sum)
  {
    // n of zero yields NaN or infinity from floating division, not an exception.
    return(sum/n);
  }

    /**  Computes the mean of a list.
   */
  public static double mean(DoubleArrayList inList)
  {
    double sum, mean;

    sum = Descriptive.sum(inList);
    mean = mean(inList.size(), sum);

    return mean;
  }

  /** Computes the variance.
   */
  public static double variance(int n, double sum, double sumOfSquares)
  {
    return(Descriptive.variance(n, sum, sumOfSquares));
  }

  /** Computes std. dev. given the number of observations, the sum and sum of the squared values.
   */
  public static double stddev(int n, double sum, double sumOfSquares)    
  {
    return(Descriptive.standardDeviation(variance(n, sum, sumOfSquares)));
  }

  public static double stddev(DoubleArrayList inList)
  {
    return(Descriptive.standardDeviation(Descriptive.variance(inList.size(), Descriptive.sum(inList), Descriptive.sumOfSquares(inList))));
  }

  /** Computes the chiSquared distribution.
    */
  public static double chiSquared(double nu, double x)
  {
    // Density of chi-squared with nu degrees of freedom at x; theta is held at 1 so the scale
    // terms have no effect.
    double  k = nu/2.0;
    double  theta = 1.0;
    double  chi;

    chi = Math.pow(theta, -k)*Math.exp(-x/2.0*theta);
    chi *=  Math.pow(x, (k-1));
    chi /= Math.pow(2, k)*Gamma.gamma(k);
    return chi;
  }
}
