/*
 * Sweeps target returns across the range of the expected returns in _er and collects a solved
 * point for each one that can be reached. solve picks the targets and reports progress, and
 * solveForReturn builds the constraint list for one target and calls the inherited solvePoint. A
 * target that fails is logged and skipped, so the sweep carries on.
 */
package org.velmerex.optimization;

import cern.colt.matrix.DoubleMatrix1D;
import cern.colt.matrix.DoubleMatrix2D;
import cern.colt.matrix.impl.DenseDoubleMatrix1D;
import cern.jet.math.Mult;

import java.util.ArrayList;
import java.util.List;

/**
 * Solves the problem using the interior points method 
 */
public class InteriorPointsReturn extends InteriorPointsSolver implements Solver {
		
	public InteriorPointsReturn(DoubleMatrix1D er,DoubleMatrix2D V) {
		super(er,V);
	}

	/**
	 * Returns a list of evenly spaced points between the smallest expected return and the largest expected return.
	 */
	@Override
	public List<SolvedPoint> solve(List<Constraint> constraints,ProgressIndicator indicator) {
		List<SolvedPoint> ret = new ArrayList<SolvedPoint>();
		
		int nWidth = _er.size();
		
		// The bounds start outside any return, so the first one sets both.
		double min = Double.POSITIVE_INFINITY,max = Double.NEGATIVE_INFINITY;
		for(int i = 0; i < nWidth; i++) {
			if(min > _er.get(i)) {
				min = _er.get(i);
			}
			
			if(max < _er.get(i)) {
				max = _er.get(i);
			}
		}
		
		int onPoint = 0;
		if(indicator != null) {
			// The loop below runs 101 steps, setting values 0 to 100.
			indicator.setMaximum( 100 );
			indicator.setMinimum( 0 );
			indicator.setValue(onPoint);
			indicator.setIndeterminate( false );
		}
		
		// The range is cut into 101 equal slices and each target is a slice midpoint, e.g. min 0
		// and max 0.101 give delta 0.001 and targets 0.0005, 0.0015, and so on. If every return is
		// equal, delta is 0 and no target is tried.
		double delta = (max - min)/101.0;
		for(double i =  min + delta/2.0; i < max; i+= delta) {
			if(indicator != null) {
				indicator.setValue(onPoint++);
			}
			try {
				DoubleMatrix1D point = solveForReturn(i,constraints);
				addPoint(ret, 4.0, point);
			} catch(IllegalArgumentException e) {
				System.out.println("Matrix is singular for return " + i);
			} catch(Exception e) {
				e.printStackTrace();
			}
		}
		
		return ret;
	}
	
	public DoubleMatrix1D solveForReturn(double ret,List<Constraint> constraints) {
		int nWidth = _er.size();
		// Copying _er and zeroing it gives a zero vector of length n.
		DoubleMatrix1D nWidthVector = _er.copy();
		nWidthVector.assign(0);
		double mw1 = 10000;
		Mult multMw1 = Mult.mult(mw1);
		
		// The covariance is copied before scaling by 10000, so _V stays unchanged.
		DoubleMatrix2D V10000 = _V.copy();
		V10000.assign(multMw1);

		List<Constraint> constraints2 = new ArrayList<Constraint>();
		
		DoubleMatrix1D xSum = new DenseDoubleMatrix1D(nWidth);
		xSum.assign(1);
		
		constraints2.add(new Constraint(xSum,1.0,Constraint.Type.EqualTo));
		
		for(int i = 0; i < nWidth; i++) {
			DoubleMatrix1D xGreater = new DenseDoubleMatrix1D(nWidth);
			xGreater.set(i,1);
			constraints2.add(new Constraint(xGreater,0.0,Constraint.Type.GreaterThan));
		}
		
		for(int i = 0; i < constraints.size(); i++) {
			constraints2.add(constraints.get(i));
		}
		
		// The reachable maximum is checked before the return equality is added, and a target above
		// it yields null.
		double maxReturn = maxReturn(_er,constraints2);
		if(maxReturn < ret) {
			return null;
		}
		
		DoubleMatrix1D rConstraint = new DenseDoubleMatrix1D(nWidth);
		for(int i = 0; i < nWidth; i++) {
			rConstraint.set(i,_er.get(i));
		}
		constraints2.add(new Constraint(rConstraint,ret,Constraint.Type.EqualTo));
		
	
		IPVector b = solvePoint(-1, nWidthVector, constraints2, 4.0, V10000,1e-10);
		return b.getX();
	}
}
