package org.velmerex.optimization;

import cern.colt.matrix.DoubleMatrix1D;
import cern.colt.matrix.DoubleMatrix2D;
import cern.colt.matrix.impl.DenseDoubleMatrix1D;
import cern.colt.matrix.linalg.Algebra;
import cern.jet.random.Uniform;
import cern.jet.random.engine.MersenneTwister;
import cern.jet.random.engine.RandomEngine;
import cern.jet.random.sampling.RandomSampler;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.velmerex.utilities.Statistics;

/**
 * Searches for portfolios of exactly _order assets, each with weight at least epsilon, that trade
 * risk against return.
 */
public class SimulatedAnnealing implements Solver {

	protected int _order;
	protected double _epsilon;
	
	protected final double _cMove = 0.1;
	protected double _moveSize = _cMove;
	protected final RandomEngine _twister = new MersenneTwister(new Date());
	
	protected final DoubleMatrix1D _mu; 
	protected final DoubleMatrix2D _V;
	List<SASolution> _points = null;
	
	public SimulatedAnnealing(int order, double epsilon, DoubleMatrix1D mu, DoubleMatrix2D V) {
		_order = order;
		_epsilon = epsilon;
		
		_mu = mu;
		_V = V;
	}
	/**
	 * Draws 1000 random starting solutions, each holding _order randomly chosen assets.
	 */
	protected List<SASolution> initialGuess() {
		// Each random start gives s drawn from [0,1) on _order distinct sampled assets. The
		// objective starts at MAX_VALUE until evaluate runs.
		int n = _mu.size();
		List<SASolution> initials = new ArrayList<SASolution>(1000);
		Uniform rand = new Uniform(_twister);
		
		for(int k=0;k<1000;k++) {
			RandomSampler sampler = new RandomSampler(_order, n, 0, _twister);
			long[] samples = new long[_order];
			
			sampler.nextBlock(_order, samples, 0);
			DoubleMatrix1D weights = new DenseDoubleMatrix1D(n);
			int[] Q = new int[_order];

			for(int i=0;i<samples.length;i++) {
				Q[i] = (int) samples[i];
				weights.set((int) samples[i], rand.nextDoubleFromTo(0, 1));
				if (weights.get((int)samples[i]) < 0)
					System.out.println("Impossible");
			}
		
			initials.add(new SASolution(Q, weights, Double.MAX_VALUE));
		}
		
		return initials;
	}
	
	public double getEpsilon() {
		return _epsilon;
	}
	
	/**
	 * The objective is 100·(λ·100·wᵀVw − (1−λ)·μᵀw), and lower is better. Afterwards s is rescaled
	 * so that it matches the new w.
	 */
	protected void evaluate(SASolution solution, double lambda) {
		DoubleMatrix1D w = solution.reweight(_epsilon); 
		Algebra algebra = new Algebra();
		
		solution._objective = 100 * (lambda * (100 * algebra.mult(algebra.mult(_V, w), w)) 
				- (1-lambda) * algebra.mult(_mu, w));
		
		solution.rescale(_epsilon);
		
		for(int j=0;j<w.size();j++) {
			if (((w.get(j)!=0) && (w.get(j)<_epsilon)) || (w.get(j)<0) || (solution._s.get(j)<0))
				System.out.println("Bad weight/S value, w = " + w.get(j) + ", s = " + solution._s.get(j));
		}
	}
	
	@Override
	public List<SolvedPoint> solve(List<Constraint> constraints,
			ProgressIndicator indicator) {
		List<SolvedPoint> points = new ArrayList<SolvedPoint>(100);
		Algebra algebra = new Algebra();
		double inc = 10;
		int value = 0;
		
		if (indicator != null) {
			indicator.setMaximum(202);
			indicator.setMinimum(0);
			indicator.setValue(value);
			indicator.setIndeterminate(false);
		}
		
		// The step shrinks from 10 toward 0.125 as i falls, so points get denser near low risk
		// aversion. Utility goes from 98/99 down to 0.
		for(double i=99;i>=1;i-=inc) {
			if (indicator != null)
				indicator.setValue(value++);
			// Maps i in [1,99] to a utility in [0,1]. For example, i=99 gives 98/99.
			double utility = (i-1)/99;
			SASolution aSolution = anneal(utility);
			DoubleMatrix1D w = aSolution._w;
			double er = Statistics.annualizeMean(algebra.mult(_mu, w));
			double sigma = Statistics.annualizeStdDev(Math.sqrt(algebra.mult(algebra.mult(_V, w), w)));
		
			points.add(new SolvedPoint(er, sigma, utility, w.toArray()));
			if (inc > 1)
				inc--;
			if ((inc == 1) && (i<20))
				inc = 0.5;
			if ((inc == 0.5) && (i<10))
				inc = 0.25;
			if ((inc == 0.25) && (i < 5))
				inc = 0.125;
		}
		
		return points;
	}
	
	/**
	 * Simulated annealing for the given risk aversion.
	 * 
	 * @param lambda weight of risk against return in the objective
	 * @return the best solution found, reweighted
	 */
	public SASolution anneal(double lambda) {
		int iter_constant = _order*3;

		Uniform rand = new Uniform(_twister);
		_points = new ArrayList<SASolution>();
		
		// take an initial random guess, evaluate each random guess to find the best 
		// starting point
		List<SASolution> solutions = initialGuess();
		// This placeholder has no Q or s. It is only replaced if some initial guess evaluates
		// below MAX_VALUE.
		SASolution best = new SASolution(null, null, Double.MAX_VALUE);
		for(SASolution aSolution : solutions) {
			evaluate(aSolution, lambda);
			if (aSolution.getObjective() < best.getObjective()) 
				best = aSolution;
		}
		try {
			_points.add((SASolution) best.clone());
		}
		catch (CloneNotSupportedException e) { }
		
		// The starting temperature is a tenth of the best objective's magnitude. An objective of 0
		// gives 0, which makes every uphill move fail.
		double temperature = Math.abs(best._objective / 10.0);
		SASolution oldSolution = null;

	  _moveSize = _cMove;
		int trapCount = 0;

		for (int s=1; s<10000; s++) {
			
	  	for (int j=0; j < iter_constant; j++) {
	  		try {
	  			SASolution newSolution = decide(best, lambda);

	  			// from this point forward we have a complete solution
	  			// selecting a new random index leads to a very local minima search bias
	  			// the random selection is okay
	  			if (newSolution.getObjective() < best.getObjective()) {
	  				best = newSolution;
	  			}
	  			else if (rand.nextDoubleFromTo(0.0, 1.0) < Math.exp(-(newSolution.getObjective() - best.getObjective()) / temperature)) {
	  				best = newSolution;
	  			}

	  			// reweight the best solution (this allows points to not be all 
	  			// on the same hyperplane)
	  			best.reweight(_epsilon);
				best.rescale(_epsilon);
	  		
  				if (newSolution == best) {
  					_points.add((SASolution) best.clone());
  				}
	  		} catch (CloneNotSupportedException e) {
	  			System.err.println("Unable to clone solution");
	  			e.printStackTrace();
	  		}
	  	}
	  	
			// Counts outer rounds in which the best solution did not change. More than 50 in a row
			// counts as trapped.
			if (oldSolution == null)
				oldSolution = best;
			else if (oldSolution.equals(best)) {
				trapCount += 1;
			}
			else {
				trapCount = 0;
				oldSolution = best;
			}
			
			if ((trapCount > 50) || (s == 9999)) {
				// are there any points better than the "best"?
				List<SASolution> pointList = (List<SASolution>) ((ArrayList<SASolution>) _points).clone();
				Collections.sort(pointList);
				SASolution bestPoint = pointList.get(0);
				
				if (bestPoint.getObjective() < oldSolution.getObjective()) {
					oldSolution = null;
					best = bestPoint;
					// Steps back 200 rounds and reheats by 0.95^-20 (about ×2.8), undoing roughly
					// 20 cooling steps.
					s = Math.max(1, s - 200); // reset the annealing for a re-run
					temperature = temperature / Math.pow(0.95,20);
					_moveSize = _cMove;
					trapCount = 0;
					
					// original points list is cleared and the bestPoint added as the starting
					// point
					_points = new ArrayList<SASolution>();
					_points.add(best);
				}
				else
					break;
			}
			else {
				temperature = 0.95*temperature;
				_moveSize *= 1.00;
			}
		}

		best.reweight(_epsilon);
		
		return best;
	}
  
	/**
	 * The main thing we're deciding here is just how much we move w, which is done by moving s in some
	 * direction based on chance.  The s of a random asset in Q is scaled up or down by _moveSize; if the
	 * result would be negative, that asset is removed from Q and a random asset outside Q is added in its
	 * place.  New solutions are always normalized to sum to 1.
	 * 
	 * Because s is zero based, it is better to think of the move in terms of how much we can move w as
	 * opposed to just what is 100% allocated to w.
	 * 
	 * The downside to this approach is that it is impossible to take s_i = EPSILON where i not in Q, because
	 * s=0 is used to indicate not in Q
	 * 
	 * @param oldSolution
	 * @param lambda
	 * @return the evaluated new solution
	 * @throws CloneNotSupportedException
	 */
	protected SASolution decide(SASolution oldSolution, double lambda) throws CloneNotSupportedException {
		SASolution result = (SASolution) oldSolution.clone();
		Uniform rand = new Uniform(_twister);	

		// random selection doesn't prefer any dimensions over another
		boolean positive = rand.nextBoolean();
		int index = rand.nextIntFromTo(0, _order-1);
		
		// passing index into the add/removeAsset methods limits significantly the assets
		// but that's okay since we are building the stochastic model proposal constraints
		double S_i = move(oldSolution, positive, index);
		if (S_i < 0) {
			Integer[] assets = result.removeAsset(index);
			// When every asset is already in Q there is nothing to swap in, so the move is
			// dropped.
			if (assets.length == 0)
				return oldSolution;
			result.addAsset(-S_i, rand.nextIntFromTo(0, assets.length - 1), assets);
		}
		else {
			int q = result._Q[index];
			result._s.set(q, S_i);
		}

		evaluate(result, lambda);
		return result;
	}
	
	public double move(SASolution oldSolution, boolean positive, int index) {
		int q = oldSolution._Q[index];
		double s = oldSolution._s.get(q);
		double result;
		
		// Scales the full weight-space amount ε+s, not s alone. For example, s=0.2, ε=0.1 and move
		// 0.1 give 0.23 up or 0.17 down.
		if (positive)
			result = (1 + _moveSize) * (_epsilon+s) - _epsilon;
		else
			result = (1 - _moveSize) * (_epsilon+s) - _epsilon;

		return result;
	}
	
	public void dumpPoints() {
		System.out.println("\nDump of Points");
		for(SASolution aSolution : _points) {
			System.out.println(aSolution);
		}
		System.out.println("\n");
	}
}
