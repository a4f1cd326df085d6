package org.velmerex.optimization.entropy;

import cern.colt.matrix.DoubleMatrix1D;
import cern.colt.matrix.DoubleMatrix2D;
import cern.colt.matrix.impl.DenseDoubleMatrix2D;
import cern.colt.matrix.linalg.Algebra;
import cern.jet.math.Mult;

/**
 * Square block matrix whose rows and columns follow the (x, y0, y1, y2, w1, w2, z) layout of {@link EVector}.
 */
public class EMatrix
{

    /**
     * VARIABLE and CONSTANT choose the sign of the identity blocks and of several diagonal terms.
     */
    public final static int VARIABLE = 1;
    public final static int CONSTANT = 2;

    public final static int MAXIMIZE = 1;
    public final static int MINIMIZE = -1;

    DoubleMatrix2D _matrix;
    int _vOrC, _identity, _type;
    int _dxhgt, _dy0hgt, _dy1hgt, _dy2hgt, _y1w1hgt, _y2w2hgt, _dzhgt;
    int _xwidth, _y0width, _y1width, _y2width, _w1width, _w2width, _zwidth;
    final int _dxrow = 0;
    int _dy0row, _dy1row, _dy2row, _y1w1row, _y2w2row, _xzrow;
    final int _xcol = 0;
    int _y0col, _y1col, _y2col, _w1col, _w2col, _zcol;

    /**
     * Square matrix whose row and column blocks follow the vector layout, so it can be multiplied
     * with an EVector of the same dimensions.
     */
    public EMatrix(int variableOrConstant, int maximizeOrMinimize, int rowT0PQ, int rowT1nonPQ, int colT0)
    {
        _matrix = new DenseDoubleMatrix2D(2 + rowT0PQ + (2 * rowT1nonPQ) + (2 * colT0),
                                          2 + rowT0PQ + (2 * rowT1nonPQ) + (2 * colT0));

        _vOrC = variableOrConstant;
        _type = maximizeOrMinimize;
        _dxhgt = colT0;
        _dy0hgt = rowT0PQ;
        _dy1hgt = rowT1nonPQ;
        _dy2hgt = 1;
        _y1w1hgt = rowT1nonPQ;
        _y2w2hgt = 1;
        _dzhgt = colT0;
        _xwidth = colT0;
        _y0width = rowT0PQ;
        _y1width = rowT1nonPQ;
        _y2width = 1;
        _w1width = rowT1nonPQ;
        _w2width = 1;
        _zwidth = colT0;
        _dy0row = _dxrow + _dxhgt;
        _dy1row = _dy0row + _dy0hgt;
        _dy2row = _dy1row + _dy1hgt;
        _y1w1row = _dy2row + _dy2hgt;
        _y2w2row = _y1w1row + _y1w1hgt;
        _xzrow = _y2w2row + _y2w2hgt;
        _y0col = _xcol + _xwidth;
        _y1col = _y0col + _y0width;
        _y2col = _y1col + _y1width;
        _w1col = _y2col + _y2width;
        _w2col = _w1col + _w1width;
        _zcol = _w2col + _w2width;

        // Any other value is rejected; the message names LEFT and RIGHT, but the accepted values
        // are VARIABLE and CONSTANT.
        if (variableOrConstant == VARIABLE)
        {
            _identity = 1;
        }
        else if (variableOrConstant == CONSTANT)
        {
            _identity = -1;
        }
        else
        {
            throw new IllegalArgumentException("lOrR must be LEFT or RIGHT");
        }

        // Signed identity in the x rows, z columns
        for (int m = 0; m < this._dxhgt; ++m)
        {
            for (int zm = 0; zm < this._zwidth; ++zm)
            {
                // Only the diagonal is nonzero: x rows against z columns hold identity times the
                // maximize or minimize sign.
                this._matrix.set(_dxrow + m, zm + _zcol, (m == zm ? _identity * maximizeOrMinimize : 0));
            }
        }

        // Negated identity in the y1 rows, w1 columns
        for (int j = 0; j < this._dy1hgt; ++j)
        {
            for (int w1j = 0; w1j < this._w1width; ++w1j)
            {
                this._matrix.set(_dy1row + j, w1j + _w1col, (j == w1j ? -_identity : 0));
            }
        }

        // Identity in the y2 row, w2 column
        for (int j = 0; j < this._dy2hgt; ++j)
        {
            for (int w2j = 0; w2j < this._w2width; ++w2j)
            {
                this._matrix.set(_dy2row + j, w2j + _w2col, (j == w2j ? _identity : 0));
            }
        }
    }

    /**
     * Refreshes the Q-dependent blocks from the current point; it must be called again whenever x
     * or y2 changes.
     */
    public void setQ(DoubleMatrix2D Q, EVector x)
    {
        // The value is read from the y2 segment, not w2; an infinite value is only reported and is
        // still used.
        double w2 = x.getY2().get(0);
        if (Double.isInfinite(w2)) System.out.println("y2 is infinite");

        // x rows, x columns: +2 y2 Q, plus 1/x on the diagonal for VARIABLE (risk budget
        // f - x'Qx >= 0 with multiplier y2)
        for (int m = 0; m < _dxhgt; ++m)
        {
            for (int sm = 0; sm < _xwidth; ++sm)
            {
                // For VARIABLE the diagonal adds 1/x, so any x component equal to zero yields an
                // infinite entry.
                _matrix.set(_dxrow + m, sm + _xcol, (_vOrC == 1 ? (2 * w2) * Q.get(m, sm) + ((m == sm) ? 1.0 / x.getX().get(m) : 0) : (-2 * w2) * Q.get(m, sm)));
            }
        }
        // 2Qx in the y2 row and, for VARIABLE, +2Qx in the y2 column
        DoubleMatrix1D b = new Algebra().mult(Q, x.getX());
        b = b.assign(Mult.mult(2));
        for (int i = 0; i < _xwidth; i++)
        {
            // The y2 row holds 2Qx for VARIABLE and -Qx (that is -0.5 times 2Qx) for CONSTANT;
            // only VARIABLE also fills the y2 column.
            _matrix.set(_dy2row, _xcol + i, (_vOrC == 1 ? 1.0 : -0.5) * b.get(i));
            if (_vOrC == 1)
            {
                _matrix.set(_xcol + i, _y2col, b.get(i));
            }
        }

    }

    /**
     * Writes U transposed in the x rows and U in the y0 rows; U must be y0width by xwidth.
     */
    public void setU(DoubleMatrix2D U)
    {
        DoubleMatrix2D UT = new Algebra().transpose(U);
        // U' in the x rows, y0 columns; U in the y0 rows, x columns
        for (int mu = 0; mu < this._dxhgt; ++mu)
        {
            for (int my0 = 0; my0 < this._y0width; ++my0)
            {
                this._matrix.set(_dxrow + mu, _y0col + my0, _identity * _type * UT.get(mu, my0));
                this._matrix.set(_dy0row + my0, _xcol + mu, _identity * U.get(my0, mu));
            }
        }
    }

    /**
     * Same as setU for the y1 blocks; V must be y1width by xwidth.
     */
    public void setV(DoubleMatrix2D V)
    {
        DoubleMatrix2D VT = new Algebra().transpose(V);
        // V' in the x rows, y1 columns; V in the y1 rows, x columns
        for (int j = 0; j < this._dxhgt; ++j)
        {
            for (int sj = 0; sj < this._y1width; ++sj)
            {
                this._matrix.set(_xcol + j, _y1col + sj, _identity * _type * VT.get(j, sj));
                this._matrix.set(_dy1row + sj, _xcol + j, _identity * V.get(sj, j));
            }
        }
    }

    /**
     * The diagonal blocks below take their values from the given point and must be refreshed at
     * each iterate.
     */
    public void setW1(EVector x)
    {
        // diag(w1) in the y1w1 rows, y1 columns
        for (int j = 0; j < this._y1w1hgt; ++j)
        {
            for (int sj = 0; sj < this._y1width; ++sj)
            {
                this._matrix.set(_y1w1row + j, _y1col + sj, (j == sj ? x.getW1().get(j) : 0));
            }
        }
    }

    public void setW2(EVector x)
    {
        // w2 in the y2w2 row, y2 column
        for (int j = 0; j < this._y2w2hgt; ++j)
        {
            for (int sj = 0; sj < this._y2width; ++sj)
            {
                this._matrix.set(_y2w2row + j, _y2col + sj, (j == sj ? x.getW2().get(j) : 0));
            }
        }
    }

    public void setY1(EVector x)
    {
        // Signed diag(y1) in the y1w1 rows, w1 columns
        for (int j = 0; j < this._y1w1hgt; ++j)
        {
            for (int sj = 0; sj < this._w1width; ++sj)
            {
                this._matrix.set(_y1w1row + j, _w1col + sj, (_vOrC == VARIABLE ? 1 : -1) * (j == sj ? x.getY1().get(j) : 0));
            }
        }
    }

    public void setY2(EVector x)
    {
        // Signed y2 in the y2w2 row, w2 column
        for (int j = 0; j < this._y2w2hgt; ++j)
        {
            for (int sj = 0; sj < this._w2width; ++sj)
            {
                this._matrix.set(_y2w2row + j, _w2col + sj, (_vOrC == VARIABLE ? 1 : -1) * (j == sj ? x.getY2().get(j) : 0));
            }
        }
    }

    public void setX(EVector x)
    {
        // Signed diag(x) in the xz rows, z columns
        for (int i = 0; i < this._dzhgt; ++i)
        {
            for (int si = 0; si < this._zwidth; ++si)
            {
                this._matrix.set(_xzrow + i, _zcol + si, (_vOrC == VARIABLE ? 1 : -1) * (i == si ? x.getX().get(i) : 0));
            }
        }
    }

    public void setZ(EVector x)
    {
        // diag(z) in the xz rows, x columns
        for (int i = 0; i < this._dzhgt; ++i)
        {
            for (int si = 0; si < this._xwidth; ++si)
            {
                this._matrix.set(_xzrow + i, _xcol + si, (i == si ? x.getZ().get(i) : 0));
            }
        }
    }

    /**
     * Returns the backing matrix itself, not a copy, so changes made by callers change this
     * matrix.
     */
    public DoubleMatrix2D get()
    {
        return _matrix;
    }

    public String toString()
    {
        return _matrix.toString();
    }
}
