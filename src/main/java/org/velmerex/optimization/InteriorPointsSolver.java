package org.velmerex.optimization;

import cern.colt.matrix.DoubleFactory2D;
import cern.colt.matrix.DoubleMatrix1D;
import cern.colt.matrix.DoubleMatrix2D;
import cern.colt.matrix.impl.DenseDoubleMatrix1D;
import cern.colt.matrix.impl.DenseDoubleMatrix2D;
import cern.colt.matrix.linalg.Algebra;
import cern.colt.matrix.linalg.EigenvalueDecomposition;
import cern.colt.matrix.linalg.LUDecomposition;
import cern.jet.math.Mult;
import cern.jet.math.PlusMult;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.velmerex.utilities.Statistics;

/**
 * Basic convex optimization using a primal-dual interior
 * points algorithm. Solves generic portfolio optimization
 * problems expressed as QP's under sets of linear constraints.
 * 
 */
public class InteriorPointsSolver {
	
	/**
	 * Expected return per variable; used only to report annualized return and risk of a solution,
	 * not passed into the solve itself.
	 */
	protected DoubleMatrix1D					_er;
	
	/**
	 * Covariance matrix; like _er, used only for reporting risk of a solution.
	 */
	protected DoubleMatrix2D 					_V;
	
	protected boolean							_savePath = false;
	
	/**
	 * Return/risk coordinates after each iteration of the last solvePoint call; null unless
	 * savePath(true) was set before it.
	 */
	protected List<double[]> 					_path;
	
	protected DecimalFormat df = new DecimalFormat("#.###");
	
	public InteriorPointsSolver(DoubleMatrix1D er, DoubleMatrix2D v) {
		_er = er;
		_V	= v;
		_path = null;
	}
	
	public void savePath(boolean save) {
		_savePath = save;
	}
	
	/**
	 * Wraps a vector as an n x 1 column matrix so it can be the right-hand side for
	 * LUDecomposition.solve and Algebra.solve.
	 */
	public DoubleMatrix2D make2D(DoubleMatrix1D v) {
		return DoubleFactory2D.dense.make(v.toArray(),v.size());
	}

	/**
	 * Collect the set of all equality constraints from
	 * the list and generate a full coefficient matrix
	 * where rows are per constraint and columns are per
	 * variable.
	 */
	protected DoubleMatrix2D getEqualityConstraints(List<Constraint> cons) {
		
		int eqcons = 0;
		int vars = 0;
		
		// A HashSet gives no fixed iteration order, so row order here must match generate_b, which
		// iterates its own set the same way; a constraint listed twice gives one row.
		Set<Constraint> equal = new HashSet<Constraint>();
		
		for(Constraint c:cons) {
			if(Constraint.Type.EqualTo.equals(c.getType())) {
				eqcons++;
				// Column count comes from the last equality seen; all constraints are assumed to
				// have the same width.
				vars = c.getCoefficients().size();
				equal.add(c);
			}
		}
		
		DoubleMatrix2D u = null;
		
		if(eqcons>0 && vars>0) {
			u = new DenseDoubleMatrix2D(equal.size(),vars);		
	
			int con = 0;
	
			for(Constraint cn:equal) {
				DoubleMatrix1D row = cn.getCoefficients();
				for(int i=0;i<row.size();i++)
					u.set(con,i,row.get(i));
				con++;
			}
		}
		
		return u;
	}
	
	/**
	 * Right-hand sides of the equality constraints, in the order of a HashSet over them, paired
	 * row for row with getEqualityConstraints.
	 */
	protected DoubleMatrix1D generate_b(List<Constraint> cons) {
		
		// count contraints
		int eqcons = 0;
		
		Set<Constraint> equal = new HashSet<Constraint>();
		
		for(Constraint c:cons) {
			if(Constraint.Type.EqualTo.equals(c.getType())) {
				eqcons++;
				equal.add(c);
			}
		}
		
		// extract values
		DoubleMatrix1D b = null;
		
		if(eqcons>0) {
			b = new DenseDoubleMatrix1D(equal.size());
	
			int con=0;
			for(Constraint cn:equal) {
				b.set(con,cn.getRhs());
				con++;
			}
		}
		
		return b;
	}
	
	/**
	 * Collect the set of all linear inequality constraints from
	 * the list and generate a full coefficient matrix
	 * where rows are per constraint and columns are per
	 * variable.
	 */
	protected DoubleMatrix2D getInequalityConstraints(List<Constraint> cons) {
		
		int incons = 0;
		int vars = 0;
		
		Set<Constraint> inequal = new HashSet<Constraint>();
		List<Constraint> distinct = new ArrayList<Constraint>();
		
		for(Constraint c:cons) {
			if(!Constraint.Type.EqualTo.equals(c.getType())) {
				incons++;
				vars = c.getCoefficients().size();
				if(!inequal.contains(c)) {
					inequal.add(c);
					distinct.add(c);
				}
			}
		}
		
		DoubleMatrix2D d = null;
		
		if(incons>0 && vars>0) {
			
			// One row per distinct constraint, as generate_d gives one value per distinct constraint.
			d = new DenseDoubleMatrix2D(distinct.size(),vars);
	
			int con = 0;
			
			for(Constraint cn:distinct) {
				DoubleMatrix1D row = cn.getCoefficients();
				// Rows are oriented as "greater than": a LessThan row is negated, so every
				// inequality reads V x >= d.
				for(int i=0;i<row.size();i++)
					if(Constraint.Type.GreaterThan.equals(cn.getType()))
						d.set(con,i,row.get(i));
					else if(Constraint.Type.LessThan.equals(cn.getType()))
						d.set(con,i,-row.get(i));
				con++;							
			}
		}
		
		return d;
	}
	
	/**
	 * Right-hand sides for the inequalities, negated for LessThan to match
	 * getInequalityConstraints; like the matrix builder, it drops a constraint listed twice.
	 */
	protected DoubleMatrix1D generate_d(List<Constraint> cons) {
		
		// count contraints
		List<Constraint> distinct = new ArrayList<Constraint>();
		
		for(Constraint c:cons) {
			if(!Constraint.Type.EqualTo.equals(c.getType()) && !distinct.contains(c)) {
				distinct.add(c);
			}
		}
		
		// extract values
		DoubleMatrix1D d = null;
		
		if(distinct.size()>0) {
			d = new DenseDoubleMatrix1D(distinct.size());
	
			int con=0;
			for(Constraint cn:distinct) {
				if(Constraint.Type.GreaterThan.equals(cn.getType())) {
					d.set(con,cn.getRhs());
				}
				else if(Constraint.Type.LessThan.equals(cn.getType())) {
					d.set(con,-cn.getRhs());
				}
				con++;
			}
		}
		
		return d;		
	}

	public IPVector solvePoint(int minOrMax, DoubleMatrix1D er
			, List<Constraint> cons, double risk, DoubleMatrix2D Q
				, double tolerance) {
		
		int numVar = er.size();

		// Centering constant used both as the starting barrier parameter and in the initial dual
		// values.
		final double c = 0.1;
		
		double mu = c;
		
		Mult negate = Mult.mult(-1.0);
		
		/*
		 *  Apply the necessary math. 
		 */
		
		DoubleMatrix2D U = getEqualityConstraints(cons);

		// U is null when the list holds no equality constraint.
		int numC1 = U!=null ? U.rows() : 0;
		
		DoubleMatrix2D V = getInequalityConstraints(cons);
		int numC2 = 0;
		if(V!=null) 
			numC2 = V.rows();
		
		DoubleMatrix1D b = generate_b(cons);
		
		DoubleMatrix1D d = generate_d(cons);
		
		IPVector p0 = initialGuess(minOrMax,c,numVar,numC1,V,d);
				
		IPMatrix M0 = new IPMatrix(1
						, minOrMax
						, numC1
						, numC2
						, numVar
						, V!=null ? numVar : 0);
		M0.setQ(Q);
		if(U!=null)
			M0.setU(U);
		if(V!=null)
			M0.setV(V);
		
		IPMatrix Mk = new IPMatrix(2
						, minOrMax
						, numC1
						, numC2
						, numVar
						, V!=null ? numVar : 0);
		// Mk holds the negated system so that Mk*p + yk gives the residual to solve against M0.
		Mk.setQ(Q.copy().assign(negate));
		if(U!=null)
			Mk.setU(U.copy().assign(negate));
		if(V!=null)
			Mk.setV(V.copy().assign(negate));
		
		IPConsVector yk = 
			new IPConsVector(numC1
					,numC2
					,numVar
					,V!=null ? numVar : 0);
		yk.setX(er.copy().assign(negate));
		yk.setY0(b);
		yk.setY1(d);
		
		// this is only required for analytics
		Algebra alg = new Algebra();
		
		_path = null;
		
		if(_savePath) {
			_path = new ArrayList<double[]>();
			double[] coord = new double[2];
			coord[0] = Statistics.annualizeMean(alg.mult(_er, p0.getX()));
			coord[1] = Statistics.annualizeStdDev(Math.sqrt(alg.mult(alg.mult(_V, p0.getX()), p0.getX())));
			_path.add(coord);			
		}
		
		int numIterations = 0;
		
		// Stops when algorithm returns 0 (converged or unsolvable step) or after 200 iterations;
		// mu shrinks at least by 10% each pass.
		while(mu>0 && numIterations++<200) {
			mu = Math.min(0.9*mu, algorithm(minOrMax,p0,M0,Mk,yk,mu,V,d,tolerance));
			if(_savePath) {
				double[] coord = new double[2];
				coord[0] = Statistics.annualizeMean(alg.mult(_er, p0.getX()));
				coord[1] = Statistics.annualizeStdDev(Math.sqrt(alg.mult(alg.mult(_V, p0.getX()), p0.getX())));
				_path.add(coord);			
			}
		}

		System.out.println("Required "+numIterations+" iterations to solve");
		
		return p0;		
	}
	
	protected double algorithm(int minOrMax, IPVector 	p0
		, IPMatrix M0, IPMatrix Mk, IPConsVector yk, double mu
		, DoubleMatrix2D V, DoubleMatrix1D d, double tolerance) 
	{	
		// matrix lib
		Algebra alg = new Algebra();
		
		PlusMult plusMult = PlusMult.plusMult(1.0);
		
		// setup for affine scaling
		int n = p0.getX().size();
		int m = p0.getY0().size();
		int k = p0.getY1().size();
		
		M0.setY1(p0);
		M0.setw(p0);
		M0.setx(p0);
		M0.setz(p0);
		
		IPVector p0n = p0.negate();
		Mk.setY1(p0n);
		Mk.setx(p0n);
		
		// temporary sigma constant
		boolean pc = true; // predictor corrector yes or no
		
		// initial estimate
		double s = pc ? 0.0 : 1.0;
		// With predictor-corrector on, s is 0 here, so the first solve is the pure affine
		// (predictor) step.
		yk.setZ(s*mu);
		yk.setW(s*mu*-minOrMax);		
		
		// multiply the negated matrix with the previous Y2 solution vector. 
		DoubleMatrix2D mtx = make2D(alg.mult(Mk.get(),p0.get()).assign(yk.get(),plusMult));

		// decompose M0 via LU
		LUDecomposition lu = new LUDecomposition(M0.get());
			
		if(lu.isNonsingular()) {
			
			// Extreme real eigenvalues of the KKT matrix; min starts at 100, so if every
			// eigenvalue exceeds 100 the ratio uses 100 instead.
			DoubleMatrix1D evals=new EigenvalueDecomposition(M0.get()).getRealEigenvalues();
			
			double max=0.0;
			double min=100.0;
			for(int i=0;i<evals.size();i++) {
				double val = evals.get(i);
				if(val>max) max=val;
				if(val<min) min=val;
			}
			
			// Ratio below 0.0004 (e.g. eigenvalues 0.0001 and 1) is treated as too ill-conditioned
			// to continue.
			if(Math.abs(min/max)<0.0004) {
				throw new IllegalArgumentException("Matrix Q condition value too low");
			}
			
			IPVector dz = new IPVector(m,k,n
				, V!=null ? n : 0, lu.solve(mtx).viewColumn(0));
			
			double delta_aff = 0.0;

			IPVector res = null;
			
			if(pc) {
				IPVector delta=dz.multiply(computeAlpha(p0, V, d, dz));
				try {
					res = (IPVector)p0.clone();
					res.add(delta);
					delta_aff = res.getX().zDotProduct(res.getZ());
					
					// Centering factor (affine complementarity / n / mu) cubed, then clamped to
					// [0,1]; e.g. a ratio of 0.5 gives s = 0.125.
					s = Math.pow(delta_aff/n/mu,3);
					if(s < 0.0) s = 0.0;
					else if(s>1.0) s = 1.0;
				} catch (CloneNotSupportedException e) {
					System.err.println("IPVector or subclass is not cloneable");
				}
			} 
			
			// Corrector right-hand side: target s*mu minus the second-order term from the affine
			// step.
			if(yk.getZ().size()>0) {
				for(int i=0;i<n;i++) {
					double val = s*mu 
						- dz.getX().get(i)
						* dz.getZ().get(i);
					yk.getZ().set(i,val);
				}
			}
			
			if(yk.getW().size()>0) {
				for(int i=0;i<k;i++) {
					double val = -minOrMax*s*mu 
						- dz.getW().get(i)
						* dz.getY1().get(i);
					yk.getW().set(i,val);
				}				
			}
			
			DoubleMatrix2D mtx2 = 
				make2D(alg.mult(Mk.get(),p0.get()).assign(yk.get(),plusMult));

			try { 
			dz = new IPVector(m,k,n
				, V!=null ? n : 0, alg.solve(M0.get(),mtx2).viewColumn(0));
			} catch (IllegalArgumentException ex) {
				// A singular system at the corrector stage ends iteration by returning 0 as the
				// next mu.
				return 0.0;
			}
			
			// adjust the solution, then check if the step met the imprecision needed
			IPVector step = dz.multiply(computeAlpha(p0,V,d,dz)*(1-mu));
			p0.add(step);
			if(Math.sqrt(step.xDotProduct())<tolerance)
				return 0.0;
							
			// New barrier parameter is the average complementarity x.z over n variables.
			if(p0.getZ().size()>0)
				return p0.getZ().zDotProduct(p0.getX()) / n;
			else 
				return mu * n / n;
			
		} else		
			throw new IllegalArgumentException("Matrix Q is singular");
	}

	protected void addPoint(List<SolvedPoint> points, double risk, DoubleMatrix1D res) {

		// this is only required for analytics
		Algebra alg = new Algebra();
				
		// calculate return and risk for the results
		double ret = Statistics.annualizeMean(alg.mult(res, _er));
		double risk_s = Statistics.annualizeStdDev(Math.sqrt(alg.mult(res, alg.mult(_V, res))));
			
		// utility value
		double val = ret - 0.005 * risk * risk_s * risk_s;		
			
		points.add(new SolvedPoint(ret,risk_s,val,res.toArray(),_path));
	}
		

	protected IPVector initialGuess(int minOrMax, double c, int n, int m, DoubleMatrix2D V, DoubleMatrix1D d) {

		// matrix lib
		Algebra alg = new Algebra();
		
		int k = 0;
		if(d!=null) 
			k = d.size();

		IPVector p0 = new IPVector(m,k,n,V==null ? 0 : n);

		// setup initial guess
		p0.setX(1/(double)n);
		DoubleMatrix1D s = null;
		if(V!=null) {
			s = alg.mult(V,p0.getX());
			// Slack w = V x - d; initial duals below divide by it, so a zero slack gives an
			// infinite value.
			s.assign(d, PlusMult.plusMult(-1.0));
			p0.setW(s);
		}
		p0.setY0(1.0);
		for(int i=0;i<k;i++) {
			double val = -c * minOrMax * k / p0.getW().get(i);
			p0.getY1().set(i,val);
		}
		if(s!=null) {
			DoubleMatrix1D z = new DenseDoubleMatrix1D(k);
			for(int i=0;i<k;i++) {
				double val = c * k / s.get(i);
				z.set(i,val);
			}
			p0.setZ(z);
		}
		
		return p0;		
	}
	
	/**
	 * Largest step in [0,1] keeping inequality slacks, z and w from crossing zero along dz;
	 * directions that move away from zero are skipped, and if nothing limits the step it is 1.
	 */
	protected double computeAlpha(IPVector p0, DoubleMatrix2D V, DoubleMatrix1D d, IPVector dz) {
				
		// matrix lib
		Algebra alg = new Algebra();
		
		// set the max value for the determination of steplength alpha
		double alpha = Double.NaN;
		
		DoubleMatrix1D x = p0.getX();
		
		// first check the inequality constraints along the X direction
		if(V!=null) {
			for(int i=0;i<V.rows();i++) {
				double b_tilde = d.get(i);
				DoubleMatrix1D cols = V.viewRow(i);
				double s_x = alg.mult(cols, dz.getX());
				if(s_x>0)
					continue;
				double tmpal = (b_tilde - alg.mult(cols, x)) / s_x;			
				if(!Double.isNaN(tmpal) && !Double.isInfinite(tmpal)) {
					if(Double.isNaN(alpha) || alpha > tmpal)
						alpha = tmpal;
				}
			}
		}
		
		DoubleMatrix1D z = p0.getZ();
		for(int i=0;i<z.size();i++) {
			double s_z = dz.getZ().get(i);
			if(s_z>0)
				continue;
			double tmpal = -z.get(i) / s_z;			
			if(!Double.isNaN(tmpal) && !Double.isInfinite(tmpal)) {
				if(Double.isNaN(alpha) || alpha > tmpal)
					alpha = tmpal;
			}
		}

		DoubleMatrix1D w = p0.getW();
		for(int i=0;i<w.size();i++) {
			double s_w = dz.getW().get(i);
			if(s_w>0)
				continue;
			double tmpal = -w.get(i) / s_w;			
			if(!Double.isNaN(tmpal) && !Double.isInfinite(tmpal)) {
				if(Double.isNaN(alpha) || alpha > tmpal)
					alpha = tmpal;
			}
		}
		
		if(Double.isNaN(alpha))
			alpha = 1.0;
		else
			alpha = Math.min(1.0,alpha);
		
		return alpha;
	}
	
	/**
	 * Solve a linear programming problem to determine the maximum
	 * expected return possible under the constraints modeling the 
	 * portfolio. 
	 */
	protected double maxReturn(DoubleMatrix1D er,List<Constraint> constraints) {
		
		List<Constraint> equals = new ArrayList<Constraint>();
		
		for(Constraint c:constraints) {
			if(c.getType().equals(Constraint.Type.EqualTo)) {
				equals.add(c);
			}
			else if(c.getType().equals(Constraint.Type.LessThan)) {
				equals.add(c);
			}
			else if(c.getType().equals(Constraint.Type.GreaterThan)) {
				// single-asset lower bounds are left out
				DoubleMatrix1D coeffs = c.getCoefficients();
				// Counts unit coefficients; any other nonzero adds 100, so only a plain
				// single-asset bound (count 1) is dropped.
				int numVar = 0;
				for(int i=0;i<coeffs.size();i++) {
					if(coeffs.get(i)==1.0)
						numVar++;
					else if(coeffs.get(i)!=0.0)
						numVar+=100;
				}
				if(numVar>1)
					equals.add(c);
			}
		}
		
		//=============================
		// phase 1 model calc
		// ============================
		RevisedSimplex simplex = new RevisedSimplex(er.size(),equals.size());
	
		// optimization equation coefficients
		double[] coefficients = new double[er.size()];
		for(int i=0;i<er.size();i++) 
			coefficients[i] = er.get(i);
		
		simplex.specifyObjective(coefficients,false);
		// constraint coefficients
		for(Constraint c:equals) {
			simplex.addConstraint(c);
		}
		
		simplex.preprocess(er.size(),equals.size());
		
		if(simplex.NumArtificials>0) {
			boolean finished = false;
			while(!finished) {
				int result = simplex.iterate();
				// Result codes from RevisedSimplex.iterate: 3 is unbounded, 1 is an optimum for
				// the current phase.
				if(result==3) {
					System.out.println("Simplex subproblem is unbounded");
					return Double.NaN;			
				}
				else if(result==1) {
					if(!simplex.ArtificialAdded) {
						finished = true;
					} else { // try phase 2
						if(simplex.calculateObjective()==0.0) { // stop phase 2
							simplex.getRidOfArtificials();
						} else {
							System.out.println("Simplex subproblem is infeasible [2 phase]");
							return Double.NaN;								
						}
					}
				}
			}
		} else {
			boolean finished = false;
			while(!finished) {
				int result = simplex.iterate();
				if(result!=1) {
					System.out.println("Simplex problem is infeasible [1 phase]");
					return Double.NaN;								
				} else finished = true;
			}
		}
		
		DoubleMatrix1D res = new DenseDoubleMatrix1D(er.size());
		res.assign(0.0);
		
		for(int i=0;i<simplex.numConstraints;i++) {
			// Only basic variables with index inside the original variables are kept; slacks and
			// artificials are skipped.
			if(simplex.BasicVariables[i]<=res.size()-1)
				res.set(simplex.BasicVariables[i], simplex.x[i]);
		}
		
		return new Algebra().mult(res, er);
	}
	
	protected String prettyPrint(int n, DoubleMatrix1D res, int line, double e, double s, double o) {
		
		StringBuffer out = new StringBuffer();

		out.append(line).append(":");
		out.append(df.format(e)).append(',');
		out.append(df.format(s));
		
		for(int i=0;i<n;i++) {
			out.append(',').append(df.format(res.get(i)));
		}
		
		out.append(',').append(df.format(o));
		
		return out.toString();
	}
	
	
	protected String formatOutput(int n, double risk, IPVector res, int line) {
		
		// this is only required for analytics
		Algebra alg = new Algebra();
		
		// calculate return and risk for the results
		double e = 100 * 12 * alg.mult(res.getX(), _er); // * annualize
		double s = Math.sqrt(alg.mult(res.getX(), alg.mult(_V, res.getX()))) * 100 * Math.sqrt(12);
		
		// utility value
		double o = e - 0.005 * risk * s * s;
		
		return prettyPrint(n,res.get(),line,e,s,o);
	}

}
