/*
 * Holds one histogram bar: its height, series category and axis label, comparable by height.
 */
package org.velmerex.montecarlo;

/**
 * 
 * Represents one point in a histogram
 * 
 */
public class HistPoint implements Comparable<HistPoint> {
	double _value;
	String _category, _label;
	
	public HistPoint (double value, String category, String label) {
		_value = value;
		_category = category;
		_label = label;
	}

	@Override
	public int compareTo(HistPoint o) {
		// Orders by _value alone, so a NaN value compares as equal to any other.
		int ret = 0;
		if (_value < o._value)
			ret = -1;
		else if (_value > o._value)
			ret = 1;
		return ret;
	}
}
