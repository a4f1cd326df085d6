package org.velmerex.optimization;

import cern.colt.matrix.DoubleMatrix1D;
import cern.colt.matrix.DoubleMatrix2D;
import cern.colt.matrix.impl.DenseDoubleMatrix1D;
import cern.jet.math.Mult;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Traces the frontier by sweeping lambda, the weight on expected return against variance, and
 * solving a QP at each step.
 */
public class UtilitySolver extends ActiveSetSolver implements Solver
{
    protected DoubleMatrix1D _e_rx;
    protected DoubleMatrix2D _V;
    
    public UtilitySolver(DoubleMatrix1D e_rx, DoubleMatrix2D V)
    {
        _e_rx = e_rx;
        _V = V;
    }
    
    // Solve the problem
    public List<SolvedPoint> solve(List<Constraint> constraints, ProgressIndicator progress)
    {
        DoubleMatrix1D e_rx = _e_rx.copy();
        int N = e_rx.size();
        List<SolvedPoint> retVal = new ArrayList<SolvedPoint>();
        
        // Start algorithm by solving the problem for lambda close to 0
        double lambda = 0.00002;
        
        // Create equality indices
        List<Constraint> D0 = new ArrayList<Constraint>(N + 1);
        Set<Integer> equalities = new HashSet<Integer>();
        // Constraint 0 in D0 is the budget equality added below; inequalities follow from index 1.
        equalities.add(new Integer(0));
        
        // Create equality constraint
        Set<Integer> disabled = new HashSet<Integer>();
        Set<Integer> active = new HashSet<Integer>();
        DoubleMatrix1D u = new DenseDoubleMatrix1D(N);
        u.assign(1.0);
        Constraint first = new Constraint(u, 1.0, Constraint.Type.EqualTo);
        D0.add(first);
        
        // Loop through the non-negativity constraints adding one for each asset
        for (int i = 0; i < N; i++)
        {
            DoubleMatrix1D x = new DenseDoubleMatrix1D(N);
            x.set(i, 1.0);
            Constraint d_cnstrt = new Constraint(x, 0, Constraint.Type.GreaterThan);
            int index = D0.size();
            D0.add(d_cnstrt);
            // Non-negativity rows take D0 indices 1..N, so user constraints start at N+1.
            active.add(new Integer(index));
        }
        
        // Loop through explicit constraints, adding one for each
        for (int i = 0; i < constraints.size(); i++)
        {
            Constraint constraint = constraints.get(i);
            int index = D0.size();
            D0.add(constraint);
            if (Constraint.Type.EqualTo.equals(constraint.getType()))
                equalities.add(new Integer(index));
            else
                active.add(new Integer(index));
        }

        // Find x
        DoubleMatrix1D x = new DenseDoubleMatrix1D(N);
        // Overwritten; solveSingle builds its own starting point.
        x.assign(0);
        
        int currentIteration = 0;
        if (progress != null)
        {
            // 202 is the largest value progress may be given in the loop below; its value is
            // maxIterations, a countdown.
            progress.setMaximum(202);
            progress.setMinimum(0);
            progress.setValue(currentIteration);
            progress.setIndeterminate(false);
        }
        
        // Loop through all potentials assumptions
        double dl = 0.01;
        // With dl shrinking from 0.01 by 1.5 per step to a floor just under 0.003, about 300
        // points are produced.
        while (lambda < 1.0)
        {
            int maxIterations = (int)Math.floor(100*(1-lambda)/dl);
            if (progress != null) progress.setValue(maxIterations);
            
            // Clear old d values
            disabled.clear();
            // The active set is rebuilt each pass so an earlier solve's changes do not carry over.
            active.clear();
            
            // Add one active set item for each inequality constraint
            for (int i = 0; i < D0.size(); i++)
            {
                if (!equalities.contains(new Integer(i)))
                    active.add(new Integer(i));
            }
            
            // Solve problem
            SolvedPoint p = solveSingle(lambda, e_rx, _V, D0, equalities, disabled, active);
            retVal.add(p);
            
            // Set next value for lambda
            if (dl > 0.003)
            {
                // Steps shrink 0.01, 0.0067, 0.0044, 0.003, 0.002, then stay at 0.002 because the
                // test fails.
                dl = dl/1.5;
            }
            
            // Up the lambda
            lambda += dl;
        }
        
        return retVal;
    }
    
    // Solve for a single point along the efficient frontier
    public SolvedPoint solveSingle(
        double lambda, 
        DoubleMatrix1D e_rx,
        DoubleMatrix2D V,
        List<Constraint> D0,
        Set<Integer> equalities,
        Set<Integer> disabled,
        Set<Integer> active)
    {
        // Hessian (1-lambda)V and linear term -lambda*Er: minimizes (1-lambda)/2 x'Vx - lambda Er'x,
        // and because lambda < 1 the variance term keeps a positive factor.
        DoubleMatrix2D H = V.copy().assign(Mult.mult(1.0 - lambda));
        DoubleMatrix1D d = e_rx.copy().assign(Mult.mult(-lambda));
        int N = e_rx.size();
        
        // Find x
        DoubleMatrix1D x = new DenseDoubleMatrix1D(N);
        x.assign(0);
        // The zero vector made above is replaced at once; a null guess means no feasible start,
        // and the point is null.
        x = initialGuess(e_rx.copy(), D0);
        if (x == null)
        {
            return null;
        }
        
        // Iterate the active set algorithm until it finishes
        boolean finished = false;
        int maxIterations = 0;
        
        while (!finished)
        {
            // The problem being solved:
            // min (1/2)<x,H*x> + <x,d>
            // Ax = b (EQ constraint)
            // Cx >= e (GT constraint)
            finished = algorithm(D0, equalities, disabled, active, d.copy(), H.copy(), x, N);
            
            // Caps at 100 passes, and x from the last pass is used even if it has not settled.
            if (++maxIterations >= 100) break;
        }
        
        // Risk-aversion label 2*lambda/(1-lambda), e.g. lambda 0.5 gives 2.
        return makePoint(2*lambda/(1.0-lambda), x, e_rx.copy(), V.copy());
    }
}
