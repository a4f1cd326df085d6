package org.velmerex;

import static org.junit.Assert.fail;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/** Drives Swing windows from a test thread, as a user would. */
public class GuiDriver {

    /** Waits for a showing window of the given type, other than the ones given, and returns it. */
    public static <T extends Window> T waitFor(Class<T> type, Window... old) throws Exception {
        // Polls up to 400 times at 25 ms intervals, about 10 seconds, before failing.
        for (int i = 0; i < 400; i++) {
            // Runs the events already queued, so a window being shown is visible to the check
            // below.
            onEdt(() -> { });
            search:
            for (Window w : Window.getWindows()) {
                if (type.isInstance(w) && w.isShowing()) {
                    // Windows listed in old were open before the action, so skipping them avoids
                    // returning a stale one.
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
        // Same 10-second limit. A message box is recognised by a JOptionPane as the first child of
        // its content pane.
        for (int i = 0; i < 400; i++) {
            for (Window w : Window.getWindows()) {
                if (w.isShowing() && w instanceof javax.swing.JDialog
                    && ((javax.swing.JDialog) w).getContentPane().getComponentCount() > 0
                    && ((javax.swing.JDialog) w).getContentPane().getComponent(0) instanceof JOptionPane) {
                    JOptionPane pane = (JOptionPane) ((javax.swing.JDialog) w).getContentPane().getComponent(0);
                    // Hiding the modal box on the event thread lets the call that showed it
                    // return.
                    onEdt(() -> w.setVisible(false));
                    return String.valueOf(pane.getMessage());
                }
            }
            Thread.sleep(25);
        }
        fail("no message shown");
        return null;
    }

    /** The components of the given type inside c, in layout order. */
    public static <T extends Component> List<T> find(Container c, Class<T> type) {
        List<T> found = new ArrayList<T>();
        for (Component child : c.getComponents()) {
            if (type.isInstance(child))
                found.add(type.cast(child));
            // Depth-first: a component is listed before the matches nested inside it.
            if (child instanceof Container)
                found.addAll(find((Container) child, type));
        }
        return found;
    }

    /** The button labelled text inside c. */
    public static javax.swing.JButton button(Container c, String text) {
        for (javax.swing.JButton b : find(c, javax.swing.JButton.class))
            if (text.equals(b.getText()))
                return b;
        fail("no button " + text);
        return null;
    }

    public static void onEdt(Runnable r) throws Exception {
        // Blocks until r has run, and must not be called from the event thread itself.
        SwingUtilities.invokeAndWait(r);
    }

    /** Runs r on the event thread without waiting: r may open a modal dialog. */
    public static void later(Runnable r) {
        SwingUtilities.invokeLater(r);
    }
}
