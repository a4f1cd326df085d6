/*
 * Wraps one dense vector laid out as the blocks x, y0, y1, y2, w1, w2, z and gives named access to
 * each block. It also offers copying, scaling, negation, in-place addition and the squared length
 * of x. Both constructors run setup first, which derives every block's width and offset from the
 * three sizes, so all accessors share one indexing scheme. EMatrix reads the x, y1, y2, w1, w2 and
 * z blocks through these getters when filling its blocks. Getters return live views, while get,
 * clone, negate and multiply produce copies.
 */
package org.velmerex.optimization.entropy;

import cern.colt.matrix.DoubleMatrix1D;
import cern.colt.matrix.impl.DenseDoubleMatrix1D;
import cern.jet.math.Mult;
import cern.jet.math.PlusMult;

/**
 * Implement a vector with seven components in the following order: (x, y0, y1, y2, w1, w2, z).
 * <p/>
 * We identify each vector component through its (width, offset) from the beginning of the vector.
 */
public class EVector implements Cloneable
{
    /**
     * The backing storage is either allocated here or taken over from the caller's vector as is.
     */
    DoubleMatrix1D _vector;

    protected int _xwidth, _y0width, _y1width, _w1width, _zwidth;
    /**
     * y2 and w2 always hold a single entry, so setup leaves their widths alone.
     */
    protected final int _y2width = 1, _w2width = 1;
    protected final int _xoffset = 0;
    protected int _y0offset, _y1offset, _y2offset, _w1offset, _w2offset, _zoffset;

    /**
     * Offsets accumulate widths in block order. For sizes (2, 3, 4), x starts at 0, y0 at 4, y1 at
     * 6, y2 at 9, w1 at 10, w2 at 13 and z at 14, for 18 entries in all.
     */
    protected void setup(int rowT0PQ, int rowT1nonPQ, int colT0)
    {
        _xwidth = colT0;
        _y0width = rowT0PQ;
        _y1width = rowT1nonPQ;
        _w1width = rowT1nonPQ;
        _zwidth = colT0;
        _y0offset = _xoffset + _xwidth;
        _y1offset = _y0offset + _y0width;
        _y2offset = _y1offset + _y1width;
        _w1offset = _y2offset + _y2width;
        _w2offset = _w1offset + _w1width;
        _zoffset = _w2offset + _w2width;
    }

    /**
     * Create the accessor.
     *
     * @param rowT0PQ      The cardinality of the p- and q-type T0 rows.
     * @param rowT1nonPQ   The cardinality of the non p or q-type T1 rows.
     * @param colT0        The cardinality of the T0 columns.
     */
    public EVector(int rowT0PQ, int rowT1nonPQ, int colT0)
    {
        setup(rowT0PQ, rowT1nonPQ, colT0);
        // The length is the sum of the seven widths, and every entry starts at zero.
        _vector = new DenseDoubleMatrix1D(2 + rowT0PQ + (2 * rowT1nonPQ) + (2 * colT0));
    }

    public EVector(int rowT0PQ, int rowT1nonPQ, int colT0, DoubleMatrix1D vector)
    {
        // The size check runs before setup, so a vector of the wrong length throws
        // IllegalArgumentException before any field is set.
        if (vector.size() != 2 + rowT0PQ + (2 * rowT1nonPQ) + (2 * colT0)) {
            throw new IllegalArgumentException("Vector doesn't match bounds");
        }
        setup(rowT0PQ, rowT1nonPQ, colT0);
        // Takes the caller's vector without copying it, so setters here write into that vector and
        // outside changes to it show up here.
        _vector = vector;
    }

    public Object clone() throws CloneNotSupportedException
    {
        EVector newEVector = (EVector) super.clone();
        // Copies the backing vector so that changes to the clone don't reach this object.
        newEVector._vector = _vector.copy();
        return newEVector;
    }

    public void setX(double x)
    {
        for (int i = 0; i < _xwidth; i++) _vector.set(_xoffset + i, x);
    }

    public void setX(DoubleMatrix1D x)
    {
        for (int i = 0; i < _xwidth; i++) _vector.set(_xoffset + i, x.get(i));
    }

    /**
     * This is a view, not a copy: writing into it changes this object; the other block getters
     * behave the same way.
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

    /**
     * y2 has one entry, so only entry 0 of the argument is read.
     */
    public void setY2(DoubleMatrix1D y2)
    {
        for (int i = 0; i < _y2width; i++) _vector.set(_y2offset + i, y2.get(i));
    }

    public DoubleMatrix1D getY2()
    {
        return _vector.viewPart(_y2offset, _y2width);
    }

    public void setW1(DoubleMatrix1D w1)
    {
        for (int i = 0; i < _w1width; i++) _vector.set(_w1offset + i, w1.get(i));
    }

    public DoubleMatrix1D getW1()
    {
        return _vector.viewPart(_w1offset, _w1width);
    }

    public void setW2(DoubleMatrix1D w2)
    {
        for (int i = 0; i < _w2width; i++) _vector.set(_w2offset + i, w2.get(i));
    }

    public void setW2(double w2)
    {
        for (int i = 0; i < _w2width; i++) _vector.set(_w2offset + i, w2);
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
    public EVector negate()
    {
        Mult m = Mult.mult(-1);
        try
        {
            EVector newEVector = (EVector) this.clone();
            newEVector._vector.assign(m);
            return newEVector;
        }
        catch (CloneNotSupportedException e)
        {
            return null;
        }
    }

    /**
     * Scales a clone, leaving this object unchanged; for example, multiply(0.5) turns (2, 4, ...)
     * into (1, 2, ...).
     */
    public EVector multiply(double d)
    {
        Mult m = Mult.mult(d);
        try
        {
            EVector newEVector = (EVector) this.clone();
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

    public void add(EVector newV)
    {
        // Adds a copy of newV in place, entry by entry, so v.add(v) doubles every entry of v. Both
        // vectors must have the same length.
        _vector.assign(newV.get(), PlusMult.plusMult(1));
    }

    public double xDotProduct()
    {
        // Returns the sum of squares of the x block only; for example, x = (0.6, 0.8) gives 1.0.
        return getX().zDotProduct(getX());
    }


    public String toString()
    {
        return _vector.toString();
    }

}
