/*
 * Defines a two-variable test objective (x0 - 1.0)^2 + (x1 - 1.5)^4 whose minimum, 0, lies at the
 * point getTrue() returns, and supplies its exact gradient and Hessian.
 */
package org.velmerex.optimization.test;

import cern.colt.matrix.DoubleMatrix1D;
import cern.colt.matrix.DoubleMatrix2D;
import cern.colt.matrix.impl.DenseDoubleMatrix1D;
import cern.colt.matrix.impl.DenseDoubleMatrix2D;

import org.velmerex.optimization.LMObjective;

class ConicObjective implements LMObjective {

    protected final double a0 = 1.0;
    protected final double a1 = 1.5;

    public DoubleMatrix1D getTrue() {
	DoubleMatrix1D t = new DenseDoubleMatrix1D(2);
	t.set(0, a0);
	t.set(1, a1);
	return t;
    }

    public double value(DoubleMatrix1D var) {
	double v0 = (var.get(0) - a0);
	double v1 = (var.get(1) - a1);
	return v0 * v0 + v1 * v1 * v1 * v1;
    }

    public DoubleMatrix1D gradient(DoubleMatrix1D var) {
	DoubleMatrix1D g = new DenseDoubleMatrix1D(var.size());
	g.set(0, 2 * (var.get(0) - a0));
	g.set(1, 4 * Math.pow(var.get(1) - a1, 3));
	return g;
    }

    /**
     * Diagonal, and singular at x1 = 1.5, where the quartic term has zero curvature; indices 0 and
     * 1 are fixed, so var needs two entries.
     */
    public DoubleMatrix2D hessian(DoubleMatrix1D var) {
	DoubleMatrix2D h = new DenseDoubleMatrix2D(var.size(), var.size());
	h.assign(0);
	h.set(0, 0, 2);
	h.set(1, 1, 12 * Math.pow(var.get(1) - a1, 2));

	return h;
    }
}
