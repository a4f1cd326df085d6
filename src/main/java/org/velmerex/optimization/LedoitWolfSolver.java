/*
 * Shrinks V toward a constant-correlation target built from V itself, blending the two with an
 * intensity estimated from the sample points and clamped to [0, 1]. The constructor copies the
 * covariance into orig_V before shrink() rewrites V, and makePoint hands that unshrunk copy to the
 * parent, so points built there use orig_V rather than the shrunk V.
 */
package org.velmerex.optimization;

import cern.colt.matrix.DoubleMatrix1D;
import cern.colt.matrix.DoubleMatrix2D;
import cern.colt.matrix.impl.DenseDoubleMatrix1D;
import cern.colt.matrix.impl.DenseDoubleMatrix2D;
import cern.jet.math.Mult;
import cern.jet.math.PlusMult;

import java.text.DecimalFormat;
import java.util.List;

import org.velmerex.EfficientFrontier;

public class LedoitWolfSolver extends ReturnSolver implements Solver
{
	protected final DecimalFormat df = new DecimalFormat("#.###");
	protected DoubleMatrix2D orig_V;
	protected List<EfficientFrontier.SampleData> _samplePoints;
	
	public LedoitWolfSolver(DoubleMatrix1D expectedReturn, DoubleMatrix2D covariance,
			List<EfficientFrontier.SampleData> samplePoints)
	{
		super(expectedReturn, covariance);
		// Taken before shrink(), which rewrites V in place.
		orig_V = covariance.copy();
		_samplePoints = samplePoints;
		shrink();
	}

	protected void shrink()
	{
		/*
		 * Correlation shrinkage intensity (Ledoit and Wolf, "Honey, I Shrunk
		 * the Sample Covariance Matrix")
		 * 
		 * 1. Compute the average correlation 2. Quadratic inference function
		 * for the shrinkage inference 3. Compute Intensity
		 */

		int size = V.rows();
		int samples =_samplePoints.size();
		double avgCor = 0;
		for (int i = 0; i < size; i++)
			for (int j = 0; j < size; j++)
				if (j > i)
					avgCor += V.get(i, j) / Math.sqrt(V.get(i, i) * V.get(j, j));
		// Averages V_ij/√(V_ii·V_jj) over the size·(size−1)/2 pairs above the diagonal; for size 3
		// the factor is 2/6. At least two rows are needed, because size 1 makes the integer
		// divisor zero.
		avgCor *= (2.0 / ((size - 1) * size));

		// Target p keeps each V_ii and sets every off-diagonal entry to avgCor·√(V_ii·V_jj), the
		// value each pair would have at the average correlation.
		DoubleMatrix2D p = new DenseDoubleMatrix2D(size, size);
		for (int i = 0; i < size; i++)
			for (int j = 0; j < size; j++)
			{
				if (i == j)
					p.set(i, i, V.get(i, i));
				else
					p.set(i, j, avgCor * Math.sqrt(V.get(i, i) * V.get(j, j)));
			}

		//Sample means
		DoubleMatrix1D means = new DenseDoubleMatrix1D(size);
		for(int i=0;i<size;i++)
		{
			double d = 0;
			for(int j=0;j<samples;j++)
			{
				d+= _samplePoints.get(j)._points[i];
			}
			// Needs at least one sample point, and each _points array must hold at least size
			// entries.
			means.set(i, d/(double)samples);
		}
		
		//Estimating pin
		double pin = 0.0;
		// Sums, over all i and j, the mean squared deviation of the sample cross products
		// (x_i−m_i)(x_j−m_j) from V_ij.
		for (int i = 0; i < size; i++)
			for (int j = 0; j < size; j++)
			{
				double phiIJ = 0.0;
				for (int k=0;k<samples;k++)
				{
					EfficientFrontier.SampleData vijt = _samplePoints.get(k);
					double q = (vijt._points[i]-means.get(i))*(vijt._points[j]-means.get(j)) - V.get(i,j);
					phiIJ += q*q;
				}
				phiIJ /= (double)samples;
				pin += phiIJ;
			}
		
		/*Estimating roh*/
		double roh = 0.0;
		
		for (int i = 0; i < size; i++)
			for (int j = 0; j < size; j++)
			{
				if(i==j)//Diagonal
				{
					double phiII = 0.0;
					for (int k=0;k<samples;k++)
					{
						EfficientFrontier.SampleData vijt = _samplePoints.get(k);
						double q = (vijt._points[i]-means.get(i))*(vijt._points[j]-means.get(j)) - V.get(i,j);
						phiII += q*q;
					}
					roh += phiII/(double)samples;
				}
				else // off diagonal
				{
					// Off-diagonal terms average the product of the cross-product deviation with
					// each variance deviation, weight the two by √(V_jj/V_ii) and its reciprocal,
					// and scale by avgCor/2; diagonal terms repeat the pin term for i = j.
					double multi = Math.sqrt(V.get(j,j)/V.get(i,i));
					double rij= 0;
					double rji = 0;
					for (int k=0;k<samples;k++)
					{
						EfficientFrontier.SampleData vijt = _samplePoints.get(k);
						double q = (vijt._points[i] - means.get(i))*(vijt._points[j]-means.get(j)) - V.get(i, j); 
						double xsii = (vijt._points[i] - means.get(i))*(vijt._points[i]-means.get(i)) - V.get(i,i);
						double xsjj = (vijt._points[j] - means.get(j))*(vijt._points[j]-means.get(j)) - V.get(j, j);
						rij += q*xsii;
						rji += q*xsjj;
						
					}
					rij/=(double)samples;
					rji/=(double)samples;
					
					roh += avgCor/2.0*(multi*rij + 1/multi*rji);
				}
			}
			
		
		
		// Squared distance between the sample covariance and the target
		double rho = 0;
		for(int i=0;i<size;i++)
		{
			for(int j=0;j<size;j++)
			{
				if(i!=j)
				{
					double v=avgCor* Math.sqrt(V.get(i, i)*V.get(j, j)) - V.get(i, j);
					rho += (v*v);
				}
			}
		}
		
		double theta = pin - roh;
		
		// The intensity is (pin − roh)/rho divided by the sample count, clamped to [0, 1]; e.g.
		// pin − roh = 30, rho = 0.5 and 120 samples give 60/120 = 0.5.
		double shrinkageInt = Math.max(0.0,Math.min(1, ((theta/rho)/(double)samples)));
		System.out.println("Shrinkage Intensity is "+shrinkageInt);
		// In place, V becomes (1 − s)·V + s·p; s = 0 leaves V unchanged and s = 1 replaces it with
		// p.
		V.assign(Mult.mult(1 - shrinkageInt)).assign(p,
				PlusMult.plusMult(shrinkageInt));
	}

	@Override
	protected SolvedPoint makePoint(double riskAversionLevel, DoubleMatrix1D Z0,
			DoubleMatrix1D er, DoubleMatrix2D V)
	{
		// Ignores the V argument and passes orig_V instead.
		return super.makePoint(riskAversionLevel, Z0, er, this.orig_V);
	}

	@Override
	protected String formatOutput(int band, double level, DoubleMatrix1D Z0,
			DoubleMatrix1D er, DoubleMatrix2D V)
	{
		return super.formatOutput(band, level, Z0, er, V);
	}

}
