/*
 * Traces a frontier of portfolios by sweeping a required return between the smallest and largest
 * expected return. For each level it builds a constraint set and hands it to the inherited
 * interior-point routine. The set fixes the return, makes the weights sum to one, keeps each
 * weight non-negative and adds the caller's own constraints. Each solve that lands within 1e-5 of
 * its target becomes a point; a solve that throws is printed and skipped.
 */
package org.velmerex.optimization.diversified;

import cern.colt.matrix.DoubleMatrix1D;
import cern.colt.matrix.DoubleMatrix2D;
import cern.colt.matrix.impl.DenseDoubleMatrix1D;
import cern.colt.matrix.linalg.Algebra;
import cern.jet.math.Mult;

import java.util.ArrayList;
import java.util.List;

import org.velmerex.optimization.Constraint;
import org.velmerex.optimization.ProgressIndicator;
import org.velmerex.optimization.SolvedPoint;
import org.velmerex.optimization.Solver;

public class DiversifiedReturn extends DivInteriorPointsSolver implements Solver
{

    public DiversifiedReturn(DoubleMatrix1D returns, DoubleMatrix2D covariance, double penalty)
    {
        super(returns, covariance, penalty);
    }

    @Override
    public List<SolvedPoint> solve(List<Constraint> constraints, ProgressIndicator progressIndicator)
    {
        List<SolvedPoint> solvedPoints = new ArrayList<SolvedPoint>();
        int rows = _er.size();
        // The capacity matches exactly what each pass adds: the return equality, the budget
        // equality, one lower bound per asset, then the caller's constraints.
        int constraintCount = 2 + rows + constraints.size();
        // A zero vector as long as the return vector, passed unchanged to every solve.
        DoubleMatrix1D c = _er.copy();
        c.assign(0);
        Mult mult = Mult.mult(10000);
        Algebra algebra = new Algebra();

        int count = 0;
        if (progressIndicator != null)
        {
            progressIndicator.setMaximum(202);
            progressIndicator.setMinimum(0);
            progressIndicator.setValue(count);
        }


        // Scales a copy, so the stored covariance is left unchanged across calls.
        DoubleMatrix2D V = _V.copy();
        V.assign(mult);
        // The bounds start outside any return, so the first one sets both.
        double min = Double.POSITIVE_INFINITY;
        double max = Double.NEGATIVE_INFINITY;
        for (int i = 0; i < rows; i++)
        {
            if (min > _er.get(i)) min = _er.get(i);
            if (max < _er.get(i)) max = _er.get(i);
        }
        // Sweep the required return across the range in 201 steps, starting half a step in
        double incr = (max - min) / 201;
        // With min 0 and max 2.01, incr is 0.01 and the levels run 0.005, 0.015, and so on up to
        // 2.005, about 201 solves. If every return is equal, incr is 0, the loop never runs and
        // the list comes back empty.
        double required = min + (incr / 2);
        while (required < max)
        {
            if (progressIndicator != null)
            {
                // The count advances once per level, and only when an indicator was given.
                count++;
                progressIndicator.setValue(count);
            }
            List<Constraint> allC = new ArrayList<Constraint>(constraintCount);
            // A fresh vector is built for every constraint on each pass, so no two constraints
            // share one vector.
            DoubleMatrix1D a = new DenseDoubleMatrix1D(rows);
            for (int i = 0; i < rows; i++)
            {
                a.set(i, _er.get(i));
            }

            allC.add(new Constraint(a, required, Constraint.Type.EqualTo));
            a = new DenseDoubleMatrix1D(rows);
            a.assign(1);
            allC.add(new Constraint(a, 1, Constraint.Type.EqualTo));
            for (int i = 0; i < rows; i++)
            {
                a = new DenseDoubleMatrix1D(rows);
                a.set(i, 1);
                allC.add(new Constraint(a, 0, Constraint.Type.GreaterThan));
            }

            for (int i = 0; i < constraints.size(); i++)
            {
                allC.add(constraints.get(i));
            }

            try
            {
                DVector dx = solvePoint(-1, c, allC, 4.0, V, 1e-6);
                // Keep only solutions that actually reach the required return
                if (!(Math.abs(algebra.mult(dx.getX(), _er) - required) > 1e-5))
                {
                    addPoint(solvedPoints, 4.0, dx);
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            // Advances even after a failed or rejected solve, so one bad level doesn't end the
            // sweep.
            required += incr;
        }
        return solvedPoints;
    }
}
