package org.velmerex.blacklitterman;

import cern.colt.matrix.DoubleMatrix1D;
import cern.colt.matrix.DoubleMatrix2D;
import cern.colt.matrix.impl.DenseDoubleMatrix1D;
import cern.colt.matrix.impl.DenseDoubleMatrix2D;

import java.util.ArrayList;
import java.util.List;

/**
 * Container for views.  Contains methods to construct the views
 * into covariance matrices
 */
public class BLViews implements Cloneable {

    protected int _numAssets;  // Number of assets
    protected List<BLView> _views = new ArrayList<BLView>();  // view list
    /**
     * When null, makeO builds a diagonal Omega from each view's own omega.
     */
    protected DoubleMatrix2D _o = null;

    /**
     * Creates a new collection of views.  The object can then be built by
     * adding views
     *
     * @param	numAssets Number of assets
     */
    public BLViews(int numAssets) {
        _numAssets = numAssets;
    }

    /**
     * Adds a view to the list
     *
     * @param	v View object to add
     */
    public void add(BLView v) {
        _views.add(v);
    }

    /**
     * Gets a view from the list object
     *
     * @param idx index in the list
     */
    public BLView get(int idx) {
        return (_views.get(idx));
    }

    /**
     * Returns size of the list (number of views included)
     *
     * @return	number of views
     */
    public int size() {
        return (_views.size());
    }

    /**
     * Returns the number of assets
     *
     * @return number of assets
     */
    public int getNumAssets() {
        return (_numAssets);
    }

    /**
     * Sets a pre-defined O matrix.
     *
     * @param o The O matrix
     */
    public void setO(DoubleMatrix2D o) {
        // Checked against the view count at call time. Views added later are not re-checked
        // against this matrix.
        if (o.rows() != this.size() || o.columns() != size()) {
            throw new IllegalArgumentException("Wrong number of views specified");
        }
        // Kept by reference. makeO returns this same object.
        _o = o;
    }

    /**
     * Constructs a P matrix based on views in the collection
     *
     *
     * @return P matrix
     */
    public DoubleMatrix2D makeP() {
        int k, a, numViews;

        numViews = _views.size();
        // One row per view and one column per asset. Each view's weights need at least _numAssets
        // entries. Any extra entries are ignored.
        DoubleMatrix2D matP = new DenseDoubleMatrix2D(numViews, _numAssets);
        DoubleMatrix1D curWeights;
        BLView view;

        for (k = 0; k < numViews; k++) {
            view = _views.get(k);
            curWeights = view.getWeights();
            for (a = 0; a < _numAssets; a++) {
                matP.set(k, a, curWeights.get(a));
            }
        }
        return (matP);
    }

    /**
     * Creates the Q vector, based on the expected returns of the views in the
     * collection
     *
     * @return Vector of expected returns
     *
     */
    public DoubleMatrix1D makeQ() {
        int k, numViews;

        numViews = _views.size();
        // Entries follow list order, so Q[k] matches row k of makeP.
        DoubleMatrix1D matQ = new DenseDoubleMatrix1D(numViews);

        for (k = 0; k < numViews; k++) {
            BLView curView = _views.get(k);
            matQ.set(k, curView.getEr());
        }
        return (matQ);
    }

    /**
     * Creates Omega matrix for a collection of views; returns the
     * pre-defined O matrix if one was set
     *
     * @return Omega matrix
     */
    public DoubleMatrix2D makeO() {
        if (_o != null) {
            return (_o);
        }

        int k, numViews;

        numViews = _views.size();
        // Off-diagonal entries stay zero, treating views as independent. With no views the result
        // is 0 x 0.
        DoubleMatrix2D matOmega = new DenseDoubleMatrix2D(numViews, numViews);
        BLView curView;
        for (k = 0; k < numViews; k++) {
            curView = _views.get(k);
            // Prints every view to standard output on each call.
            System.out.println(curView);
            matOmega.set(k, k, curView.getOmega());
        }
        return (matOmega);
    }
}
