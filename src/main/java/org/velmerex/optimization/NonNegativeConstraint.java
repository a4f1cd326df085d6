/*
 * Lower-bound constraint with the bound fixed at zero for index.
 */
package org.velmerex.optimization;

public class NonNegativeConstraint extends LowerBoundConstraint
{
	public NonNegativeConstraint(int size, int index)
	{
		super(size, index, 0.0);
	}
}
