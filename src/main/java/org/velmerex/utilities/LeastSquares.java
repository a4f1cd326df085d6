package org.velmerex.utilities;

import cern.colt.matrix.DoubleMatrix1D;
import cern.colt.matrix.DoubleMatrix2D;
import cern.colt.matrix.linalg.Algebra;

/** Partially implements the OLS estimator.
 */
public class LeastSquares 
{
  /** Performs ols for the 1-d case.
   */
  public static double leastSquares(DoubleMatrix1D y, DoubleMatrix1D x)
  {
    // Regression through the origin: beta = x'y / x'x, e.g. x=(1,2), y=(2,4) gives 10/5 = 2.
    return ((1/x.zDotProduct(x)) * x.zDotProduct(y));
  }

  /** Performs ols in the n-d case. Beta = (X'X)^-1X'Y
   */
  public static DoubleMatrix1D leastSquares(DoubleMatrix1D y, DoubleMatrix2D x)
  {
    DoubleMatrix1D beta;
    DoubleMatrix2D betaMatrix;
    DoubleMatrix2D xTranspose;
    DoubleMatrix2D xTx;
    Algebra algebra = new Algebra();


    // Needs X'X to be invertible, so x must have full column rank; rows of x must match the length
    // of y.
    xTranspose = algebra.transpose(x);
    xTx = algebra.mult(xTranspose, x);
    betaMatrix = algebra.mult(algebra.inverse(xTx), xTranspose);
    beta = algebra.mult(betaMatrix, y); 

    return beta;
  }
}
