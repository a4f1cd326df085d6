/*
 * Holds one linear constraint: a coefficient vector, a right-hand side and a relation. It prints
 * the constraint as text in which each nonzero term is named by its index written in base-26
 * letters. Static helpers convert relations to and from their symbols.
 */
package org.velmerex.optimization;

import cern.colt.matrix.DoubleMatrix1D;
import cern.colt.matrix.impl.SparseDoubleMatrix1D;

import java.text.DecimalFormat;

public class Constraint
{

    public static enum Type
    {
        LessThan, GreaterThan, EqualTo
    }

    /**
     * Entry i is set to i, so n = 4 gives [0, 1, 2, 3].
     */
    public static DoubleMatrix1D makeCoefficients(int n)
    {
        SparseDoubleMatrix1D coefficients = new SparseDoubleMatrix1D(n);

        for (int i = 0; i < n; i++)
        {
            coefficients.set(i, i);
        }

        return coefficients;
    }

    private DoubleMatrix1D _coefficients;
    private double _rhs;
    private Type _type;

    /**
     * Keeps the caller's vector itself, so later changes to it show up in get and toString.
     */
    public Constraint(DoubleMatrix1D coefficients, double rhs, Type type)
    {
        _coefficients = coefficients;
        _rhs = rhs;
        _type = type;
    }

    public double getRhs()
    {
        return _rhs;
    }

    public Type getType()
    {
        return _type;
    }

    /**
     * Any type other than LessThan or GreaterThan, null included, maps to "=".
     */
    public static String getTypeString(Type type)
    {
        if (type == Type.LessThan)
        {
            return "<=";
        }
        else if (type == Type.GreaterThan)
        {
            return ">=";
        }
        else
        {
            return "=";
        }
    }

    /**
     * Only exact symbols match, so " <=" or "=>" throws IllegalArgumentException.
     */
    public static Type getTypeFromString(String s)
    {
        if (s.equals("<="))
        {
            return Type.LessThan;
        }
        else if (s.equals(">="))
        {
            return Type.GreaterThan;
        }
        else if (s.equals("="))
            return Type.EqualTo;

        throw new IllegalArgumentException("String " + s + " not valid constraint type");
    }

    public DoubleMatrix1D getCoefficients()
    {
        return _coefficients;
    }

    public double get(int i)
    {
        return _coefficients.get(i);
    }

    /**
     * 'a' is the zero digit, and digits are built lowest first, then reversed. 27 gives "bb" and
     * 26 gives "ba"; 0 skips the loop and returns an empty name.
     */
    public String getVarId(int i)
    {
        //use letters as digits in base 26
        StringBuffer result = new StringBuffer();

        while (i > 0)
        {
            result.append((char) ('a' + (i % 26)));
            i /= 26;
        }

        return result.reverse().toString();
    }

    /**
     * Zero terms are skipped. The first positive term has no sign, later positive terms get " + ",
     * and negative terms get " - " with their magnitude, so [0, 2, -0.5] with >= and 0 prints
     * "2.0000 xb  - .5000 xc  >= 0.0".
     */
    public String toString()
    {
        DecimalFormat df = new DecimalFormat("#.0000");
        StringBuffer s = new StringBuffer();
        int appendCounter = 0;
        for (int i = 0; i < _coefficients.size(); i++)
        {
            if (0d != _coefficients.get(i))
            {
                boolean isNegative = (0 > _coefficients.get(i));
                if (appendCounter++ != 0 && ! isNegative)
                {
                    s.append(" + ");
                }
                else if (isNegative)
                {
                    s.append(" - ");
                }
                s.append(df.format(Math.abs(_coefficients.get(i)))).append(" ").append("x").append(getVarId(i)).append(' ');
            }
        }

        if (_type.equals(Type.EqualTo))
        {
            s.append(" = ");
        }
        else if (_type.equals(Type.GreaterThan))
        {
            s.append(" >= ");
        }
        else if (_type.equals(Type.LessThan))
        {
            s.append(" <= ");
        }

        s.append(_rhs);
        return s.toString();
    }



}
