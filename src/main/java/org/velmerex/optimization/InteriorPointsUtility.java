package org.velmerex.optimization;

import cern.colt.matrix.DoubleMatrix1D;
import cern.colt.matrix.DoubleMatrix2D;
import cern.colt.matrix.impl.DenseDoubleMatrix1D;
import cern.jet.math.Mult;

import java.util.ArrayList;
import java.util.List;

/**
 * Implementation of the primal-dual interior point convex optimization
 * algorithm. 
 * 
 *
 */
public class InteriorPointsUtility extends InteriorPointsSolver implements Solver {

	public InteriorPointsUtility(DoubleMatrix1D er, DoubleMatrix2D v) {
		super(er,v);
	}

	@Override
	public List<SolvedPoint> solve(List<Constraint> constraints, ProgressIndicator progress) {
		
		ArrayList<SolvedPoint> retval = new ArrayList<SolvedPoint>();

		int numEntities = _er.size();
		// One sum-to-one constraint, one lower bound per asset, plus the caller's constraints.
		int numConstraints = 1 + numEntities + constraints.size();
		
		DoubleMatrix1D modER = _er.copy();
		// Returns are scaled by 100 so the objective is in percent, matching the 10000 factor on
		// the covariance.
		modER.assign(Mult.mult(100));
		
		/*
		 * basic constraints
		 */
		List<Constraint> portfolioConstraints 
			= new ArrayList<Constraint>(numConstraints); 
		
		// weights should sum to one
		DoubleMatrix1D ones = new DenseDoubleMatrix1D(numEntities);
		ones.assign(1.0);
		portfolioConstraints.add(new Constraint(ones,1.0,Constraint.Type.EqualTo));

		// weights for all variables should be >= 0
		for(int i=0;i<numEntities;i++) {
			DoubleMatrix1D coeff = new DenseDoubleMatrix1D(numEntities);
			coeff.set(i,1.0);
			portfolioConstraints.add(new Constraint(coeff,0.0,Constraint.Type.GreaterThan));		
		}
		
		// process other constraints
		for(int i=0;i<constraints.size();i++) {
			portfolioConstraints.add(constraints.get(i));
		}		

		/*
		 *  Estimate the top risk aversion value from the asset with the
		 *  highest expected return.
		 */
		
		/**
		 * Find the index of the maximum return
		 */
		double max_return = -1;
		int max = -1;
		for(int i=0;i<_er.size();i++) {
			double val = _er.get(i);
			if(val>max_return) {
				max_return = val;
				max = i;
			}
		}

		int ctr = 0;

		if(progress!=null) {
			progress.setMaximum(51);
			progress.setMinimum(0);
			progress.setValue(ctr);
			progress.setIndeterminate(false);
		}

		// a risk value slightly bigger than needed to create a problem which is no longer feasible
		double expRisk = 0.5 * (100 * max_return) / (100 * _V.get(max,max)) - 0.5;
		// Converts to the tenth-of-a-decade exponent used by p, minus one step of margin.
		double estimatedTopRisk = Math.ceil(10 * Math.log(expRisk) / Math.log(10.0)) - 1;
		
		// scan whole parameter space
		for(int p = 50; p >= (int)estimatedTopRisk; p--) {

			if(progress!=null) {
				progress.setValue((50-p));
			}
			
			// take double steps for the largest parameters
			if(p>30) {
				// Together with the loop decrement, p drops by 2 above 30, so fewer points are
				// solved at very high risk aversion.
				p--;
			}
			
			try {
				double risk = 0.5 + Math.pow(10,p/(double)10) / 2;
				
				// risk aversion always negative
				Mult mult = Mult.mult(-0.005 * risk * 10000);
				DoubleMatrix1D result 
					= solvePoint(1,modER,portfolioConstraints,risk,_V.copy().assign(mult),0.00001).getX();
				addPoint(retval,risk,result);
				
			} catch(Exception iae) {
				iae.printStackTrace();
			}
		}
		return retval;
	}
}
