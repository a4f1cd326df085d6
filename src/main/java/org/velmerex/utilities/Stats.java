/*
 * Shows per-security summary statistics in a dialog: a three-column table of name, return and
 * standard deviation, with an Ok button under it. The constructor fills a table model from the
 * means vector and from the diagonal of the covariance matrix. In geometric mode it annualizes
 * both values through Statistics. The constructor then lays out the scroll pane and button with
 * constrain on a GridBagLayout. Ok only hides the dialog, while closing the window disposes of it.
 */
package org.velmerex.utilities;

import cern.colt.matrix.DoubleMatrix1D;
import cern.colt.matrix.DoubleMatrix2D;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.text.DecimalFormat;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

/**
 *<br>
 * Title: module gui.stats<br>
 * Description: display summary statistics<br>
 */
@SuppressWarnings("serial")
public class Stats extends JDialog implements ActionListener
{
    /**
     * Kept as a field so actionPerformed can recognise the button's events by source identity.
     */
    private JButton _ok;

    /**
     * Constructor.
     * 
     * @param cl
     *            <tt>Color</tt> of window
     * @param names
     *            security names
     * @param means
     *            security means
     * @param vol
     *            security covariance matrix; its diagonal gives the variances
     */
    public Stats(Frame frame, Color cl, String[] names, DoubleMatrix1D means, DoubleMatrix2D vol, boolean geometric)
    {
        super(frame, "View Statistics");

        Container content = getContentPane();
        GridBagLayout gridbag = new GridBagLayout();
        String[] headers = new String[] {"Name", "Return", "Std Deviation"};
        JScrollPane pane;
        JTable table;

        
        // Must be set before any constrain call, since constrain casts the parent's layout to
        // GridBagLayout.
        getContentPane().setLayout(gridbag);
        getContentPane().setBackground(cl);

        
        _ok = new JButton("Ok");
        _ok.addActionListener(this);
        
        DecimalFormat df = new DecimalFormat("0.00");

        // One row per name; means and vol are read at the same index i, so each must cover
        // names.length entries.
        DefaultTableModel model = new DefaultTableModel(headers, names.length);
	
	for(int i = 0; i < names.length; i++)
	{
	  model.setValueAt(names[i], i, 0);
	  // Geometric mode shows 100*((1+m)^12-1), so a monthly mean of 0.01 appears as 12.68;
	  // otherwise the raw mean is shown to two decimals.
	  model.setValueAt(df.format(geometric ? Statistics.annualizeMean(means.get(i)) : means.get(i)), i, 1);
	  // Standard deviation is the square root of the diagonal variance; in geometric mode a
	  // variance of 0.0004 gives 0.02, shown as 100*0.02*sqrt(12), which is about 6.93.
	  model.setValueAt(df.format(geometric ? Statistics.annualizeStdDev(Math.sqrt(vol.get(i, i))) : Math.sqrt(vol.get(i,i))), i, 2);
	}
	  
        table = new JTable(model);
        table.setBackground(cl);

        pane = new JScrollPane(table);
        pane.setBackground(cl);

        constrain(content, pane, 0, 0, 1, 1);
        // The button sits in row 1 under the pane, spanning three grid columns.
        constrain(content, _ok, 0, 1, 3, 1);

        // Sizes the dialog to the table and button only after both have been added.
        pack();

        this.addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                setEnabled(true);
                dispose();
            }
        });        
    }
    
    /**
     * Constrain a component's layout.
     * 
     * @param parent
     *            component's parent
     * @param component
     *            component to constrain
     * @param x
     *            x position
     * @param y
     *            y position
     * @param w
     *            width
     * @param h
     *            height
     */
    protected void constrain(Container parent, Component component, int x,
            int y, int w, int h) {
        GridBagConstraints gridcons = new GridBagConstraints();
        gridcons.gridx = x;
        gridcons.gridy = y;
        gridcons.gridwidth = w;
        gridcons.gridheight = h;
        gridcons.anchor = GridBagConstraints.NORTH;
        // Leaves a 5-pixel margin on every side and pins each component to the top of its cell.
        gridcons.insets = new Insets(5, 5, 5, 5);

        ((GridBagLayout) parent.getLayout()).setConstraints(component,
                gridcons);

        parent.add(component);
    }

    /**
     * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
     */
    public void actionPerformed(ActionEvent e) {
        // Hides the dialog instead of disposing it, so the same instance can be shown again.
        if (e.getSource() == _ok) {
            setVisible(false);
            setEnabled(true);
        }
    }
}
