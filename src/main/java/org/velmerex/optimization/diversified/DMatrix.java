package org.velmerex.optimization.diversified;

import cern.colt.matrix.DoubleMatrix2D;
import cern.colt.matrix.impl.DenseDoubleMatrix2D;
import cern.colt.matrix.linalg.Algebra;

/**
 * Square block matrix whose rows follow the derivative blocks and whose columns follow the
 * DConsVector variable layout.
 */
public class DMatrix
{
    public final static int VARIABLE = 1;
    public final static int CONSTANT = 2;
    
    public final static int MAXIMIZE = 1;
    public final static int MINIMIZE = -1;
    
    DoubleMatrix2D _matrix;
    
    int _vOrC;          // Variable or Constant
    int _dxhgt;         // Number of rows in the dx vector
    int _dy0hgt;        // Number of rows in the dy0 vector
    int _dy1hgt;        // number of rows in the dy1 vector
    int _dy2hgt;        // number of rows in the dy2 vector
    int _y1w1hgt;       // Number of rows in the y1 * w1 matrix
    int _y2w2hgt;       // Number of rows in the y2 * w2 matrix
    int _dzhgt;         // number of rows in the dz vector
    
    int _xwidth;
    int _y0width;
    int _y1width;
    int _y2width; 
    int _w1width; 
    int _w2width;
    int _zwidth;
    
    final int _dxrow = 0;
    int _dy0row;
    int _dy1row;
    int _dy2row;
    int _y1w1row;
    int _y2w2row;
    int _xzrow;
    
    final int _xcol = 0;
    int _y0col;
    int _y1col;
    int _y2col;
    int _w1col;
    int _w2col;
    int _zcol;
    
    // Constructor
    public DMatrix(int varOrConst, int maxOrMin, int y0_size, int y1_size, int x_size)
    {
        // Same size rule as DConsVector, so rows, columns and vector entries line up.
        _matrix = new DenseDoubleMatrix2D(1 + y0_size + 2*y1_size + 2*x_size + 1, 1 + y0_size + 2*y1_size + 2*x_size + 1);
        
        // Set up internal variables
        _vOrC = varOrConst;
        _dxhgt = x_size;
        _dy0hgt = y0_size;
        _dy1hgt = y1_size;
        _dy2hgt = 1;
        _y1w1hgt = y1_size;
        _y2w2hgt = 1;
        _dzhgt = x_size;
        
        _xwidth = x_size;
        _y0width = y0_size;
        _y1width = y1_size;
        _y2width = 1; 
        _w1width = y1_size; 
        _w2width = 1;
        _zwidth = x_size;
        
        _dy0row = _dxrow+_dxhgt;
        _dy1row = _dy0row+_dy0hgt;
        _dy2row = _dy1row+_dy1hgt;
        _y1w1row = _dy2row+_dy2hgt;
        _y2w2row = _y1w1row+_y1w1hgt;
        _xzrow = _y2w2row+_y2w2hgt;
        
        _y0col = _xcol+_xwidth;
        _y1col = _y0col+_y0width;
        _y2col = _y1col+_y1width;
        _w1col = _y2col+_y2width;
        _w2col = _w1col+_w1width;
        _zcol = _w2col+_w2width;
        
        // Work out the factor (1/2 c || z-x ||^2)
        final int neg;
        // Only VARIABLE or CONSTANT is accepted; CONSTANT flips the sign of every block built from
        // neg.
        if (varOrConst == VARIABLE) neg = 1;
        else if (varOrConst == CONSTANT) neg = -1;
        else throw new IllegalArgumentException("vOrC must be variable or constant");
        
        // Generate 1/2c I
        for (int i = 0; i < _dxhgt; i++)
        {
            for (int j = 0; j < _zwidth; j++)
            {
                // Diagonal of the dx/z block is neg*maxOrMin, e.g. CONSTANT with MINIMIZE gives
                // +1.
                _matrix.set(_dxrow + i, _zcol + j, (i==j)?(neg*maxOrMin):0.0);
            }
        }
        
        // Fill in w1
        for (int i = 0; i < _dy1hgt; i++)
        {
            for (int j = 0; j < _w1width; j++)
            {
                // -neg on the dy1/w1 diagonal, the opposite sign to the dy2/w2 entry below.
                _matrix.set(_dy1row + i, _w1col + j, (i==j)?-neg:0.0);
            }
        }
        
        // Fill in w2
        for (int i = 0; i < _dy2hgt; i++)
        {
            for (int j = 0; j < _w2width; j++)
            {
                _matrix.set(_dy2row + i, _w2col + j, (i==j)?neg:0.0);
            }
        }
    }
    
    public void setQ(DoubleMatrix2D q, DVector vector)
    {
        double y2 = vector.getY2().get(0);
        // Only reports the value; the infinite y2 still goes into the diagonal below.
        if (Double.isInfinite(y2)) System.out.println("y2 is infinite");
        // Fill in Q
        for (int i = 0; i < _dxhgt; i++)
        {
            for (int j = 0; j < _xwidth; j++)
            {
                // Entries are ±2*(q[i][j] + y2 on the diagonal), e.g. q=0.5 and y2=0.1 give 1.2
                // for VARIABLE.
                _matrix.set(_dxrow + i, _xcol+j, (_vOrC==VARIABLE?2:-2)*(q.get(i,j) + ((i==j)?y2:0.0)));
            }
        }
    }
    
    public void setU(DoubleMatrix2D u)
    {
        // Fill in U
        int neg = (_vOrC == VARIABLE)?1:-1;
        Algebra algebra = new Algebra();
        DoubleMatrix2D negutrans = algebra.transpose(u);
        
        for (int i = 0; i < _dxhgt; i++)
        {
            for (int j = 0; j < _y0width; j++)
            {
                // neg*-u'[i][j] and neg*u[j][i] are the same number with opposite signs, so the
                // x/y0 block is antisymmetric.
                _matrix.set(_dxrow + i, _y0col+j, neg*-negutrans.get(i, j));
                _matrix.set(_dy0row + j, _xcol+i, neg*u.get(j, i));
            }
        }
    }
    
    public void setV(DoubleMatrix2D v)
    {
        // Fill in V
        int neg = (_vOrC == VARIABLE)?1:-1;
        Algebra algebra = new Algebra();
        DoubleMatrix2D negvtrans = algebra.transpose(v);
        
        for (int i = 0; i < _dxhgt; i++)
        {
            for (int j = 0; j < _y1width; j++)
            {
                // i runs over x and j over y1, as in setU.
                _matrix.set(_dxrow + i, _y1col+j, neg*-negvtrans.get(i, j));
                _matrix.set(_dy1row + j, _xcol+i, neg*v.get(j, i));
            }
        }
    }
    
    public void setW1(DVector vector)
    {
        // Fill in the w1 portion of the y1 * w1 portion
        for (int i = 0; i < _y1w1hgt; i++)
        {
            for (int j = 0; j < _y1width; j++)
            {
                _matrix.set(_y1w1row + i, _y1col + j, (i==j)? vector.getW1().get(i):0);
            }
        }
    }
    
    public void setW2(DVector vector)
    {
        // Fill in the w2 portion of the y2 * w2 portion
        for (int i = 0; i < _y2w2hgt; i++)
        {
            for (int j = 0; j < _y2width; j++)
            {
                _matrix.set(_y2w2row + i, _y2col + j, (i==j)? vector.getW2().get(i):0);
            }
        }
    }
    
    public void setY1(DVector vector)
    {
        // Fill in the y1 portion of the y1 * w1 portion
        for (int i = 0; i < _y1w1hgt; i++)
        {
            for (int j = 0; j < _w1width; j++)
            {
                // Complementarity row with diagonal y1 entries under the w1 columns; setW1 fills
                // the y1 columns of the same rows.
                _matrix.set(_y1w1row + i, _w1col + j, (_vOrC==VARIABLE?1:-1) * ((i==j)? vector.getY1().get(i) : 0));
            }
        }
    }
    
    public void setY2(DVector vector)
    {
        // Fill in the y2 portion of the y2 * w2 portion
        for (int i = 0; i < _y2w2hgt; i++)
        {
            for (int j = 0; j < _w2width; j++)
            {
                _matrix.set(_y2w2row + i, _w2col + j, (_vOrC==VARIABLE?1:-1) * ((i==j)? vector.getY2().get(i) : 0));
            }
        }
    }
    
    public void setX(DVector vector)
    {
        // X is split into two matrices.  First is the main portion in the same place as d/dx^2, 
        for (int i = 0; i < _dzhgt; i++)
        {
            // Factor 2 for VARIABLE but -1 for CONSTANT, unlike the ±1 used elsewhere.
            _matrix.set(_dy2row, _xcol+i, (_vOrC==VARIABLE?2:-1) * vector.getX().get(i));
            for (int j = 0; j < _zwidth; j++)
            {
                _matrix.set(_xzrow+i, _zcol+j, (_vOrC==VARIABLE?1:-1) * ((i==j)? vector.getX().get(i) : 0));
            }
            // the second part is only filled in for the variable matrix
            if (_vOrC == VARIABLE)
            {
                // Only the variable matrix couples x rows to the y2 column.
                _matrix.set(_dxrow + i, _y2col, 2.0 * vector.getX().get(i));
            }
        }
    }
    
    public void setZ(DVector vector)
    {
        // Fill in the Z term
        for (int i = 0; i < _dzhgt; i++)
        {
            for (int j = 0; j < _xwidth; j++)
            {
                _matrix.set(_xzrow+i, _xcol+j, (i==j)? vector.getZ().get(i) : 0);
            }
        }
    }
    
    /**
     * Returns the internal matrix itself, so later setter calls change what callers hold.
     */
    public DoubleMatrix2D get() { return _matrix; }
    
    public String toString() { return _matrix.toString(); }
}
