/*
 * Declares an objective that, for a given point, returns a scalar value, a vector gradient and a
 * matrix hessian.
 */
package org.velmerex.optimization;

import cern.colt.matrix.DoubleMatrix1D;
import cern.colt.matrix.DoubleMatrix2D;

/**
 * Nonlinear parameter solution tool interface
 * 
 */
public interface LMObjective {
	
	public double 		value(DoubleMatrix1D point);
	
	public DoubleMatrix1D	gradient(DoubleMatrix1D point);
	
	public DoubleMatrix2D	hessian(DoubleMatrix1D point);
}
