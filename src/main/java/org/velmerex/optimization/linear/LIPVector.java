/*
 * Stores an interior-point iterate as one dense Colt vector split into five consecutive blocks x,
 * s, y, w, z, with fill and copy setters and view-returning getters for each block.
 * computeFullStep fills this object's blocks with a search direction built from a solved (dx, dy)
 * vector, the current iterate v, a constraint matrix and a right-hand side. negate, mult and add
 * combine iterates, and getAugmented packs x and y in the layout the step input expects. All block
 * positions come from the lengths fixed in the constructor.
 */
package org.velmerex.optimization.linear;

import cern.colt.matrix.DoubleFactory1D;
import cern.colt.matrix.DoubleFactory2D;
import cern.colt.matrix.DoubleMatrix1D;
import cern.colt.matrix.DoubleMatrix2D;
import cern.colt.matrix.impl.DenseDoubleMatrix1D;
import cern.colt.matrix.linalg.Algebra;
import cern.jet.math.Functions;
import cern.jet.math.Mult;
import cern.jet.math.PlusMult;

/**
 * Packed interior-point iterate laid out as consecutive blocks x, s, y, w, z.
 */
public class LIPVector implements Cloneable{

    /**
     * Backing storage for all five blocks; getters return Colt views into it, so writes through a
     * returned block change this object.
     */
    DoubleMatrix1D _vector;

    /**
     * Block lengths: x and z hold rows entries, s and w hold h entries, and y holds cols entries.
     */
    protected int _c1;
    protected int _c2;
    protected int _c3;
    protected int _c4;
    protected int _c5;

    /**
     * Start offsets of the blocks, each the previous offset plus the previous length. With rows 2,
     * h 1 and cols 3 they are 0, 2, 3, 6 and 7, in a vector of 9 entries.
     */
    protected final int _oc1 = 0;
    protected int _oc2;
    protected int _oc3;
    protected int _oc4;
    protected int _oc5;


    public LIPVector(int rows, int cols, int h){
        // A new Colt dense vector is zero-filled, so every block is zero until set.
        _vector = new DenseDoubleMatrix1D(cols + 2*(h+rows));

        _c1 = rows;
        _c2 = h;
        _c3 = cols;
        _c4 = h;
        _c5 = rows;

        _oc2 = _oc1 + _c1;
        _oc3 = _oc2 + _c2;
        _oc4 = _oc3 + _c3;
        _oc5 = _oc4 + _c4;
    }


    public LIPVector(int rows, int cols, int h, final DoubleMatrix1D set){
        this(rows, cols, h);
        // The first rows entries of set become x and the next cols entries become y; s, w and z
        // stay zero, so set needs at least rows + cols entries.
        setX(set.viewPart(0, _c1));
        setY(set.viewPart(_c1, _c3));
    }

    @Override
    public Object clone() throws CloneNotSupportedException {

        LIPVector clone = (LIPVector)super.clone();
        // super.clone copies the lengths and offsets, but the backing vector must be copied so the
        // clone's values are independent.
        clone._vector = _vector.copy();
        return clone;
    }

    public void setX(double r){
        for(int i = 0; i < _c1; ++i){
            _vector.set(_oc1 + i, r);
        }
    }

    /**
     * Copies the first _c1 entries of vector, so it needs at least that many; extra entries are
     * ignored.
     */
    public void setX(DoubleMatrix1D vector){
        for(int i = 0; i < _c1; ++i){
            _vector.set(_oc1 + i, vector.get(i));
        }
    }

    public DoubleMatrix1D getX(){
        return _vector.viewPart(_oc1, _c1);
    }

    public void setS(double r){
        for(int i = 0; i < _c2; ++i){
            _vector.set(_oc2 + i, r);
        }
    }

    public void setS(DoubleMatrix1D vector){
        for(int i = 0; i < _c2; ++i){
            _vector.set(_oc2 + i, vector.get(i));
        }
    }

    public DoubleMatrix1D getS(){
        return _vector.viewPart(_oc2, _c2);
    }

    public void setY(double r){
        for(int i = 0; i < _c3; ++i){
            _vector.set(_oc3 + i, r);
        }
    }

    public void setY(DoubleMatrix1D vector){
        for(int i = 0; i < _c3; ++i){
            _vector.set(_oc3 + i, vector.get(i));
        }
    }

    public DoubleMatrix1D getY(){
        return _vector.viewPart(_oc3,_c3);
    }

    public void setW(double r){
        for(int i = 0; i < _c4; ++i){
            _vector.set(_oc4 + i, r);
        }
    }

    public void setW(DoubleMatrix1D vector){
        for(int i = 0; i < _c4; ++i){
            _vector.set(_oc4 + i, vector.get(i));
        }
    }

    public DoubleMatrix1D getW(){
        return _vector.viewPart(_oc4, _c4);
    }

    public void setZ(double r){
        for(int i = 0; i < _c5; ++i){
            _vector.set(_oc5 + i, r);
        }
    }

    public void setZ(DoubleMatrix1D vector){
        for(int i = 0; i < _c5; ++i){
            _vector.set(_oc5 + i, vector.get(i));
        }
    }

    public DoubleMatrix1D getZ(){
        return _vector.viewPart(_oc5, _c5);
    }

    public DoubleMatrix2D make2D(DoubleMatrix1D v){
        // Colt reads the array column-major, so a row count equal to the length gives a
        // single-column matrix.
        return DoubleFactory2D.dense.make(v.toArray(), v.size());
    }

    public void computeFullStep(double mu, DoubleMatrix1D d, LIPVector v, DoubleMatrix2D flow, DoubleMatrix1D obj){

        Algebra a = new Algebra();

        // d holds dx in its first _c1 entries and dy in the next _c3, the layout getAugmented
        // produces.
        DoubleMatrix1D dx = d.viewPart(0, _c1);
        setX(dx);
        setY(d.viewPart(_oc2, _c3));

        // The x, s, w and z values here come from v, not this, so the set calls above do not
        // change them. invX and invS hold the reciprocals of the entries.
        DoubleMatrix1D x = v.getX();
        // A zero entry gives an infinite reciprocal, which carries into dz or dw.
        DoubleMatrix1D invX = x.copy().assign(Functions.inv);
        DoubleMatrix1D s = v.getS();
        DoubleMatrix1D invS = s.copy().assign(Functions.inv);

        DoubleMatrix1D w = v.getW();
        DoubleMatrix1D z = v.getZ();

        // right = obj + s - flow·x, so flow needs one column per x entry and as many rows as s and
        // obj have entries.
        DoubleMatrix1D right = obj.copy();
        right.assign(s, PlusMult.plusMult(1));
        right.assign(a.mult(flow, x), PlusMult.minusMult(1));

        DoubleMatrix1D ds;
        // ds = flow·dx - right; it must be computed and stored before dw, which reads it.
        ds = a.mult(flow, dx);
        ds.assign(right, PlusMult.minusMult(1));
        setS(ds);

        // Entry by entry: dw_i = (mu - s_i w_i - w_i ds_i) / s_i, and dz likewise from x and z.
        DoubleMatrix1D dw;
        dw = s.copy().assign(w, Functions.mult).assign(w.copy().assign(ds, Functions.mult), Functions.plus)
            .assign(Functions.minus(mu)).assign(Functions.neg).assign(invS, Functions.mult);
        setW(dw);

        DoubleMatrix1D dz;
        dz = x.copy().assign(z, Functions.mult).assign(z.copy().assign(dx, Functions.mult), Functions.plus)
            .assign(Functions.minus(mu)).assign(Functions.neg).assign(invX, Functions.mult);
        setZ(dz);
    }

    /**
     * Returns a copy, so changes to the result do not reach this iterate.
     */
    public DoubleMatrix1D get(){return _vector.copy();}
    public DoubleMatrix1D getAugmented(){
        // Builds a new vector of x followed by y, rows + cols long, matching what the
        // four-argument constructor and computeFullStep read.
        return DoubleFactory1D.dense.append(getX(), getY());
    }

    public LIPVector negate(){
        Mult f = Mult.mult(-1);
        try {
            // The clone owns a copied backing vector, so negating it leaves this iterate
            // unchanged.
            final LIPVector clone = (LIPVector)clone();
            clone._vector.assign(f);
            return clone;
        } catch (CloneNotSupportedException e) {
            return null;
        }
    }
    /**
     * Counts every entry of all five blocks, cols + 2(h + rows), not the rows constructor
     * argument.
     */
    public int rows(){return _vector.size();}
    public void add(DoubleMatrix1D r){
        PlusMult f = PlusMult.plusMult(1);
        // Adds r entry by entry in place; r must match the full packed length and block layout.
        _vector.assign(r, f);
    }

    public LIPVector mult(double r){
        // The arguments are in the constructor's (rows, cols, h) order; every block is scaled.
        LIPVector scaled = new LIPVector(_c1, _c3, _c2);
        scaled._vector.assign(_vector).assign(Mult.mult(r));
        return scaled;
    }


    public double xDotProduct(){
        // Dot product of x with itself, which is the squared Euclidean norm of the x block.
        return getX().zDotProduct(getX());
    }

    @Override
    public String toString(){
        return _vector.toString();
    }

}
