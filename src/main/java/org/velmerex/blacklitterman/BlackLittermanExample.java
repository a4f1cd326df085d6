/*
 * Supplies a 20-asset worked example to the Black-Litterman base class, plus a main routine that
 * experiments with it. The assets are equity, bond and currency positions for seven countries; the
 * US has no currency slot, so currency positions sit at indices 2, 5, 8, 11, 16 and 19. Market
 * weights, returns, volatilities and a correlation matrix are hard-coded, and getTestV combines
 * the last two into a covariance matrix. The other helpers reshape that universe: they drop the
 * currency slots, group assets into seven country portfolios, project the covariance through a
 * selector matrix, and encode the rule that each currency holding is 20% of its country's equity
 * and bond weight. Those currency indices are written out literally in many methods, so a change
 * to the asset order must be made in every one of them. main prints the inputs and then runs a
 * chain of stages, each ending in System.exit(1).
 */
package org.velmerex.blacklitterman;

import cern.colt.matrix.DoubleFactory1D;
import cern.colt.matrix.DoubleMatrix1D;
import cern.colt.matrix.DoubleMatrix2D;
import cern.colt.matrix.impl.DenseDoubleMatrix1D;
import cern.colt.matrix.impl.DenseDoubleMatrix2D;
import cern.colt.matrix.linalg.Algebra;
import cern.colt.matrix.linalg.CholeskyDecomposition;
import cern.colt.matrix.linalg.LUDecomposition;
import cern.colt.matrix.linalg.QRDecomposition;
import cern.jet.math.Mult;
import cern.jet.math.PlusMult;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.velmerex.optimization.Constraint;
import org.velmerex.optimization.InteriorPointsSolver;
import org.velmerex.optimization.ReturnSolver;
import org.velmerex.optimization.UnconstrainedSolver;

public class BlackLittermanExample extends BlackLitterman {
    final double FRAC_ASSET = 1.0;

    /**
     * Currency exposure carried by each equity and bond asset
     */
    final double FRAC_CCYEXP = 0.2;

    final double FRAC_UNHEDG = 1.0;

    /**
     * Get the market weights in a vector from the example
     * @return The first example weights
     */
    public DoubleMatrix1D getMarketWeights() {
        // Indices run country by country as equity, bond, currency. The other vectors and matrices
        // in this class use the same order, and so does getAssetNames.
        DoubleMatrix1D ret = new DenseDoubleMatrix1D(20); // Total Number of assets

        ret.set(0, .026);     // German Equities
        ret.set(1, .029);     // German Bonds
        ret.set(2, .011);  // German Currency

        ret.set(3, .024);     // French Equities
        ret.set(4, .019);     // French Bonds
        ret.set(5, .009);     // French Currency

        ret.set(6, .237);     // Japan Equities
        ret.set(7, .060);     // Japan Bonds
        ret.set(8, .059);     // Japan Currency

        ret.set(9, .083);     // UK Equities
        ret.set(10, .018);     // UK Bonds
        ret.set(11, .020);  // UK Currency

        // The US has only equities and bonds, so Canada begins at 14 and every later currency
        // index is shifted by one from the every-third pattern.
        ret.set(12, .297);     // US Equities
        ret.set(13, .163);     // US Bonds

        ret.set(14, .016);  // Canada Equities
        ret.set(15, .014);    // Canada Bonds
        ret.set(16, .006);    // Canada Currency

        ret.set(17, .011); // Australian Equities
        ret.set(18, .003);    // Australian Bonds
        ret.set(19, .003);    // Australian Currency

        // The fourteen equity and bond weights add up to exactly 1.000, and the six currency
        // weights add a further 0.108. Each currency weight is about 0.2 times its country's
        // equity plus bond weight; for Germany, 0.2 × (0.026 + 0.029) = 0.011.
        return ret;
    }

    /**
     * Get the returns in a vector from the example
     * @return The first example returns vector
     */
    public DoubleMatrix1D getReturns() {
        // Returns are decimals, so 0.0627 is 6.27%, unlike the volatilities in getTestSigma, which
        // are in percent.
        DoubleMatrix1D ret = new DenseDoubleMatrix1D(20); // Total Number of assets

        ret.set(0, .0627);     // German Equities
        ret.set(1, .0229);     // German Bonds
        ret.set(2, .0101);  // German Currency

        ret.set(3, .0848);     // French Equities
        ret.set(4, .0223);     // French Bonds
        ret.set(5, .011);     // French Currency

        ret.set(6, .0872);     // Japan Equities
        ret.set(7, .0288);     // Japan Bonds
        ret.set(8, .014);     // Japan Currency

        ret.set(9, .1027);     // UK Equities
        ret.set(10, .0328);     // UK Bonds
        ret.set(11, .0091);  // UK Currency

        ret.set(12, .0732);     // US Equities
        ret.set(13, .0187);     // US Bonds

        ret.set(14, .0728);  // Canada Equities
        ret.set(15, .0254);    // Canada Bonds
        ret.set(16, .0060);    // Canada Currency

        ret.set(17, .0645); // Australian Equities
        ret.set(18, .0174);    // Australian Bonds
        ret.set(19, .0063);    // Australian Currency

        return ret;
    }

    /**
     * Builds a reducer matrix that maps the 14 equity and bond assets onto
     * all 20 assets; each currency row takes a share of the two assets
     * before it.
     *
     * @return The D2 selector matrix
     */
    public DoubleMatrix2D getReducer() {
        // There is one row per asset and one column per equity or bond asset. Multiplying this
        // matrix by a 14-entry equity and bond vector rebuilds a 20-entry vector in which each
        // currency entry comes from its country's two entries.
        DoubleMatrix2D ret = new DenseDoubleMatrix2D(20, 14);
        // w counts the non-currency rows seen so far, so it is also the next free column. The
        // currency test must stay in step with getSmall and the other filters.
        int w = 0;
        for (int i = 0; i < 20; i++) {
            if (i == 2 || i == 5 || i == 8 || i == 11 || i == 16 || i == 19) {
                // Within a currency row, w has already moved past the country's two columns, so
                // w-2 and w-1 point at them. At i = 2, w is 2 and columns 0 and 1 get 0.2. At i =
                // 16, w is 12 and columns 10 and 11, which are Canada's rows 14 and 15, get 0.2.
                ret.set(i, w - 2, FRAC_CCYEXP);
                ret.set(i, w - 1, FRAC_CCYEXP);
            } else {
                // Non-currency assets map one to one, in order, onto the 14 columns.
                ret.set(i, w, 1.0);
                w++;
            }
        }
        return ret;
    }

    /**
     * Get the volatility in a vector from the example - used to build the
     * variance matrix
     * @return The first example volatility vector
     */
    public DoubleMatrix1D getTestSigma() {
        // Volatilities are in percent, so 18.3 means 18.3% a year. getTestV divides by 10000 to
        // turn percent-squared into decimal variance.
        DoubleMatrix1D ret = new DenseDoubleMatrix1D(20); // Total Number of assets

        ret.set(0, 18.3);     // German Equities
        ret.set(1, 4.5);      // German Bonds
        ret.set(2, 12.1);     // German Currency

        ret.set(3, 22.2);     // French Equities
        ret.set(4, 4.5);      // French Bonds
        ret.set(5, 11.7);     // French Currency

        ret.set(6, 17.8);     // Japan Equities
        ret.set(7, 6.5);      // Japan Bonds
        ret.set(8, 12.3);     // Japan Currency

        ret.set(9, 24.7);     // UK Equities
        ret.set(10, 9.9);     // UK Bonds
        ret.set(11, 11.9);    // UK Currency

        ret.set(12, 16.1);    // US Equities
        ret.set(13, 6.8);     // US Bonds

        ret.set(14, 18.3);    // Canada Equities
        ret.set(15, 7.8);     // Canada Bonds
        ret.set(16, 4.7);     // Canada Currency

        ret.set(17, 21.9);    // Australian Equities
        ret.set(18, 5.5);     // Australian Bonds
        ret.set(19, 10.3);    // Australian Currency

        return ret;
    }


    /**
     * Get the correlation matrix for the test data set
     *
     * @return The first example correlation matrix consisting of 20 assets
     */
    protected DoubleMatrix2D getTestC() {
        // The matrix is filled one column at a time, from column 0 to column 19, and every
        // diagonal entry is 1.00.
        DoubleMatrix2D ret = new DenseDoubleMatrix2D(20, 20);

        ret.set(0, 0, 1.00);
        ret.set(1, 0, 0.28);
        ret.set(2, 0, 0.02);
        ret.set(3, 0, 0.52);
        ret.set(4, 0, 0.23);
        ret.set(5, 0, 0.03);
        ret.set(6, 0, 0.37);
        ret.set(7, 0, 0.10);
        ret.set(8, 0, 0.01);
        ret.set(9, 0, 0.42);
        ret.set(10, 0, 0.14);
        ret.set(11, 0, 0.02);
        ret.set(12, 0, 0.43);
        ret.set(13, 0, 0.17);
        ret.set(14, 0, 0.33);
        ret.set(15, 0, 0.13);
        ret.set(16, 0, 0.05);
        ret.set(17, 0, 0.34);
        ret.set(18, 0, 0.24);
        ret.set(19, 0, -0.01);

        ret.set(0, 1, 0.28);
        ret.set(1, 1, 1.00);
        ret.set(2, 1, 0.36);
        ret.set(3, 1, 0.17);
        ret.set(4, 1, 0.46);
        ret.set(5, 1, 0.33);
        ret.set(6, 1, 0.15);
        ret.set(7, 1, 0.48);
        ret.set(8, 1, 0.21);
        ret.set(9, 1, 0.20);
        ret.set(10, 1, 0.36);
        ret.set(11, 1, 0.22);
        ret.set(12, 1, 0.23);
        ret.set(13, 1, 0.50);
        ret.set(14, 1, 0.16);
        ret.set(15, 1, 0.49);
        ret.set(16, 1, 0.14);
        ret.set(17, 1, 0.07);
        ret.set(18, 1, 0.19);
        ret.set(19, 1, 0.05);

        ret.set(0, 2, 0.02);
        ret.set(1, 2, 0.36);
        ret.set(2, 2, 1.00);
        ret.set(3, 2, 0.03);
        ret.set(4, 2, 0.15);
        ret.set(5, 2, 0.92);
        ret.set(6, 2, 0.05);
        ret.set(7, 2, 0.27);
        ret.set(8, 2, 0.62);
        ret.set(9, 2, -0.01);
        ret.set(10, 2, 0.09);
        ret.set(11, 2, 0.66);
        ret.set(12, 2, 0.03);
        ret.set(13, 2, 0.26);
        ret.set(14, 2, 0.05);
        ret.set(15, 2, 0.24);
        ret.set(16, 2, 0.11);
        ret.set(17, 2, 0.00);
        ret.set(18, 2, 0.09);
        ret.set(19, 2, 0.25);

        ret.set(0, 3, 0.52);
        ret.set(1, 3, 0.17);
        ret.set(2, 3, 0.03);
        ret.set(3, 3, 1.00);
        ret.set(4, 3, 0.36);
        ret.set(5, 3, 0.08);
        ret.set(6, 3, 0.42);
        ret.set(7, 3, 0.11);
        ret.set(8, 3, 0.10);
        ret.set(9, 3, 0.50);
        ret.set(10, 3, 0.20);
        ret.set(11, 3, 0.05);
        ret.set(12, 3, 0.52);
        ret.set(13, 3, 0.10);
        ret.set(14, 3, 0.48);
        ret.set(15, 3, 0.10);
        ret.set(16, 3, 0.10);
        ret.set(17, 3, 0.39);
        ret.set(18, 3, 0.04);
        ret.set(19, 3, 0.07);

        ret.set(0, 4, 0.23);
        ret.set(1, 4, 0.46);
        ret.set(2, 4, 0.15);
        ret.set(3, 4, 0.36);
        ret.set(4, 4, 1.00);
        ret.set(5, 4, 0.15);
        ret.set(6, 4, 0.23);
        ret.set(7, 4, 0.31);
        ret.set(8, 4, 0.19);
        ret.set(9, 4, 0.21);
        ret.set(10, 4, 0.31);
        ret.set(11, 4, 0.05);
        ret.set(12, 4, 0.21);
        ret.set(13, 4, 0.33);
        ret.set(14, 4, 0.04);
        ret.set(15, 4, 0.35);
        ret.set(16, 4, 0.04);
        ret.set(17, 4, 0.07);
        ret.set(18, 4, 0.16);
        ret.set(19, 4, -0.03);

        ret.set(0, 5, 0.03);
        ret.set(1, 5, 0.33);
        ret.set(2, 5, 0.92);
        ret.set(3, 5, 0.08);
        ret.set(4, 5, 0.15);
        ret.set(5, 5, 1.00);
        ret.set(6, 5, 0.04);
        ret.set(7, 5, 0.21);
        ret.set(8, 5, 0.62);
        ret.set(9, 5, 0.04);
        ret.set(10, 5, 0.09);
        ret.set(11, 5, 0.66);
        ret.set(12, 5, 0.06);
        ret.set(13, 5, 0.22);
        ret.set(14, 5, 0.09);
        ret.set(15, 5, 0.21);
        ret.set(16, 5, 0.10);
        ret.set(17, 5, 0.05);
        ret.set(18, 5, 0.08);
        ret.set(19, 5, 0.29);

        ret.set(0, 6, 0.37);
        ret.set(1, 6, 0.15);
        ret.set(2, 6, 0.05);
        ret.set(3, 6, 0.42);
        ret.set(4, 6, 0.23);
        ret.set(5, 6, 0.04);
        ret.set(6, 6, 1.00);
        ret.set(7, 6, 0.35);
        ret.set(8, 6, 0.18);
        ret.set(9, 6, 0.37);
        ret.set(10, 6, 0.20);
        ret.set(11, 6, 0.06);
        ret.set(12, 6, 0.41);
        ret.set(13, 6, 0.11);
        ret.set(14, 6, 0.33);
        ret.set(15, 6, 0.14);
        ret.set(16, 6, 0.12);
        ret.set(17, 6, 0.25);
        ret.set(18, 6, 0.12);
        ret.set(19, 6, 0.05);

        ret.set(0, 7, 0.10);
        ret.set(1, 7, 0.48);
        ret.set(2, 7, 0.27);
        ret.set(3, 7, 0.11);
        ret.set(4, 7, 0.31);
        ret.set(5, 7, 0.21);
        ret.set(6, 7, 0.35);
        ret.set(7, 7, 1.00);
        ret.set(8, 7, 0.45);
        ret.set(9, 7, 0.09);
        ret.set(10, 7, 0.33);
        ret.set(11, 7, 0.24);
        ret.set(12, 7, 0.12);
        ret.set(13, 7, 0.28);
        ret.set(14, 7, 0.02);
        ret.set(15, 7, 0.33);
        ret.set(16, 7, 0.05);
        ret.set(17, 7, -0.02);
        ret.set(18, 7, 0.16);
        ret.set(19, 7, 0.10);

        ret.set(0, 8, 0.01);
        ret.set(1, 8, 0.21);
        ret.set(2, 8, 0.62);
        ret.set(3, 8, 0.10);
        ret.set(4, 8, 0.19);
        ret.set(5, 8, 0.62);
        ret.set(6, 8, 0.18);
        ret.set(7, 8, 0.45);
        ret.set(8, 8, 1.00);
        ret.set(9, 8, 0.04);
        ret.set(10, 8, 0.19);
        ret.set(11, 8, 0.54);
        ret.set(12, 8, -0.02);
        ret.set(13, 8, 0.18);
        ret.set(14, 8, 0.04);
        ret.set(15, 8, 0.22);
        ret.set(16, 8, 0.06);
        ret.set(17, 8, 0.12);
        ret.set(18, 8, 0.09);
        ret.set(19, 8, 0.27);

        ret.set(0, 9, 0.42);
        ret.set(1, 9, 0.20);
        ret.set(2, 9, -0.01);
        ret.set(3, 9, 0.50);
        ret.set(4, 9, 0.21);
        ret.set(5, 9, 0.04);
        ret.set(6, 9, 0.37);
        ret.set(7, 9, 0.09);
        ret.set(8, 9, 0.04);
        ret.set(9, 9, 1.00);
        ret.set(10, 9, 0.47);
        ret.set(11, 9, 0.06);
        ret.set(12, 9, 0.58);
        ret.set(13, 9, 0.12);
        ret.set(14, 9, 0.56);
        ret.set(15, 9, 0.18);
        ret.set(16, 9, 0.14);
        ret.set(17, 9, 0.50);
        ret.set(18, 9, 0.17);
        ret.set(19, 9, 0.06);

        ret.set(0, 10, 0.14);
        ret.set(1, 10, 0.36);
        ret.set(2, 10, 0.09);
        ret.set(3, 10, 0.20);
        ret.set(4, 10, 0.31);
        ret.set(5, 10, 0.09);
        ret.set(6, 10, 0.20);
        ret.set(7, 10, 0.33);
        ret.set(8, 10, 0.19);
        ret.set(9, 10, 0.47);
        ret.set(10, 10, 1.00);
        ret.set(11, 10, 0.27);
        ret.set(12, 10, 0.23);
        ret.set(13, 10, 0.28);
        ret.set(14, 10, 0.27);
        ret.set(15, 10, 0.40);
        ret.set(16, 10, 0.13);
        ret.set(17, 10, 0.20);
        ret.set(18, 10, 0.17);
        ret.set(19, 10, 0.05);

        ret.set(0, 11, 0.02);
        ret.set(1, 11, 0.22);
        ret.set(2, 11, 0.66);
        ret.set(3, 11, 0.05);
        ret.set(4, 11, 0.05);
        ret.set(5, 11, 0.66);
        ret.set(6, 11, 0.06);
        ret.set(7, 11, 0.24);
        ret.set(8, 11, 0.54);
        ret.set(9, 11, 0.06);
        ret.set(10, 11, 0.27);
        ret.set(11, 11, 1.00);
        ret.set(12, 11, -0.02);
        ret.set(13, 11, 0.18);
        ret.set(14, 11, 0.11);
        ret.set(15, 11, 0.25);
        ret.set(16, 11, 0.09);
        ret.set(17, 11, 0.15);
        ret.set(18, 11, 0.09);
        ret.set(19, 11, 0.27);

        ret.set(0, 12, 0.43);
        ret.set(1, 12, 0.23);
        ret.set(2, 12, 0.03);
        ret.set(3, 12, 0.52);
        ret.set(4, 12, 0.21);
        ret.set(5, 12, 0.06);
        ret.set(6, 12, 0.41);
        ret.set(7, 12, 0.12);
        ret.set(8, 12, -0.02);
        ret.set(9, 12, 0.58);
        ret.set(10, 12, 0.23);
        ret.set(11, 12, -0.02);
        ret.set(12, 12, 1.00);
        ret.set(13, 12, 0.32);
        ret.set(14, 12, 0.74);
        ret.set(15, 12, 0.31);
        ret.set(16, 12, 0.24);
        ret.set(17, 12, 0.48);
        ret.set(18, 12, 0.24);
        ret.set(19, 12, 0.07);

        ret.set(0, 13, 0.17);
        ret.set(1, 13, 0.50);
        ret.set(2, 13, 0.26);
        ret.set(3, 13, 0.10);
        ret.set(4, 13, 0.33);
        ret.set(5, 13, 0.22);
        ret.set(6, 13, 0.11);
        ret.set(7, 13, 0.28);
        ret.set(8, 13, 0.18);
        ret.set(9, 13, 0.12);
        ret.set(10, 13, 0.28);
        ret.set(11, 13, 0.18);
        ret.set(12, 13, 0.32);
        ret.set(13, 13, 1.00);
        ret.set(14, 13, 0.18);
        ret.set(15, 13, 0.82);
        ret.set(16, 13, 0.15);
        ret.set(17, 13, -0.05);
        ret.set(18, 13, 0.20);
        ret.set(19, 13, 0.00);

        ret.set(0, 14, 0.33);
        ret.set(1, 14, 0.16);
        ret.set(2, 14, 0.05);
        ret.set(3, 14, 0.48);
        ret.set(4, 14, 0.04);
        ret.set(5, 14, 0.09);
        ret.set(6, 14, 0.33);
        ret.set(7, 14, 0.02);
        ret.set(8, 14, 0.04);
        ret.set(9, 14, 0.56);
        ret.set(10, 14, 0.27);
        ret.set(11, 14, 0.11);
        ret.set(12, 14, 0.74);
        ret.set(13, 14, 0.18);
        ret.set(14, 14, 1.00);
        ret.set(15, 14, 0.23);
        ret.set(16, 14, 0.32);
        ret.set(17, 14, 0.61);
        ret.set(18, 14, 0.21);
        ret.set(19, 14, 0.19);

        ret.set(0, 15, 0.13);
        ret.set(1, 15, 0.49);
        ret.set(2, 15, 0.24);
        ret.set(3, 15, 0.10);
        ret.set(4, 15, 0.35);
        ret.set(5, 15, 0.21);
        ret.set(6, 15, 0.14);
        ret.set(7, 15, 0.33);
        ret.set(8, 15, 0.22);
        ret.set(9, 15, 0.18);
        ret.set(10, 15, 0.40);
        ret.set(11, 15, 0.25);
        ret.set(12, 15, 0.31);
        ret.set(13, 15, 0.82);
        ret.set(14, 15, 0.23);
        ret.set(15, 15, 1.00);
        ret.set(16, 15, 0.24);
        ret.set(17, 15, 0.02);
        ret.set(18, 15, 0.18);
        ret.set(19, 15, 0.04);

        ret.set(0, 16, 0.05);
        ret.set(1, 16, 0.14);
        ret.set(2, 16, 0.11);
        ret.set(3, 16, 0.10);
        ret.set(4, 16, 0.04);
        ret.set(5, 16, 0.10);
        ret.set(6, 16, 0.12);
        ret.set(7, 16, 0.05);
        ret.set(8, 16, 0.06);
        ret.set(9, 16, 0.14);
        ret.set(10, 16, 0.13);
        ret.set(11, 16, 0.09);
        ret.set(12, 16, 0.24);
        ret.set(13, 16, 0.15);
        ret.set(14, 16, 0.32);
        ret.set(15, 16, 0.24);
        ret.set(16, 16, 1.00);
        ret.set(17, 16, 0.18);
        ret.set(18, 16, 0.13);
        ret.set(19, 16, 0.28);

        ret.set(0, 17, 0.34);
        ret.set(1, 17, 0.07);
        ret.set(2, 17, 0.00);
        ret.set(3, 17, 0.39);
        ret.set(4, 17, 0.07);
        ret.set(5, 17, 0.05);
        ret.set(6, 17, 0.25);
        ret.set(7, 17, -0.02);
        ret.set(8, 17, 0.12);
        ret.set(9, 17, 0.50);
        ret.set(10, 17, 0.20);
        ret.set(11, 17, 0.15);
        ret.set(12, 17, 0.48);
        ret.set(13, 17, -0.05);
        ret.set(14, 17, 0.61);
        ret.set(15, 17, 0.02);
        ret.set(16, 17, 0.18);
        ret.set(17, 17, 1.00);
        ret.set(18, 17, 0.37);
        ret.set(19, 17, 0.27);

        ret.set(0, 18, 0.24);
        ret.set(1, 18, 0.19);
        ret.set(2, 18, 0.09);
        ret.set(3, 18, 0.04);
        ret.set(4, 18, 0.16);
        ret.set(5, 18, 0.08);
        ret.set(6, 18, 0.12);
        ret.set(7, 18, 0.16);
        ret.set(8, 18, 0.09);
        ret.set(9, 18, 0.17);
        ret.set(10, 18, 0.17);
        ret.set(11, 18, 0.09);
        ret.set(12, 18, 0.24);
        ret.set(13, 18, 0.20);
        ret.set(14, 18, 0.21);
        ret.set(15, 18, 0.18);
        ret.set(16, 18, 0.13);
        ret.set(17, 18, 0.37);
        ret.set(18, 18, 1.00);
        ret.set(19, 18, 0.20);

        ret.set(0, 19, -0.01);
        ret.set(1, 19, 0.05);
        ret.set(2, 19, 0.25);
        ret.set(3, 19, 0.07);
        ret.set(4, 19, -0.03);
        ret.set(5, 19, 0.29);
        ret.set(6, 19, 0.05);
        ret.set(7, 19, 0.10);
        ret.set(8, 19, 0.27);
        ret.set(9, 19, 0.06);
        ret.set(10, 19, 0.05);
        ret.set(11, 19, 0.27);
        ret.set(12, 19, 0.07);
        ret.set(13, 19, 0.00);
        ret.set(14, 19, 0.19);
        ret.set(15, 19, 0.04);
        ret.set(16, 19, 0.28);
        ret.set(17, 19, 0.27);
        ret.set(18, 19, 0.20);
        ret.set(19, 19, 1.00);


        // Every call prints the whole matrix to standard output, as rows ended by ";" inside
        // "C=[...]". getTestV calls this method, so building V prints it as well.
        System.out.print("C=[");
        for (int i = 0; i < 20; i++) {
            for (int j = 0; j < 20; j++) {
                System.out.print(" " + ret.get(i, j));
            }
            System.out.println(";");
        }
        System.out.println("]");

        return ret;
    }

    /**
     * Return the covariance matrix for the given example
     *
     * @return The first covariance matrix
     */
    public DoubleMatrix2D getTestV() {
        // C and sigma are rebuilt on each call, so the returned matrix is new and may be scaled in
        // place by the caller without touching any other copy.
        DoubleMatrix2D c = getTestC();
        DoubleMatrix1D sigma = getTestSigma();

        DoubleMatrix2D ret = new DenseDoubleMatrix2D(c.rows(), c.columns());
        for (int i = 0; i < c.rows(); i++) {
            for (int j = 0; j < c.columns(); j++) {
                // Covariance is correlation times both volatilities, scaled from percent-squared
                // to decimals. German equities against German bonds gives 0.28 × 18.3 × 4.5 /
                // 10000 = 0.0023058.
                ret.set(i, j, (c.get(i, j) * sigma.get(i) * sigma.get(j)) / 10000.0);
            }
        }
        return ret;
    }

    /**
     * Asset names in the test example
     *
     * @return The names of the 20 assets
     */
    public String[] getAssetNames() {
        // Names are listed in the same index order as the weight, return and volatility vectors,
        // so position i names asset i.
        return new String[] {
            "German Equities", "German Bonds", "German Currency",
            "French Equities", "French Bonds", "French Currency",
            "Japan Equities", "Japan Bonds", "Japan Currency",
            "UK Equities", "UK Bonds", "UK Currency",
            "US Equities", "US Bonds", "Canada Equities", "Canada Bonds",
            "Canada Currency", "Australian Equities",
            "Australian Bonds","Australian Currency"
        };
    }

    /**
     * Covariance matrix of the portfolios given by the rows of the selector.
     * 
     * @param selector Each row holds the weights of one portfolio
     * @return The covariance of the selected portfolios
     */
    public DoubleMatrix2D getMiniV(DoubleMatrix2D selector) {
        Algebra a = new Algebra();
        // Computes S·V·Sᵀ. A selector with k rows and 20 columns yields a k×k covariance of the k
        // portfolios. Each call rebuilds V through getTestV, which also prints the correlation
        // matrix.
        return a.mult(a.mult(selector, getTestV()), a.transpose(selector));
    }

    /**
     * Builds 7 mini-portfolios, each holding the equities and bonds of one
     * country in proportion to their market weights, plus the currency.
     * 
     * @return The mini-portfolio weights, one portfolio per row
     */
    public DoubleMatrix2D getMiniPortfolios2() {
        // Each row's equity and bond weights are that country's market weights rescaled to add up
        // to 1.
        DoubleMatrix1D mw = getMarketWeights();

        DoubleMatrix2D mini = new DenseDoubleMatrix2D(7, 20);
        for (int i = 0; i < 7; i++) {
            // Row 4 is the US, which has only two assets and no currency, so its offset is 12 and
            // no currency entry is set.
            if (i == 4) {
                // Equities and bonds in US
                int setSize = 2;
                // Non-US rows start at 3·i. This is 0, 3, 6 and 9 for the first four countries.
                int o = i * 3;
                double s = 0.0;
                for (int j = 0; j < setSize; j++) {
                    s += mw.get(o + j);
                }

                for (int j = 0; j < setSize; j++) {
                    // For the US, s = 0.297 + 0.163 = 0.46, so the weights are about 0.6457 for
                    // equities and 0.3543 for bonds.
                    mini.set(i, o + j, mw.get(o + j)/s);
                }
            }
            else {
                int setSize = 2;
                int o = i * 3;
                // Rows after the US start one slot earlier because the US has no currency slot:
                // row 5 begins at 14 (Canada) and row 6 at 17 (Australia).
                if (i > 4) {
                    o--;
                }
                double s = 0.0;
                for (int j = 0; j < setSize; j++) {
                    s += mw.get(o + j);
                }

                for (int j = 0; j < setSize; j++) {
                    // For Germany, s = 0.055, which gives weights of about 0.4727 and 0.5273.
                    mini.set(i, o + j, mw.get(o + j)/s);
                }

                // Currency
                mini.set(i, o + setSize, 0.20);
            }
        }

        // The matrix is printed on every call as well as returned.
        System.out.println("miniPortfolios\n" + mini);
        return mini;
    }

    public DoubleMatrix2D getConstraints() {
        // Rows 0 to 5 link each country's currency to its equities and bonds. Row 6 adds up the
        // equity and bond weights of all seven countries.
        DoubleMatrix2D mini = new DenseDoubleMatrix2D(7, 20);

        // o walks across the 20 columns in triples of equity, bond and currency, and the loop
        // covers the six countries that have a currency slot.
        int o = 0;
        for (int i = 0; i < 6; i++) {
            // Before the fifth currency country, the US pair at 12 and 13 is skipped, so Canada's
            // triple starts at 14.
            if (i == 4) {
                o += 2;
            }
            // Each equity and bond column gets 0.2 in its country's row and 1.0 in row 6.
            mini.set(i, o++, 0.20);
            mini.set(6, o - 1, 1.0);
            
            mini.set(i, o++, 0.20);
            mini.set(6, o - 1, 1.0);

            // With the currency column at -1, row i reads 0.2·equity + 0.2·bond − currency.
            // Setting this to zero ties the currency holding to 20% of the country's weight; the
            // German market weights give 0.2 × 0.055 − 0.011 = 0.
            mini.set(i, o++, -1.0);
        }

        // Fully invested
        mini.set(6, 12, 1.0);
        // The US columns were skipped by the loop, so they are added to the full-investment row
        // here.
        mini.set(6, 13, 1.0);

        return mini;
    }

    public DoubleMatrix1D getMiniR(DoubleMatrix2D selector) {
        Algebra a = new Algebra();
        // Each entry is the return of one selector row, taken as that row's weights dotted with
        // the 20 asset returns.
        return a.mult(selector, getReturns());
    }

    public String[] getSmall(String[] names) {
        // The output is six entries shorter than the input. The input must follow the 20-asset
        // layout, so that all six currency indices are present and the result fills exactly.
        String[] ret = new String[names.length - 6];
        int w = 0;
        for (int i = 0; i < names.length; i++) {
            // Skips the same currency indices that getReducer treats as currency rows.
            if (i == 2 || i == 5 || i == 8 || i == 11 || i == 16 || i == 19) {
                continue;
            }
            ret[w]=names[i];
            w++;
        }
        return ret;
    }

    public DoubleMatrix1D getSmall1D(DoubleMatrix1D marketWeights) {
        // This is the vector form of getSmall: it keeps the entries at the 14 equity and bond
        // indices, in their original order.
        DoubleMatrix1D ret = new DenseDoubleMatrix1D(marketWeights.size()-6);
        int w = 0;
        for (int i = 0; i < marketWeights.size(); i++) {
            if (i == 2 || i == 5 || i == 8 || i == 11 || i == 16 || i == 19) {
                continue;
            }
            ret.set(w, marketWeights.get(i));
            w++;
        }
        return ret;
    }

    public DoubleMatrix1D getSmall1D2(DoubleMatrix1D marketWeights) {
        // Builds one entry per country, each the sum of that country's equity and bond weights.
        // For the market weights these are 0.055, 0.043, 0.297, 0.101, 0.46, 0.030 and 0.014,
        // which add up to 1.0.
        DoubleMatrix1D ret = new DenseDoubleMatrix1D(7);

        for (int i = 0; i < 7; i++) {
            int o = 3 * i;
            // Offsets follow getMiniPortfolios2: they are 3·i up to the US at 12, then 14 and 17
            // after it.
            if (i > 4) {
                o--;
            }
            ret.set(i, marketWeights.get(o) + marketWeights.get(o+1));
        }
        
        return ret;
    }


    public DoubleMatrix2D getSmall2D(DoubleMatrix2D omegaProp) {
        // Removes the six currency rows and the six currency columns together, so a 20×20 matrix
        // becomes the 14×14 block for equities and bonds.
        DoubleMatrix2D ret = new DenseDoubleMatrix2D(omegaProp.rows() - 6, omegaProp.columns() - 6);
        int r = 0;
        for (int row = 0; row < omegaProp.rows(); row++) {
            if (row == 2 || row == 5 || row == 8 || row == 11 || row == 16 || row == 19) {
                continue;
            }

            int c = 0;
            for (int column = 0; column < omegaProp.columns(); column++) {
                if (column == 2 || column == 5 || column == 8 || column == 11 || column == 16 || column == 19) {
                    continue;
                }
                ret.set(r, c, omegaProp.get(row, column));
                c++;
            }
            r++;
        }
        return ret;
    }

    protected DoubleMatrix2D make2D(DoubleMatrix1D omegav) {
        // Returns an n×1 column matrix holding the vector, made with like2D so it is the same
        // matrix kind as the vector. The LU, QR and Cholesky solvers in main need this form
        // because they only take two-dimensional right-hand sides.
        DoubleMatrix2D ret = omegav.like2D(omegav.size(), 1);
        for (int i = 0; i < omegav.size(); i++) {
            ret.set(i, 0, omegav.get(i));
        }
        return ret;
    }

    
    public DoubleMatrix1D constrainedForward(double delta, DoubleMatrix1D r, DoubleMatrix2D c) {
        // m is the number of assets. The constraint vectors use indices up to 19, so r and c must
        // have at least 20 entries.
        final int m = r.size();
       
        DoubleMatrix1D mur = r.copy();
        // mur is a percent-scaled copy of the returns; r itself is left unchanged.
        mur.assign(Mult.mult(100.0));

        List<Constraint> constraints = new ArrayList<Constraint>();
        // Builds the same six currency-link equalities as rows 0 to 5 of getConstraints, each
        // setting 0.2·equity + 0.2·bond − currency to 0.
        for (int i = 0; i < 6; i++) {
            DoubleMatrix1D a = new DenseDoubleMatrix1D(m);
            int o= i * 3;
            // For i of 4 and 5, the offset moves past the US pair, giving 14 for Canada and 17 for
            // Australia instead of 12 and 15.
            if (i > 3) {
            	o = i * 3 + 2;
            }
            a.set(o, 0.20);
            a.set(o + 1, 0.20);
            a.set(o + 2, -1.0);

            constraints.add(new Constraint(a, 0.0, Constraint.Type.EqualTo));
        }

        // Fully invested
        DoubleMatrix1D a = new DenseDoubleMatrix1D(m);
        // Only the 14 equity and bond entries get a coefficient of 1, so the currency holdings do
        // not count toward the total of 1.
        for (int i = 0; i < 20; i++) {
	        if (i == 2 || i == 5 || i == 8 || i == 11 || i == 16 || i == 19) {
        	} else {
        		a.set(i, 1.0);
        	}
        }
        constraints.add(new Constraint(a, 1, Constraint.Type.EqualTo));

        // Long-only
        for (int i = 0; i < m; i++) {
        	// Every asset, including the currency slots, gets its own constraint of at least zero.
        	DoubleMatrix1D a2 = new DenseDoubleMatrix1D(m);
        	a2.set(i, 1.0);
        	constraints.add(new Constraint(a2, 0.0, Constraint.Type.GreaterThan));
        }
        
        try {
            // The factor works out to −100·delta; with delta = 5 it is −500. The copy cp is scaled
            // by it, while the unscaled c goes to the solver's constructor.
            Mult coeff = Mult.mult(-1.0*delta/100.0*10000.0);
            DoubleMatrix2D cp = c.copy(); 
                    cp.assign(coeff);
            InteriorPointsSolver solver = new InteriorPointsSolver(r, c);
            // The arguments passed to solvePoint are the percent returns, the constraint list,
            // delta/100, the scaled covariance and a tolerance of 1.0e-8. The method returns the
            // solver's x vector.
            return solver.solvePoint(1, mur, constraints, delta/100.0, cp, 
        				1.0e-8).getX();
        }
        catch (Exception ex) {
            // If anything fails during setup or solving, the stack trace is printed and the method
            // returns null instead of throwing, so callers must check for null.
            ex.printStackTrace();
        }

        return null;
    }

    public static void main(String args[]) {
        BlackLittermanExample bl = new BlackLittermanExample();
        Algebra a = new Algebra();
        // Formats a fraction as a percent with two decimals, so 0.0627 prints as 6.27%.
        DecimalFormat percFormat = new DecimalFormat("#.00%");

        double delta = 4.9786007511573077;
        System.out.println("Delta is " + delta);
        double s = 0.0;
        // tau is the scalar passed to applyBL and used to scale each view's variance in the final
        // stage.
        double tau = 0.05;

        System.out.print("C = [ ");
        DecimalFormat df = new DecimalFormat("#.0000");
        // getTestC prints its own copy first, so the correlation matrix appears twice here, once
        // in each format.
        DoubleMatrix2D c = bl.getTestC();
        
        for (int i=0; i<20; i++) {
        	for (int j=0; j<20; j++) {
        		System.out.print(df.format(c.get(i, j)) + " ");
        	}
        	System.out.println("");
        }
        System.out.println("]");
        System.out.println("");


        DoubleMatrix1D sigma = bl.getTestSigma();

        // Prints the 20 volatilities, in percent, on one line.
        System.out.print("C = [");
        
        for (int i=0; i<20; i++) {
        	System.out.print(df.format(sigma.get(i)) + " ");
        }
        System.out.println("]");
        System.out.println("");

        
        DoubleMatrix1D r = bl.getReturns();
        System.out.print("R = [");
        
        for (int i=0; i<20; i++) {
        	System.out.print(df.format(r.get(i)) + " ; ");
        }
        System.out.println("]");
        System.out.println("");

        
        DoubleMatrix1D mw = bl.getMarketWeights();
        System.out.print("W = [");
        
        for (int i=0; i<20; i++) {
        	System.out.print(df.format(mw.get(i)) + " ; ");
        }
        System.out.println("]");
        
        
        // Building V goes through getTestC again, so the correlation matrix is printed a third
        // time before V.
        DoubleMatrix2D v = bl.getTestV();

        System.out.print("V = [ ");
        
        for (int i=0; i<20; i++) {
        	for (int j=0; j<20; j++) {
        		System.out.print(df.format(v.get(i, j)) + " ");
        	}
        	System.out.println("");
        }
        System.out.println("]");

        // Ends the process with status 1 right after the inputs are printed.
        System.exit(1);

        mw = bl.getMarketWeights();
        DoubleMatrix1D mr = bl.getReturns();
        String[] names = bl.getAssetNames();
        // Rows 0 to 5 of this matrix are the currency-link equalities reused in the loop below.
        DoubleMatrix2D constr = bl.getConstraints();
        DoubleMatrix2D vmat = bl.getTestV();

        // Sweeps target returns from 3.5% in steps of 0.05 points up to just under 10.2%, which is
        // about 134 targets, and solves one constrained problem per target.
        for (double ret = 0.0350; ret < 0.10200; ret += 0.00050) {
            System.out.println("Retval = " + ret);
            ReturnSolver p = new ReturnSolver(mr, vmat);
            List<Constraint> ic = new ArrayList<Constraint>();
            Set<Integer> e = new HashSet<Integer>();
            TreeSet<Integer> il = new TreeSet<Integer>();
            Set<Integer> ie = new HashSet<Integer>();

            try {
                // Index 0 of ic is full investment: every non-currency weight has coefficient 1
                // and the total is 1. The sets e, il and ie record positions in ic, so each index
                // must be taken before the constraint is added.
                DoubleMatrix1D x = new DenseDoubleMatrix1D(names.length);
                x.assign(1.0);
                x.set(2, 0.0);
                x.set(5, 0.0);
                x.set(8, 0.0);
                x.set(11, 0.0);
                x.set(16, 0.0);
                x.set(19, 0.0);
                ic.add(new Constraint(x, 1.0, Constraint.Type.EqualTo));
                e.add(new Integer(0));

                x = new DenseDoubleMatrix1D(names.length);
                for (int i=0; i<names.length; i++) {
                	// Index 1 fixes the portfolio's expected return, computed from all 20 returns,
                	// at the current target.
                	x.set(i, mr.get(i));
                }
                ic.add(new Constraint(x, ret, Constraint.Type.EqualTo));
                e.add(new Integer(1));

                // The no-short bounds cover only the 14 equity and bond assets, at ic positions 2
                // to 15, and those positions go into ie.
                for (int i=0; i<names.length; i++) {
                	if (i == 2 || i == 5 || i == 8 || i == 11 || i == 16 || i == 19) {
                		continue;
                	}
                	x = new DenseDoubleMatrix1D(names.length);
                	x.set(i, 1.0);

                	Constraint c1 = new Constraint(x, 0.0, Constraint.Type.GreaterThan);
                	int o = ic.size();
                	ic.add(c1);
                	ie.add(new Integer(o));
                }

                // The six currency links from getConstraints follow at positions 16 to 21 and are
                // marked as equalities in e. viewRow passes a view of the row, not a copy.
                for (int i=0; i<6; i++) {
                    int o = ic.size();
                    Constraint c1 = new Constraint(constr.viewRow(i), 0.0, Constraint.Type.EqualTo);
                    ic.add(c1);
                    e.add(new Integer(o));
                }

                // Solves with the full returns and covariance under the constraint list. il stays
                // empty, and each result is printed after the market weights for comparison.
                DoubleMatrix1D result = p.solveSingle(mr, vmat, ic, e, il, ie);
                System.out.println(mw);
                System.out.println(result);
            }
            catch (Exception ex) {
            	ex.printStackTrace();
            }
        }
        System.exit(1);


        // Select the equity and bond assets only
        DoubleMatrix2D selector = new DenseDoubleMatrix2D(14,20);
        // Builds a 14×20 selector with one 1 per row, which picks the equity and bond assets in
        // index order.
        int w = 0;
        for (int i=0; i<selector.columns(); i++) {
        	if (i == 2 || i == 5 || i == 8 || i == 11 || i == 16 || i == 19) {
        		continue;
        	}
        	selector.set(w++,i,1.0);
        }

        // miniV is the 14×14 equity and bond block of V, and mini holds the matching 14 returns.
        DoubleMatrix2D miniV = bl.getMiniV(selector);
        DoubleMatrix1D mini = bl.getMiniR(selector);

        // Repeats the frontier sweep on the reduced universe, with targets 0.1 points apart. The
        // only constraints are full investment, the target return and a zero floor on each weight;
        // a target that fails is skipped with no output.
        for (double ret = 0.0350; ret < 0.10200; ret += 0.001) {
            ReturnSolver p = new ReturnSolver(mini, miniV);
            List<Constraint> ic = new ArrayList<Constraint>();
            Set<Integer> e = new HashSet<Integer>();
            TreeSet<Integer> il = new TreeSet<Integer>();
            Set<Integer> ie = new HashSet<Integer>();

            try {
                DoubleMatrix1D x = new DenseDoubleMatrix1D(mini.size());
                x.assign(1.0);
                ic.add(new Constraint(x, 1.0, Constraint.Type.EqualTo));
                e.add(new Integer(0));

                x = new DenseDoubleMatrix1D(mini.size());
                for (int i=0; i<mini.size(); i++) {
                	x.set(i, mini.get(i));
                }
                ic.add(new Constraint(x, ret, Constraint.Type.EqualTo));
                e.add(new Integer(1));

                // There are no currency slots in this universe, so every one of the mini.size()
                // assets gets a zero lower bound.
                for (int i=0; i<mini.size(); i++) {
                	x = new DenseDoubleMatrix1D(mini.size());
                	x.set(i, 1.0);

                	Constraint c1 = new Constraint(x, 0.0, Constraint.Type.GreaterThan);
                	int o = ic.size();
                	ic.add(c1);
                	ie.add(new Integer(o));
                }

                DoubleMatrix1D result = p.solveSingle(mini, miniV, ic, e, il, ie);
                System.out.println("Retval = " + ret);
                System.out.println(mw);
                System.out.println(result);
            }
            catch (Exception e2) {
            }
        }
        System.exit(1);


        for (double delta3 = 4.0; delta3 < 8.0; delta3 += 0.20) {
            // proj = (A·Aᵀ)⁻¹·A maps a residual return vector to multipliers, one for each
            // constraint row of A.
            DoubleMatrix2D at = a.transpose(constr);
            DoubleMatrix2D proj = a.mult(a.inverse(a.mult(constr, at)), constr);

            DoubleMatrix2D vv0 = miniV.copy().assign(Mult.mult(delta3));

            // w2 holds the multipliers fitted to the gap between the observed returns and
            // delta3·V·w.
            DoubleMatrix1D w2 = a.mult(proj, mini.copy().assign(a.mult(vv0, mw), PlusMult.minusMult(1.0)));
            // cc is the equilibrium return delta3·V·w plus the constraint correction Aᵀ·w2.
            DoubleMatrix1D cc = a.mult(vv0, mw).assign(a.mult(at, w2), PlusMult.plusMult(1.0));
            // ccd is the weight vector that the corrected returns imply, found by solving
            // (delta3·V)·x = mini − Aᵀ·w2.
            DoubleMatrix1D ccd = a.mult(a.inverse(vv0), mini.copy().assign(a.mult(at, w2), PlusMult.minusMult(1.0)));

            System.out.println("Delta: " + delta3 + "\n" + w2 + "\n" + mini + "\n" + cc + "\n" + mw 
                            + "\n" + ccd);
        }
        System.exit(1);

        
        // Scale by risk aversion coefficient
        for (double delta3 = 1.0; delta3 < 10.0; delta3 += 0.50) {
            // Prints the implied returns δ·V·w for δ from 1.0 to 9.5 in steps of 0.5, which is 18
            // values.
            DoubleMatrix1D c2 = a.mult(miniV, mw).assign(Mult.mult(delta3));
            System.out.println("For delta " + delta3 + "\n" + c2);
        }
        System.exit(1);


        // Scale by risk aversion coefficient
        double delta4;
        for (delta4 = 1.0; delta4 < 10.0; delta4 += 0.50) {
            // Prints the unconstrained mean-variance weights V⁻¹·μ/δ for each δ. delta4 is
            // declared outside the loop, so it keeps its last value after the loop ends.
            DoubleMatrix1D c2 = a.mult(a.inverse(miniV), mini).assign(Mult.div(delta4));
            System.out.println("For delta " + delta4 + "\n" + c2);
        }
        System.exit(1);


        // Search, per asset, for the risk aversion that best matches its return
        DoubleMatrix2D constrA = constr;
        // Computes the same multiplier projection as above, once, outside the per-asset search.
        DoubleMatrix2D projA = a.mult(a.inverse(a.mult(constrA, a.transpose(constrA))), constrA);

        for (int j=0; j<20; j++) {
            int i = 0;
            // omegaF is the step added to delta4 on each pass. It starts at +0.5, and each time
            // the error grows it is halved and its sign is flipped.
            double omegaF = 0.5;
            delta4 = 5.0;
            DoubleMatrix1D x = null;

            // lambda0 and c2 are the fit at the starting delta of 5. The printed "estimated" value
            // and difference come from this starting fit.
            DoubleMatrix1D lambda0 = a.mult(projA, mini.copy().assign(a.mult(miniV, mw), PlusMult.plusMult(-delta4)));
            DoubleMatrix1D c2 = a.mult(miniV, mw).assign(Mult.mult(delta4))
                    .assign(a.mult(a.transpose(constrA), lambda0), PlusMult.plusMult(1.0));
            // omega is the absolute error on asset j alone, so each j runs its own one-dimensional
            // search.
            double omega = Math.abs(mini.copy().assign(c2, PlusMult.plusMult(-1.0)).get(j));

            while (i++ < 100) {
                // Starting from 5 with step 0.5, the first trial is 5.5. If that raises the error
                // the step becomes −0.25, so the next trial is 5.25.
                delta4 += omegaF;

                DoubleMatrix1D lambda = a.mult(projA, mini.copy().assign(a.mult(miniV, mw), PlusMult.plusMult(-delta4)));
                DoubleMatrix1D est = a.mult(miniV, mw).assign(Mult.mult(delta4))
                        .assign(a.mult(a.transpose(constrA), lambda), PlusMult.plusMult(1.0));
                double omegai = Math.abs(mini.copy().assign(est, PlusMult.plusMult(-1.0)).get(j));

                // omega is replaced by the new error in both branches, so each trial is compared
                // with the trial before it rather than with the best so far.
                if (omegai > omega) {
                    omega = omegai;
                    omegaF *= -0.5;
                }
                else {
                    omega = omegai;
                }
                // x keeps the constraint correction Aᵀ·λ from the last iteration; it is printed as
                // "corr".
                x = a.mult(a.transpose(constrA), lambda);
            }
            DecimalFormat df3 = new DecimalFormat("#.0000");
            System.out.println("Delta: " + delta4 + ", Actual: " + df3.format(mini.get(j)) +", estimated " + df3.format(c2.get(j)) + ", corr = " + df3.format(x.get(j)) + ", diff = " + df3.format(mini.get(j) - c2.get(j)));
        }

        System.exit(1);


        // This vector of ones has 20 entries, one per name.
        DoubleMatrix1D one = DoubleFactory1D.dense.make(names.length, 1.0);
        // bb2 = 1ᵀ·V⁻¹·1 and a2 = 1ᵀ·V⁻¹·μ, the two scalars that describe the mean-variance
        // frontier.
        double bb2 = a.mult(a.mult(a.inverse(miniV), one), one);

        double a2 = a.mult(a.mult(a.inverse(miniV), mini), one);

        System.out.println("Herold: " + a2 + ", BL: " + delta4 + "A\n" + bb2);
        
        
        double ret = a.mult(mini, mw);
        System.out.println("Actual is\n" + mini);
        System.out.println("w is\n" + mw);
        double var = a.mult(mw, a.mult(miniV, mw));
        // The risk aversion is the portfolio return divided by its variance. For example, a return
        // of 0.06 with a variance of 0.012 gives 5.0.
        double delta2 = ret / var;
        System.out.println("Er= " + ret + ", StdDev= " + Math.sqrt(var) + ", Computed delta is " + delta2);
        

        // The mini-portfolio matrix is built here only for the output that getMiniPortfolios2
        // prints.
        bl.getMiniPortfolios2();
        
        DoubleMatrix2D miniV2 = bl.getMiniV(selector);
        System.out.println("miniV is\n" + miniV2);
        
        
        // miniW holds the seven country totals of equity and bond weight, which add up to 1.0 for
        // the market weights.
        DoubleMatrix1D miniW = bl.getSmall1D2(mw);
        DoubleMatrix1D mini2 = bl.getMiniR(selector);
        ret = a.mult(mini2, miniW);
        var = a.mult(miniW, a.mult(miniV2, miniW));
        System.out.println("Er= " + ret + ", StdDev= " + Math.sqrt(var) + ", Computed delta is " + delta2);

        
        DoubleMatrix1D one2 = DoubleFactory1D.dense.make(mini2.size(), 1.0);
        // a2_2 and bb2 are the same two frontier scalars, computed from the reduced covariance and
        // returns.
        double a2_2 = a.mult(a.mult(a.inverse(miniV2), mini2), one2);
        bb2 = a.mult(a.mult(a.inverse(miniV2), one2), one2);

        System.out.println("A is " + bb2 + " and B is " + a2_2);


        // theta is how far the computed delta lies from a2_2, measured in units of bb2.
        System.out.println("Lambda is " + delta2 + " and so theta is "
                + ((delta2 - a2_2) / bb2));
        System.out.println("Setting delta (" + delta2 + ") to " + a2_2);
        // From here on, delta is replaced by a2_2, and every later reverse optimisation and
        // forward solve uses this value.
        delta = a2_2;


        // Multiplying by the selector's transpose places each entry back at its asset's index and
        // leaves zeros in the currency slots.
        DoubleMatrix1D mw2 = a.mult(a.transpose(selector), miniW);
        System.out.println("Back out market weights of all assets from the mini-portfolio\n" + mw2);
        
        
        System.out.println("Market weights\n" + mw);
        
        
        System.out.println("Sum of Weights = " + mw.zSum() + "mini-W = " + mw2.zSum());
        
        System.out.println("MiniW " + miniW.zSum() + "\n" + miniW);


        // Back out market weights
        DoubleMatrix1D test = bl.reverseOptimize(delta, 0.0, miniV2, miniW);
        System.out.println("(reverse optimized) mini-returns\n" + test);
        System.out.println("Should match\n" + mini2);
        
        DoubleMatrix1D diff = mini2.copy().assign(test, PlusMult.minusMult(1.0));
        System.out.println("Difference is\n" + diff);
        // sum is the squared Euclidean distance between the observed returns and the
        // reverse-optimised ones.
        double sum = diff.zDotProduct(diff);

        // Step search for the delta that minimises the squared difference
        int iterations = 0;
        // The search runs for at most 100 steps, or until the error reaches zero. mult starts at
        // 0.05 and shrinks by half each time a trial makes the error worse.
        double mult = 0.05;
        while (sum > 0 && iterations < 100) {
            double delta2b = delta - mult;
            DoubleMatrix1D test1 = bl.reverseOptimize(delta2b, 0.0, miniV2, miniW);
            diff = mini2.copy().assign(test1, PlusMult.minusMult(1.0));
            double sum2 = diff.zDotProduct(diff);

            // Trace from delta d with mult 0.05. If the trial at d−0.05 is better, its error is
            // kept, delta becomes d−0.10, and the next trial is d−0.15. If it is worse, delta2b
            // goes back to d, mult becomes −0.025, delta becomes d+0.025, and the next trial is
            // d+0.05.
            if (sum < sum2) {
                delta2b += mult;
                mult *= -0.50;
            }
            else {
                sum = sum2;
            }

            iterations++;
            // The update happens after the branch, so the new delta already includes the next step
            // in the current direction.
            delta = delta2b - mult;

            System.out.println("I: " + iterations + ", " + mult + ", " + delta + ", " + sum2);
        }
        System.out.println("Difference is\n" + diff);
        
        
        test = bl.reverseOptimize(delta, 0.0, miniV2, miniW);
        System.out.println("(reverse optimized) mini-returns\n" + test);
        System.out.println("Should match\n" + mini2);
        
        
        // Forward step: solving (δ·V)·w = μ through an explicit inverse should give back miniW
        // when δ matches the returns.
        DoubleMatrix1D wf = a.mult(a.inverse(miniV2.copy().assign(Mult.mult(delta))), mini2);
        System.out.println("Forward\n" + wf);
        System.out.println("Should match\n" + miniW);
        System.exit(1);
        

        // Computes the same forward weights as above, dividing by δ after the inverse instead of
        // scaling V first.
        DoubleMatrix1D wi = a.mult(a.inverse(miniV2), mini2).assign(Mult.div(delta));
        System.out.println("Forward weights are " + wi);
        System.out.println("Actual weights should be\n" + miniW);
        
        System.exit(1);
        

        // Drops the entries at the currency indices of the returns vector passed in, using the
        // same index list as the other filters.
        DoubleMatrix1D small = bl.getSmall1D(mini);

        System.out.println("Returns are " + a.mult(miniW, test) + ", " + a.mult(miniW, mini2) + ", or " + a.mult(mw, mini));
        System.out.println("StdDev is " + Math.sqrt(a.mult(a.mult(miniV2, miniW), miniW)) + ", or " + Math.sqrt(a.mult(a.mult(miniV, mw), mw)));

        System.out.println("TestR is " + test);
        System.out.println("MiniR is " + mini2);
        System.out.println("Small r is " + small);
        
        // Each line prints, as percents, the filtered return, the observed return, the
        // reverse-optimised return, and the reverse-optimised minus the filtered value.
        for (int i=0; i<14; i++) {
            System.out.println(percFormat.format(small.get(i)) + ", " + percFormat.format(mini2.get(i)) + ", " + percFormat.format(test.get(i)) + " = " + percFormat.format(test.get(i) - small.get(i)));
        }
        

        wi = a.mult(a.inverse(miniV2), mini2).assign(Mult.div(delta));
        System.out.println("Forward weights are " + wi);

        DoubleMatrix1D wt = a.mult(a.inverse(miniV2), test).assign(Mult.div(delta));
        System.out.println("Test weights are " + wt);

        System.out.println("Mini Weights are " + miniW);
        // Finds the weights the unconstrained solver gives for the portfolio return ret computed
        // earlier.
        DoubleMatrix1D uw = new UnconstrainedSolver(mini2, miniV2).solveForReturn(ret);
        System.out.println("Uweights is\n" + uw);
        
        System.exit(1);
        
        
        // Back out market weights
        test = bl.reverseOptimize(delta, s, miniV, mw);
        System.out.println("Returns are");
        for (int i=0; i<test.size(); i++) {
        	double actual = mini.get(i);
        	// Each reverse-optimised value is divided by 100 before it is compared with the
        	// decimal return. The printed ratio is actual/rev − 1 and the difference is actual −
        	// rev.
        	double rev = test.get(i) / 100.0;
        	System.out.println("Actual: " + percFormat.format(actual) + ", revOpt: " + percFormat.format(rev) + ", Ratio: "
        			+ percFormat.format(actual/rev-1) + ", Diff: " +  percFormat.format(actual-rev));
        }

        // The implied portfolio return is the reverse-optimised returns dotted with the market
        // weights, divided by 100 when printed.
        a2 = a.mult(test, mw);
        System.out.println("Implied return (should be 5.7%) = " + percFormat.format(a2/100.0));

        System.out.println("Implied sigma (should be 10.7%) = " + percFormat.format(Math.sqrt(var)));


        // The copies keep the inputs unchanged, since assign and the reductions below would
        // otherwise write into shared vectors.
        DoubleMatrix1D smallW = bl.getSmall1D(mw.copy());
        System.out.println(smallW);
        DoubleMatrix1D smallR = bl.getSmall1D(mini.copy());
        DoubleMatrix2D tmpV = bl.getSmall2D(miniV.copy());
        // tmpV is scaled by delta in place, so the LU solve finds w with (δ·V)·w = r on the 14
        // equity and bond assets.
        DoubleMatrix1D test4 = new LUDecomposition(tmpV.assign(Mult.mult(delta))).solve(bl.make2D(smallR)).viewColumn(0);
        System.out.println("Small weights\n" + test4);
        // Because tmpV already holds δ·V, multiplying it by test4 should reproduce smallR apart
        // from rounding.
        DoubleMatrix1D tmpTest = a.mult(tmpV, test4);
        System.out.println("Small returns\n" + tmpTest);


        // If constrainedForward fails it prints a stack trace and returns null, and that null is
        // what gets printed here.
        DoubleMatrix1D test7 = bl.constrainedForward(delta, mini.copy(), miniV.copy());
        System.out.println(test7);

        DoubleMatrix2D reducer = bl.getReducer();
        // fwd maps returns to weights through the reducer, which rebuilds the currency positions
        // from the 14 equity and bond weights.
        DoubleMatrix2D fwd = a.mult(reducer, a.inverse(a.mult(miniV, reducer).assign(Mult.mult(delta))));
        // revOptW is fwd·mini divided by 100, and the loop below multiplies it back by 100 before
        // printing it as a percent.
        DoubleMatrix1D revOptW = a.mult(fwd, mini).assign(Mult.div(100.0));
        LUDecomposition da2 = new LUDecomposition(bl.getTestV().assign(Mult.mult(delta)));
        // getTestV returns a new matrix, so scaling it by delta for the LU solve leaves no other
        // covariance changed.
        DoubleMatrix1D test2 = da2.solve(bl.make2D(mini)).viewColumn(0).assign(Mult.div(100.0));
        System.out.println("Forward Optimization Results");
        for (int i=0; i<20; i++) {
        	System.out.println("" + percFormat.format(mw.get(i)) + " = " + percFormat.format(revOptW.get(i)*100.0) + " = " + percFormat.format(100.0 * test2.get(i)));
        }
        // mini should be the answer
        DoubleMatrix1D test3 = a.mult(miniV, test2).assign(Mult.mult(100.0 * delta));
        System.out.println("Reverse Optimization");
        for (int i=0; i<20; i++) {
        	System.out.println("" + percFormat.format(mini.get(i)) + " = " + percFormat.format(test3.get(i)));
        }

        System.exit(1);

        // da2 is the LU factorisation of δ·V, not of fwd, so pi1 answers a different system than
        // the three solves after it.
        DoubleMatrix2D pi1 = da2.solve(bl.make2D(revOptW));
        // QR, Cholesky and Algebra.solve each solve fwd·x = revOptW. Printing all four makes it
        // possible to compare the decomposition methods.
        DoubleMatrix2D pi2 = new QRDecomposition(fwd).solve(bl.make2D(revOptW));
        DoubleMatrix2D pi3 = new CholeskyDecomposition(fwd).solve(bl.make2D(revOptW));
        DoubleMatrix2D pi = a.solve(fwd, bl.make2D(revOptW));
        System.out.println("Pi is\n" + pi.viewColumn(0));
        System.out.println("Pi1 is\n" + pi1.viewColumn(0));
        System.out.println("Pi2 is\n" + pi2.viewColumn(0));
        System.out.println("Pi3 is\n" + pi3.viewColumn(0));

        System.exit(1);


        System.out.println("Hardcode the returns from the paper");
        // The returns are converted to percent here, so the implied return printed next is divided
        // by 100.
        mr = bl.getReturns().assign(Mult.mult(100.0));

        ret = a.mult(mr, mw);
        System.out.println("Implied return (should be 5.7%) = " + ret / 100.0);
        var = a.mult(mw, a.mult(miniV, mw));
        System.out.println("Implied sigma (should be 10.7%) = " + Math.sqrt(var));


        System.out.println("Pi is " + mr);
        // omegaProp = 100·δ·V·w is the equilibrium return vector in percent, and mr2 is how far
        // the observed returns are from it.
        DoubleMatrix1D omegaProp = a.mult(miniV,mw).assign(Mult.mult(delta*100.0));
        DoubleMatrix1D mr2 = mr.copy().assign(omegaProp, PlusMult.minusMult(1.0));

        // The residual is copied into an n×1 matrix because Algebra.solve needs a two-dimensional
        // right-hand side.
        DoubleMatrix2D rh = new DenseDoubleMatrix2D(mr2.size(), 1);
        for (int i=0; i<mr2.size(); i++) {
        	rh.set(i, 0, mr2.get(i));
        }
        System.out.println("Difference\n" + rh.viewColumn(0));
        DoubleMatrix2D a3 = bl.getConstraints();
        
        // Aᵀ is 20×7, so this solve gives the least-squares multipliers: the seven constraint
        // weights that best explain the residual.
        DoubleMatrix2D lambda = a.solve(a.transpose(a3), rh);
        System.out.println("Lambda is\n" + lambda.viewColumn(0));
        
        System.out.println("A is " + a3.rows() + "x" + a3.columns());
        System.out.println("A is\n" + a3);
        
        
        DoubleMatrix2D temp = a.mult(a.transpose(a3), lambda);
        System.out.println("Temp is\n" + temp.viewColumn(0));
        
        // rstar is the equilibrium return plus the part of the residual that the constraint rows
        // can explain.
        DoubleMatrix1D rstar = omegaProp.copy().assign(temp.viewColumn(0), PlusMult.plusMult(1.0));

        System.out.println("Returns are\n" + rstar);
        System.exit(1);


        // The view list starts empty, with one slot per entry of rstar, so the first applyBL gives
        // the market equilibrium.
        BLViews viewList = new BLViews(rstar.size());
        BLResults results = bl.applyBL(names, miniV, test, viewList, 
                tau, delta, mw, mw);
        // These equilibrium weights are passed as the last argument of both later applyBL calls,
        // so each view is measured against the no-view result.
        DoubleMatrix1D unconstrainedWeights = results.getUnconstrainedWeights();


        results.setRetFmt(new DecimalFormat("#.00"));

        System.out.println("Market Equilibrium");
        System.out.println(results.toString());


        DoubleMatrix1D tmpViews = new DenseDoubleMatrix1D(mw.size());
        // The view's pick vector has a single 1 at index 12, US Equities, so the view is about
        // that asset alone.
        tmpViews.set(12, 1.0);
        BLView view2 = new BLView("US Equitys will return 4.8%", true, 1, tmpViews, 0.048);
        viewList.add(view2);
        // The view's uncertainty is tau times the variance of the picked portfolio, pᵀ·V·p.
        // setOmega is called after the view is already in the list, and the value is in place
        // before applyBL runs.
        view2.setOmega(a.mult(tmpViews, a.mult(miniV, tmpViews)) * tau);
        results = bl.applyBL(names, miniV, test, viewList, 
                tau, delta, mw, unconstrainedWeights);

        System.out.println("First view " + view2.getName());
        System.out.println(results.toString());


        tmpViews = new DenseDoubleMatrix1D(mw.size());
        // The second view picks US Bonds at index 13 and is added alongside the first, so the next
        // applyBL combines both views.
        tmpViews.set(13, 1.0);
        view2 = new BLView("US Bonds will return 2.6%", true, 1, tmpViews, 0.0267);
        viewList.add(view2);
        view2.setOmega(a.mult(tmpViews, a.mult(miniV, tmpViews)) * tau);

        // This run uses the same prior, tau, delta and reference weights as the single-view run,
        // so any change in the output comes from the added view.
        results = bl.applyBL(names, miniV, test, viewList, 
                tau, delta, mw, unconstrainedWeights);

        System.out.println("Add a second view " + view2.getName());
        System.out.println(results.toString());
    }

}
