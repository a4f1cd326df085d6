/*
 * Least-squares test objective for fitting z = p0*ln(p1*x + p2) to ten samples at x = 0.0 to 0.9
 * taken from getTrue(), so value() is 0 there. gradient() returns J'e, half the derivative of
 * value(), and hessian() returns the Gauss-Newton J'J at the same half scale, with no
 * second-derivative terms.
 */
package org.velmerex.optimization.test;

import cern.colt.matrix.DoubleMatrix1D;
import cern.colt.matrix.DoubleMatrix2D;
import cern.colt.matrix.impl.DenseDoubleMatrix1D;
import cern.colt.matrix.impl.DenseDoubleMatrix2D;
import cern.colt.matrix.linalg.Algebra;

import org.velmerex.optimization.LMObjective;

class LogFitObjective implements LMObjective {
    protected DoubleMatrix2D xv;
    protected DoubleMatrix1D zv;

    protected double evaluate(double x, DoubleMatrix1D pv) {
	return pv.get(0) * Math.log(pv.get(1) * x + pv.get(2));
    }

    public DoubleMatrix1D getTrue() {
	DoubleMatrix1D t = new DenseDoubleMatrix1D(3);
	t.set(0, 1.0);
	t.set(1, 0.5);
	t.set(2, 1.3330);
	return t;
    }

    public LogFitObjective() {
	// At x = 0 the sample is 1.0*ln(1.3330), and the logarithm argument p1*x + p2 rises to 1.783
	// at x = 0.9, so it stays positive for every sample.
	DoubleMatrix1D truth = getTrue();
	xv = new DenseDoubleMatrix2D(10, 1);
	zv = new DenseDoubleMatrix1D(10);
	for (int i = 0; i < 10; i++) {
	    xv.set(i, 0, (double) i / 10.0);
	    zv.set(i, evaluate(xv.get(i, 0), truth));
	}
    }

    public double value(DoubleMatrix1D var) {
	double sum = 0;
	for (int i = 0; i < xv.size(); i++) {
	    // If var makes p1*x + p2 zero or negative at a sample, Math.log yields -Infinity or NaN,
	    // and so does the sum.
	    double zProjected = evaluate(xv.get(i, 0), var);
	    sum = sum + Math.pow((zv.get(i) - zProjected), 2);
	}
	return sum;
    }

    public DoubleMatrix1D gradient(DoubleMatrix1D var) {
	DoubleMatrix1D e = new DenseDoubleMatrix1D(xv.size());
	DoubleMatrix2D j = new DenseDoubleMatrix2D(xv.size(), var.size());
	for (int i = 0; i < xv.size(); i++) {
            // derivatives wrt p0
	    j.set(i, 0, -1.0 * Math.log(var.get(1) * xv.get(i, 0) + var.get(2)));
            // derivatives wrt p1
	    j.set(i, 1, -1.0 * var.get(0) * xv.get(i, 0)
	            / (var.get(1) * xv.get(i, 0) + var.get(2)));
            // derivatives wrt p2
	    j.set(i, 2, -1.0 * var.get(0)
	            / (var.get(1) * xv.get(i, 0) + var.get(2)));
	    e.set(i, zv.get(i) - evaluate(xv.get(i, 0), var));
	}
	Algebra alg = new Algebra();
	DoubleMatrix1D g = alg.mult(alg.transpose(j), e);

	return g;
    }

    public DoubleMatrix2D hessian(DoubleMatrix1D var) {
	DoubleMatrix2D j = new DenseDoubleMatrix2D(xv.size(), var.size());
	for (int i = 0; i < xv.size(); i++) {
	    // Model derivatives without the residual's minus sign; J'J is unchanged by that sign.
	    j.set(i, 0, Math.log(var.get(1) * xv.get(i, 0) + var.get(2)));
	    j.set(i, 1, var.get(0) * xv.get(i, 0)
	            / (var.get(1) * xv.get(i, 0) + var.get(2)));
	    j.set(i, 2, var.get(0)
	            / (var.get(1) * xv.get(i, 0) + var.get(2)));
	}
	Algebra alg = new Algebra();
	DoubleMatrix2D h2 = alg.mult(alg.transpose(j), j);
	return h2;
    }
}
