/*
 * A non-modal, read-only dialog that lists each asset's return and standard deviation. The
 * constructor fills a three-column table, taking the standard deviation as the square root of the
 * covariance diagonal. Both numbers are stored as text formatted to two decimals. Ok only hides
 * the dialog.
 */
package org.velmerex.blacklitterman.gui;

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
import javax.swing.table.TableModel;

public class BLViewStats extends JDialog implements ActionListener {
	private JButton _ok;
	
	public BLViewStats(Frame owner, Color col, String[] names, DoubleMatrix1D returns, DoubleMatrix2D covars) {
		// The two-argument super call leaves the dialog non-modal, so the caller keeps running
		// once it is shown.
		super(owner, "View Statistics");
		Container contentPane = getContentPane();
		GridBagLayout gb = new GridBagLayout();
		getContentPane().setLayout(gb);
		getContentPane().setBackground(col);

		_ok = new JButton("Ok");
		_ok.addActionListener(this);


		// JTable
		String[] colnames = new String[3];
		colnames[0] = "Name";
		colnames[1] = "Return";
		colnames[2] = "Std Deviation";
		
        DecimalFormat df = new DecimalFormat("0.00");
		// One row per name, so returns and the covariance diagonal must have at least names.length
		// entries.
		TableModel model = new DefaultTableModel(colnames, names.length);
		for(int i = 0; i < names.length; i++) {
			model.setValueAt(names[i], i, 0);
			model.setValueAt(df.format(returns.get(i)), i, 1);
			// A variance of 0.0004 is shown as a standard deviation of "0.02".
			model.setValueAt(df.format(Math.sqrt(covars.get(i, i))), i, 2);
		}

		JTable table = new JTable(model);
		table.setBackground(col);
		table.setDragEnabled(true);
		
		JScrollPane linesScroller = new JScrollPane(table);
		linesScroller.setBackground(col);
		constrain(contentPane, linesScroller, 0, 0, 1, 1);

		constrain(contentPane, _ok, 0, 1, 3, 1);

		pack();
		this.addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				setEnabled(true);
				dispose();
			}
		});
	}

	/**
	 * Places a component at a grid cell, anchored north with 5 pixel margins. It requires the
	 * container's layout to be GridBagLayout.
	 */
	protected void constrain(Container container, Component component,
			int grid_x, int grid_y, int grid_width, int grid_height) {
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.gridx = grid_x;
		gbc.gridy = grid_y;
		gbc.gridwidth = grid_width;
		gbc.gridheight = grid_height;
		gbc.anchor = GridBagConstraints.NORTH;
		gbc.insets = new Insets(5, 5, 5, 5);
		GridBagLayout gb = (GridBagLayout) container.getLayout();
		gb.setConstraints(component, gbc);
		container.add(component);
	}

	/**
	 * Ok only hides the window; closing it from the title bar disposes it instead.
	 */
	public void actionPerformed(ActionEvent e) {
		if (e.getSource() == _ok) {

			setVisible(false);
			this.setEnabled(true);
			
		}
	}
}
