package org.velmerex.blacklitterman.gui;

import cern.colt.matrix.DoubleMatrix1D;
import cern.colt.matrix.impl.DenseDoubleMatrix1D;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

import org.velmerex.blacklitterman.BLView;
import org.velmerex.blacklitterman.BLViews;

/**
 * Modal dialog for entering views, one table row each: a name, absolute or relative, the expected
 * return in percent, the confidence in percent (Idzorek views only) and one weight per asset.
 * Returns and confidences are kept as fractions. getViews works only after init.
 */
public class ViewDialog extends JDialog implements ActionListener {

	/**
	 * Only the Cancel button sets this flag.
	 */
	boolean _cancelled = false;
	int _numAssets;
	boolean _idzorekViews;
	BLViews _views;

	DefaultTableModel _model;
	JTable _table;
	JButton _add = null;
	JButton _ok = null;
	JButton _cancel = null;

	public ViewDialog(int numAssets) {
		_numAssets = numAssets;
		setTitle("Views");
		setModal(true);
	}

	public boolean isCancelled() {
		return _cancelled;
	}

	public BLViews getViews() {
		return _views;
	}

	/**
	 * Because the dialog is modal, setVisible blocks until Ok or Cancel hides it.
	 */
	public void init(boolean idzorekViews, String[] assets) {
		_idzorekViews = idzorekViews;
		int first = idzorekViews ? 4 : 3; // column of the first asset weight
		String[] colnames = new String[first + assets.length];
		colnames[0] = "View";
		colnames[1] = "Absolute";
		colnames[2] = "Return %";
		if (idzorekViews)
			colnames[3] = "Confidence %";
		for (int i = 0; i < assets.length; i++)
			colnames[first + i] = assets[i];

		// Column 1 reports Boolean, so it shows and edits as a check box. Other columns are
		// Object, so typed entries arrive as strings and number() parses them.
		_model = new DefaultTableModel(colnames, 0) {
			public Class<?> getColumnClass(int column) {
				return column == 1 ? Boolean.class : Object.class;
			}
		};
		// A first row is added before the table exists, so the dialog opens with one view to edit.
		addView();
		_table = new JTable(_model);

		setLayout(new BorderLayout());
		add(new JScrollPane(_table), BorderLayout.CENTER);

		JPanel south = new JPanel();
		south.setLayout(new FlowLayout());
		_add = new JButton("Add View");
		_add.addActionListener(this);
		south.add(_add);
		_ok = new JButton("Ok");
		_ok.addActionListener(this);
		south.add(_ok);
		_cancel = new JButton("Cancel");
		_cancel.addActionListener(this);
		south.add(_cancel);
		add(south, BorderLayout.SOUTH);

		setPreferredSize(new Dimension(700, 250));
		pack();
		setVisible(true);
	}

	protected void addView() {
		Object[] row = new Object[_model.getColumnCount()];
		// Names run View 1, View 2 and so on, taken from the current row count.
		row[0] = "View " + (_model.getRowCount() + 1);
		row[1] = Boolean.FALSE;
		// Return, confidence and weights start as Double 0.0, which number() takes without
		// parsing.
		for (int i = 2; i < row.length; i++)
			row[i] = new Double(0.0);
		// Idzorek views start at 100% confidence, because 0% would fail the (0, 100%] check in
		// readViews.
		if (_idzorekViews)
			row[3] = new Double(100.0);
		_model.addRow(row);
	}

	/**
	 * Reads the table into views; shows a message and returns null on an entry that is not a
	 * number or a confidence outside (0, 100%].
	 */
	protected BLViews readViews() {
		int first = _idzorekViews ? 4 : 3;
		BLViews views = new BLViews(_numAssets);
		for (int r = 0; r < _model.getRowCount(); r++) {
			String name = String.valueOf(_model.getValueAt(r, 0));
			try {
				double er = number(r, 2) / 100.0;
				// Views that are not Idzorek views get confidence 1.0, which always passes the
				// check below.
				double confidence = _idzorekViews ? number(r, 3) / 100.0 : 1.0;
				// The test is written as a negated range so that NaN, which fails every
				// comparison, is refused as well.
				if (!(confidence > 0.0 && confidence <= 1.0)) {
					JOptionPane.showMessageDialog(this, name + ": the confidence must be above 0% and at most 100%");
					return null;
				}
				DoubleMatrix1D weights = new DenseDoubleMatrix1D(_numAssets);
				for (int i = 0; i < _numAssets; i++)
					weights.set(i, number(r, first + i));
				// A missing or non-Boolean value counts as a relative view.
				boolean absolute = Boolean.TRUE.equals(_model.getValueAt(r, 1));
				views.add(new BLView(name, absolute, confidence, weights, er));
			} catch (NumberFormatException e) {
				JOptionPane.showMessageDialog(this, name + ": not a number: " + e.getMessage());
				return null;
			}
		}
		return views;
	}

	private double number(int row, int column) {
		Object o = _model.getValueAt(row, column);
		// Surrounding spaces are dropped, so " 5 " reads as 5.0.
		return o instanceof Double ? (Double) o : Double.parseDouble(String.valueOf(o).trim());
	}

	public void actionPerformed(ActionEvent e) {
		// Commits a cell still being edited; otherwise Ok would read the value it had before the
		// last keystrokes.
		if (_table.isEditing())
			_table.getCellEditor().stopCellEditing();
		if (e.getSource() == _add) {
			addView();
		} else if (e.getSource() == _ok) {
			_views = readViews();
			// On bad input the dialog stays open, so the entry can be corrected.
			if (_views != null) {
				setVisible(false);
				_cancelled = false;
			}
		} else if (e.getSource() == _cancel) {
			setVisible(false);
			_cancelled = true;
		}
	}
}
