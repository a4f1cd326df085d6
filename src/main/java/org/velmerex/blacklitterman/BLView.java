package org.velmerex.blacklitterman;

import cern.colt.matrix.DoubleMatrix1D;

import java.text.DecimalFormat;

/**
 * Container object to hold view input into the Black Litterman Asset
 * Allocation Model.  Objects consist of a name, the weights, the epected
 * return, and the level of confidence
 */
public class BLView implements Cloneable {

    protected String _name;
    protected boolean _absolute;
    protected double _confidence;
    protected DoubleMatrix1D _weights;  // User Weights
    protected double _er;	//UserER
    /**
     * Stays 0.0 until setOmega is called.
     */
    protected double _omega;	// User omega, set via setOmega()

    /**
     * Creates a new view
     *
     * @param	name  Name of view
     * @param	absolute	true if absolute, false if relative
     * @param	confidence  Input confidence level
     * @param	wts Weights
     * @param	er  Expected return of the view
     */
    public BLView(String name, boolean absolute, double confidence, DoubleMatrix1D wts, double er) {
        _name = name;
        _absolute = absolute;
        _confidence = confidence;
        // The vector is stored by reference, not copied.
        _weights = wts;
        _er = er;
    }

    /**
     * Name of view
     *
     * @return name
     */
    public String getName() {
        return (_name);
    }

    /**
     * Returns true if view is absolute, false if relative
     *
     * @return true if absolute
     */
    public boolean isAbsolute() {
        return (_absolute);
    }

    /**
     * Confidence level for view
     *
     * @return confidence value
     */
    public double getConfidence() {
        return (_confidence);
    }

    /**
     * Sets confidence of view
     *
     * @param c confidence
     */
    public void setConfidence(double c) {
        _confidence = c;
    }

    /**
     * Weights for views
     *
     * @return weights
     */
    public DoubleMatrix1D getWeights() {
        return (_weights);
    }

    /**
     * Sets weight for view
     *
     * @param w weights
     */
    public void setWeights(DoubleMatrix1D w) {
        _weights = w;
    }

    /**
     * Expected return for the view
     *
     * @return expected return
     */
    public double getEr() {
        return (_er);
    }

    /**
     * Sets expected return for view
     *
     * @param er expected return
     */
    public void setEr(double er) {
        _er = er;
    }

    /**
     * Omega value (raw variance) for the view
     *
     * @return omega value
     */
    public double getOmega() {
        return (_omega);
    }

    /**
     * Sets omega for the view
     *
     * @param o value to set
     */
    public void setOmega(double o) {
        _omega = o;
    }

    /**
     * Produces a deep copy of the view
     *
     * @return copy of object
     */
    public Object clone() {
        try {
            BLView clone = (BLView) super.clone();
            // The weights are copied so a copy does not share them with the original. All other
            // fields are primitives or a String. If _weights is null, the exception is caught and
            // clone returns null.
            clone.setWeights(_weights.copy());
            return (clone);
        } catch (Exception e) {
            return (null);
        }
    }

    /**
     * Returns a string representation of the object: name, kind of
     * return, expected return, confidence and the non-zero weights.
     *
     * @return formatted view
     */
    public String toString() {
        StringBuffer buf = new StringBuffer();
        int i;
        boolean first = true;
        DecimalFormat df;

        buf.append(_name).append(", ");
        if (_absolute) {
            buf.append("Absolute Return: ");
        } else {
            buf.append("Relative Return: ");
        }

        // The same percent format serves return and confidence, e.g. -0.03 becomes "-3.00%".
        df = new DecimalFormat("#.00%");
        buf.append(df.format(_er)).append(", ");
        buf.append(" Confidence: ").append(df.format(_confidence)).append(", ");

        // Only non-zero weights are listed. The first flag keeps a comma from coming before the
        // first entry.
        for (i = 0; i < _weights.size(); i++) {
            if (_weights.get(i) != 0.0) {
                if (first) {
                    first = false;
                } else {
                    buf.append(", ");
                }
                buf.append("w[").append(i).append("=").append(_weights.get(i)).append("]");
                // Absolute views print "=" and _er. For relative views the sign of _er picks the
                // operator that comes before its magnitude.
                if (this._absolute) {
                    buf.append("=").append(_er);
                } else if (_er < 0) {
                    buf.append('-').append(-_er);
                } else {
                    buf.append('+').append(_er);
                }
            }
        }
        return (buf.toString());
    }
}
