package lpsolve;

/**
 * Stand-in for lp_solve's Java exception: raised when the lp_solve program can't be run or read.
 */
public class LpSolveException extends Exception {

    public LpSolveException(String message) {
        super(message);
    }
}
