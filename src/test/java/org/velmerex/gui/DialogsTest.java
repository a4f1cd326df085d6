/*
 * Drives the application's dialogs from the test thread. Modal ones are opened with later so their
 * init can block on the event thread, found with waitFor, filled on the event thread and closed
 * with their buttons or the window's close control. The tests check what each dialog returns after
 * Ok, that invalid input keeps it open with a message, and that closing counts as cancel. They
 * also cover the statistics and editing dialogs' display, clipboard paste and cancelled insert.
 * Further tests follow the progress bar through a solver run and read a Monte Carlo histogram of
 * all its trials.
 */
package org.velmerex.gui;

import static org.junit.Assert.*;
import static org.velmerex.GuiDriver.*;

import cern.colt.matrix.DoubleMatrix1D;
import cern.colt.matrix.DoubleMatrix2D;
import cern.colt.matrix.impl.DenseDoubleMatrix1D;
import cern.colt.matrix.impl.DenseDoubleMatrix2D;

import java.awt.Color;
import java.awt.Container;
import java.awt.datatransfer.Clipboard;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.DefaultCellEditor;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JProgressBar;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.TransferHandler;

import org.jfree.chart.ChartPanel;
import org.jfree.data.category.CategoryDataset;
import org.junit.Test;
import org.velmerex.blacklitterman.gui.BLEditStats;
import org.velmerex.faj.spv.SPVDialog;
import org.velmerex.montecarlo.Histogram;
import org.velmerex.montecarlo.MonteCarlo;
import org.velmerex.montecarlo.WeightDialog;
import org.velmerex.optimization.Constraint;
import org.velmerex.optimization.ConstraintDialog;
import org.velmerex.optimization.InteriorPointsReturn;
import org.velmerex.optimization.SolvedPoint;
import org.velmerex.optimization.TutuncuKoenigExample;
import org.velmerex.optimization.diversified.DiversificationConstraintDialog;
import org.velmerex.utilities.Statistics;
import org.velmerex.utilities.Stats;

/** The dialogs, the progress bar and the Monte Carlo histogram, driven as their callers drive them. */
public class DialogsTest {

    /**
     * Three asset names, passed as Object[] to each dialog's init.
     */
    static final Object[] ASSETS = {"A", "B", "C"};

    /** Presses the button without waiting for a message box that it may open. */
    static void press(Container c, String text) throws Exception {
        // later lets a modal message box open without blocking the test thread; the empty
        // invokeAndWait then returns once the click has run or the message box's own event loop
        // has picked up the task.
        later(() -> button(c, text).doClick());
        onEdt(() -> { });
    }

    /**
     * Sets the texts into the first fields in order, on the event thread.
     */
    static void type(List<JTextField> fields, String... texts) throws Exception {
        onEdt(() -> {
            for (int i = 0; i < texts.length; i++)
                fields.get(i).setText(texts[i]);
        });
    }

    @Test
    public void constraintDialogTurnsEachRowIntoAConstraint() throws Exception {
        ConstraintDialog dialog = new ConstraintDialog();
        // init shows the modal dialog and blocks, so it runs with later.
        later(() -> dialog.init(ASSETS));
        waitFor(ConstraintDialog.class);
        JTable table = find(dialog.getContentPane(), JTable.class).get(0);
        // Column 3 edits the constraint type through a combo box, whose items are read directly.
        JComboBox<?> types = (JComboBox<?>) ((DefaultCellEditor) table.getColumnModel().getColumn(3).getCellEditor()).getComponent();
        onEdt(() -> {
            // Two inserts after the initial row give three rows, one per asset.
            button(dialog, "Insert").doClick();
            button(dialog, "Insert").doClick();
            // each row takes the next type that the menu offers
            for (int i = 0; i < 3; i++) {
                table.setValueAt(types.getItemAt(i), i, 3);
                // Right-hand sides are typed as text: 1.5, 2.5 and 3.5.
                table.setValueAt(String.valueOf(i + 1) + ".5", i, 4);
            }
            // Ok hides the dialog, so init's blocking call returns and the reads below see the
            // result.
            button(dialog, "Ok").doClick();
        });
        assertFalse(dialog.isShowing());
        assertFalse(dialog.isCancelled());
        Constraint.Type[] expected = {Constraint.Type.LessThan, Constraint.Type.EqualTo, Constraint.Type.GreaterThan};
        assertEquals(3, dialog.getConstraints().size());
        for (int i = 0; i < 3; i++) {
            Constraint c = dialog.getConstraints().get(i);
            assertEquals(expected[i], c.getType());
            assertEquals(i + 1.5, c.getRhs(), 0);
            // Row i ticks only asset i, so its coefficients are 1 at i and sum to 1.
            assertEquals(1, c.getCoefficients().get(i), 0);
            assertEquals(1, c.getCoefficients().zSum(), 0);
        }
        // more rows than assets: the fourth ticks the first asset again
        ConstraintDialog more = new ConstraintDialog();
        later(() -> more.init(ASSETS));
        waitFor(ConstraintDialog.class, dialog);
        JTable rows = find(more.getContentPane(), JTable.class).get(0);
        onEdt(() -> {
            for (int i = 0; i < 5; i++)
                button(more, "Insert").doClick();
        });
        // One initial row plus five inserts gives 6; the ticked asset wraps after three rows, so
        // row 3 ticks asset 0.
        assertEquals(6, rows.getRowCount());
        assertEquals(Boolean.TRUE, rows.getValueAt(3, 0));
        press(more, "Cancel");
    }

    @Test
    public void diversificationDialogReadsTheFactorOrCancels() throws Exception {
        DiversificationConstraintDialog dialog = new DiversificationConstraintDialog();
        later(dialog::init);
        waitFor(DiversificationConstraintDialog.class);
        type(find(dialog.getContentPane(), JTextField.class), "2.5");
        press(dialog, "Ok");
        assertFalse(dialog.isCancelled());
        assertEquals(2.5, dialog.getFactor(), 0);

        DiversificationConstraintDialog cancelled = new DiversificationConstraintDialog();
        later(cancelled::init);
        waitFor(DiversificationConstraintDialog.class, dialog);
        press(cancelled, "Cancel");
        assertTrue(cancelled.isCancelled());
    }

    @Test
    public void weightDialogKeepsAskingUntilTheWeightsSumToOne() throws Exception {
        WeightDialog dialog = new WeightDialog();
        later(() -> dialog.init(ASSETS));
        waitFor(WeightDialog.class);
        List<JTextField> fields = find(dialog.getContentPane(), JTextField.class);
        type(fields, "0.5", "0.3", "0.1");
        press(dialog, "Ok");
        // 0.5 + 0.3 + 0.1 = 0.9 is refused with a message, and the dialog stays open for another
        // try.
        assertEquals("Values don't sum to 1.0", closeMessage());
        // A comma decimal gets the same message as a wrong sum.
        type(fields, "0.7", "0.3", "0,1");
        press(dialog, "Ok");
        assertEquals("Values don't sum to 1.0", closeMessage());
        assertTrue(dialog.isShowing());
        // The test expects 0.6, 0.3 and 0.1 to pass although adding them left to right in doubles
        // gives 0.9999999999999999.
        type(fields, "0.6", "0.3", "0.1");
        press(dialog, "Ok");
        assertFalse(dialog.isShowing());
        assertFalse(dialog.isCancelled());
        assertArrayEquals(new double[] {0.6, 0.3, 0.1}, dialog.getWeights().toArray(), 0);
    }

    /** Closes the dialog with the window's close control, as a user may instead of Cancel. */
    static void closeWindow(JDialog dialog) throws Exception {
        waitFor(dialog.getClass());
        // WINDOW_CLOSING is the event the window's close control sends.
        onEdt(() -> dialog.dispatchEvent(new WindowEvent(dialog, WindowEvent.WINDOW_CLOSING)));
        assertFalse(dialog.isShowing());
    }

    @Test
    public void closingTheWindowCountsAsCancel() throws Exception {
        WeightDialog weights = new WeightDialog();
        later(() -> weights.init(ASSETS));
        closeWindow(weights);
        // Each of the three dialogs must report cancelled after being closed this way.
        assertTrue(weights.isCancelled());
        SPVDialog spv = new SPVDialog();
        later(() -> spv.init(ASSETS));
        closeWindow(spv);
        assertTrue(spv.isCancelled());
        DiversificationConstraintDialog factor = new DiversificationConstraintDialog();
        later(factor::init);
        closeWindow(factor);
        assertTrue(factor.isCancelled());
    }

    @Test
    public void spvDialogReadsDrawLifeAndWeights() throws Exception {
        SPVDialog dialog = new SPVDialog();
        later(() -> dialog.init(ASSETS));
        waitFor(SPVDialog.class);
        List<JTextField> fields = find(dialog.getContentPane(), JTextField.class);
        onEdt(() -> {
            try {
                // setText alone leaves a formatted field's value unchanged; commitEdit parses the
                // text into the value, and a ParseException fails the test.
                fields.get(0).setText("4");
                ((JFormattedTextField) fields.get(0)).commitEdit();
            } catch (java.text.ParseException e) {
                throw new AssertionError(e);
            }
        });
        // Fields 2 to 4 take the three weights; nothing else is typed, so the expected life of 20
        // asserted below is the dialog's initial value.
        type(fields.subList(2, 5), "0.6", "0.3", "0.1");
        press(dialog, "Ok");
        assertFalse(dialog.isShowing());
        assertEquals(4, dialog.getDraw(), 0);
        assertEquals(20, dialog.getExpectedLife(), 0);
        assertArrayEquals(new double[] {0.6, 0.3, 0.1}, dialog.getWeights().toArray(), 0);
    }

    @Test
    public void statsShowsAnnualizedReturnsAndDeviationsAndAboutCloses() throws Exception {
        DoubleMatrix1D means = new DenseDoubleMatrix1D(new double[] {0.01, 0.02});
        DoubleMatrix2D v = new DenseDoubleMatrix2D(new double[][] {{0.0004, 0}, {0, 0.0009}});
        for (boolean geometric : new boolean[] {true, false}) {
            Stats[] shown = new Stats[1];
            // Built and shown on the event thread; onEdt returns, so this window does not block.
            onEdt(() -> {
                shown[0] = new Stats(null, Color.LIGHT_GRAY, new String[] {"A", "B"}, means, v, geometric);
                shown[0].setVisible(true);
            });
            Stats stats = shown[0];
            JTable table = find(stats.getContentPane(), JTable.class).get(0);
            assertEquals("B", table.getValueAt(1, 0));
            // Geometric mode annualizes: 1.01^12 - 1 = 12.68%; otherwise the monthly mean shows as
            // is, to two decimals.
            assertEquals(geometric ? "12.68" : "0.01", table.getValueAt(0, 1));
            // The second deviation is sqrt(0.0009) = 0.03; annualized, 0.03 * sqrt(12) = 0.1039,
            // shown as 10.39.
            assertEquals(geometric ? "10.39" : "0.03", table.getValueAt(1, 2));
            press(stats, "Ok");
            assertFalse(stats.isShowing());
        }
        later(() -> new About(null, Color.LIGHT_GRAY).setVisible(true));
        About about = waitFor(About.class);
        press(about, "Ok");
        assertFalse(about.isShowing());
    }

    @Test
    public void blEditStatsTakesWeightsThatSumToOneInFloatingPoint() throws Exception {
        // Shown with later so the test thread is free to find and press Ok.
        later(() -> new BLEditStats(null, Color.LIGHT_GRAY, new String[] {"A", "B", "C"},
            new DenseDoubleMatrix1D(new double[] {0.6, 0.3, 0.1}), cern.colt.matrix.DoubleFactory2D.dense.identity(3)).setVisible(true));
        BLEditStats dialog = waitFor(BLEditStats.class);
        press(dialog, "Ok");
        assertFalse(dialog.isShowing());
        assertFalse(dialog.isCanceled());
        // Accepted unchanged, so 0.6, 0.3 and 0.1 pass the dialog's sum check.
        assertArrayEquals(new double[] {0.6, 0.3, 0.1}, dialog.getWeights().toArray(), 0);
    }

    static String shown(JTable table, int row, int column) {
        // Reads the text the renderer would paint, so the cell's formatting is tested and not the
        // stored value.
        return ((JLabel) table.prepareRenderer(table.getCellRenderer(row, column), row, column)).getText();
    }

    @Test
    public void blEditStatsShowsWeightsAsPercentPastesItsOwnCopyAndSkipsACancelledInsert() throws Exception {
        later(() -> new BLEditStats(null, Color.LIGHT_GRAY, new String[] {"A", "B"}, new DenseDoubleMatrix1D(new double[] {0.75, 0.25}),
            new DenseDoubleMatrix2D(new double[][] {{0.04, 0.01}, {0.01, 0.09}})).setVisible(true));
        BLEditStats dialog = waitFor(BLEditStats.class);
        JTable table = find(dialog.getContentPane(), JTable.class).get(0);
        String[] cells = new String[2];
        boolean[] pasted = new boolean[1];
        onEdt(() -> {
            // Row 0, column 2 holds B's weight 0.25, shown as a percent.
            cells[0] = shown(table, 0, 2);
            // Row 2, column 1 shows the covariance 0.04 without a percent sign.
            cells[1] = shown(table, 2, 1);
            Clipboard clipboard = new Clipboard("copy");
            // Copies the table to a private clipboard, overwrites both weights with 0.5, then
            // pastes; the final weights 0.75 and 0.25 show the paste restored the copy.
            table.getTransferHandler().exportToClipboard(table, clipboard, TransferHandler.COPY);
            table.setValueAt(0.5, 0, 1);
            table.setValueAt(0.5, 0, 2);
            pasted[0] = table.getTransferHandler().importData(table, clipboard.getContents(null));
        });
        assertEquals("25.00%", cells[0]);
        assertEquals("0.04", cells[1]);
        assertTrue(pasted[0]);
        press(dialog, "Insert");
        // Insert opens a message box; closing it must leave the table at three columns.
        closeMessage();
        onEdt(() -> { });
        assertEquals(3, table.getColumnCount());
        press(dialog, "Ok");
        assertFalse(dialog.isShowing());
        assertArrayEquals(new String[] {"A", "B"}, dialog.getAssets());
        assertArrayEquals(new double[] {0.75, 0.25}, dialog.getWeights().toArray(), 0);
    }

    @Test
    public void progressIndicatorFollowsTheSolver() throws Exception {
        SwingProgressIndicator[] indicator = new SwingProgressIndicator[1];
        // Created on the event thread; it shows at once with an indeterminate bar.
        onEdt(() -> indicator[0] = new SwingProgressIndicator());
        JProgressBar bar = find(indicator[0].getContentPane(), JProgressBar.class).get(0);
        assertTrue(indicator[0].isShowing());
        assertTrue(bar.isIndeterminate());
        TutuncuKoenigExample tk = new TutuncuKoenigExample();
        // The solver runs on the test thread with no constraints, reporting to the indicator.
        List<SolvedPoint> points = new InteriorPointsReturn(tk.getMean(), tk.getVar()).solve(new ArrayList<Constraint>(), indicator[0]);
        assertFalse(points.isEmpty());
        assertFalse(bar.isIndeterminate());
        assertEquals(100, bar.getMaximum());
        // After the solve the bar is determinate and full, at 100 of 100.
        assertEquals(100, bar.getValue());
        onEdt(() -> indicator[0].done());
        assertFalse(indicator[0].isShowing());
    }

    @Test
    public void monteCarloShowsTheHistogramOfEveryTrial() throws Exception {
        DoubleMatrix1D mu = new DenseDoubleMatrix1D(new double[] {0.01, 0.005});
        DoubleMatrix2D v = new DenseDoubleMatrix2D(new double[][] {{0.0025, 0.0005}, {0.0005, 0.0016}});
        DoubleMatrix1D w = new DenseDoubleMatrix1D(new double[] {0.6, 0.4});
        // simulate opens a Histogram window itself, found next by waitFor.
        List<SolvedPoint> points = new MonteCarlo(mu, v).simulate(w);
        Histogram histogram = waitFor(Histogram.class);
        CategoryDataset bars = ((ChartPanel) histogram.getContentPane()).getChart().getCategoryPlot().getDataset();
        double trials = 0;
        for (int i = 0; i < bars.getColumnCount(); i++)
            trials += bars.getValue(0, i).doubleValue();
        onEdt(histogram::dispose);
        assertEquals(10000, trials, 0);
        // twelve compounded months of a 0.008 monthly mean; the monthly deviation annualized
        assertEquals(Statistics.annualizeMean(0.008), points.get(0).getEr(), 0.5);
        // Portfolio variance is 0.36 * 0.0025 + 0.16 * 0.0016 + 0.48 * 0.0005 = 0.001396, where
        // 0.48 = 2 * 0.6 * 0.4 is the cross term.
        assertEquals(Statistics.annualizeStdDev(Math.sqrt(0.36 * 0.0025 + 0.16 * 0.0016 + 0.48 * 0.0005)), points.get(0).getSigma(), 0.3);
    }
}
