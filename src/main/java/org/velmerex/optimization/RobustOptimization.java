package org.velmerex.optimization;

/**
 * Base of the robust optimization examples.
 */
public class RobustOptimization {
}
