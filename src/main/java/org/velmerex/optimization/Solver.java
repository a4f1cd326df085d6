/*
 * Turns constraints into solved points, reporting progress through the given monitor.
 */
package org.velmerex.optimization;

import java.util.List;

public interface Solver {
  public List<SolvedPoint> solve(List<Constraint> constraints, ProgressIndicator monitor);
}
