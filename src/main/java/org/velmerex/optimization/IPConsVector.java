package org.velmerex.optimization;

import cern.colt.matrix.DoubleMatrix1D;
import cern.colt.matrix.impl.DenseDoubleMatrix1D;
import cern.jet.math.Mult;
import cern.jet.math.PlusMult;

/**
 * This vector defines the right hand side of the interior points equation below. All vectors are column vectors
 * 
 * \left{ \matrix{0\ r_{min}\ 0\ - 1^T x\ {e_1}^Tx\ -{e_2}^Tx\ }\right} = {I_{n+2k+m+p} \over \alpha}v - B \left{ \matrix{\nabla f_0 \ {q_1}^* \ {q_2}^* \ -\Sigma x\ r_1\ -r_2 \cr}\right}
 * 
 */
public class IPConsVector implements Cloneable {
	/**
	 * All five parts share this one backing vector, and the getters return views into it, so
	 * writes through a getter's result change this object.
	 */
	DoubleMatrix1D _vector;
	protected int _c1,_c2,_c3,_c4,_c5;
	protected final int _oc1 = 0;
	protected int _oc2,_oc3,_oc4,_oc5;
	
	/**
	 * Constructor
	 * @param nWidth Size of the second part of the vector (which corresponds to n, the number of assets)
	 * @param k Size of the third and fourth parts
	 * @param mWidth Size of the first part of the vector
	 * @param pWidth Size of the last part of the vector
	 */
	public IPConsVector(int nWidth,int k,int mWidth,int pWidth) {
		// The length is nWidth + 2k + mWidth + pWidth, for example 3 + 2*2 + 1 + 1 = 9 when n=3,
		// k=2, m=1, p=1.
		_vector = new DenseDoubleMatrix1D(nWidth + 2*k + mWidth + pWidth);
		_c1 = mWidth;
		_c2 = nWidth;
		_c3 = k;
		_c4 = k;
		_c5 = pWidth;
		// The parts are laid end to end in the order m, n, k, k, p, so with n=3, k=2, m=1, p=1 the
		// offsets are 0, 1, 4, 6, 8.
		_oc2 = _oc1 + _c1;
		_oc3 = _oc2 + _c2;
		_oc4 = _oc3 + _c3;
		_oc5 = _oc4 + _c4;
	}
	
	@Override
	public Object clone() throws CloneNotSupportedException {
		IPConsVector interior = (IPConsVector) super.clone();
		// A deep copy of the backing vector is needed here because super.clone() would leave both
		// objects sharing one _vector.
		interior._vector = _vector.copy();
		return interior;
	}
	
	/**Sets x to a particular value */
	public void setX(double value) {
		for(int i = 0; i < _c1; i++) {
			_vector.set(_oc1 + i,value);
		}
	}
	
	/**
	 * Only the first _c1 entries of value are read, so value must hold at least that many, and any
	 * extra entries are ignored.
	 */
	public void setX(DoubleMatrix1D value) {
		for(int i = 0; i < _c1; i++) {
			_vector.set(_oc1 + i,value.get(i));
		}
	}

	public DoubleMatrix1D getX() {
		return _vector.viewPart(_oc1,_c1);
	}
	
	public void setY0(double value) {
		for(int i = 0; i < _c2; i++) {
			_vector.set(i + _oc2,value);
		}
	}
	
	public void setY0(DoubleMatrix1D value) {
		for(int i = 0; i < _c2; i++) {
			_vector.set(i + _oc2,value.get(i));
		}
	}
	
	public DoubleMatrix1D getY0() {
		return _vector.viewPart(_oc2,_c2);
	}
	
	public void setY1(double value) {
		for(int i = 0; i < _c3; i++) {
			_vector.set(i + _oc3,value);
		}
	}
	
	public void setY1(DoubleMatrix1D value) {
		for(int i = 0; i < _c3; i++) {
			_vector.set(i + _oc3,value.get(i));
		}
	}
	
	public DoubleMatrix1D getY1() {
		return _vector.viewPart(_oc3,_c3);
	}
	
	/**Sets w to a particular value */
	public void setW(double value) {
		for(int i = 0; i < _c4; i++) {
			_vector.set(i + _oc4,value);
		}
	}
	
	public void setW(DoubleMatrix1D value) {
		for(int i = 0; i < _c4; i++) {
			_vector.set(i + _oc4,value.get(i));
		}
	}
	

	public DoubleMatrix1D getW() {
		return _vector.viewPart(_oc4,_c4);
	}

	/**Sets z to a particular value */
	public void setZ(double value) {
		for(int i = 0; i < _c5; i++) {
			_vector.set(i + _oc5,value);
		}
	}
	
	public void setZ(DoubleMatrix1D value) {
		for(int i = 0; i < _c5; i++) {
			_vector.set(i + _oc5,value.get(i));
		}
	}

	public DoubleMatrix1D getZ() {
		return _vector.viewPart(_oc5,_c5);
	}
	
	public DoubleMatrix1D get() {
		// This returns a detached copy, unlike the part getters, which return live views.
		return _vector.copy();
	}
	
	public IPConsVector negate() {
		Mult inverse = Mult.mult(-1);
		try {
			// negate works on a clone and leaves this vector unchanged.
			IPConsVector negative = (IPConsVector) clone();
			negative._vector.assign(inverse);
			return negative;
		} catch (CloneNotSupportedException e) {
			return null;
		}
	}

	public int rows() {
		return _vector.size();
	}
	
	/**Adds another vector*/
	public void add(DoubleMatrix1D other) {
		// This adds other element by element in place, so other must have exactly rows() entries.
		_vector.assign(other,PlusMult.plusMult(1));
	}
	
	@Override
	public String toString() {
		return _vector.toString();
	}
}
