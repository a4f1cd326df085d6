/*
 * Replaces the inherited expected returns e_rx and covariance V with shrunk versions when the
 * object is built, pulling each return toward a grand mean and inflating the covariance. Copies of
 * the unshrunk inputs are kept, and makePoint and formatOutput report with those copies instead of
 * the values they are given.
 */
package org.velmerex.optimization;

import cern.colt.matrix.DoubleFactory1D;
import cern.colt.matrix.DoubleFactory2D;
import cern.colt.matrix.DoubleMatrix1D;
import cern.colt.matrix.DoubleMatrix2D;
import cern.colt.matrix.impl.DenseDoubleMatrix1D;
import cern.colt.matrix.linalg.Algebra;
import cern.jet.math.Mult;
import cern.jet.math.PlusMult;

import java.text.DecimalFormat;

public class BayesSteinSolver extends ReturnSolver implements Solver
{
    protected final DecimalFormat df = new DecimalFormat("#.###");

    /**
     * Copied before shrink overwrites e_rx and V.
     */
    protected DoubleMatrix1D orig_Er;
    protected DoubleMatrix2D orig_V;

    public BayesSteinSolver( DoubleMatrix1D expected, DoubleMatrix2D V )
	{
	super(expected, V);
	orig_Er = expected.copy();
	orig_V  = V.copy();
	// shrink reads e_rx and V, so it runs after super.
	shrink();
	}
    
    protected void shrink()
	{
	Algebra algebra = new Algebra();
	DoubleMatrix1D e_rx  = this.e_rx.copy();
	int d = e_rx.size();
	DoubleMatrix2D invV  = algebra.inverse(V);
	DoubleMatrix1D ones  = DoubleFactory1D.dense.make(d, 1.0);

	// mu_0 = (eᵀV⁻¹1)/(1ᵀV⁻¹1); with V the identity, this is the plain average of the returns.
	double mu_0 = algebra.mult(e_rx, algebra.mult(invV, ones)) / algebra.mult(ones, algebra.mult(invV, ones));
	System.out.println("Grand mean is "+mu_0);
	DoubleMatrix1D e_rx_minus_mu_0 = new DenseDoubleMatrix1D(d);
	for (int i=0; i<d; i++)
	    e_rx_minus_mu_0.set(i, e_rx.get(i)-mu_0);
	
	double mm = 36.0;  // strength of the shrinkage prior
	// With q = (e−mu_0)ᵀV⁻¹(e−mu_0), w = (d+2)/(d+2+36q); for d = 3 and q = 0.1, w = 5/8.6 ≈
	// 0.581. Wider spread gives less shrinkage.
	double w = (d+2) / (d+2+mm*algebra.mult(e_rx_minus_mu_0, algebra.mult(invV, e_rx_minus_mu_0)));	
	System.out.println("w="+w);

	DoubleMatrix1D e_rxs = new DenseDoubleMatrix1D(d);
	for (int i=0; i<d; i++)
	    {
	    e_rxs.set(i, w*mu_0+(1-w)*e_rx.get(i));
	    System.out.println("e_r["+i+"]="+e_rx.get(i)+", new value = "+e_rxs.get(i));
	    }
	this.e_rx = e_rxs;

	// The same quadratic form q appears here, inverted: ksi = (d+2)/q.
	double ksi = (d+2) / algebra.mult(e_rx_minus_mu_0, algebra.mult(invV, e_rx_minus_mu_0));
	double eta = (ksi/mm) * (1/(mm+1+ksi)) * (1/algebra.mult(ones, algebra.mult(invV, ones)));
	DoubleMatrix2D covOffDiagonal = DoubleFactory2D.dense.make(d,d, eta);
	// Scales V by 1 + 1/(mm + ksi) and then adds eta to every entry.
	V = V.copy().assign(Mult.mult(1+(1/(mm+ksi)))).assign(covOffDiagonal, PlusMult.plusMult(1));
	}
    
    @Override
    protected SolvedPoint makePoint( double riskAversionLevel,
				     DoubleMatrix1D Z0,
				     DoubleMatrix1D er,
				     DoubleMatrix2D V )
	{
	// Ignores the er and V it is given and uses the unshrunk copies.
	return super.makePoint(riskAversionLevel, Z0, orig_Er.copy(), orig_V);
	}
    
    @Override
    protected String formatOutput( int band, double level, 
				   DoubleMatrix1D Z0, 
				   DoubleMatrix1D er, 
				   DoubleMatrix2D V )
	{
	return super.formatOutput(band, level, Z0, orig_Er, orig_V);
	}
}
