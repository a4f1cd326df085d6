package org.velmerex.optimization.diversified;

import cern.colt.matrix.DoubleMatrix1D;
import cern.colt.matrix.impl.DenseDoubleMatrix1D;
import cern.jet.math.Mult;
import cern.jet.math.PlusMult;

/**
 * Representation of a vector (i.e. a column matrix) for solving the diversified
 * portfolio optimization problem. This is encapsulated to make Newton/Conjugate
 * Gradient vector operations easier. The elements have the following map:
 * <ul>
 *	<li> x (0 .. nx-1)  -- asset weightings
 *	<li> y (nx .. ny-1) -- dual variables/equality constraints lagrangean multipliers
 *  <li> w (ny .. nw-1) -- dual variables/inequality constraints lagrangean multipliers
 *	<li> z (nw .. nz-1) -- dual variables/inequality constraints lagrangean multipliers
 * </ul>
 *
 */
public class DVector implements Cloneable {
	
	/**
	 * Backing storage for every component. The get* methods return views into it, so writes
	 * through getX(), getZ() and the rest change this DVector; only get() returns a copy.
	 */
	DoubleMatrix1D _vector;

	// widths of the components of the vector
	protected int _xwidth;
	protected int _y0width;
	protected int _y1width;
	/**
	 * y2 and w2 each hold one entry for the single diversification constraint, so their widths are
	 * fixed at 1 and never come from the constructor arguments.
	 */
	protected final int _y2width = 1; // the diversification constraint
	protected int _w1width;
	protected final int _w2width = 1; // the diversification constraint
	protected int _zwidth;

	// segment offsets for the components of the vector 
	protected final int _xoffset = 0;
	protected int _y0offset;
	protected int _y1offset;
	protected int _y2offset;
	protected int _w1offset;
	protected int _w2offset;
	protected int _zoffset;

	/**
	 * Lays the components end to end in the order x, y0, y1, y2, w1, w2, z. For nEq=1, nIneq=2,
	 * nAssets=3 the offsets are y0=3, y1=4, y2=6, w1=7, w2=9 and z=10, and the total length is 13.
	 */
	protected void setup(int nEq, int nIneq, int nAssets) {

		// save the sizes of each of the vector components(rows)
		_xwidth = nAssets;
		_y0width = nEq;
		_y1width = nIneq;
		_w1width = nIneq;
		_zwidth = nAssets;

		// compute the individual offsets of each component
		_y0offset = _xoffset + _xwidth;
		_y1offset = _y0offset + _y0width;
		_y2offset = _y1offset + _y1width;
		_w1offset = _y2offset + _y2width;
		_w2offset = _w1offset + _w1width;
		_zoffset = _w2offset + _w2width;
	}

	public DVector(int nEq, int nIneq, int nAssets) {
		setup(nEq, nIneq, nAssets);
		// The length must equal _zoffset + _zwidth: x and z take nAssets each, y1 and w1 take
		// nIneq each, y0 takes nEq, plus one each for y2 and w2.
		_vector = new DenseDoubleMatrix1D(_y2width + _w2width + nEq + nIneq * 2 + nAssets * 2);
	}

	public DVector(int nEq, int nIneq, int nAssets, DoubleMatrix1D vector) {
		// The size is checked before any offsets are computed. A vector of the wrong length would
		// make the component views overlap or run past the end.
		if (vector.size() != _y2width + _w2width + nEq + nIneq * 2 + nAssets * 2)
			throw new IllegalArgumentException("Vector doesn't match bounds");

		setup(nEq, nIneq, nAssets);
		// The vector is kept by reference, so later writes through this DVector are also seen by
		// the caller's vector.
		_vector = vector;
	}

	@Override
	public Object clone() throws CloneNotSupportedException {
		// super.clone() already copies the widths and offsets. Only the backing vector needs its
		// own copy so the clone does not share storage with this object.
		DVector v = (DVector) super.clone();
		v._vector = _vector.copy();
		return v;
	}

	/**
	 * Set all elements of the "x" component of the vector to the provided value.
	 * @param value Value to use to set the entries of the "x" component
	 */
	public void setX(double value) {
		for (int i = 0; i < _xwidth; i++) {
			_vector.set(_xoffset + i, value);
		}
	}

	/**
	 * Set the "x" component of the vector to the provided vector values.
	 * @param values Vector of values to use for the "x" component. Must have a
	 * size of nAssets
	 */
	public void setX(DoubleMatrix1D values) {
		for (int i = 0; i < _xwidth; i++) {
			// Values are copied one element at a time. The argument needs at least _xwidth
			// entries, and any extra entries are ignored.
			_vector.set(_xoffset + i, values.get(i));
		}
	}

	/**
	 * Get a reference to the "x" (asset weightings) component vector.
	 * @return Matrix to access the asset weights component
	 */
	public DoubleMatrix1D getX() {
		// This is a view rather than a copy, so setting its elements updates the asset weights
		// held here.
		return _vector.viewPart(_xoffset, _xwidth);
	}

	/**
	 * Set all elements of the "y0" component of the vector to the provided 
	 * value.
	 * @param value Value to use to set the entries of the "y0" component
	 */
	public void setY0(double value) {
		for (int i = 0; i < _y0width; i++) {
			_vector.set(i + _y0offset, value);
		}
	}

	/**
	 * Set the "y0" component of the vector to the provided vector values.
	 * @param values Vector of values to use for the "y0" component. Must have a
	 * size of nEq
	 */
	public void setY0(DoubleMatrix1D values) {
		for (int i = 0; i < _y0width; i++) {
			_vector.set(i + _y0offset, values.get(i));
		}
	}

	/**
	 * Get a reference to the "y0" (dual variable, equality constraint lagrange
	 * multiplier) component vector.
	 * @return A matrix to access the "y0" component.
	 */
	public DoubleMatrix1D getY0() {
		return _vector.viewPart(_y0offset, _y0width);
	}

	/**
	 * Set all elements of the "y1" component of the vector to the provided 
	 * value.
	 * @param value Value to use to set the entries of the "y1" component
	 */
	public void setY1(double value) {
		for (int i = 0; i < _y1width; i++) {
			_vector.set(i + _y1offset, value);
		}
	}

	/**
	 * Set the "y1" component of the vector to the provided vector values.
	 * @param values Vector of values to use for the "y1" component. Must have a
	 * size of nIneq
	 */
	public void setY1(DoubleMatrix1D values) {
		for (int i = 0; i < _y1width; i++) {
			_vector.set(i + _y1offset, values.get(i));
		}
	}

	/**
	 * Get a reference to the "y1" (dual variable, inequality constraint lagrange
	 * multiplier) component vector.
	 * @return A matrix to access the "y1" component.
	 */
	public DoubleMatrix1D getY1() {
		return _vector.viewPart(_y1offset, _y1width);
	}

	/**
	 * Set all elements of the "y2" component of the vector to the provided
	 * value.
	 * @param value Value to use to set the entries of the "y2" component
	 */
	public void setY2(double value) {
		for (int i = 0; i < _y2width; i++) {
			_vector.set(i + _y2offset, value);
		}
	}

	/**
	 * Set the "y2" component of the vector to the provided vector values.
	 * @param values Vector of values to use for the "y2" component. Must have a
	 * size of _y2width
	 */
	public void setY2(DoubleMatrix1D values) {
		for (int i = 0; i < _y2width; i++) {
			_vector.set(i + _y2offset, values.get(i));
		}
	}

	/**
	 * Get a reference to the "y2" (dual variable, diversification constraint
	 * lagrange multiplier) component vector.
	 * @return A matrix to access the "y2" component.
	 */
	public DoubleMatrix1D getY2() {
		return _vector.viewPart(_y2offset, _y2width);
	}

	/**
	 * Set the "w1" component of the vector to the provided vector values.
	 * @param values Vector of values to use for the "w1" component. Must have a
	 * size of _w1width
	 */
	public void setW1(DoubleMatrix1D values) {
		for (int i = 0; i < _w1width; i++) {
			_vector.set(i + _w1offset, values.get(i));
		}
	}

	/**
	 * Get a reference to the "w1" (dual variable, inequality constraint lagrange
	 * multiplier) component vector.
	 * @return A matrix to access the "w1" component.
	 */
	public DoubleMatrix1D getW1() {
		return _vector.viewPart(_w1offset, _w1width);
	}

	/**
	 * Set the "w2" component of the vector to the provided vector values.
	 * @param values Vector of values to use for the "w2" component. Must have a
	 * size of _w2width
	 */
	public void setW2(DoubleMatrix1D values) {
		for (int i = 0; i < _w2width; i++) {
			_vector.set(i + _w2offset, values.get(i));
		}
	}

	/**
	 * Set all elements of the "w2" component of the vector to the provided 
	 * value.
	 * @param value Value to use for all of the entries in the "w2" component.
	 */
	public void setW2(double value) {
		for (int i = 0; i < _w2width; i++) {
			_vector.set(i + _w2offset, value);
		}
	}

	/**
	 * Get a reference to the "w2" (dual variable, diversification constraint
	 * inequality) component vector.
	 * @return A matrix to access the "w2" component.
	 */
	public DoubleMatrix1D getW2() {
		return _vector.viewPart(_w2offset, _w2width);
	}

	/**
	 * Set all elements of the "z" component of the vector to the provided value.
	 * @param value Value to use to set the entries of the "z" component
	 */
	public void setZ(double value) {
		for (int i = 0; i < _zwidth; i++) {
			_vector.set(i + _zoffset, value);
		}
	}

	/**
	 * Set the "z" component of the vector to the provided vector values.
	 * @param values Vector of values to use for the "z" component. Must have a
	 * size of nAssets
	 */
	public void setZ(DoubleMatrix1D values) {
		for (int i = 0; i < _zwidth; i++) {
			_vector.set(i + _zoffset, values.get(i));
		}
	}

	/**
	 * Get a reference to the "z" (bound constraints lagrange multipliers) 
	 * component vector.
	 * @return A matrix to access the "z" component.
	 */
	public DoubleMatrix1D getZ() {
		return _vector.viewPart(_zoffset, _zwidth);
	}

	/** Returns the entire vector. Modifying vector elements doesn't change the 
	 * DVector
	 */
	public DoubleMatrix1D get() {
		// Returns a copy so callers can read the whole vector without aliasing the component
		// views.
		return _vector.copy();
	}

	/**
	 * Return a copy of this vector with all elements negated
	 * @return Copy of this vector with all elements negated
	 */
	public DVector negate() {
		// Returns null only if clone() throws. Object.clone() does not throw for this class
		// because it implements Cloneable.
		Mult m = Mult.mult(-1);
		try {
			DVector r = (DVector) this.clone();
			r._vector.assign(m);
			return r;
		} catch (CloneNotSupportedException ex) {
			return null;
		}
	}

	/**
	 * Return a copy if this vector with all elements multiplied by the 
	 * provided factor
	 * @param factor Factor to multiply each element by
	 * @return Copy of this vector with all of its element multiplied by the
	 * provided factor
	 */
	public DVector multiply(double factor) {
		Mult m = Mult.mult(factor);
		try {
			DVector r = (DVector) this.clone();
			r._vector.assign(m);
			return r;
		} catch (CloneNotSupportedException ex) {
			return null;
		}
	}

	/**
	 * Number of elements in vector
	 * @return # elements
	 */
	public int rows() {
		return _vector.size();
	}

	/**
	 * Add another DVector to this one
	 * @param v The other DVector to add to this one. Must have the same number
	 * of elements (rows).
	 */
	public void add(DVector v) {
		// v.get() copies v first, so add(this) doubles every element correctly. Both vectors must
		// have the same number of rows.
		_vector.assign(v.get(), PlusMult.plusMult(1.d));
	}

	/**
	 * Compute the dot product of the x vector with itself
	 * @return The dot product of the x vector with itself.
	 */
	public double xDotProduct() {
		// Sum of the squared asset weights. The diversification constraint bounds this value by
		// the factor.
		return this.getX().zDotProduct(getX());
	}

	@Override
	public String toString() {
		return _vector.toString();
	}
}
