package org.velmerex.optimization;

import cern.colt.matrix.DoubleMatrix1D;
import cern.colt.matrix.DoubleMatrix2D;
import cern.colt.matrix.impl.DenseDoubleMatrix1D;
import cern.colt.matrix.impl.DenseDoubleMatrix2D;
import cern.colt.matrix.linalg.Algebra;
import cern.jet.math.Mult;
import cern.jet.math.PlusMult;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.velmerex.utilities.Statistics;

public class ActiveSetSolver
{
    /**
     * Rounds to at most three decimals; formatOutput uses it for every number it prints.
     */
    protected  DecimalFormat                       df          = new DecimalFormat("#.###");
    /**
     * Compared with the squared length of the step, so a step shorter than 1E-3 counts as zero.
     */
    final double THRESHOLD      = 1E-6;

    protected void dumpConstraints( List<Constraint> omega, Set<Integer> E, Set<Integer> A, Set<Integer> I )
	{
	System.out.println("Constraints");
	for (int i=0; i<omega.size(); i++)
	    {
	    Integer index = new Integer(i);
	    boolean isE = E.contains(index);
	    boolean isA = A.contains(index);
	    boolean isI = I.contains(index);

	    StringBuffer buffer = new StringBuffer();
	    buffer.append("Constraint ").append(i).append(": ");
	    if (isE) buffer.append('E');
	    else     buffer.append('I');
	    if (isA && isI) buffer.append('X');
	    else if (isA)   buffer.append('A');
	    else if (isI)   buffer.append('I');
	    else	    buffer.append('M');
	    
	    buffer.append(' ').append(omega.get(i).toString());

	    System.out.println(buffer);
	    }
	}

    /**
     * Pairs the step (first d1 entries of the KKT solution) with the multipliers (last d2
     * entries), one multiplier per column of the working-set matrix.
     */
    class Holder
    {
	DoubleMatrix1D _delta;
	DoubleMatrix1D _lambda;

	public Holder( DoubleMatrix1D delta, DoubleMatrix1D lambda )
	    {
	    _delta  = delta;
	    _lambda = lambda;
	    }

	@Override
	public String toString()
	{
	    StringBuffer buffer = new StringBuffer();
	    buffer.append("Holder\nDelta\n").append(_delta).append('\n');
	    buffer.append("Lambda\n").append(_lambda).append('\n');
	    return buffer.toString();
	}
    }

    /**
     * Copies the vector into an n-by-1 matrix of the same kind, so it can enter the 2-D
     * Algebra.mult and assign calls.
     */
    public DoubleMatrix2D make2D( DoubleMatrix1D in )
    {
	DoubleMatrix2D result = in.like2D(in.size(), 1);

	for (int i=0; i<in.size(); i++)
	    result.set(i, 0, in.get(i));
	
	return result;
    }

    /**
     * Copies the block of source from (source_row, source_col) to its bottom-right corner into
     * target, with that block's top-left at (row, col); target must be large enough.
     */
    protected void setMatrix( DoubleMatrix2D target,
			      int row, int col,
			      DoubleMatrix2D source,
			      int source_row, int source_col )
	{
	int srcRows = source.rows()-source_row;
	int srcCols = source.columns()-source_col;

	for(int r=0; r<srcRows; r++)
	    for(int c=0; c<srcCols; c++)
		target.set(row+r, col+c, source.get(source_row+r, source_col+c));
	}
    
    /**
     * Writes source.size() entries, read from source_row onward, down column col; every caller
     * passes 0.
     */
    protected void setMatrix( DoubleMatrix2D target,
			      int row, int col,
			      DoubleMatrix1D source,
			      int source_row )
	{	
	int srcRows = source.size();

	for (int r=0; r<srcRows; r++)
	    target.set(row+r, col, source.get(source_row+r));
	}

    /**
     * Solves [V, -A; Aᵀ, 0]·[delta; lambda] = [-(V·Z0 + er); W]. V must be d1 by d1, A d1 by d2,
     * and W of size d2; a singular M leaves Algebra.solve without a solution.
     */
    protected Holder solve( DoubleMatrix1D Z0,
			    DoubleMatrix2D V,
			    DoubleMatrix2D A,
			    DoubleMatrix1D er,
			    DoubleMatrix1D W )
	{
	int d1=0, d2=0;
	Algebra algebra = new Algebra();
	Mult minus = Mult.mult(-1.0);
	
	d1 = V.columns();
	d2 = A.columns();

	// A new dense matrix starts zeroed, so the lower-right d2-by-d2 block stays 0 without being
	// set.
	DenseDoubleMatrix2D M = new DenseDoubleMatrix2D(d1+d2, d1+d2);
	setMatrix(M, 0, 0, V, 0, 0);
	// assign changes a Colt matrix in place, so A is copied first to leave the caller's matrix
	// unnegated.
	setMatrix(M, 0, d1, A.copy().assign(minus), 0, 0);
	setMatrix(M, d1, 0, algebra.transpose(A.copy()), 0, 0);

	DenseDoubleMatrix2D mM = new DenseDoubleMatrix2D(d1+d2, 1);
	PlusMult plusOne = PlusMult.plusMult(1.0);
	// The negated gradient, -(V·Z0 + er).
	DoubleMatrix2D temp = algebra.mult(V, make2D(Z0)).assign(make2D(er), plusOne).assign(minus);
	setMatrix(mM,0,0,temp,0,0);
	setMatrix(mM,d1,0,W,0);

	DoubleMatrix2D sln = algebra.solve(M, mM);
	// Both parts are views into sln, not copies.
	Holder retv = new Holder(sln.viewColumn(0).viewPart(0, d1), sln.viewColumn(0).viewPart(d1, d2));
	return retv;
	}
    
    /**
     * Builds one column per working constraint: E first, then A, each in the set's iteration
     * order. LessThan columns are negated so each inequality reads a·z ≥ b. algorithm maps columns
     * back to A through A.toArray, so the order must match. The row count comes from the first
     * constraint in omega.
     */
    protected DoubleMatrix2D generateConstraints(List<Constraint> omega, Set<Integer> E, Set<Integer> A)
	{
	int sizeA = E.size()+A.size();
	Constraint one = omega.get(0);
	if (one==null) throw new IllegalArgumentException("Expecting a non-empty list of constraints");
	int sizeC = one.getCoefficients().size();

	DoubleMatrix2D constraints = new DenseDoubleMatrix2D(sizeC, sizeA);
	int col=0;
	for (Integer i: E)
	    {
	    Constraint ci = omega.get(i);
	    for (int j=0; j<sizeC; j++)
		constraints.set(j, col, ci.get(j));
	    col++;
	    }
	for (Integer i: A)
	    {
	    Constraint ci = omega.get(i);
	    for (int j=0; j<sizeC; j++)
		if (ci.getType().equals(Constraint.Type.GreaterThan))
		    constraints.set(j, col, ci.get(j));
		else if (ci.getType().equals(Constraint.Type.LessThan))
		    constraints.set(j, col, -ci.get(j));
	    col++;
	    }	
	return constraints;
	}
    /**
     * Right-hand sides in the same order as generateConstraints' columns, with LessThan values
     * negated to match.
     */
    protected DoubleMatrix1D generateValues(List<Constraint> omega, Set<Integer> E, Set<Integer> A)
	{
	int sz = E.size()+A.size();
	DoubleMatrix1D values = new DenseDoubleMatrix1D(sz);
	int j=0;
	for (Integer i: E)
	    values.set(j++, omega.get(i).getRhs());
	for (Integer i: A)
	    {
	    Constraint c = omega.get(i);
	    if (c.getType().equals(Constraint.Type.GreaterThan))
		values.set(j, c.getRhs());
	    else if (c.getType().equals(Constraint.Type.LessThan))
		values.set(j, -c.getRhs());
	    j++;
	    }
	return values;
	}

    /*
     * We need an initial feasible starting point for this algorithm.
     * It is found by running a simplex with a zero objective on the equality constraints,
     * the less-than constraints and the non-trivial greater-than constraints.
     * If the simplex finds no feasible solution, null is returned.
     */
    protected DoubleMatrix1D initialGuess( DoubleMatrix1D Z0, List<Constraint> omega )
	{	
	// Collects the constraints that go to the simplex; GreaterThan bounds on a single variable
	// that non-negativity already implies are left out.
	List<Constraint> filteredOmega = new ArrayList<Constraint>();
	for (Constraint c: omega)
	    {
	    if (c.getType().equals(Constraint.Type.EqualTo))
		filteredOmega.add(c);
	    else if (c.getType().equals(Constraint.Type.LessThan))
		filteredOmega.add(c);
	    else if (c.getType().equals(Constraint.Type.GreaterThan))
		{
		DoubleMatrix1D coeffs = c.getCoefficients();
		// Each coefficient of exactly 1.0 adds 1, 0.0 adds nothing, and any other value adds 100,
		// so nz ≤ 1 only for a single unit coefficient; (0,1,0) with rhs 0 is skipped, while
		// (1,1,0) or rhs 0.5 is kept.
		int nz = 0;
		for (int i=0; i<coeffs.size(); i++)
		    if (coeffs.get(i)==1.0) nz++;
		    else if (coeffs.get(i)==0.0) ; // don't care
		    else nz += 100; // some large number
		// skip the trivial case already implied by non-negativity:  Xi >= b with b <= 0
		if ((nz<=1) && !(c.getRhs()>0))
		    continue;
		else
		    filteredOmega.add(c);
		}
	    }

	// Sized by the number of variables and the filtered constraints.
	RevisedSimplex simplex = new RevisedSimplex(Z0.size(), filteredOmega.size());
	double [] objective = new double[Z0.size()];
	for (int i=0; i<Z0.size(); i++)
	    objective[i] = 0.0;
	simplex.specifyObjective( objective, true );
	for (Constraint c: filteredOmega)
	    {
	    simplex.addConstraint( c );
	    }
	// Called after every constraint has been added.
	simplex.preprocess(Z0.size(), filteredOmega.size());
	// result codes of simplex.iterate(): 1 = complete, 3 = terminated
	if (simplex.NumArtificials > 0)
	    {
	    // Two-phase path. A result of 1 with no artificials left ends the loop. A result of 1
	    // while artificials remain is accepted only if the objective is exactly 0, which removes
	    // the artificials and continues. Any other result besides 3 iterates again.
	    boolean done=false;
	    while (done==false)
		{
		int simplexResult = simplex.iterate();
		if (simplexResult==3)
		    return null;
		else if ((simplexResult==1) &&
			 (simplex.ArtificialAdded==false))
		    done = true;
		else if (simplexResult==1)
		    {
		    double obj = simplex.calculateObjective();
		    if (obj==0)
			simplex.getRidOfArtificials();
		    else
			return null; // there is no feasible solution
		    }
		}
	    }
	else
	    {
	    // Single-phase path: anything but result 1 counts as infeasible.
	    boolean done=false;
	    while (done==false)
		{
		int simplexResult = simplex.iterate();
		if (simplexResult!=1)
		    {
		    System.out.println("Simplex problem is infeasible [1 phase]");
		    return null;
		    }
		else
		    done = true;
		}
	    }
	// Only basic variables whose index is below Z0.size() are decision variables and take their x
	// value; slack and artificial indices are ignored, and non-basic variables stay 0.
	DoubleMatrix1D initialGuess = new DenseDoubleMatrix1D(Z0.size());
	initialGuess.assign(0);
	for (int i=0; i<simplex.numConstraints; i++)
	    {
	    if (simplex.BasicVariables[i]<=(initialGuess.size()-1))
		initialGuess.set(simplex.BasicVariables[i], simplex.x[i]);
	    }
	return initialGuess;
	}

    public DoubleMatrix1D solveSingle( DoubleMatrix1D Z0,
				       DoubleMatrix2D V,
				       List<Constraint> omega,
				       Set<Integer> E,
				       Set<Integer> A,
				       Set<Integer> I )
	{
	boolean optimalSolution = false;
	int Z0Size = Z0.size();
	int iters = 0;

	// With er zero, the gradient is V·z, so the quadratic term is minimized alone.
	DenseDoubleMatrix1D er = new DenseDoubleMatrix1D(Z0Size);
	er.assign(0);
	
	Z0 = initialGuess(Z0, omega);	
	if (Z0==null)
	    return null; // no solution for a price!

	while ((optimalSolution==false) && (iters++ < 100))
	    {
	    optimalSolution = algorithm( omega, E, A, I, er, V, Z0, Z0Size );
	    }
	return Z0;
	}

    protected boolean algorithm( List<Constraint> omega,
				 Set<Integer> E,
				 Set<Integer> A,
				 Set<Integer> I,
				 DoubleMatrix1D er,
				 DoubleMatrix2D V,
				 DoubleMatrix1D Z0,
				 int Z0Size )
	{
	boolean optimalSolution = false;

	Algebra algebra = new Algebra();
	DoubleMatrix2D consA = generateConstraints(omega, E, A);
	DoubleMatrix1D consV = generateValues(omega, E, A);
	// The generated values are discarded: a zero right-hand side gives Aᵀ·delta = 0, so the step
	// keeps every working constraint at equality.
	consV.assign(0);

	Holder temp = solve(Z0, V, consA, er, consV);

	// The squared Euclidean length of the step.
	double deltaNorm = temp._delta.zDotProduct(temp._delta);
	boolean justRemoved = false;

	if (deltaNorm < THRESHOLD)
	    {
	    // no step within the working set: drop the active constraint with the most negative multiplier
	    Integer constraintToRemove = null;
	    // Any negative multiplier is below the starting value of 100000.0.
	    double smallestLambda = 100000.0, temp_i;

	    // Starts at E.size() because equality multipliers may take either sign. Column i maps to
	    // element i - E.size() of A; with E of size 2, column 4 is A's third element.
	    for (int i=E.size(); i<consA.columns(); i++)
		if ((temp_i=temp._lambda.get(i))<0.0)
		    {
		    justRemoved = true;
		    if (temp_i<smallestLambda)
			{
			constraintToRemove = A.toArray(new Integer[A.size()])[i-E.size()];
			smallestLambda = temp_i;
			}
		    }
	    // After a removal, Z0 stays put; the next call solves again with the smaller working set.
	    if ((constraintToRemove!=null) && A.contains(constraintToRemove))
		{
		A.remove(constraintToRemove);
		I.add(constraintToRemove);
		return false;
		}
	    }
	// A zero step with every inequality multiplier non-negative is optimal.
	if ((justRemoved==false) && (deltaNorm < THRESHOLD))
	    return true;

	// The ratio test: NaN means no blocking constraint has been found yet.
	double distance = Double.NaN;
	Integer constraintToAdd = null;

	for (Integer i: I)
	    {
	    Constraint constraint = omega.get(i);
	    double dist = -1.0;

	    if (constraint.getType().equals(Constraint.Type.GreaterThan))
		{
		double b = constraint.getRhs();
		DoubleMatrix1D a = constraint.getCoefficients().viewPart(0, Z0Size);
		double aTz = algebra.mult(a, temp._delta);
		// A GreaterThan constraint with a·delta > 0 moves away from its bound, so it cannot block.
		if (aTz>0.0) continue;
		// The fraction of the full step at which this constraint becomes tight; with a·z = 3, b =
		// 5 and a·delta = 4, dist is 0.5.
		dist = (b-algebra.mult(a, Z0))/aTz;
		}
	    else if (constraint.getType().equals(Constraint.Type.LessThan))
		{
		double b = constraint.getRhs();
		DoubleMatrix1D a = constraint.getCoefficients().viewPart(0, Z0Size);
		double aTz = algebra.mult(a, temp._delta);
		// A LessThan constraint with a·delta < 0 moves away from its bound.
		if (aTz<0.0) continue;
		dist = (b-algebra.mult(a, Z0))/aTz;
		}

	    // Keeps the smallest finite distance; a·delta of 0 gives NaN or an infinite value, which
	    // is ignored.
	    if ((Double.isNaN(dist)==false) && 
		(Double.isInfinite(dist)==false) &&
		((Double.isNaN(distance)) || 
		 (distance>dist)))
		{
		distance = dist;
		constraintToAdd = i;
		}
	    }
	// A constraint met before the full step blocks it and joins the working set. A NaN distance
	// compares false here, so nothing is added; a full step with distance 1 also adds nothing.
	if (distance<1.0)
	    {
	    A.add(constraintToAdd);
	    I.remove(constraintToAdd);
	    }
	// With distance 0.4, Z0 moves by 0.4·delta; with no blocking constraint, the full step is
	// taken.
	double alpha = Double.isNaN(distance)?1.0:Math.min(1.0, distance);
	Z0.assign(temp._delta, PlusMult.plusMult(alpha));
	// Rounds each coordinate to 8 decimals, so 0.123456789 becomes 0.12345679 and a residue of
	// 3E-9 becomes 0.
	for (int i=0; i<Z0.size(); i++)
	    Z0.set(i, Math.rint(Z0.get(i)*100000000.0)/100000000.0);
	// Still false at this point, so a step that moves Z0 never ends the loop.
	return optimalSolution;
	}

    /**
     * The return uses only the first er.size() entries of Z0, while V·Z0 uses all of them, so V
     * needs Z0.size() columns. A negative variance from rounding is clamped to 0 before the square
     * root; a NaN result still raises a RuntimeException.
     */
    protected SolvedPoint makePoint( double riskAversionLevel,
				     DoubleMatrix1D Z0,
				     DoubleMatrix1D er,
				     DoubleMatrix2D V )
	{
	Algebra algebra = new Algebra();
	int etSize      = er.size();
	double mean_t   = Statistics.annualizeMean(algebra.mult(Z0.viewPart(0, etSize), er));
	double var_t    = algebra.mult(Z0.viewPart(0, etSize), algebra.mult(V, Z0));
	if (var_t < 0.0)
	    var_t = 0;
	double stddev_t = Statistics.annualizeStdDev(Math.sqrt(var_t));
	if (Double.isNaN(stddev_t)) 
	    {
	    throw new RuntimeException("Blow out");
	    }

	SolvedPoint point = new SolvedPoint( mean_t, 
					     stddev_t,
					     riskAversionLevel, 
					     Z0.viewPart(0,etSize).toArray()
					     );
	return point;
	}
    
    /**
     * Produces "band:return,sigma,w1,…,wn,utility". The return is w·er times 12·100, so 0.005
     * gives 6. The utility subtracts 0.005·level·sigma²; with level 2 and sigma 10, 6 becomes 5.
     * Unlike makePoint, the variance uses only the first etSize entries on both sides.
     */
    protected String formatOutput( int band, double level, DoubleMatrix1D Z0, DoubleMatrix1D er, DoubleMatrix2D V )
	{
	Algebra algebra = new Algebra();
	StringBuffer buffer = new StringBuffer();
	int etSize = er.size();
	double expectedReturn = algebra.mult(Z0.viewPart(0, etSize), er)*12*100;
	buffer.append(band).append(":").append(df.format(expectedReturn)).append(',');
	double variance = algebra.mult(Z0.viewPart(0, etSize), algebra.mult(V, Z0.viewPart(0, etSize)));
	double sigma = Statistics.annualizeStdDev(Math.sqrt(variance));
	buffer.append(df.format(sigma));
	for (int i=0; i<etSize; i++)
	    buffer.append(',').append(df.format(Z0.get(i)));

	double returnOnPortfolio = expectedReturn - .005*level*sigma*sigma;
	buffer.append(',').append(df.format(returnOnPortfolio));

	return buffer.toString();
	}
}
