package org.velmerex.blacklitterman.gui;

import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

public class TableTransferHandler extends StringTransferHandler {

	/**
	 * Writes one line per table row with comma-separated cells. Null cells become empty, so the
	 * blank row comes out as commas only.
	 */
	protected String exportString(JComponent c) {
		JTable table = (JTable) c;
		int nrow = table.getRowCount();
		int ncol = table.getColumnCount();

		StringBuffer buff = new StringBuffer();
		for (int i = 0; i < nrow; i++) {
			for (int j = 0; j < ncol; j++) {
				if (j != 0) {
					buff.append(',');
				}
				Object o = table.getValueAt(i, j);
				buff.append(o == null ? "" : o.toString());
			}
			buff.append("\n");
		}
		return buff.toString();
	}

	/**
	 * Clears the model, then expects the export layout: line 0 holds weights, line 1 is blank, and
	 * later lines hold named covariance rows. With 3 assets that is 5 lines and 4 columns. Fields
	 * may be separated by commas or tabs.
	 */
	protected void importString(JComponent c, String str) {
		DefaultTableModel model = (DefaultTableModel) ((JTable) c).getModel();
		model.setNumRows(0);
		model.setColumnCount(0);

		// Split string
		String[] rows = str.split("\n");
		int nrow = rows.length;
		int ncol = nrow - 1; // minus weights and blank rows, plus names column

		// Parse first column
		String[] colnames = new String[ncol];
		colnames[0] = "Name";
		for(int i = 1; i < ncol; i++) {
			String[] col = rows[i + 1].split("[,\t]"); // split row, also split on tab
			colnames[i] = col[0];
		}		
		
		Object[][] mat = new Object[rows.length][];
		// Line 1 is skipped. A non-numeric field throws after the model has already been cleared.
		for (int i = 0; i < nrow; i++) {
			mat[i] = new Object[ncol];

			if (i != 1) {
				String[] items = rows[i].split("[,\t]"); // split row, also split on tab
				mat[i][0] = items[0];
				
				for (int j = 1; j < ncol; j++) {
					mat[i][j] = Double.parseDouble(items[j]);
				}
			}
			// row 1 is the blank row and stays empty
		}
		
		model.setColumnCount(ncol);
		model.setColumnIdentifiers(colnames);
		for (int j = 0; j < nrow; j++) {
			model.insertRow(j, mat[j]);
		}
		model.fireTableDataChanged();
	}
}
