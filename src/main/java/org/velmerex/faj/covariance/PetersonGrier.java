/*
 * Simulates seven correlated return series and compares maximum-Sharpe portfolio weights estimated
 * three ways. main builds a covariance matrix from fixed volatilities and correlations, factors it
 * by Cholesky and draws 100 vectors x = Lz + mean, keeping one list per series. Weights from the
 * full histories are set against weights after two series are truncated and one is exponentially
 * smoothed, and against weights from Stambaugh.stambaugh fed with the unsmoothed series. Each
 * weight set is scored with the full-history means, and findMaxSharpeRatio picks the solver point
 * with the largest return over sigma.
 */
package org.velmerex.faj.covariance;

import cern.colt.list.DoubleArrayList;
import cern.colt.matrix.DoubleMatrix1D;
import cern.colt.matrix.DoubleMatrix2D;
import cern.colt.matrix.impl.DenseDoubleMatrix1D;
import cern.colt.matrix.impl.DenseDoubleMatrix2D;
import cern.colt.matrix.linalg.Algebra;
import cern.colt.matrix.linalg.CholeskyDecomposition;
import cern.jet.math.PlusMult;
import cern.jet.random.Normal;
import cern.jet.random.engine.MersenneTwister;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.velmerex.optimization.ReturnSolver;
import org.velmerex.optimization.SolvedPoint;
import org.velmerex.optimization.Solver;
import org.velmerex.utilities.Covariance;
import org.velmerex.utilities.Statistics;

/**
 * A simple program for simulating markets based on cholesky decomposition.
 *
 */
public class PetersonGrier {
    /**
     * Prints the final return figures with at most three decimal places.
     */
    static final DecimalFormat df = new DecimalFormat("#.###");
    
    /**
     * Carries a series with its original index and length; compareTo puts larger sizes first, so
     * sizes 25, 100, 50 sort as 100, 50, 25, the longest-first order Stambaugh.stambaugh relies
     * on.
     */
    static class Holder implements Comparable<Holder> {
    	
    	public int _ordinal;
    	public int _size;
    	public DoubleArrayList _values;
    	
    	Holder(int ordinal, int size, DoubleArrayList values) {
    		this._ordinal = ordinal;
    		this._size = size;
    		this._values = values;
    	}
    	
		@Override
		public int compareTo(Holder other) {
			if (other._size > this._size) {
				return 1;
			} else if (other._size < this._size) {
				return -1;
			}
			return 0;
		}
	}
    
    
    /**
     * Point strings are appended with no separator and printed in one call.
     */
    protected static void dumpPoints (List<SolvedPoint> points) {
    	StringBuffer info = new StringBuffer();
    	for (SolvedPoint point : points) {
    		info.append(point.toString());
    	}
    	System.out.println(info.toString());
    }
    
	/**
	 * Returns the weights of the point with the highest er/sigma; a point with er 0.02 and sigma
	 * 0.04 scores 0.5.
	 */
	protected static DoubleMatrix1D findMaxSharpeRatio(List<SolvedPoint> points) {
		// display all points.
		dumpPoints(points);
		// Starting at -100 lets negative ratios above that floor still be chosen.
		double max = -100d;
		SolvedPoint max_point = null;
		for (SolvedPoint point : points) {
			// this is actually symmetrical but using maximum, it isn't ...
			double srt = point.getEr()/point.getSigma();
			if (srt > max) {
				max = srt;
				max_point = point;
			}
		}
		return new DenseDoubleMatrix1D(max_point.getWeights());
	}
	
	/**
	 * Inverts the smoothing done in main: each output is (S_i - 0.5*S_{i-1})/0.5, so smoothed [2,
	 * 3] gives [2, 4].
	 */
	public static DoubleArrayList unsmooth (DoubleArrayList original) {
		// i=0 B = S
		// i>0 B = (S - beta)/1-beta
		double beta = 0.5d;
		double bm = 0.5d;
		DoubleArrayList result = new DoubleArrayList();
		// The first value has no predecessor and is copied as is, so the list must hold at least
		// one element.
		result.add(original.get(0));
		for (int i=1; i<original.size(); i++) {
			double monthly = (original.get(i) - (beta*original.get(i-1)))/(1.d-bm);
			result.add(monthly);
		}
		return result;
	}
    
    public static void main(String[] args) {
    	int rows = 7;
    	DoubleMatrix1D means = new DenseDoubleMatrix1D (rows);
    	means.set(0,0.92);
    	means.set(1,0.83);
    	means.set(2,1.12);
    	means.set(3,2.07);
    	means.set(4,2.05);
    	means.set(5,0.61);
    	means.set(6,0.72);
    	
    	DoubleMatrix1D sigmas = new DenseDoubleMatrix1D (rows);
    	sigmas.set(0,3.38);
    	sigmas.set(1,9.46);
    	sigmas.set(2,4.45);
    	sigmas.set(3,9.13);
    	sigmas.set(4,8.32);
    	sigmas.set(5,4.36);
    	sigmas.set(6,3.51);
    	
    	DoubleMatrix2D correlations = new DenseDoubleMatrix2D (rows,rows);
    	correlations.set(0,0,1.00);    	correlations.set(0,1,0.19);    	correlations.set(0,2,0.44);    	correlations.set(0,3,-0.25);    	correlations.set(0,4,0.06);    	correlations.set(0,5,-0.23);    	correlations.set(0,6,0.89);
    	correlations.set(1,0,0.19);    	correlations.set(1,1,1.00);    	correlations.set(1,2,0.48);    	correlations.set(1,3,0.52);    	correlations.set(1,4,0.82);    	correlations.set(1,5,0.09);    	correlations.set(1,6,0.22);
    	correlations.set(2,0,0.44);    	correlations.set(2,1,0.48);    	correlations.set(2,2,1.00);    	correlations.set(2,3,0.21);    	correlations.set(2,4,0.61);    	correlations.set(2,5,0.03);    	correlations.set(2,6,0.51);
    	correlations.set(3,0,-0.25);   	correlations.set(3,1,0.52);    	correlations.set(3,2,0.21);    	correlations.set(3,3,1.00);    	correlations.set(3,4,0.64);    	correlations.set(3,5,0.13);    	correlations.set(3,6,-0.22);
    	correlations.set(4,0,0.06);    	correlations.set(4,1,0.82);    	correlations.set(4,2,0.61);    	correlations.set(4,3,0.64);    	correlations.set(4,4,1.00);    	correlations.set(4,5,0.03);    	correlations.set(4,6,0.19);
    	correlations.set(5,0,-0.23);   	correlations.set(5,1,0.09);    	correlations.set(5,2,0.03);    	correlations.set(5,3,0.13);    	correlations.set(5,4,0.03);    	correlations.set(5,5,1.00);    	correlations.set(5,6,-0.25);
    	correlations.set(6,0,0.89); 	correlations.set(6,1,0.22);    	correlations.set(6,2,0.51);    	correlations.set(6,3,-0.22);    	correlations.set(6,4,0.19);   	correlations.set(6,5,-0.25);    	correlations.set(6,6,1.00);
    	
    	DoubleMatrix2D covar = new DenseDoubleMatrix2D (rows,rows);
    	for (int i=0; i<correlations.rows();i++) {
    		for (int j=0; j<correlations.columns();j++) {
    			// Covariance is correlation times both volatilities; for pair (0,1) that is
    			// 0.19*3.38*9.46, about 6.075.
    			double value = correlations.get(i,j)*sigmas.get(i)*sigmas.get(j);
    			covar.set(i,j,value);
    		}
    	}
    	CholeskyDecomposition cd = new CholeskyDecomposition (covar);
    	// L is lower triangular with L times its transpose equal to covar, so Lz for independent
    	// standard normals z has covariance covar.
    	DoubleMatrix2D L = cd.getL();
    	
    	// Seeding from the current time makes every run draw different series.
    	MersenneTwister randomEngine = new MersenneTwister (new Date());
    	Normal normal = new Normal (0d, 1d, randomEngine);
    	Algebra algebra = new Algebra();
    	
    	int simulations = 1;
    	for (int simulation =0; simulation < simulations; simulation++) {
	    	int simulation_size = 100;
	    	// x = (Lz+mui)
	    	DoubleArrayList v[] = new DoubleArrayList[rows];
	    	for (int i=0; i<rows;i++) {
	    		v[i] = new DoubleArrayList();
	    	}
	    	for (int i=0; i<simulation_size; i++) {
	    		DoubleMatrix1D z = new DenseDoubleMatrix1D (rows);
	    		for (int j=0; j<rows; j++) {
	    			z.set(j,normal.nextDouble());
	    		}
	    		// The product Lz is shifted in place by the means, giving one simulated percent
	    		// return per series.
	    		DoubleMatrix1D x = algebra.mult(L, z).assign(means, PlusMult.plusMult(1.d));
	    		
	    		// record results.
	    		for (int j=0; j<rows; j++) {
	    			v[j].add(x.get(j));
	    		}
	    	}
	    	
	    	
	    	// unfortunately in order to apply sharpe ratio
	    	// we need to use statistical means and not arithmetic means
	    	// the covariance matricies MUST BE POSITIVE DEFINITE
	    	// anyway here we go 
	    	
	    	DoubleMatrix2D new_covar = new DenseDoubleMatrix2D (rows,rows);
	    	DoubleMatrix1D new_means = new DenseDoubleMatrix1D (rows);
	    	for (int i=0; i<rows;i++) {
	    		// Series are in percent; dividing by 100 turns the sample mean into a fraction.
	    		new_means.set(i,(Statistics.mean(v[i])/100.d));
	    		System.out.println("Real mean["+i+"]="+new_means.get(i));
	    		for (int j=0; j<rows;j++) {
	    			// Covariances are divided by 100 squared to match the fractional means.
	    			new_covar.set(i,j,Covariance.covariance(v[i],v[j])/10000);
	    		}
	    	}
	    	
	    	
	    	Solver solver = new ReturnSolver (new_means, new_covar);
	    	List constraints = new ArrayList();
	    	// The constraint list is empty, so the full-history weights come from the solver's
	    	// points with no extra constraints.
	    	DoubleMatrix1D full_weights = findMaxSharpeRatio(solver.solve(constraints, null));
	    	System.out.println("\nFull Weights "+full_weights);
	    	// now shorten the histories of the first two series.
	    	
	    	v[0].removeFromTo(0,74);
	    	// Drops 50 values, leaving the last 50.
	    	v[1].removeFromTo(0,49);
	    	
	    	// smooth series 5
	    	double beta = .5d;
	    	DoubleArrayList v8 = new DoubleArrayList();
	    	v8.add(v[5].get(0));
	    	for (int i=1; i<simulation_size; i++) {
	    		// Each smoothed value is half the new draw plus half the previous smoothed value;
	    		// draws 4 then 2 give 4 then 3.
	    		double new_price = (v[5].get(i))*(1.d-beta)+beta*v8.get(i-1);
	    		v8.add(new_price);
	    	}
	    	
	    	System.out.println ("Pre-smoothed\n"+v[5]);
	    	System.out.println ("Smoothed\n"+v8);
	    	// Series 5 is replaced by its smoothed form for the naive estimates; v9 is only
	    	// printed.
	    	v[5] = v8;
	    	DoubleArrayList v9 = unsmooth(v8);
	    	System.out.println ("Unsmoothed\n"+v9);
	
	    	
	    	DoubleMatrix1D naive_means = new DenseDoubleMatrix1D (rows);
	    	DoubleMatrix2D naive_covar = new DenseDoubleMatrix2D (rows,rows);
	    	for (int i=0; i<rows;i++) {
	    		// Means now use each list's current length, so series 0 and 1 average only their
	    		// last 25 and 50 values.
	    		naive_means.set(i,(Statistics.mean(v[i])/100.d));
	    		System.out.println("Naive mean ["+i+"]= "+naive_means.get(i));
	    		for (int j=0; j<rows;j++) {
	    			// i'm sorry, but naive_covar does strange things when v[i].size() != v[j].size();
	    			// re-size it here, just here you understand?
	    			if (v[i].size() != v[j].size()) {
	    				// chop the start off of the biggest arraylist.
	    				int smallest = Math.min(v[i].size(), v[j].size());
	    				DoubleArrayList vi = (DoubleArrayList) v[i].clone();
	    				// Removing indices 0 to size-(smallest+1) keeps the last smallest values;
	    				// with sizes 100 and 25 the longer list loses 75, aligning both at their
	    				// ends.
	    				int remove_i = vi.size() - (smallest+1);
	    				// The shorter list gives -1 here and is left whole.
	    				if (remove_i >=0) {
	    					vi.removeFromTo(0,remove_i);
	    				}
	    				DoubleArrayList vj = (DoubleArrayList) v[j].clone();
	    				int remove_j = vj.size() - (smallest+1);
	    				if (remove_j>=0) {
	    					vj.removeFromTo(0,remove_j);
	    				}
	    				naive_covar.set(i,j,Covariance.covariance(vi,vj)/10000);
	    			} else {
	    				naive_covar.set(i,j,Covariance.covariance(v[i],v[j])/10000);
	    			}
	    		}
	    	}
	    	// same constraints.
	    	solver = new ReturnSolver (naive_means, naive_covar);
	    	DoubleMatrix1D naive_weights = findMaxSharpeRatio(solver.solve(constraints, null));
	    	System.out.println("\nNaive Weights "+naive_weights);
	    	
	    	// overwrite this
	    	DenseDoubleMatrix1D improved_means = new DenseDoubleMatrix1D(rows);
	    	DenseDoubleMatrix2D improved_covars = new DenseDoubleMatrix2D(rows,rows);
	    	// w is the same array as v, so unsmoothing w[5] also replaces v[5].
	    	DoubleArrayList w[] = v;
	    	w[5] = unsmooth(w[5]);
	    	// Results are written into improved_means and improved_covars, which must be sized
	    	// rows and rows by rows.
	    	Stambaugh.stambaugh(rows, w, naive_means, naive_covar, improved_means, improved_covars);
	    	solver = new ReturnSolver (improved_means,improved_covars);
	    	DoubleMatrix1D improved_weights = findMaxSharpeRatio(solver.solve(constraints, null));
	    	System.out.println("Improved weights"+improved_weights);
	
		    	
	    	double actual_returns = 0d;
	    	double naive_returns = 0d;
	    	double improved_returns =0d;
	    	for (int i=0; i<improved_weights.size();i++) {
	    		// All three weight sets are scored against the same full-history means, scaled
	    		// back to percent.
	    		actual_returns += new_means.get(i)*full_weights.get(i) * 100.d;
	    		naive_returns += new_means.get(i)*naive_weights.get(i) * 100.d;
	    		improved_returns += new_means.get(i)*improved_weights.get(i) * 100.d;
	    	}
	    	System.out.println("Returns "+df.format(actual_returns)+"/"+df.format(naive_returns)+"/"+df.format(improved_returns));
    	}
    }
}
