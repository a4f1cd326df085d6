/*
 * Starts the Black-Litterman window through its main on a background thread and drives it from the
 * test thread as a user would. The go helper presses Go, fills the modal view dialog on the event
 * thread and polls until new weights appear. The view helper enters a relative view on Germany
 * against France and the UK, with or without an Idzorek confidence column. The tests check the
 * posterior, confidence scaling, input errors, the menus, chart clicks and printing.
 */
package org.velmerex.blacklitterman.gui;

import static org.junit.Assert.*;
import static org.velmerex.GuiDriver.*;

import cern.colt.matrix.DoubleMatrix1D;

import java.awt.Color;
import java.awt.Frame;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.util.Arrays;
import java.util.function.Consumer;

import javax.swing.JFrame;
import javax.swing.JMenuItem;

import org.jfree.chart.entity.CategoryItemEntity;
import org.jfree.chart.entity.ChartEntity;
import org.jfree.data.general.DefaultPieDataset;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.velmerex.gui.About;

/** The Black-Litterman window, started through its main. */
public class BLAppletTest {

    JFrame frame;
    BLApplet applet;

    @Before
    public void start() throws Exception {
        // Frames open before main runs are excluded, so waitFor returns only the one main creates.
        JFrame[] before = Arrays.stream(Frame.getFrames()).filter(f -> f instanceof JFrame).toArray(JFrame[]::new);
        Thread main = new Thread(() -> {
            try {
                BLApplet.main(new String[0]);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        // A daemon thread cannot keep the JVM alive if main blocks.
        main.setDaemon(true);
        main.start();
        frame = waitFor(JFrame.class, before);
        applet = (BLApplet) frame.getContentPane().getComponent(0);
    }

    @After
    public void close() throws Exception {
        onEdt(() -> frame.dispose());
    }

    JMenuItem item(String text) {
        for (int m = 0; m < applet.getJMenuBar().getMenuCount(); m++)
            for (int i = 0; i < applet.getJMenuBar().getMenu(m).getItemCount(); i++)
                if (applet.getJMenuBar().getMenu(m).getItem(i).getText().equals(text))
                    return applet.getJMenuBar().getMenu(m).getItem(i);
        // Fails with the missing item's text as the message.
        throw new AssertionError(text);
    }

    /** Presses Go, fills the view dialog with the given entries and waits for the charts. */
    void go(Consumer<ViewDialog> fill, boolean ok) throws Exception {
        // Cleared first, so the polling loop below waits for weights from this run and not an
        // earlier one.
        applet._newW = null;
        // View dialogs left from earlier runs are passed to waitFor so that only the new one is
        // returned.
        ViewDialog[] old = Arrays.stream(java.awt.Window.getWindows()).filter(w -> w instanceof ViewDialog).toArray(ViewDialog[]::new);
        // Clicked with later because Go opens a modal dialog, which would block invokeAndWait.
        later(() -> applet.go_button.doClick());
        ViewDialog vd = waitFor(ViewDialog.class, old);
        onEdt(() -> fill.accept(vd));
        onEdt(() -> (ok ? vd._ok : vd._cancel).doClick());
        // Polls for up to 400 * 25 ms = 10 s.
        for (int i = 0; i < 400 && applet._newW == null; i++)
            Thread.sleep(25);
        // An empty task on the event thread returns only after the events queued before it have
        // been processed.
        onEdt(() -> { });
    }

    /** He and Litterman's first view: Germany outperforms France and the UK by 5%. */
    static Consumer<ViewDialog> germanView(String confidence) {
        return vd -> {
            // Weight columns start at 3, or at 4 when the Idzorek confidence column is present.
            int first = confidence == null ? 3 : 4;
            vd._model.setValueAt("5", 0, 2);
            if (confidence != null)
                vd._model.setValueAt(confidence, 0, 3);
            // Assets follow HeLitterman's order, so offsets 2, 3 and 5 are France, Germany and the
            // UK; -0.295 + 1 - 0.705 = 0 makes the view relative, and cells are typed as text as a
            // user would enter them.
            vd._model.setValueAt("-0.295", 0, first + 2);
            vd._model.setValueAt("1", 0, first + 3);
            vd._model.setValueAt("-0.705", 0, first + 5);
        };
    }

    @Test
    public void startsOnGrayWithThePieOfTheSevenWeights() {
        DefaultPieDataset pie = (DefaultPieDataset) applet._piePlot.getDataset();
        assertEquals(7, pie.getItemCount());
        assertEquals(0.615, pie.getValue("USA").doubleValue(), 0);
        assertEquals(Color.gray.getRGB(), applet.getContentPane().getBackground().getRGB());
    }

    @Test
    public void goWithAViewGivesHeAndLittermansPosterior() throws Exception {
        go(germanView(null), true);
        double[] expected = {4.3, 7.6, 9.3, 11.0, 4.5, 7.0, 8.1};
        for (int i = 0; i < 7; i++)
            assertEquals(expected[i], applet._mu.get(i), 0.05);
        assertEquals(0.354, applet._newW.get(3), 0.002);
        // Rows times columns must be 14, two values for each of the seven assets.
        assertEquals(14, applet._histPlot.getDataset().getRowCount() * applet._histPlot.getDataset().getColumnCount());
        assertEquals(0.354, applet._histPlot2.getDataset().getValue("Weights", "Germany").doubleValue(), 0.002);
    }

    @Test
    public void idzorekConfidenceScalesTheTilt() throws Exception {
        later(() -> item("Options").doClick());
        OptionsDialog opts = waitFor(OptionsDialog.class);
        onEdt(() -> {
            opts._modifyVariance.setSelected(false);
            opts._idzorekViews.setSelected(true);
            opts._ok.doClick();
        });
        onEdt(() -> { });
        assertTrue(applet._idzorekViews);
        assertFalse(applet._modifyVariance);

        // At 100% confidence omega = (1 - 1) / 1 * tau * p'Vp = 0, the full tilt; at 50% it
        // becomes tau * p'Vp, and every weight's tilt from the market must be exactly half.
        go(germanView("100"), true);
        DoubleMatrix1D full = applet._newW.copy();
        go(germanView("50"), true);
        DoubleMatrix1D half = applet._newW.copy();
        for (int i = 0; i < 7; i++)
            assertEquals((full.get(i) - applet._w.get(i)) / 2, half.get(i) - applet._w.get(i), 1e-9);
        // Germany, the outperforming asset, must gain more than 0.2 at full confidence.
        assertTrue(full.get(3) - applet._w.get(3) > 0.2);
    }

    @Test
    public void viewDialogRefusesTextAndCancelGivesThePrior() throws Exception {
        applet._newW = null;
        later(() -> applet.go_button.doClick());
        ViewDialog vd = waitFor(ViewDialog.class);
        // Text that is not a number makes readViews show a message and keep the dialog open.
        onEdt(() -> vd._model.setValueAt("five", 0, 2));
        // later is needed because the message box is modal.
        later(() -> vd._ok.doClick());
        assertTrue(closeMessage().contains("not a number"));
        onEdt(() -> assertTrue(vd.isShowing()));
        onEdt(() -> vd._cancel.doClick());
        for (int i = 0; i < 400 && applet._newW == null; i++)
            Thread.sleep(25);
        onEdt(() -> { });
        // without views the posterior keeps pi, and the weights are w / (1 + tau)
        assertArrayEquals(applet._w.copy().assign(cern.jet.math.Mult.div(1.05)).toArray(), applet._newW.toArray(), 1e-9);
        // _mu is in percent, hence pi times 100.
        assertArrayEquals(applet._pi.copy().assign(cern.jet.math.Mult.mult(100)).toArray(), applet._mu.toArray(), 1e-9);
    }

    @Test
    public void samplingDistributionOkAndResetRedrawThePie() throws Exception {
        later(() -> item("Sampling Distribution").doClick());
        BLEditStats edit = waitFor(BLEditStats.class);
        onEdt(() -> {
            // Renames an asset in the statistics table; the pie must then use the new key and drop
            // the old one.
            edit._model.setValueAt("US", 8, 0);
            edit._ok.doClick();
        });
        onEdt(() -> { });
        DefaultPieDataset pie = (DefaultPieDataset) applet._piePlot.getDataset();
        assertEquals(0.615, pie.getValue("US").doubleValue(), 0);
        assertEquals(-1, pie.getIndex("USA"));

        later(() -> item("Sampling Distribution").doClick());
        BLEditStats again = waitFor(BLEditStats.class, edit);
        onEdt(() -> again._reset.doClick());
        onEdt(() -> { });
        // The pie dataset fetched before Reset is read again, so Reset must update that same
        // dataset, restoring the original name.
        assertEquals(0.615, pie.getValue("USA").doubleValue(), 0);
    }

    @Test
    public void posteriorDistributionAndAboutOpen() throws Exception {
        go(germanView(null), true);
        // Clicked inside onEdt, which returns only because the posterior window does not block.
        onEdt(() -> item("Posterior Distribution").doClick());
        BLViewStats stats = waitFor(BLViewStats.class);
        onEdt(() -> stats.dispose());
        onEdt(() -> item("About").doClick());
        About about = waitFor(About.class);
        onEdt(() -> about.dispose());
    }

    @Test
    public void clickOnAReturnsBarOpensTheBayesianDialog() throws Exception {
        go(germanView(null), true);
        // The pause and the immediate repaint make the chart panel record the bar areas searched
        // next.
        Thread.sleep(300);
        onEdt(() -> applet._histPanel.paintImmediately(applet._histPanel.getBounds()));
        Rectangle[] bar = new Rectangle[1];
        onEdt(() -> {
            for (Object o : applet._histPanel.getChartRenderingInfo().getEntityCollection().getEntities())
                if (o instanceof CategoryItemEntity && "Germany".equals(((CategoryItemEntity) o).getColumnKey()))
                    bar[0] = ((ChartEntity) o).getArea().getBounds();
        });
        assertNotNull(bar[0]);
        // A click at the centre of Germany's bar must open a dialog titled with that asset.
        onEdt(() -> applet._histPanel.dispatchEvent(new MouseEvent(applet._histPanel, MouseEvent.MOUSE_CLICKED,
            System.currentTimeMillis(), 0, (int) bar[0].getCenterX(), (int) bar[0].getCenterY(), 1, false)));
        BayesianDialog bd = waitFor(BayesianDialog.class);
        assertTrue(bd.getTitle().contains("Germany"));
        onEdt(() -> bd.dispose());
    }

    @Test
    public void printDrawsThePieAsTheOnlyPage() throws Exception {
        BufferedImage image = new BufferedImage(800, 600, BufferedImage.TYPE_INT_RGB);
        PageFormat pf = new PageFormat();
        int[] pages = new int[2];
        onEdt(() -> {
            pages[0] = applet.print(image.getGraphics(), pf, 0);
            pages[1] = applet.print(image.getGraphics(), pf, 1);
        });
        assertEquals(Printable.PAGE_EXISTS, pages[0]);
        assertEquals(Printable.NO_SUCH_PAGE, pages[1]);
        // A new TYPE_INT_RGB image reads back as opaque black, 0xff000000, so any other pixel was
        // drawn; sampling every fourth pixel gives 200 * 150 = 30000 samples.
        int drawn = 0;
        for (int x = 0; x < 800; x += 4)
            for (int y = 0; y < 600; y += 4)
                if (image.getRGB(x, y) != 0xff000000)
                    drawn++;
        assertTrue(drawn > 1000);
    }
}
