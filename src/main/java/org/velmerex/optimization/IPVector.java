package org.velmerex.optimization;

import cern.colt.matrix.DoubleMatrix1D;
import cern.colt.matrix.impl.DenseDoubleMatrix1D;
import cern.jet.math.Mult;
import cern.jet.math.PlusMult;

/**
 * This class sets up one component of an interior points problem. It implements the state vector: (\matrix{q&{q_1}^T&{q_2}^T&y_0^T&y_1^T&w^T&x&\pmb{\lambda}}^T)
 * 
 * This vector is used many times. 
 */
public class IPVector implements Cloneable {
	DoubleMatrix1D _vector;
	protected int _xwidth,_wwidth,_y0width,_y1width,_zwidth;
	/**
	 * The parts are laid out in the order x, w, y0, y1, z. This differs from the order of the
	 * constructor parameters.
	 */
	protected final int _xoffset = 0;
	protected int _woffset;
	protected final int _y0offset;
	protected int _y1offset;
	protected int _zoffset;
	
	/**
	 * Constructor
	 * @param y0width Size of the y0 part of the vector
	 * @param pwidth Size of the w part and of the y1 part
	 * @param xWidth Size of the x part, which comes first in the vector
	 * @param zWidth Size of the z part, which comes last in the vector
	 */
	public IPVector(int y0width,int pwidth,int xWidth,int zWidth) {
		// For example, y0width=3, pwidth=2, xWidth=1, zWidth=1 gives length 9, with offsets x 0, w
		// 1, y0 3, y1 5, z 7.
		_vector = new DenseDoubleMatrix1D(y0width + 2*pwidth + xWidth + zWidth);
		_xwidth = xWidth;
		_wwidth = pwidth;
		_y0width = y0width;
		_y1width = pwidth;
		_zwidth = zWidth;
		_woffset = _xoffset + _xwidth;
		_y0offset = _woffset + _wwidth;
		_y1offset = _y0offset + _y0width;
		_zoffset = _y1offset + _y1width;
	}
	
	public IPVector(int y0width,int pwidth,int xWidth,int zWidth,DoubleMatrix1D vector) {
		// The passed vector is used directly and is not copied, so later changes to either one are
		// seen by both.
		if(vector.size() != y0width + 2*pwidth + xWidth + zWidth) {
			throw new IllegalArgumentException("Vector doesn't match bounds");
		}
		
		_vector = vector;
		_xwidth = xWidth;
		_wwidth = pwidth;
		_y0width = y0width;
		_y1width = pwidth;
		_zwidth = zWidth;
		_woffset = _xoffset + _xwidth;
		_y0offset = _woffset + _wwidth;
		_y1offset = _y0offset + _y0width;
		_zoffset = _y1offset + _y1width;
	}
	
	@Override
	public Object clone() throws CloneNotSupportedException {
		IPVector interior = (IPVector) super.clone();
		// The backing vector is copied so that a clone does not alias the original's data.
		interior._vector = _vector.copy();
		return interior;
	}
	
	/**Sets x to a particular value */
	public void setX(double value) {
		for(int i = 0; i < _xwidth; i++) {
			_vector.set(_xoffset + i,value);
		}
	}
	
	public void setX(DoubleMatrix1D value) {
		for(int i = 0; i < _xwidth; i++) {
			_vector.set(_xoffset + i,value.get(i));
		}
	}

	public DoubleMatrix1D getX() {
		return _vector.viewPart(_xoffset,_xwidth);
	}
	
	public void setY0(double value) {
		for(int i = 0; i < _y0width; i++) {
			_vector.set(i + _y0offset,value);
		}
	}
	
	public void setY0(DoubleMatrix1D value) {
		for(int i = 0; i < _y0width; i++) {
			_vector.set(i + _y0offset,value.get(i));
		}
	}
	
	public DoubleMatrix1D getY0() {
		return _vector.viewPart(_y0offset,_y0width);
	}
	
	public void setY1(double value) {
		for(int i = 0; i < _y1width; i++) {
			_vector.set(i + _y1offset,value);
		}
	}
	
	public void setY1(DoubleMatrix1D value) {
		for(int i = 0; i < _y1width; i++) {
			_vector.set(i + _y1offset,value.get(i));
		}
	}
	
	public DoubleMatrix1D getY1() {
		return _vector.viewPart(_y1offset,_y1width);
	}
	
	public void setW(DoubleMatrix1D value) {
		for(int i = 0; i < _wwidth; i++) {
			_vector.set(i + _woffset,value.get(i));
		}
	}

	public DoubleMatrix1D getW() {
		return _vector.viewPart(_woffset,_wwidth);
	}
	
	public void setZ(double value) {
		for(int i = 0; i < _zwidth; i++) {
			_vector.set(i + _zoffset,value);
		}
	}
	
	public void setZ(DoubleMatrix1D value) {
		for(int i = 0; i < _zwidth; i++) {
			_vector.set(i + _zoffset,value.get(i));
		}
	}

	public DoubleMatrix1D getZ() {
		return _vector.viewPart(_zoffset,_zwidth);
	}
	
	public DoubleMatrix1D get() {
		return _vector.copy();
	}
	
	public IPVector negate() {
		Mult inverse = Mult.mult(-1);
		try {
			IPVector negative = (IPVector) clone();
			negative._vector.assign(inverse);
			return negative;
		} catch (CloneNotSupportedException e) {
			return null;
		}
	}
	
	/**
	 * multiply returns a scaled clone, and this vector is left unchanged.
	 */
	public IPVector multiply(double value) {
		Mult m = Mult.mult(value);
		try {
			IPVector negative = (IPVector) clone();
			negative._vector.assign(m);
			return	negative;
		} catch (CloneNotSupportedException e) {
			return null;
		}
	}

	public int rows() {
		return _vector.size();
	}
	
	/**Adds another vector*/
	public void add(IPVector other) {
		// other.get() copies other's vector before it is added, and the sizes must match.
		_vector.assign(other.get(),PlusMult.plusMult(1));
	}
	
	public double xDotProduct() {
		// This returns the squared Euclidean norm of the x part.
		return getX().zDotProduct(getX());
	}
	
	@Override
	public String toString() {
		return _vector.toString();
	}
}
