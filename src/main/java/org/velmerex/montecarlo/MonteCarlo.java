/*
 * Estimates a portfolio's yearly return by simulation. The constructor factors the covariance
 * matrix once. simulate then compounds correlated monthly portfolio returns over 12 months in each
 * of 10000 trials, shows the yearly returns as a 20-bar histogram window, and returns one point
 * holding the mean percent return and the annualized deviation.
 */
package org.velmerex.montecarlo;

import cern.colt.matrix.DoubleMatrix1D;
import cern.colt.matrix.DoubleMatrix2D;
import cern.colt.matrix.impl.DenseDoubleMatrix1D;
import cern.colt.matrix.linalg.Algebra;
import cern.colt.matrix.linalg.CholeskyDecomposition;
import cern.jet.math.PlusMult;
import cern.jet.random.Normal;
import cern.jet.random.engine.MersenneTwister;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.velmerex.optimization.SolvedPoint;
import org.velmerex.utilities.Statistics;
import org.jfree.ui.RefineryUtilities;

/**
 * 
 * Simple Monte Carlo to estimate portfolio return.
 * 
 */
public class MonteCarlo {
	private DoubleMatrix1D _mu;
	private DoubleMatrix2D _l;
	private double _expRet;

	/**
	 * Initialize Monte Carlo simulator
	 * @param mu - vector of means
	 * @param covariance - covariance matrix
	 */
	public MonteCarlo(DoubleMatrix1D mu, DoubleMatrix2D covariance) {
		_mu = mu;
		// The Cholesky factor L times its transpose equals the covariance, so L times a standard
		// normal vector has that covariance.
		CholeskyDecomposition chol = new CholeskyDecomposition(covariance);
		_l = chol.getL();
	}

	public void setExpRet(double expRet) {_expRet = expRet;}

	public List<SolvedPoint> simulate(DoubleMatrix1D weights) {
		double e=0, e2=0, sum=0;
		int numTrials, numMonths;

		// Init Mersenne Twister and wrap it into a normal (Gaussian) distribution
		// with mean=0 and stdev=1
		MersenneTwister generator = new MersenneTwister(new Date());  
		// Seeded from the current time above, so repeated runs give different results.
		Normal normalGenerator = new Normal(0.0, 1.0, generator); // mean=0; std=1

		Algebra a = new Algebra();

		numTrials = 10000;
		numMonths = 12;
		double[] dret = new double[numTrials];

		// The length of weights and _mu must equal this column count for the products below.
		int numAssets = _l.columns();

		// start Monte Carlo
		for(int i=0; i<numTrials; ++i) {
			dret[i] = 1.0;
			for (int j=0; j<numMonths; ++j) {
				DoubleMatrix1D x = new DenseDoubleMatrix1D(numAssets);
				for(int k=0; k<numAssets; ++k)
					x.set(k, normalGenerator.nextDouble());
				// multiply L * x and add mean
				DoubleMatrix1D r = a.mult(_l, x).assign(_mu, PlusMult.plusMult(1.0));
				// r has mean _mu and the input covariance; its dot product with weights is this
				// month's portfolio return.
				double p = a.mult(r, weights); // portfolio return for simulation (sample) j
				sum += p;
				e2 += p * p;
				dret[i] *= (1.0 + p);
			}
			// Compounded growth minus one is the 12-month return; 1% every month gives 1.01^12 -
			// 1, about 0.127.
			dret[i] -= 1.0;
			e += dret[i];
     	}
		
		// Histogram information
		double[] hist = new double[20];
		for (int i=0; i<20; ++i) hist[i] = 0.0;
		double hmax = -1000000;
		double hmin = -hmax;
		for (int i=0; i<numTrials; ++i) {
			if (dret[i] > hmax) hmax = dret[i];
			if (dret[i] < hmin) hmin = dret[i];
		}
		// Dividing the range by 19 rather than 20 puts hmax in the last bin: with hmin -0.2 and
		// hmax 0.18, barWidth is 0.02 and 0.18 maps to index 19.
		double barWidth = (hmax - hmin) / 19.0;
		for (int i=0; i<numTrials; ++i) {
			hist[(int)Math.floor((dret[i] - hmin) / barWidth)] ++;
		}
		HistPoint[] hdata = new HistPoint[20];
		for (int i=0; i<20; ++i) {
			// Each label is the bin midpoint as a percent, rounded down.
			hdata[i] = new HistPoint(hist[i],"Return",String.valueOf(Math.floor(Statistics.makePercent(hmin + (i+0.5)*barWidth))));
		}
		// End histogram info
		
		// Create Histogram
		Histogram demo = new Histogram("Return Histogram", hdata);
		demo.pack();
		RefineryUtilities.centerFrameOnScreen(demo);
		demo.setVisible(true);
		
		e = Statistics.makePercent(Statistics.mean(numTrials, e));

		// The deviation comes from all 120000 monthly returns, not the yearly ones, before
		// annualizing.
		double sigma = Statistics.annualizeStdDev(Statistics.stddev(numTrials * numMonths, sum, e2));
		System.out.println("Arithmetic mean return is " + e);
		System.out.println("Mean deviation is " + sigma);
		List<SolvedPoint> frontier = new ArrayList<SolvedPoint>();
		frontier.add(new SolvedPoint(e, sigma, numTrials, weights.toArray()));
		return frontier;
	}

}
