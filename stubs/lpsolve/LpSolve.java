/*
 * Builds an LP model in memory, writes it in LP format to a temporary file and runs the lp_solve
 * program on it. The objective value and column values are then parsed from the program's printed
 * output. All solving happens in that separate process, not in a native library.
 */
package lpsolve;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Stand-in for lp_solve's Java API, holding only the members that LpSolver and CVaROptimizer
 * call. The native library is not to be had, so each model is written in lp_solve's LP format and
 * handed to Debian's lp_solve program (package lp-solve), whose printed objective and variables
 * are read back. The objective is minimized; columns are numbered from 1 and every column has the
 * bounds 0 to +infinity unless set.
 */
public class LpSolve {

    public static final int LE = 1;
    public static final int GE = 2;
    public static final int EQ = 3;

    private final int columns;
    private final List<int[]> rowColumns = new ArrayList<int[]>();
    private final List<double[]> rowValues = new ArrayList<double[]>();
    private final List<Integer> types = new ArrayList<Integer>();
    private final List<Double> rhs = new ArrayList<Double>();
    private final double[] lower;
    private final double[] upper;
    private double[] objective;
    private double objectiveValue;
    private double[] variables;

    private LpSolve(int columns) {
        this.columns = columns;
        lower = new double[columns + 1];
        upper = new double[columns + 1];
        Arrays.fill(upper, Double.POSITIVE_INFINITY);
        objective = new double[columns + 1];
        variables = new double[columns];
    }

    /** A model with the given columns; rows are added by addConstraint. */
    public static LpSolve makeLp(int rows, int columns) throws LpSolveException {
        return new LpSolve(columns);
    }

    /**
     * Adds a row; row[0] is unused and row[j] is the coefficient of column j. Only the nonzero
     * coefficients are kept, so that large sparse models stay small.
     */
    public void addConstraint(double[] row, int type, double rhs) throws LpSolveException {
        int count = 0;
        for (int j = 1; j < row.length && j <= columns; j++)
            if (row[j] != 0)
                count++;
        int[] nonzeroColumns = new int[count];
        double[] values = new double[count];
        count = 0;
        for (int j = 1; j < row.length && j <= columns; j++) {
            if (row[j] != 0) {
                nonzeroColumns[count] = j;
                values[count++] = row[j];
            }
        }
        rowColumns.add(nonzeroColumns);
        rowValues.add(values);
        types.add(type);
        this.rhs.add(rhs);
    }

    public void strAddConstraint(String row, int type, double rhs) throws LpSolveException {
        addConstraint(parse(row), type, rhs);
    }

    public void setUpbo(int column, double value) throws LpSolveException {
        upper[column] = value;
    }

    public void setLowbo(int column, double value) throws LpSolveException {
        lower[column] = value;
    }

    /** The objective to minimize; row[0] is unused. */
    public void setObjFn(double[] row) throws LpSolveException {
        objective = Arrays.copyOf(row, columns + 1);
    }

    public void strSetObjFn(String row) throws LpSolveException {
        setObjFn(parse(row));
    }

    /**
     * This does nothing, unlike lp_solve, which stores the verbosity level.
     */
    public void setVerbose(int verbose) {
    }

    public void setPrintSol(int print) {
    }

    private double[] parse(String row) {
        String[] values = row.trim().split("\\s+");
        double[] parsed = new double[columns + 1];
        for (int j = 0; j < values.length && j < columns; j++)
            parsed[j + 1] = Double.parseDouble(values[j]);
        return parsed;
    }

    /** The model in lp_solve's LP format. */
    private String toLp() {
        StringBuilder lp = new StringBuilder("/* Objective function */\nmin:");
        int[] all = new int[columns];
        for (int j = 0; j < columns; j++)
            all[j] = j + 1;
        appendTerms(lp, all, Arrays.copyOfRange(objective, 1, columns + 1));
        lp.append(";\n");
        for (int i = 0; i < rowColumns.size(); i++) {
            lp.append("R").append(i + 1).append(":");
            appendTerms(lp, rowColumns.get(i), rowValues.get(i));
            int type = types.get(i);
            lp.append(type == LE ? " <= " : type == GE ? " >= " : " = ").append(rhs.get(i)).append(";\n");
        }
        for (int j = 1; j <= columns; j++) {
            if (lower[j] != 0)
                lp.append("C").append(j).append(" >= ").append(bound(lower[j])).append(";\n");
            if (upper[j] != Double.POSITIVE_INFINITY)
                lp.append("C").append(j).append(" <= ").append(bound(upper[j])).append(";\n");
        }
        return lp.toString();
    }

    private static String bound(double value) {
        return Double.isInfinite(value) ? (value > 0 ? "1e30" : "-1e30") : Double.toString(value);
    }

    private void appendTerms(StringBuilder lp, int[] nonzeroColumns, double[] values) {
        boolean empty = true;
        for (int k = 0; k < values.length; k++) {
            if (values[k] != 0) {
                lp.append(values[k] < 0 ? " -" : " +").append(Math.abs(values[k])).append(" C").append(nonzeroColumns[k]);
                empty = false;
            }
        }
        if (empty && columns > 0)
            lp.append(" 0 C1");
    }

    /**
     * Runs lp_solve on the model; returns its status (0 optimal, 2 infeasible, 3 unbounded, ...).
     */
    public int solve() throws LpSolveException {
        // The results are zeroed first and are replaced only when the exit status is 0 or 1, so a
        // failed run reads back zeros.
        Arrays.fill(variables, 0);
        objectiveValue = 0;
        File file = null;
        try {
            file = File.createTempFile("lpsolve", ".lp");
            try (Writer writer = Files.newBufferedWriter(file.toPath(), StandardCharsets.UTF_8)) {
                writer.write(toLp());
            }
            Process process = new ProcessBuilder("lp_solve", "-S3", file.getPath())
                .redirectErrorStream(true).start();
            double objectiveRead = 0;
            double[] read = new double[columns];
            boolean inVariables = false;
            try (BufferedReader reader = new BufferedReader(
                     new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8))) {
                String line;
                while ((line = reader.readLine()) != null) {
                    if (line.startsWith("Value of objective function:")) {
                        objectiveRead = Double.parseDouble(line.substring(line.indexOf(':') + 1).trim());
                    } else if (line.startsWith("Actual values of the variables")) {
                        inVariables = true;
                    } else if (line.startsWith("Actual values of the constraints")) {
                        inVariables = false;
                    } else if (inVariables && line.startsWith("C")) {
                        String[] parts = line.trim().split("\\s+");
                        read[Integer.parseInt(parts[0].substring(1)) - 1] = Double.parseDouble(parts[1]);
                    }
                }
            }
            int status = process.waitFor();
            if (status == 0 || status == 1) {
                objectiveValue = objectiveRead;
                variables = read;
            }
            return status;
        } catch (IOException e) {
            throw new LpSolveException("lp_solve could not be run: " + e.getMessage());
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new LpSolveException("lp_solve was interrupted");
        } finally {
            if (file != null)
                file.delete();
        }
    }

    public double getObjective() throws LpSolveException {
        return objectiveValue;
    }

    /** One value per column, 0-based; zeros when lp_solve found no solution. */
    public double[] getPtrVariables() throws LpSolveException {
        return variables.clone();
    }

    public void printLp() throws LpSolveException {
        System.out.print(toLp());
    }

    /**
     * Only the rows are cleared, while bounds and the objective stay; lp_solve's deleteLp frees
     * the whole model.
     */
    public void deleteLp() throws LpSolveException {
        rowColumns.clear();
        rowValues.clear();
        types.clear();
        rhs.clear();
    }
}
