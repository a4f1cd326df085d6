package org.velmerex;

import static org.junit.Assert.fail;

import java.awt.Window;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/** Drives Swing windows from a test thread, as a user would. */
public class GuiDriver {

    /** Waits for a showing window of the given type, other than the ones given, and returns it. */
    public static <T extends Window> T waitFor(Class<T> type, Window... old) throws Exception {
        for (int i = 0; i < 400; i++) {
            onEdt(() -> { });
            search:
            for (Window w : Window.getWindows()) {
                if (type.isInstance(w) && w.isShowing()) {
                    for (Window o : old)
                        if (o == w)
                            continue search;
                    return type.cast(w);
                }
            }
            Thread.sleep(25);
        }
        fail("no " + type.getSimpleName() + " opened");
        return null;
    }

    /** Waits for a message box, returns its message and closes it. */
    public static String closeMessage() throws Exception {
        for (int i = 0; i < 400; i++) {
            for (Window w : Window.getWindows()) {
                if (w.isShowing() && w instanceof javax.swing.JDialog
                    && ((javax.swing.JDialog) w).getContentPane().getComponentCount() > 0
                    && ((javax.swing.JDialog) w).getContentPane().getComponent(0) instanceof JOptionPane) {
                    JOptionPane pane = (JOptionPane) ((javax.swing.JDialog) w).getContentPane().getComponent(0);
                    onEdt(() -> w.setVisible(false));
                    return String.valueOf(pane.getMessage());
                }
            }
            Thread.sleep(25);
        }
        fail("no message shown");
        return null;
    }

    public static void onEdt(Runnable r) throws Exception {
        SwingUtilities.invokeAndWait(r);
    }

    /** Runs r on the event thread without waiting: r may open a modal dialog. */
    public static void later(Runnable r) {
        SwingUtilities.invokeLater(r);
    }
}
