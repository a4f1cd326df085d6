/*
 * Traces 21 points of the minimum-variance frontier for portfolios whose weights sum to one, with
 * no other limits on the weights. solve spaces target returns evenly from the lowest to the
 * highest single-asset return and gets closed-form weights for each from solveForReturn. It then
 * takes the standard deviation from those weights and _V, annualizes both figures through
 * Statistics and scores each point with a quadratic utility.
 */
package org.velmerex.optimization;

import cern.colt.matrix.DoubleMatrix1D;
import cern.colt.matrix.DoubleMatrix2D;
import cern.colt.matrix.impl.DenseDoubleMatrix1D;
import cern.colt.matrix.linalg.Algebra;
import cern.jet.math.Mult;
import cern.jet.math.PlusMult;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.velmerex.utilities.Statistics;

public class UnconstrainedSolver implements Solver
{
    protected DecimalFormat df = new DecimalFormat("#.###");
    
    protected DoubleMatrix1D _Er;
    /**
     * x'Vx gives a portfolio's variance, and solveForReturn inverts this matrix, so it must be
     * square and invertible.
     */
    protected DoubleMatrix2D _V;
    
    public UnconstrainedSolver(DoubleMatrix1D er, DoubleMatrix2D V)
    {
        _Er = er;
        _V = V;
    }
    
	public List<SolvedPoint> solve(List<Constraint> constraints, ProgressIndicator bar)
	{
        List<SolvedPoint> retVal = new ArrayList<SolvedPoint>();
        
        double[] epsilon = new double[21];
        double[] sigma = new double[21];
                
        // Find the minimum and maximum return of the individual assets
        double r_min = _Er.get(0);
        double r_max = _Er.get(0);
        for (int i = 1; i < _Er.size(); i++)
        {
            if (r_min > _Er.get(i)) r_min = _Er.get(i);
            if (r_max < _Er.get(i)) r_max = _Er.get(i);
        }
        Algebra algebra = new Algebra();
        
        for (int i = 0; i <= 20; i++)
    	{
    		// Builds an even grid of 21 targets: with r_min 0.01 and r_max 0.03, i = 5 gives 0.01
    		// + 0.02*5/20 = 0.015.
    		epsilon[i] = r_min + (r_max-r_min)*i/20;
    		DoubleMatrix1D x = solveForReturn(epsilon[i]);
    		sigma[i] = algebra.mult(x, algebra.mult(_V, x));
    		sigma[i] = Math.sqrt(sigma[i]);
            
            // Annualize volatility and return
            epsilon[i] = Statistics.annualizeMean(epsilon[i]);
            sigma[i] = Statistics.annualizeStdDev(sigma[i]);
    		
    		double a = 2.0;
            double riskAversion = 0.02;
    		// With a = 2 and riskAversion = 0.02 this is epsilon - 0.02*sigma^2 on the annualized
    		// figures, so 0.08 and 0.2 score 0.0792.
    		double U = epsilon[i] - 0.5 * a * riskAversion*sigma[i]*sigma[i];

    		StringBuffer s = new StringBuffer();
    		s.append(df.format(epsilon[i])).append(',');
    		s.append(df.format(sigma[i])).append(',');
    		for (int j = 0; j < x.size(); j++)
    		{
    			s.append(df.format(x.get(j))).append(',');
    		}
    		s.append(",").append(df.format(U));
    		
            retVal.add(new SolvedPoint(epsilon[i], sigma[i], U, x.toArray()));
    	}
        
        return retVal;
	}
    
    public DoubleMatrix1D solveForReturn(double epsilon)
    {
    	Algebra algebra = new Algebra();
    	PlusMult plusMult = PlusMult.plusMult(1.0);
    	
    	// Find V^-1
    	DoubleMatrix2D V_inv = algebra.inverse(_V);
    	
    	// Create 1
    	DoubleMatrix1D one = new DenseDoubleMatrix1D(_Er.size());
    	one.assign(1.0);
    	
    	double a = algebra.mult(_Er, algebra.mult(V_inv, _Er));
    	double b = algebra.mult(_Er, algebra.mult(V_inv, one));
    	double c = algebra.mult(one, algebra.mult(V_inv, _Er));
    	double d = algebra.mult(one, algebra.mult(V_inv, one));
    	
    	// These values make Er'x = lambda*a + gamma*b equal epsilon and 1'x = lambda*c + gamma*d
    	// equal 1; if every asset has the same return, a*d - b*c is zero.
    	double lambda = (epsilon*d - b)/(a*d - b*c);
    	double gamma = (a - epsilon*c)/(a*d - b*c);
    	
    	Mult lambdaMult = Mult.mult(lambda);
    	Mult gammaMult = Mult.mult(gamma);
    	// Scales a fresh V^-1*Er by lambda in place, then adds gamma*V^-1*1 to it.
    	return algebra.mult(V_inv, _Er)
              .assign(lambdaMult)
              .assign(algebra.mult(V_inv, one).assign(gammaMult), plusMult);
    }
}
