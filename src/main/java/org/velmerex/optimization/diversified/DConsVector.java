/*
 * Holds one flat Colt vector split into seven consecutive blocks, x, y0, y1, y2, w1, w2 and z,
 * whose widths come from the constructor and whose offsets are running sums of those widths. Each
 * block has a fill setter, a copying setter and a getter that returns a live view, so writes
 * through a view change this vector. clone and negate give independent copies, while add and the
 * setters change the vector in place.
 */
package org.velmerex.optimization.diversified;

import cern.colt.matrix.DoubleMatrix1D;
import cern.colt.matrix.impl.DenseDoubleMatrix1D;
import cern.jet.math.Mult;
import cern.jet.math.PlusMult;

public class DConsVector implements Cloneable
{
    /**
     * Backing storage for every block; the getters hand out views into it rather than copies.
     */
    DoubleMatrix1D _vector;
    
    protected int _xwidth;
    protected int _y0width;
    protected int _y1width;
    protected int _y2width;
    protected int _w1width;
    protected int _w2width;
    protected int _zwidth;
    
    protected final int _xoffset = 0;
    protected int _y0offset;
    protected int _y1offset;
    protected int _y2offset;
    protected int _w1offset;
    protected int _w2offset;
    protected int _zoffset;
    
    // Note: Constructor takes the actual size of y0, y1 vectors, not the expanded values
    public DConsVector(int y0size, int y1size, int xsize)
    {
        // The length is the sum of the seven widths, 2*xsize + y0size + 2*y1size + 2, with y2 and
        // w2 one entry each; for y0size 1, y1size 2 and xsize 3 that gives 13.
        this._vector = new DenseDoubleMatrix1D(1 + y0size + 2*y1size + xsize*2 + 1);
        _xwidth = xsize;
        _y0width = y0size;
        _y1width = y1size;
        _y2width = 1;
        _w1width = y1size;
        _w2width = 1;
        _zwidth = xsize;
        
        // Each block starts where the previous one ends; in the 1, 2, 3 example the offsets are x
        // 0, y0 3, y1 4, y2 6, w1 7, w2 9 and z 10.
        _y0offset = _xoffset + _xwidth;
        _y1offset = _y0offset + _y0width;
        _y2offset = _y1offset + _y1width;
        _w1offset = _y2offset + _y2width;
        _w2offset = _w1offset + _w1width;
        _zoffset = _w2offset + _w2width;
    }
    
    public Object clone() throws CloneNotSupportedException
    {
        // super.clone copies the widths and offsets, but it would share _vector, so the next line
        // gives the clone its own storage.
        DConsVector retVal = (DConsVector)super.clone();
        retVal._vector = this._vector.copy();
        return retVal;
    }
    
    /**
     * Writes the same value into every entry of the block.
     */
    public void setX(double value) { for (int i = 0; i < _xwidth; i++) _vector.set(_xoffset+i, value); }
    /**
     * Copies the first _xwidth entries of value, so value needs at least that many.
     */
    public void setX(DoubleMatrix1D value) { for (int i = 0; i < _xwidth; i++) _vector.set(_xoffset+i, value.get(i)); }
    /**
     * The view shares storage, so writing to it changes this vector.
     */
    public DoubleMatrix1D getX() { return _vector.viewPart(_xoffset, _xwidth); }
    
    public void setY0(double value) { for (int i = 0; i < _y0width; i++) _vector.set(_y0offset+i, value); }
    public void setY0(DoubleMatrix1D value) { for (int i = 0; i < _y0width; i++) _vector.set(_y0offset+i, value.get(i)); }
    public DoubleMatrix1D getY0() { return _vector.viewPart(_y0offset, _y0width); }
    
    public void setY1(double value) { for (int i = 0; i < _y1width; i++) _vector.set(_y1offset+i, value); }
    public void setY1(DoubleMatrix1D value) { for (int i = 0; i < _y1width; i++) _vector.set(_y1offset+i, value.get(i)); }
    public DoubleMatrix1D getY1() { return _vector.viewPart(_y1offset, _y1width); }
    
    public void setY2(double value) { for (int i = 0; i < _y2width; i++) _vector.set(_y2offset+i, value); }
    public void setY2(DoubleMatrix1D value) { for (int i = 0; i < _y2width; i++) _vector.set(_y2offset+i, value.get(i)); }
    public DoubleMatrix1D getY2() { return _vector.viewPart(_y2offset, _y2width); }
    
    public void setW1(double value) { for (int i = 0; i < _w1width; i++) _vector.set(_w1offset+i, value); }
    public void setW1(DoubleMatrix1D value) { for (int i = 0; i < _w1width; i++) _vector.set(_w1offset+i, value.get(i)); }
    public DoubleMatrix1D getW1() { return _vector.viewPart(_w1offset, _w1width); }
    
    public void setW2(double value) { for (int i = 0; i < _w2width; i++) _vector.set(_w2offset+i, value); }
    public void setW2(DoubleMatrix1D value) { for (int i = 0; i < _w2width; i++) _vector.set(_w2offset+i, value.get(i)); }
    public DoubleMatrix1D getW2() { return _vector.viewPart(_w2offset, _w2width); }
    
    public void setZ(double value) { for (int i = 0; i < _zwidth; i++) _vector.set(_zoffset+i, value); }
    public void setZ(DoubleMatrix1D value) { for (int i = 0; i < _zwidth; i++) _vector.set(_zoffset+i, value.get(i)); }
    public DoubleMatrix1D getZ() { return _vector.viewPart(_zoffset, _zwidth); }
    
    /**
     * Unlike the block getters, this returns a detached copy.
     */
    public DoubleMatrix1D get() { return _vector.copy(); }
    
    /**
     * Negates a clone, leaving this vector unchanged.
     */
    public DConsVector negate()
    {
        Mult negate = Mult.mult(-1.0);
        try
        {
            DConsVector retVal = (DConsVector)this.clone();
            retVal._vector.assign(negate);
            return retVal;
        }
        catch (CloneNotSupportedException ex)
        {
            return null;
        }
    }
    public int rows() { return _vector.size(); };
    
    /**
     * Adds operand element by element in place; operand must have rows() entries.
     */
    public void add(DoubleMatrix1D operand)
    {
        _vector.assign(operand, PlusMult.plusMult(1.0));
    }
    
    public String toString() { return _vector.toString(); }
}
