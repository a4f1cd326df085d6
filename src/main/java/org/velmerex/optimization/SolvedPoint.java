/*
 * Carries one solved portfolio: its expected return, standard deviation, utility, asset weights
 * and an optional path of weight arrays. Points order by expected return alone. clone duplicates
 * the weights array but shares the path list.
 */
package org.velmerex.optimization;

import java.text.DecimalFormat;
import java.util.List;

public class SolvedPoint implements Comparable<SolvedPoint>, Cloneable {
	protected double _er;
	protected double _sigma;
	protected double _utility;
	protected double[] _weights;
	/**
	 * Stays null when the four-argument constructor is used.
	 */
	protected List<double[]> _path;
	/**
	 * One formatter is shared by every instance, and DecimalFormat is not synchronized, which is
	 * why toString locks on it.
	 */
	protected static DecimalFormat _df = new DecimalFormat("#.0000");
	
	public SolvedPoint(double er, double sigma, double utility, double[] weights) {
		_er = er;
		_sigma = sigma;
		_utility = utility;
		_weights = weights;
		_path = null;
	}
	
	public SolvedPoint(double er, double sigma, double utility, double[] weights, 
			List<double[]> path) {
		_er = er;
		_sigma = sigma;
		_utility = utility;
		_weights = weights;
		_path = path;
	}
	
	public double getEr() {
		return _er;
	}
	
	public void setEr(double value) {
		_er = value;
	}
	
	public double getSigma() {
		return _sigma;
	}
	
	public void setSigma(double value) {
		_sigma = value;
	}
	
	public double getUtility() {
		return _utility;
	}
	
	public double[] getWeights() {
		return _weights;
	}
	
	public List<double[]> getPath() {
		return _path;
	}
	
	/**
	 * Equal expected returns compare as 0, whatever their sigma.
	 */
	@Override
	public int compareTo(SolvedPoint o) {
		int result = 0;
		
		if (_er < o._er)
			result = -1;
		else if (_er > o._er)
		  result = 1;
		
		return result;
	}
	
	@Override
	public String toString() {
		StringBuffer result = new StringBuffer();
		// The ratio of return to sigma, printed first as sr.
		double sr = _er / _sigma;
	
		synchronized(_df) {
			result.append("sr=").append(_df.format(sr)).append(',');
			result.append("er=").append(_df.format(_er)).append(", sigma=").append(_df.format(_sigma)).append(',');
			for(int i=0;i<_weights.length;i++) {
				if (i != 0)
					result.append(",");
				result.append("w[").append(i).append("]=").append(_df.format(_weights[i]));
			}
		}
		result.append("\n");
		
		return result.toString();
	}

	@Override
	public Object clone() throws CloneNotSupportedException {
		SolvedPoint result = (SolvedPoint) super.clone();
		result._weights = _weights.clone();
		
		return result;
	}
}
