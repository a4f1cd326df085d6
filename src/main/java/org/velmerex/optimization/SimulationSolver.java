package org.velmerex.optimization;

import cern.colt.matrix.DoubleMatrix1D;
import cern.colt.matrix.DoubleMatrix2D;
import cern.colt.matrix.linalg.Algebra;
import cern.colt.matrix.linalg.CholeskyDecomposition;
import cern.jet.math.PlusMult;
import cern.jet.random.Normal;
import cern.jet.random.engine.MersenneTwister;
import cern.jet.random.engine.RandomEngine;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TreeMap;

/**
 * Resamples expected returns from N(e_rx, V) and solves each draw with a ReturnSolver.
 */
public class SimulationSolver implements Solver {

	protected final DecimalFormat df = new DecimalFormat("#.###");
	protected int _scenarios; 
	// Seeded once from the current time, so every draw of a run, and every run, differs.
	protected RandomEngine random = new MersenneTwister(new Date());
	protected DoubleMatrix1D e_rx;
	protected DoubleMatrix2D V;
	
	public SimulationSolver(int scenarios, DoubleMatrix1D e_rx, DoubleMatrix2D V) {
		_scenarios = scenarios;
		this.e_rx = e_rx;
		this.V = V;
	}
	
	public double distance(DoubleMatrix1D weights, DoubleMatrix1D target,
			DoubleMatrix1D actual, double norm) {
		double result = 0;
		
		for(int i=0;i<weights.size();i++) {
			// This is the sum of (wᵢ·(actualᵢ−targetᵢ))^norm with no root taken. An odd norm keeps
			// the sign of each term.
			result += Math.pow(weights.get(i) * (actual.get(i) - target.get(i)), norm);
		}
		
		return result;
	}
	
	public DoubleMatrix1D getOneReturn() {
		// With V=LLᵀ and z standard normal, Lz+e_rx is a draw with mean e_rx and covariance V. V
		// must be positive definite.
		DoubleMatrix2D L = new CholeskyDecomposition(V).getL();
		Normal generator = new Normal(0, 1, random);
		Algebra algebra = new Algebra();
		DoubleMatrix1D z = e_rx.like();
		
		for(int j=0;j<e_rx.size();j++)
			z.set(j, generator.nextDouble());

		return algebra.mult(L, z).assign(e_rx, PlusMult.plusMult(1));
	}
	
	public List<SolvedPoint> solveScenario(List<Constraint> constraints, ProgressIndicator monitor) {
		DoubleMatrix1D oneReturn = getOneReturn();
		
		ReturnSolver solver = new ReturnSolver(oneReturn, V);
		return solver.solve(constraints, monitor);
	}
	
	@Override
	public List<SolvedPoint> solve(List<Constraint> constraints,
			ProgressIndicator monitor) {
		List<TreeMap<Double, SolvedPoint>> results = new ArrayList<TreeMap<Double, SolvedPoint>>(_scenarios);
		int value = 0;
		
		if (monitor != null) {
			monitor.setMaximum(_scenarios);
			monitor.setMinimum(0);
			monitor.setValue(value);
			monitor.setIndeterminate(false);
		}
		
		// what to do if not all scenarios have a solution?
		for(int i=0;i<_scenarios;i++) {
			if (monitor != null)
				monitor.setValue(value++);
			
			List<SolvedPoint> points = solveScenario(constraints, null);
			
			// throwing out empty solutions skews significantly the expectation
			// but if empty sets are allowed in the mean of the solution we get at worse
			// zero mean for zero std deviation...
			TreeMap<Double, SolvedPoint> ordered = new TreeMap<Double, SolvedPoint>();
			for(int j=0;j<points.size();j++) {
				SolvedPoint aPoint = points.get(j);
				// Keying by sigma keeps only the last point when two points share a sigma.
				ordered.put(aPoint.getSigma(), aPoint);
			}
			results.add(ordered);
		}
		
		double sigma = 0.1;
		List<SolvedPoint> picked = new ArrayList<SolvedPoint>(_scenarios);
		
		// grab the first sigma at or above the requested value
		for(int i=0;i<_scenarios;i++) {
			TreeMap<Double, SolvedPoint> row = results.get(i);
			// ceilingKey(sigma) is the smallest sigma at or above 0.1; a scenario with no such
			// point is left out.
			Double key = row.ceilingKey(sigma);
			if (key != null)
				picked.add(row.get(key));
		}
		
		return picked;
	}
}
