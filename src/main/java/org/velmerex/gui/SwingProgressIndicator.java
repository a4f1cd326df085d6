package org.velmerex.gui;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.JDialog;
import javax.swing.JProgressBar;

import org.velmerex.optimization.ProgressIndicator;

/**
 * A progress bar that uses Swing.
 * Put up a dialog with a progress indicator in it that
 * shows how much calculating has been done.  It gives a
 * Busy signal with the indeterminate property.
 */
public class SwingProgressIndicator 
extends JDialog 
implements ProgressIndicator{
    private JProgressBar _progress;
    
    /**
     * Constructor.
     */
    public SwingProgressIndicator() {
        init();
    }
    
    /**
     * Put up the frame and make if visible
     */
    private void init() {
        setTitle("Calculating Efficient Frontier");
        setLayout(new BorderLayout());
        
        // The default range is 0 to 100. setMinimum and setMaximum can replace it before values
        // are reported.
        _progress = new JProgressBar(0,100);
        _progress.setMaximumSize(new Dimension(160,50));
        _progress.setIndeterminate(true);
        _progress.setStringPainted(true);
        add(_progress,BorderLayout.CENTER);
        pack();     
        // The dialog is shown before any calculation starts, so the busy signal is visible during
        // the work.
        setVisible(true);
    }
    
    /**
     * Set the visibility to false
     * @see org.velmerex.optimization.ProgressIndicator#done()
     */
    public void done() {   
        // Only hides the dialog. It is not disposed, so it can be reused.
        setVisible(false);
    }

    /**
     * @see org.velmerex.optimization.ProgressIndicator#isIndeterminate()
     */
    public boolean isIndeterminate() {
        return _progress.isIndeterminate();
    }

    /**
     * @see org.velmerex.optimization.ProgressIndicator#setIndeterminate(boolean)
     */
    public void setIndeterminate(boolean indeterminate) {
        _progress.setIndeterminate(indeterminate);
    }

    /**
     * @see org.velmerex.optimization.ProgressIndicator#setMaximum(int)
     */
    public void setMaximum(int n) {
        _progress.setMaximum(n);
    }

    /**
     * @see org.velmerex.optimization.ProgressIndicator#setMinimum(int)
     */
    public void setMinimum(int n) {
        _progress.setMinimum(n);
    }

    /**
     * @see org.velmerex.optimization.ProgressIndicator#setValue(int)
     */
    public void setValue(int value) {
        _progress.setValue(value);
    }
}
