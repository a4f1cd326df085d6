/*
 * Holds one candidate portfolio for the annealing search: the held asset indices in _Q, a score
 * vector _s indexed by asset, and weights _w derived from those scores. reweight turns the held
 * scores into weights that are each at least epsilon and add to 1. rescale then writes the weights
 * back into scores, so it must follow a reweight. addAsset and removeAsset change the held set and
 * _s together, and clone gives independent copies for trial moves. Solutions compare, and sort
 * ascending, by objective.
 */
package org.velmerex.optimization;

import cern.colt.matrix.DoubleMatrix1D;
import cern.colt.matrix.impl.DenseDoubleMatrix1D;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Simulated annealing solution keeps track of which assets are expected to be in the
 * solution and what their s,w values are.
 */
public class SASolution implements Comparable<SASolution>, Cloneable {
	protected int[] _Q;
	protected DoubleMatrix1D _s;
	protected DoubleMatrix1D _w;
	protected double _objective;
	
	public SASolution(int[] Q, DoubleMatrix1D s, double objective) {
		_Q = Q;
		_s = s;
		// No weights exist until reweight runs, and toString leaves them out while this stays
		// null.
		_w = null;
		_objective = objective;
	}
		
	public double getObjective() {
		return _objective;
	}
	public int[] getQ() {
		return _Q;
	}
	public DoubleMatrix1D getS() {
		return _s;
	}
	public DoubleMatrix1D getW() {
		return _w;
	}
	
	@Override
	protected Object clone() throws CloneNotSupportedException {
		SASolution result = (SASolution) super.clone();
		// Copies the array and both vectors so that edits to the clone leave this solution
		// untouched.
		result._Q = _Q.clone();
		result._s = _s.copy();
		result._w = _w.copy();
		
		return result;
	}
	@Override
	public int compareTo(SASolution other) {
		if (this._objective > other._objective)
			return 1;
		if (this._objective < other._objective)
			return -1;
		
		return 0;
	}
	
	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof SASolution))
			return false;
		
		SASolution other = (SASolution) obj;
		return ((other._objective == this._objective) &&
				(other._s.equals(this._s)));
	}

	/**
	 * Built from the same two fields that equals uses, so equal solutions get the same hash.
	 */
	@Override
	public int hashCode() {
		StringBuffer hashStr = new StringBuffer();
		hashStr.append(_objective).append(',').append(_s);
		
		return hashStr.toString().hashCode();
	}
	
	@Override
	public String toString() {
		StringBuffer result = new StringBuffer();
		DecimalFormat df1 = new DecimalFormat("#.0000");
		DecimalFormat df2 = new DecimalFormat("#.0000");
		
		result.append("Obj: ").append(df1.format(_objective));
		if (_w != null) {
			result.append(", w = [");
			for (int i=0;i<_Q.length;i++) {
				if (i != 0)
					result.append(", ");
				result.append(_Q[i]).append("=").append(df2.format(_w.get(_Q[i])));
			}
			result.append("]");
		}
		
		result.append(", s = [");
		for(int i=0;i<_Q.length;i++) {
			if (i != 0)
				result.append(", ");
			result.append(_Q[i]).append("=").append(df2.format(_s.get(_Q[i])));
		}
		result.append("]");
		
		return result.toString();
	}
	
	/**
	 * Keeps _Q ascending if it already is. Inserting asset 3 into [1,4] gives [1,3,4]. Asset 7
	 * finds no larger entry, so c ends equal to the old length and 7 is appended, giving [1,4,7].
	 */
	public void addAsset(double S_i, int index, Integer[] assets) {
		int[] newQ = new int[_Q.length + 1];
		int c = 0;
		int assetIndex = assets[index].intValue();
		boolean inserted = false;
			
		for(int i=0;i<_Q.length;i++) {
			if ((!inserted) && (assetIndex < _Q[i])) {
				newQ[c++] = assetIndex;
				inserted = true;
			}
			newQ[c++] = _Q[i];
		}
		if (c == _Q.length)
			newQ[c] = assetIndex;
		
		_Q = newQ;
		// needs to be a positive value, careful here!
		_s.set(assetIndex, S_i);
	}
	
	/**
	 * index is a position in _Q. The result lists, in ascending order, every asset outside _Q as
	 * it was before removal, so the dropped asset is not among them.
	 */
	public Integer[] removeAsset(int index) {
		_s.set(_Q[index], 0);
		if (_w != null)
			_w.set(_Q[index], 0);
		
		int n = _s.size();
		Set<Integer> assetSet = new HashSet<Integer>();
		
		for(int i=0;i<n;i++) {
			assetSet.add(new Integer(i));
		}
		
		int[] newQ = new int[_Q.length - 1];
		int c = 0;
		for(int i=0;i<_Q.length;i++) {
			assetSet.remove(new Integer(_Q[i]));
			if (i != index)
				newQ[c++] = _Q[i];
		}
		_Q = newQ;
		List<Integer> assets = new ArrayList<Integer>(assetSet.size());
		assets.addAll(assetSet);
		Collections.sort(assets);
		
		return assets.toArray(new Integer[0]);
	}
	
	/**
	 * Needs _w to be set. Each held asset gets s = w - epsilon, so w 0.3 with epsilon 0.1 gives s
	 * 0.2.
	 */
	public void rescale(double epsilon) {
		for(int i=0;i<_Q.length;i++) {
			int q = _Q[i];
			_s.set(q, _w.get(q) - epsilon);
		}
	}
	
	/**
	 * For example, take _Q {0,2}, epsilon 0.1 and s [1,0,3]: the sum is 4, the factor is 0.8, and
	 * the weights come out as 0.3 and 0.7. The sum covers all of _s, so the weights reach 1 only
	 * when entries outside _Q are zero. Otherwise the method throws and _w keeps its old value.
	 */
	public DoubleMatrix1D reweight(double epsilon) {
		double sum_s2 = _s.zSum();
		double factor = 1 - _Q.length * epsilon;
		DoubleMatrix1D w = new DenseDoubleMatrix1D(_s.size());
		w.assign(0);
		
		for(int i=0;i<_Q.length;i++) {
			int q = _Q[i];
			w.set(q, epsilon + factor * _s.get(q) / sum_s2);
		}
		sum_s2 = w.zSum();
		
		if (Math.abs(1 - sum_s2) > 1e-5) {
			System.err.println(this);
			throw new IllegalStateException("reweight: weights add to " + w.zSum() + " not to 1");
		}
		_w = w;
		
		return w;
	}
}
