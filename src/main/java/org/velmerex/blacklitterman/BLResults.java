package org.velmerex.blacklitterman;

import cern.colt.matrix.DoubleMatrix1D;
import cern.colt.matrix.DoubleMatrix2D;
import cern.colt.matrix.linalg.Algebra;
import cern.jet.math.PlusMult;

import java.text.DecimalFormat;

/**
 * Virtual container to collect results from the Black Litterman Asset
 * Allocation model
 */
public class BLResults implements Cloneable {

    String[] _assets;
    BLViews _views;
    /**
     * Fields other than _unconstrainedWeights hold the caller's objects, so outside changes show
     * through.
     */
    DoubleMatrix1D _er;  // er=exp. ret.
    DoubleMatrix2D _V;  // Var-Covariance matrix
    DoubleMatrix1D _baseWeights;  // baseline (passive) weights
    DoubleMatrix1D _unconstrainedWeights;  // Unconstrained weights, result of optimization
    DoubleMatrix1D _viewWeights;  // view weights (Lambda)
    double _tau;  // weight placed on prior distribution
    /**
     * Null until set, so toString can fall back to ".0%".
     */
    DecimalFormat _pctFmt = null;
    DecimalFormat _retFmt = new DecimalFormat("#.0");
    DecimalFormat _decFmt = new DecimalFormat("#.000");
    DecimalFormat _longFmt = new DecimalFormat("#.00000");

    /**
     * Creates a new BLResults object.
     *
     * @param	assets	Asset names
     * @param	views	Views used
     * @param	er	Vector of expected returns for each asset
     * @param	V	Variance-Covariance matrix
     * @param	baseWeights	Baseline portfolio weights
     * @param	unconstrained	Unconstrained weights (copied)
     * @param	viewWeights	View weights, may be null
     * @param	tau	Tau parameter
     */
    public BLResults(String[] assets, BLViews views, DoubleMatrix1D er, DoubleMatrix2D V, 
            DoubleMatrix1D baseWeights, DoubleMatrix1D unconstrained, 
            DoubleMatrix1D viewWeights, double tau) {
        _assets = assets;
        _views = views;
        _er = er;
        _V = V;
        _baseWeights = baseWeights;
        // Copied so that later changes to the caller's vector do not alter stored results.
        _unconstrainedWeights = unconstrained.copy();
        _viewWeights = viewWeights;
        _tau = tau;
    }

    /**
     * Tau parameter used in BL method.  Controls how much weight placed
     * on prior distribution
     * 
     * @return tau value used in BL method
     */
    public double getTau() {
        return(_tau);
    }

    /**
     * Vector of expected returns for each asset, incorporating views
     *
     * @return expected returns
     */
    
    
    public DoubleMatrix1D getEr() {
        return (_er);
    }

    /**
     * Variance-Covariance matrix
     *
     * @return Var-Cov matrix
     */
    public DoubleMatrix2D getV() {
        return (_V);
    }

    /**
     * Views object
     *
     * @return views
     */
    public BLViews getViews() {
        return (_views);
    }

    /**
     * Unconstrained weights
     *
     * @return weights
     */
    public DoubleMatrix1D getUnconstrainedWeights() {
        return (_unconstrainedWeights);
    }

    public DoubleMatrix1D getActiveWeights() {
        // Active weights are unconstrained minus base weights. Working on a copy leaves the stored
        // weights intact. Both vectors must be non-null and of equal size.
        return getUnconstrainedWeights().copy().assign(_baseWeights, PlusMult.minusMult(1.0));
    }

    /**
     * Portfolio Expected Return from Unconstrained Weights
     *
     * @return Portfolio Expected Return
     */
    public double getPortfolioReturn() {
        // Dot product of weights and expected returns. Both vectors must have the same length.
        return ((new Algebra()).mult(_unconstrainedWeights, _er));
    }

    /**
     * Portfolio Expected Return from a set of input weights
     *
     * @param wts weights
     * @return Portfolio Expected Return
     */
    public double getPortfolioReturn(DoubleMatrix1D wts) {
        return ((new Algebra()).mult(wts, _er));
    }

    /**
     * Returns baseline weights for the assets
     *
     * @return baseline weights
     */
    public DoubleMatrix1D getBaseWeights() {
        return _baseWeights;
    }

    public void setBaseWeights(DoubleMatrix1D bw) {
        // Stored by reference. It also changes getActiveWeights and the bw and change columns of
        // toString.
        _baseWeights = bw;
    }

    /**
     * Sets format for decimal values in string printouts
     *
     * @param p Decimal format for view weights and lambdas
     */
    public void setDecFmt(DecimalFormat p) {
        _decFmt = p;
    }

    /**
     * Sets format for percent values in string printouts
     *
     * @param p Decimal format for weights
     */
    public void setPctFmt(DecimalFormat p) {
        _pctFmt = p;
    }

    /**
     * Sets format for return values in string printouts
     *
     * @param p Decimal format for returns and volatilities
     */
    public void setRetFmt(DecimalFormat p) {
        _retFmt = p;
    }

    /*
     * Return string right-justfied to certain width  
     */
    protected String rightJustify(String str, int width) {
        // Pads on the left only. A string already at or past width comes back unchanged, not
        // truncated.
        while (str.length() < width) {
            str = " " + str;
        }
        return (str);
    }

    /**
     * Returns formatted output, for printing purposes
     *
     * The format is
     *             P0  P1 ...  mu   vol   bw   w   change
     * Asset 1                                               
     * Asset 2   
     * ...
     * Asset n
     * Total
     * Return     
     * Omega/tau                   (for reference uncertainty of each view)
     * Lambda                      (view weights, if present)
     */
    public String toString() {
        StringBuffer ret = new StringBuffer();
        double totalWeight, var;
        int i, j, width = 6;
        BLView curView;

        totalWeight = 0.0;
        // Setters may install null, so each format is restored lazily here. _longFmt has no setter
        // and no such check.
        if (_pctFmt == null) {
            _pctFmt = new DecimalFormat(".0%");
        }
        if (_retFmt == null) {
            _retFmt = new DecimalFormat("#.0");
        }
        if (_decFmt == null) {
            _decFmt = new DecimalFormat("#.000");
        }

        ret.append("Country\t\t");
        for (i = 0; i < _views.size(); i++) {
            ret.append('P').append(i).append('\t');
        }

        ret.append("mu\t  vol\t  bw\t  w\t  change\n");
        // rows
        for (i = 0; i < _er.size(); i++) {
            // Needs at least _er.size() names, and each view needs that many weights. Names under
            // 8 characters get an extra tab so columns line up.
            ret.append(_assets[i]).append('\t');
            if (_assets[i].length() < 8) {
                ret.append("\t");
            }
            for (j = 0; j < _views.size(); j++) {
                curView = _views.get(j);
                ret.append(_decFmt.format(curView.getWeights().get(i))).append('\t');
            }
            // Shown as percent, e.g. 0.0239 becomes "2.4". The next column shows volatility as 100
            // * sqrt(V[i][i]), e.g. 0.0169 becomes "13.0".
            ret.append(_retFmt.format(100.0 * _er.get(i))).append('\t');  //Returns
            var = 100.0 * Math.sqrt(_V.get(i, i));
            ret.append(_retFmt.format(var)).append('\t');

            //baseWeights
            ret.append(rightJustify(_pctFmt.format(_baseWeights.get(i)), 6)).append('\t');

            //weights
            ret.append(rightJustify(_pctFmt.format(_unconstrainedWeights.get(i)), 6)).append('\t');

            // Sums fractions, so a fully invested portfolio totals 1.0, printed as "100.0%".
            totalWeight += _unconstrainedWeights.get(i);
            double chg = _unconstrainedWeights.get(i) - _baseWeights.get(i);
            ret.append(rightJustify(_pctFmt.format(chg), 6)).append('\n');
        }

        // Totals Row
        ret.append("Total\t\t");
        for (i = 0; i < _views.size(); i++) {
            ret.append(" ").append('\t');
        }
        width = 6;
        if (totalWeight >= 100.) {
            width = 7;
        }
        // Blank cells under mu, vol and bw, so the total sits under the w column.
        ret.append(" ").append('\t').append('\t').append('\t');
        ret.append(rightJustify(_pctFmt.format(totalWeight), width)).append('\n');

        // Returns row, etc.
        if (_views.size() > 0) {
            ret.append("Return").append('\t').append('\t');
            for (j = 0; j < _views.size(); j++) {
                curView = _views.get(j);
                ret.append(_retFmt.format(100.0 * curView.getEr())).append('\t');
            }
            ret.append("\nOmega/tau\t");
            for (j = 0; j < _views.size(); j++) {
                curView = _views.get(j);
                // Omega divided by tau. With omega = tau * P V P' this prints P V P', e.g.
                // 0.01549. A zero tau gives infinity or NaN.
                ret.append(_longFmt.format(curView.getOmega() / _tau)).append('\t');
            }
            // View weights are optional. This row is skipped when they are absent.
            if (_viewWeights != null) {
                ret.append("\nLambda\t\t");
                for (j = 0; j < _views.size(); j++) {
                    ret.append(_decFmt.format(_viewWeights.get(j))).append('\t');
                }
            }
        }
        ret.append('\n');
        return (ret.toString());
    }
}
