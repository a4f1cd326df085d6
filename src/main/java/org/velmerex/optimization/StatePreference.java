/*
 * Simulates correlated asset returns, turns each simulated draw into state indices by ranking, and
 * summarizes those states as expected returns and a covariance for the state-return solver.
 * simulate draws mu + L·u, with L the Cholesky factor of V, then replaces each value by its rank
 * within its row divided by _bin. summarize averages the states column by column and computes
 * their population covariance after dividing by 100. main takes five assets from the fixed return
 * and deviation tables and solves with StateReturnSolver. It then rescores each solved point
 * against the original returns and covariance.
 */
package org.velmerex.optimization;

import cern.colt.matrix.DoubleMatrix1D;
import cern.colt.matrix.DoubleMatrix2D;
import cern.colt.matrix.impl.DenseDoubleMatrix1D;
import cern.colt.matrix.impl.DenseDoubleMatrix2D;
import cern.colt.matrix.linalg.Algebra;
import cern.colt.matrix.linalg.CholeskyDecomposition;
import cern.jet.math.PlusMult;
import cern.jet.random.Normal;
import cern.jet.random.engine.MersenneTwister;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * Implements the contingent preference model from "The Application of Quadratic Optimization Techniques
 * to Contingent Claims Analysis".
 */
public class StatePreference {

	/**
	 * Number of consecutive ranks merged into one state in simulate; because of integer division,
	 * a value of 0 makes simulate throw ArithmeticException.
	 */
	private int _bin=1;

	public StatePreference(int bin) {
		super();
		_bin = bin;
	}

	/** Returns returns for each state (\pi_i) */
	protected DoubleMatrix1D getReturns() {
		// Fixed 50-entry table indexed by state; main reads entries 9, 19, 29, 39 and 49.
		DoubleMatrix1D returns = new DenseDoubleMatrix1D(50);
		returns.set(0, -1.66);
		returns.set(1, -1.33);
		returns.set(2, -0.46);
		returns.set(3, -0.44);
		returns.set(4, -0.34);
		returns.set(5, -0.23);
		returns.set(6, 0.21);
		returns.set(7, 0.33);
		returns.set(8, 0.35);
		returns.set(9, 0.38);
		returns.set(10, 0.49);
		returns.set(11, 0.52);
		returns.set(12, 0.58);
		returns.set(12, 0.58);
		returns.set(13, 0.64);
		returns.set(14, 0.64);
		returns.set(15, 0.65);
		returns.set(16, 0.73);
		returns.set(17, 0.84);
		returns.set(18, 0.88);
		returns.set(19, 0.97);
		returns.set(20, 1.03);
		returns.set(21, 1.05);
		returns.set(22, 1.07);
		returns.set(23, 1.12);
		returns.set(24, 1.14);
		returns.set(25, 1.17);
		returns.set(26, 1.18);
		returns.set(27, 1.23);
		returns.set(28, 1.23);
		returns.set(29, 1.29);
		returns.set(30, 1.34);
		returns.set(31, 1.39);
		returns.set(32, 1.6);
		returns.set(33, 1.61);
		returns.set(34, 1.63);
		returns.set(35, 1.68);
		returns.set(36, 1.75);
		returns.set(37, 1.81);
		returns.set(38, 1.83);
		returns.set(39, 1.84);
		returns.set(40, 1.99);
		returns.set(41, 2.05);
		returns.set(42, 2.1);
		returns.set(43, 2.19);
		returns.set(44, 2.25);
		returns.set(45, 2.39);
		returns.set(46, 2.65);
		returns.set(47, 2.85);
		returns.set(48, 2.89);
		returns.set(49, 2.99);
		return returns;
	}

	/** Returns the std deviation for each state. */
	protected DoubleMatrix1D getStdDev() {
		// Same 50-entry layout as getReturns, holding one standard deviation per state.
		DoubleMatrix1D stdDev = new DenseDoubleMatrix1D(50);
		stdDev.set(0, 18.55);
		stdDev.set(1, 15.0);
		stdDev.set(2, 10.68);
		stdDev.set(3, 10.91);
		stdDev.set(4, 11.66);
		stdDev.set(5, 10.39);
		stdDev.set(6, 10.58);
		stdDev.set(7, 8.83);
		stdDev.set(8, 13.08);
		stdDev.set(9, 9.06);
		stdDev.set(10, 8.83);
		stdDev.set(11, 10.68);
		stdDev.set(12, 13.27);
		stdDev.set(13, 13.23);
		stdDev.set(14, 7.07);
		stdDev.set(15, 10.15);
		stdDev.set(16, 9.49);
		stdDev.set(17, 9.54);
		stdDev.set(18, 14.14);
		stdDev.set(19, 10.2);
		stdDev.set(20, 6.86);
		stdDev.set(21, 9.06);
		stdDev.set(22, 9.54);
		stdDev.set(23, 10.1);
		stdDev.set(24, 8.25);
		stdDev.set(25, 8.49);
		stdDev.set(26, 10.86);
		stdDev.set(27, 15.81);
		stdDev.set(28, 8.31);
		stdDev.set(29, 6.56);
		stdDev.set(30, 9.06);
		stdDev.set(31, 7.62);
		stdDev.set(32, 6.24);
		stdDev.set(33, 15.46);
		stdDev.set(34, 10.44);
		stdDev.set(35, 7.07);
		stdDev.set(36, 7.87);
		stdDev.set(37, 7.28);
		stdDev.set(38, 7.48);
		stdDev.set(39, 10.15);
		stdDev.set(40, 6.4);
		stdDev.set(41, 17.23);
		stdDev.set(42, 9.75);
		stdDev.set(43, 11.09);
		stdDev.set(44, 8.06);
		stdDev.set(45, 9.11);
		stdDev.set(46, 10.91);
		stdDev.set(47, 14.49);
		stdDev.set(48, 14.07);
		stdDev.set(49, 16.09);
		return stdDev;
	}

	/** simulate returns */
	public DoubleMatrix2D simulate(int numInstances, DoubleMatrix1D mu, DoubleMatrix2D V) {
		int n = mu.size();

		// find the 'square root' of the covariance matrix
		Algebra alg = new Algebra();
		// L·u with u standard normal has covariance L·L' = V, so each simulated row has mean mu
		// and covariance V when V is positive definite.
		CholeskyDecomposition chol = new CholeskyDecomposition(V);
		DoubleMatrix2D L = chol.getL();

		// generate the simulations: mu + L*u with u standard normal
		DoubleMatrix2D simulations = new DenseDoubleMatrix2D(numInstances,n);
		// Seeded from the current time, so each run produces different draws and different states.
		final MersenneTwister gen = new MersenneTwister(new Date());
		Normal normal = new Normal(0,1,gen);
		for (int i=0; i<numInstances; i++) {
			DoubleMatrix1D u = new DenseDoubleMatrix1D(n);
			for (int j = 0; j < u.size(); j++) {
				u.set(j, normal.nextDouble());
			}
			DoubleMatrix1D A = alg.mult(L, u);
			A.assign(mu,PlusMult.plusMult(1.D));
			simulations.viewRow(i).assign(A);
		}

		// Convert simulations to states and return
		DoubleMatrix2D states = new DenseDoubleMatrix2D(numInstances,n);
		for (int i=0;i<numInstances;i++) {
			DoubleMatrix1D row = simulations.viewRow(i);
			List<Entry> entries = new ArrayList<Entry>(row.size());
			for (int j=0;j<n;j++)
				entries.add(new Entry(j, row.get(j)));
			// Sorts ascending by value; Collections.sort is stable, so tied values keep their
			// asset order.
			Collections.sort(entries);
			for (int j=0;j<n;j++) { // states are identified from the rank of the random numbers
				Entry e = entries.get(j);
				// Each asset's state is its rank in the row divided by _bin using integer
				// division; e.g. n = 5 and _bin = 2 map ranks 0..4 to states 0,0,1,1,2.
				states.set(i, e._id, j/_bin);
			}
		}
		return states;
	}
	
	/** Simple POJO class to summarize the distribution over states */
	public class Summary {
		public DoubleMatrix1D _er;
		public DoubleMatrix2D _V;
		public Summary(DoubleMatrix1D er, DoubleMatrix2D V) {
			super();
			_er = er;
			_V = V;
		}
		public String toString() {
			StringBuffer sb = new StringBuffer();
			sb.append("E(r)\n").append(_er).append("\n");
			sb.append("V\n").append(_V).append("\n");
			return sb.toString();
		}
		
	}

	
	/** Summarize the states */
	public Summary summarize(DoubleMatrix2D states) {
		// T is a double, so the averages below use floating-point division.
		final double T = states.rows();
		final int n = states.columns();

		// Compute expected states - assume a uniform distribution over the state space
		DoubleMatrix1D er = new DenseDoubleMatrix1D(n);
		for (int j=0; j < n; j++) {
			double sum = 0;
			for (int s=0; s<T; s++) {
				sum += states.get(s, j);
			}
			// E.g. a column holding states 0, 1 and 2 over T = 3 rows gives 1/100 = 0.01.
			er.set(j, (sum/T)/100.D); // note convert from % to real return
		}

		// Compute the co-variance
		DoubleMatrix2D V = new DenseDoubleMatrix2D(n,n);
		for (int i=0; i < n; i++) {
			for (int j=0; j < n; j++) {
				double sum = 0;
				for (int s=0; s < T; s++) {
					// Each state is scaled by 1/100 to match er before the deviations are
					// multiplied; dividing by T rather than T−1 gives the population covariance.
					sum += ((states.get(s, i)/100)-er.get(i)) * ((states.get(s, j)/100)-er.get(j));
				}
				V.set(i, j, sum/T);
			}
		}

		return new Summary(er, V);
	}


	/** For testing/debugging */
	public static void main(String[] args) {
		StatePreference sp = new StatePreference(1);
		final DoubleMatrix1D er = new DenseDoubleMatrix1D(5);
		er.set(0, sp.getReturns().get(9));
		er.set(1, sp.getReturns().get(19));
		er.set(2, sp.getReturns().get(29));
		er.set(3, sp.getReturns().get(39));
		er.set(4, sp.getReturns().get(49));

		final DoubleMatrix1D stdDev = new DenseDoubleMatrix1D(5);
		stdDev.set(0, sp.getStdDev().get(9));
		stdDev.set(1, sp.getStdDev().get(19));
		stdDev.set(2, sp.getStdDev().get(29));
		stdDev.set(3, sp.getStdDev().get(39));
		stdDev.set(4, sp.getStdDev().get(49));

		System.out.println("E[r]=\n"+er);
		System.out.println("Sigma=\n"+stdDev);

		// build the var-cov with correlation 0.5 off the diagonal
		final int n = er.size();
		DoubleMatrix2D V = new DenseDoubleMatrix2D(n,n);
		for (int i=0; i < n; i++) {
			for (int j=0; j < n; j++) {
				// The diagonal uses correlation 1, so V(i,i) is the variance; every off-diagonal
				// pair assumes correlation 0.5.
				double p = i==j?1.D:0.5D;
				V.set(i, j, p * stdDev.get(i) * stdDev.get(j));
			}
		}

		DoubleMatrix2D states = sp.simulate(20, er, V);
		System.out.println("States:\n"+states);

		Summary s = sp.summarize(states);
		System.out.println("Simulated E[r]:\n"+s._er);
		System.out.println("Simulated V:\n"+s._V);

		// The solver receives the original expected returns paired with the covariance of the
		// simulated states.
		StateReturnSolver srs = new StateReturnSolver(er, s._V);
		Algebra alg = new Algebra();
		final List<SolvedPoint> sts = srs.solve(new ArrayList(), null);
		System.out.println("Raw Points\n"+sts);

		// Convert back to 'real' portfolio returns
		for (SolvedPoint sp1 : sts) {
			DoubleMatrix1D r1 = new DenseDoubleMatrix1D(sp1._weights);

			// Compute portfolio expected return
			double portfolioReturn = alg.mult(r1, er);

			// Compute portfolio risk sqrt(w'Vw), correlations included
			double rp = Math.sqrt(alg.mult(r1, alg.mult(V, r1)));
			// Overwrites each point's return and risk with values measured on the original returns
			// and covariance V, rather than on the state summary.
			sp1.setEr(portfolioReturn);
			sp1.setSigma(rp);
		}
		
		System.out.println("Processed Points\n"+sts);

	}

	/**
	 * Pairs an asset index with its simulated value, so sorting by value still records which asset
	 * received each rank.
	 */
	class Entry implements Comparable<Entry> {
		public int _id;
		public double _val;
		public Entry(int id, double val) {
			super();
			_id = id;
			_val = val;
		}
		/**
		 * Orders by _val ascending; a NaN value compares as equal to everything, because both
		 * tests fail.
		 */
		public int compareTo(Entry a) {
			if (_val>a._val)
				return 1;
			else if (_val<a._val)
				return -1;
			return 0;
		}
		public String toString() {
			return _id+","+_val;
		}

	}

}
