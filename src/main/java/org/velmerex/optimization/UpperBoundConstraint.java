/*
 * Builds a less-than constraint over N coefficients for one asset, and keeps that asset's index
 * for getIndex.
 */
package org.velmerex.optimization;

public class UpperBoundConstraint extends Constraint
{
    private final int _index;
    
    public UpperBoundConstraint(int N, final int index, double value)
    {
        // Each coefficient becomes 1 where its current value equals index, and 0 elsewhere.
        super(makeCoefficients(N).
            assign(new cern.colt.function.DoubleFunction(){
                public double apply(double arg) {
                    if (index == arg) return 1.0;
                    return 0.0;
                }
            }), value, Constraint.Type.LessThan);
        _index = index;
    }
    
    public int getIndex()
    {
        return _index;
    }
}
