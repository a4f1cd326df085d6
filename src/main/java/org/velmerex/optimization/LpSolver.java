package org.velmerex.optimization;

import cern.colt.matrix.impl.DenseDoubleMatrix1D;

import java.util.ArrayList;
import java.util.List;

import lpsolve.LpSolve;
import lpsolve.LpSolveException;

/**
 * Thin wrapper over lp_solve, which numbers columns from 1, so every row and objective array is
 * shifted by one slot.
 */
public class LpSolver {

    /**
     * Solve the linear program.
     *
     * @param objectiveCoefficients    Coeffients to the objective fn.
     * @param constraints              Constraints to place on the solution.
     *
     * @return  The objective function value and the variable values, or null if solving failed.
     */
    public static Object[] solvePoint(double[] objectiveCoefficients,
                                    List<Constraint> constraints) {
        Object[] returnvalues = new Object[2];
        try {
            // Zero rows to start; constraints are appended as rows, bounds go straight onto
            // columns.
            LpSolve solver = LpSolve.makeLp(0, objectiveCoefficients.length);

            // Sort constraints and place them in the lp.
            for (Constraint raw : constraints) {

                // Bound constraints become column bounds, not rows, and need the 1-based column
                // index.
                if (raw instanceof UpperBoundConstraint) {
                    UpperBoundConstraint ub = (UpperBoundConstraint) raw;
                    // note: +1 on index.
                    solver.setUpbo(ub.getIndex() + 1, ub.getRhs());
                } else if (raw instanceof LowerBoundConstraint) {
                    LowerBoundConstraint lb = (LowerBoundConstraint) raw;
                    // note: +1 on index.
                    solver.setLowbo(lb.getIndex() + 1, lb.getRhs());
                } else {
                    // Specify that the rhs of the ith constraint is of type GT, LT or EQ.

                    int glqType;
                    // Any non-GT, non-LT type becomes equality.
                    if (Constraint.Type.GreaterThan.equals(raw.getType()))
                        glqType = LpSolve.GE;
                    else if (Constraint.Type.LessThan.equals(raw.getType()))
                        glqType = LpSolve.LE;
                    else
                        glqType = LpSolve.EQ;
                    // note: +1 on coefficient size.

                    double[] coefficients = new double[objectiveCoefficients.length + 1];
                    // Coefficient vectors longer than the objective would overflow this array.
                    System.arraycopy(raw.getCoefficients().toArray(), 0, coefficients, 1, raw.getCoefficients().toArray().length);

                    solver.addConstraint(coefficients, glqType, raw.getRhs());
                }
            }
            double[] objCoefficients = new double[objectiveCoefficients.length + 1];
            System.arraycopy(objectiveCoefficients, 0, objCoefficients, 1, objectiveCoefficients.length);
            solver.setObjFn(objCoefficients);
            solver.setVerbose(0);
            solver.setPrintSol(0);
            // Status 0 is optimal and 1 suboptimal; an infeasible or unbounded model has no
            // solution to return.
            if (solver.solve() > 1) {
                solver.deleteLp();
                return null;
            }
            double objFuncValue = solver.getObjective();
            double [] outVars = solver.getPtrVariables();
            solver.deleteLp();
            returnvalues[0]= objFuncValue;
            returnvalues[1]= outVars;
            

        } catch (Exception e) {
            System.err.println("Unable to solve: " + e);
            e.printStackTrace();
            // Callers must handle null, which is also returned for any thrown runtime error.
            return null;
        }
		return returnvalues;

    }
    
    /**
     * Builds one small LP both through solvePoint and through lp_solve's string API, to compare
     * output.
     */
    public static void main(String[] args) {

        try {
        System.out.println("\n*********** MY CODE *********");
        List<Constraint> constraints = new ArrayList<Constraint>();
        constraints.add(new Constraint(new DenseDoubleMatrix1D(new double[]{3, 2, 2, 1}), 4,
                Constraint.Type.LessThan));
        constraints.add(new Constraint(new DenseDoubleMatrix1D(new double[]{0, 4, 3, 1}),3,
                Constraint.Type.GreaterThan));
        double[] objCoeff = { 2, 3, -2, 3 };
         Object[] res = solvePoint(objCoeff, constraints);
         System.out.println("Objective Function value = " + res[0]);
         double[] vars = (double [])res[1];
         for(int i=0; i<vars.length ; i++){
            System.out.println("Value of var[" + i + "] = " + vars[i]);
         }
    
        LpSolve solver = LpSolve.makeLp(0, 4);
        solver.strAddConstraint("3 2 2 1", LpSolve.LE, 4);
      solver.strAddConstraint("0 4 3 1", LpSolve.GE, 3);
      solver.strSetObjFn("2 3 -2 3");
      solver.solve();
      solver.printLp();
      

      System.out.println("\n*****************");
      System.out.println("Value of objective function: " + solver.getObjective());
      double[] var = solver.getPtrVariables();
      for(int i=0; i<var.length ; i++){
         System.out.println("Value of var[" + i + "] = " + var[i]);
      }

      // clean up such that all used memory by lpsolve is freed
      solver.deleteLp();
      solver = null;
   }
   catch (LpSolveException e) {
      e.printStackTrace();
   }
    }
}
