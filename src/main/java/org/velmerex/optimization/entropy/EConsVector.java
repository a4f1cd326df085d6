/*
 * Holds one dense vector split into seven consecutive blocks, in the order x, y0, y1, y2, w1, w2,
 * z. It offers per-block setters and views, plus copying, negation and in-place addition. The
 * constructor fixes each block's width and offset from the three sizes, and every accessor indexes
 * through those fields. Block getters return live views into the single backing vector, while get,
 * clone and negate work on copies.
 */
package org.velmerex.optimization.entropy;

import cern.colt.matrix.DoubleMatrix1D;
import cern.colt.matrix.impl.DenseDoubleMatrix1D;
import cern.jet.math.Mult;
import cern.jet.math.PlusMult;

public class EConsVector implements Cloneable
{

    /**
     * Backing storage of length 2 + rowT0PQ + 2*rowT1nonPQ + 2*colT0; the block offsets index into
     * it.
     */
    DoubleMatrix1D _vector;

    protected int _xwidth, _y0width, _y1width, _y2width, _w1width, _w2width, _zwidth;
    protected final int _xoffset = 0;
    protected int _y0offset, _y1offset, _y2offset, _w1offset, _w2offset, _zoffset;

    /**
     * Blocks x and z take colT0 entries, y0 takes rowT0PQ, y1 and w1 take rowT1nonPQ, and y2 and
     * w2 one each. For sizes (2, 3, 4) the vector has 18 entries, with x at 0, y0 at 4, y1 at 6,
     * y2 at 9, w1 at 10, w2 at 13 and z at 14.
     */
    public EConsVector(int rowT0PQ, int rowT1nonPQ, int colT0)
    {
        _vector = new DenseDoubleMatrix1D(2 + rowT0PQ + (2 * rowT1nonPQ) + (2 * colT0));
        _xwidth = colT0;
        _y0width = rowT0PQ;
        _y1width = rowT1nonPQ;
        _y2width = 1;
        _w1width = rowT1nonPQ;
        _w2width = 1;
        _zwidth = colT0;
        // Each offset is the previous block's offset plus its width, so the blocks tile the vector
        // with no gaps and z ends on its last entry.
        _y0offset = _xoffset + _xwidth;
        _y1offset = _y0offset + _y0width;
        _y2offset = _y1offset + _y1width;
        _w1offset = _y2offset + _y2width;
        _w2offset = _w1offset + _w1width;
        _zoffset = _w2offset + _w2width;
    }

    /**
     * super.clone copies the int fields. The backing vector is copied separately so that the clone
     * and this object never share storage.
     */
    public Object clone() throws CloneNotSupportedException
    {
        EConsVector newEVector = (EConsVector) super.clone();
        newEVector._vector = _vector.copy();
        return newEVector;
    }

    public void setX(double x)
    {
        for (int i = 0; i < _xwidth; i++) _vector.set(_xoffset + i, x);
    }

    /**
     * Reads only the first _xwidth entries of x, so the argument needs at least that many; every
     * block setter that takes a vector follows the same rule.
     */
    public void setX(DoubleMatrix1D x)
    {
        for (int i = 0; i < _xwidth; i++) _vector.set(_xoffset + i, x.get(i));
    }

    /**
     * This is a view, not a copy: writing into the returned vector changes this object.
     */
    public DoubleMatrix1D getX()
    {
        return _vector.viewPart(_xoffset, _xwidth);
    }

    public void setY0(double y0)
    {
        for (int i = 0; i < _y0width; i++) _vector.set(_y0offset + i, y0);
    }

    public void setY0(DoubleMatrix1D y0)
    {
        for (int i = 0; i < _y0width; i++) _vector.set(_y0offset + i, y0.get(i));
    }

    public DoubleMatrix1D getY0()
    {
        return _vector.viewPart(_y0offset, _y0width);
    }

    public void setY1(double y1)
    {
        for (int i = 0; i < _y1width; i++) _vector.set(_y1offset + i, y1);
    }

    public void setY1(DoubleMatrix1D y1)
    {
        for (int i = 0; i < _y1width; i++) _vector.set(_y1offset + i, y1.get(i));
    }

    public DoubleMatrix1D getY1()
    {
        return _vector.viewPart(_y1offset, _y1width);
    }

    public void setY2(double y2)
    {
        for (int i = 0; i < _y2width; i++) _vector.set(_y2offset + i, y2);
    }

    public void setY2(DoubleMatrix1D y2)
    {
        for (int i = 0; i < _y2width; i++) _vector.set(_y2offset + i, y2.get(i));
    }

    public DoubleMatrix1D getY2()
    {
        return _vector.viewPart(_y2offset, _y2width);
    }

    public void setW1(double w1)
    {
        for (int i = 0; i < _w1width; i++) _vector.set(_w1offset + i, w1);
    }

    public void setW1(DoubleMatrix1D w1)
    {
        for (int i = 0; i < _w1width; i++) _vector.set(_w1offset + i, w1.get(i));
    }

    public DoubleMatrix1D getW1()
    {
        return _vector.viewPart(_w1offset, _w1width);
    }

    public void setW2(double w2)
    {
        for (int i = 0; i < _w2width; i++) _vector.set(_w2offset + i, w2);
    }

    public void setW2(DoubleMatrix1D w2)
    {
        for (int i = 0; i < _w2width; i++) _vector.set(_w2offset + i, w2.get(i));
    }

    public DoubleMatrix1D getW2()
    {
        return _vector.viewPart(_w2offset, _w2width);
    }

    public void setZ(double z)
    {
        for (int i = 0; i < _zwidth; i++) _vector.set(_zoffset + i, z);
    }

    public void setZ(DoubleMatrix1D z)
    {
        for (int i = 0; i < _zwidth; i++) _vector.set(_zoffset + i, z.get(i));
    }

    public DoubleMatrix1D getZ()
    {
        return _vector.viewPart(_zoffset, _zwidth);
    }

    /**
     * Unlike the block getters, this returns a detached copy of the whole vector.
     */
    public DoubleMatrix1D get()
    {
        return _vector.copy();
    }

    /**
     * Negates a clone, leaving this object unchanged; the result is null only if cloning throws.
     */
    public EConsVector negate()
    {
        Mult m = Mult.mult(-1);
        try
        {
            EConsVector newEVector = (EConsVector) this.clone();
            newEVector._vector.assign(m);
            return newEVector;
        }
        catch (CloneNotSupportedException e)
        {
            return null;
        }
    }

    public int rows()
    {
        return _vector.size();
    }

    /**
     * Adds newV into this vector entry by entry, in place; newV must be as long as rows().
     */
    public void add(DoubleMatrix1D newV)
    {
        _vector.assign(newV, PlusMult.plusMult(1));
    }


    public String toString()
    {
        return _vector.toString();
    }

}
