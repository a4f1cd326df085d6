/*
 * Least-squares test objective for fitting z = p0*sin(p1*x + p2) to ten samples at x = 0.0, 0.1,
 * ..., 0.9 generated from getTrue(), so value() is 0 at that point. The constructor fills the
 * samples once and value() sums squared residuals. gradient() and hessian() build a residual
 * Jacobian J and return J'e and J'J, the Gauss-Newton pair, both at half the scale of value().
 */
package org.velmerex.optimization.test;

import cern.colt.matrix.DoubleMatrix1D;
import cern.colt.matrix.DoubleMatrix2D;
import cern.colt.matrix.impl.DenseDoubleMatrix1D;
import cern.colt.matrix.impl.DenseDoubleMatrix2D;
import cern.colt.matrix.linalg.Algebra;

import org.velmerex.optimization.LMObjective;

class CurveFitObjective implements LMObjective {
    /**
     * Field initializers run in declaration order before the constructor body, so A, xv and zv
     * exist when the constructor samples the curve.
     */
    protected DoubleMatrix1D A = getTrue();
    protected DoubleMatrix2D xv = new DenseDoubleMatrix2D(10, 1);
    protected DoubleMatrix1D zv = new DenseDoubleMatrix1D(10);

    public DoubleMatrix1D getTrue() {
	DoubleMatrix1D t = new DenseDoubleMatrix1D(3);
	t.set(0, 1.25);
	t.set(1, 0.5);
	t.set(2, 0.75);
	return t;
    }

    protected double evaluate(double x, DoubleMatrix1D pv) {
	return pv.get(0) * Math.sin(pv.get(1) * x + pv.get(2));
    }

    public CurveFitObjective() {
	for (int i = 0; i < 10; i++) {
	    xv.set(i, 0, (double) i / 10.0);
	    zv.set(i, evaluate(xv.get(i, 0), A));
	}
    }

    public double value(DoubleMatrix1D var) {
	double sum = 0;
	// For a matrix, xv.size() is rows times columns, which equals the sample count only because xv
	// has one column.
	for (int i = 0; i < xv.size(); i++) {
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
	    j.set(i, 0, -1.0 * Math.sin(var.get(1) * xv.get(i, 0) + var.get(2)));
            // derivatives wrt p1
	    j.set(i, 1, -1.0 * var.get(0) * xv.get(i, 0)
	            * Math.cos(var.get(1) * xv.get(i, 0) + var.get(2)));
            // derivatives wrt p2
	    j.set(i, 2, -1.0 * var.get(0) * Math.cos(var.get(1) * xv.get(i, 0) + var.get(2)));
	    e.set(i, zv.get(i) - evaluate(xv.get(i, 0), var));
	}
	Algebra alg = new Algebra();
	// J'e is half the derivative of value(), since d/dp of (z - f)^2 is -2(z - f) df/dp.
	DoubleMatrix1D g = alg.mult(alg.transpose(j), e);

	return g;
    }

    public DoubleMatrix2D hessian(DoubleMatrix1D var) {
	DoubleMatrix2D j = new DenseDoubleMatrix2D(xv.size(), var.size());
	for (int i = 0; i < xv.size(); i++) {
	    // Model derivatives without the residual's minus sign, which cancels in J'J;
	    // second-derivative terms are left out.
	    j.set(i, 0, Math.sin(var.get(1) * xv.get(i, 0) + var.get(2)));
	    j.set(i, 1, var.get(0) * xv.get(i, 0)
	            * Math.cos(var.get(1) * xv.get(i, 0) + var.get(2)));
	    j.set(i, 2, var.get(0) * Math.cos(var.get(1) * xv.get(i, 0) + var.get(2)));
	}
	Algebra alg = new Algebra();
	DoubleMatrix2D h2 = alg.mult(alg.transpose(j), j);
	return h2;
    }
}
