/*
 * A modal dialog for editing asset names, portfolio weights and a covariance matrix in one table.
 * It returns the edited copies to the caller. The constructor copies the inputs and lays them into
 * the table: row 0 holds the weights, row 1 is blank, and each row from 2 onward is one covariance
 * row, with column 0 carrying the labels. All button presses go through actionPerformed. Insert
 * grows the table by one row and one column. Ok checks that the weights sum to one and rebuilds
 * the arrays from the table. Cancel and Reset only set a flag and hide the dialog. After the modal
 * dialog returns, the caller reads isCanceled, isReset and the getters.
 */
package org.velmerex.blacklitterman.gui;

import cern.colt.matrix.DoubleMatrix1D;
import cern.colt.matrix.DoubleMatrix2D;
import cern.colt.matrix.impl.DenseDoubleMatrix1D;
import cern.colt.matrix.impl.DenseDoubleMatrix2D;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.text.DecimalFormat;

import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableCellEditor;

public class BLEditStats extends JDialog implements ActionListener {
	protected JButton _ok;
	protected JButton _cancel;
	protected JButton _reset;
	protected JButton _insert;
	protected DefaultTableModel _model;
	/**
	 * Set by the Cancel and Reset buttons; both start false and no shown code clears them, so Ok
	 * leaves both false.
	 */
	protected boolean canceled = false;
	protected boolean reset = false;

	/**
	 * These start as copies of the constructor inputs. They are replaced with new arrays sized
	 * from the table only when Ok passes its weight check, so after Cancel or Reset the getters
	 * still return the unedited copies.
	 */
	protected String[] _assets;
	protected DoubleMatrix1D _weights;
	protected DoubleMatrix2D _covars;
	
	public BLEditStats(Frame owner, Color col, String[] names, DoubleMatrix1D weights, DoubleMatrix2D covars) {
		super(owner, "Edit Sampling Distribution", true);
		
		// Weights can either grow with covariance matrix or shrink. Just grow for now.
		_assets = new String[names.length];
		for(int i = 0; i < names.length; i++) {
			_assets[i] = names[i];
		}
		// Colt's copy gives the dialog its own matrices, so edits and the Ok rebuild leave the
		// caller's vector and matrix untouched.
		_weights = weights.copy();
		_covars = covars.copy();

		Container contentPane = getContentPane();
		GridBagLayout gb = new GridBagLayout();
		getContentPane().setLayout(gb);
		getContentPane().setBackground(col);

		JPanel model = new JPanel();
		model.setLayout(new BorderLayout());

		// JTable
		int nrows = _assets.length + 2; // 1 for weights, 1 blank row
		int ncols = _assets.length + 1; // 1 for asset names
		
		String[] colnames = new String[ncols];
		colnames[0] = "Asset";
		for(int i = 0; i < _assets.length; i++) {
			colnames[i+1] = _assets[i];
		}

		_model = new DefaultTableModel(colnames, nrows);
		_model.setValueAt("Weights", 0, 0);
		for(int i = 0; i < names.length; i++) {
			_model.setValueAt(names[i], i+2, 0);
			_model.setValueAt(new Double(weights.get(i)), 0, i+1);
			// Row 1 stays empty under every asset column and separates the weights from the
			// matrix; the code that reads the table skips it.
			_model.setValueAt(null , 1, i+1);
			for(int j = 0; j < _assets.length; j++) {
				_model.setValueAt(new Double(_covars.get(i, j)), i+2, j+1);
			}
		}

		// The weights live in row 0, so its asset cells get the percent renderer and editor.
		final PercentRenderer percent = new PercentRenderer();
		// DefaultCellEditor built on a text field hands back the field's text, so an edited weight
		// is stored as a String until checkWeights or the renderer turns it into a Double.
		final TableCellEditor weightsEditor = new DefaultCellEditor(new JFormattedTextField(new DecimalFormat("#.00")));
		// Swaps the renderer and editor per cell; only row 0 past the label column is affected,
		// and the label column and matrix keep the table defaults.
		JTable table = new JTable(_model) {
			public TableCellRenderer getCellRenderer(int row, int column) {
				return row == 0 && column > 0 ? percent : super.getCellRenderer(row, column);
			}

			public TableCellEditor getCellEditor(int row, int column) {
				return row == 0 && column > 0 ? weightsEditor : super.getCellEditor(row, column);
			}
		};
		
		table.setBackground(col);
		table.setDragEnabled(true);
		// Dragging the table exports its cells as comma-separated lines through
		// TableTransferHandler.
		table.setTransferHandler(new TableTransferHandler());
		JScrollPane linesScroller = new JScrollPane(table);
		linesScroller.setBackground(col);
		model.add(linesScroller, BorderLayout.NORTH);
		_insert = new JButton("Insert");
		_insert.addActionListener(this);
		model.add(_insert, BorderLayout.SOUTH);
		constrain(contentPane, model, 0, 0, 1, 1);

		JPanel south = new JPanel();
		south.setLayout(new FlowLayout());
		south.setBackground(col);

		_ok = new JButton("Ok");
		_ok.addActionListener(this);
		south.add(_ok);
		_cancel = new JButton("Cancel");
		_cancel.addActionListener(this);
		south.add(_cancel);
		_reset = new JButton("Reset");
		_reset.addActionListener(this);
		south.add(_reset);
		constrain(contentPane, south, 0, 1, 1, 1);

		pack();
		this.addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				setEnabled(true);
				dispose();
			}
		});
	}

	/**
	 * Puts one component in the given grid cell, anchored to the top with a 5 pixel margin on each
	 * side. The container must already use GridBagLayout, or the cast fails.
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
	 * Sums row 0 from column 1 to the last column, and writes any String cell back as a Double so
	 * later casts to Double succeed. For cells "0.4" and 0.6 it stores 0.4 and returns 1.0. Text
	 * that is not a number throws NumberFormatException to the caller.
	 */
	protected double checkWeights() {
		double total = 0.0;
		for (int i = 1; i < _model.getColumnCount(); i++) {
			Object o = _model.getValueAt(0, i);
			if (o instanceof String) {
				o = Double.parseDouble((String)o);
				_model.setValueAt(o, 0, i);
			}
			
			total += ((Double) o).doubleValue();

		}
		return total;
	}

	public String[] getAssets() {
		return _assets;
	}

	public DoubleMatrix1D getWeights() {
		return _weights;
	}

	public DoubleMatrix2D getCovars() {
		return _covars;
	}

	public void actionPerformed(ActionEvent e) {
		// Ok and Insert both validate the weights first. A non-numeric weight shows the parse
		// message and returns before any rows, columns or arrays change.
		if (e.getSource() == _ok || e.getSource() == _insert) {
			try {
				checkWeights();
			} catch (NumberFormatException ex) {
				JOptionPane.showMessageDialog(this, "Weights must be numbers: " + ex.getMessage());
				return;
			}
		}
		if (e.getSource() == _ok) {
			// Second pass over row 0; the first pass already turned every String into a Double, so
			// this only re-sums.
			double totalWeights = checkWeights();
			// The sum must equal 1.0 within 1e-9. Otherwise the total is shown as a percentage and
			// the dialog stays open.
			if (Math.abs(totalWeights - 1.0) <= 1.0e-9) {

				// Resize all our data structures
				int size = _model.getColumnCount() - 1;
				_assets = new String[size];
				_weights = new DenseDoubleMatrix1D(size); 
				_covars = new DenseDoubleMatrix2D(size, size);
				for (int j = 0; j < size; j++) {
					// Asset names come from column 0 of the covariance rows, not from the column
					// headers.
					_assets[j] = (String) _model.getValueAt(j+2, 0);
					_weights.set(j, ((Double) _model.getValueAt(0, (j+1))).doubleValue());
							
					for(int k = 0; k < size; k++) {
						// cast string to double if user pasted in numbers
						Object o = _model.getValueAt(j+2, k+1);
						if (o instanceof String) {
							o = Double.parseDouble((String)o);
							_model.setValueAt(o, j + 2, k + 1);
						}
										
						_covars.set(j, k, ((Double) o).doubleValue());
					}
				}
				// Hiding the modal dialog releases the caller blocked in setVisible(true); both
				// flags stay false, which marks a successful edit.
				setVisible(false);
				this.setEnabled(true);
			} else {
				DecimalFormat df = new DecimalFormat("0.00%");
				// A total of 0.95 is shown as "95.00%".
				JOptionPane.showMessageDialog(this, "Weights don't add to 100%, they are " + df.format(totalWeights));
			}
		} else if (e.getSource() == _cancel) {
			// Only the flag changes; the arrays stay as the constructor copies.
			canceled = true;
			setVisible(false);
			this.setEnabled(true);
		} else if (e.getSource() == _reset) {
			reset = true;
			setVisible(false);
			this.setEnabled(true);
			
		} else if (e.getSource() == _insert) {
			String name = JOptionPane.showInputDialog(this, "Asset Name", "Add Asset", JOptionPane.WARNING_MESSAGE);
			// A cancelled or closed prompt adds no asset.
			if (name == null) {
				return;
			}

			// Add row
			Object[] row = new Object[_model.getColumnCount()];
			row[0] = name;
			for (int i = 1; i < row.length; i++) {
				row[i] = new Double(0.0);
			}
			_model.addRow(row);
			
			// Add column
			Object[] column = new Object[_model.getRowCount()];
			// The new asset gets whatever weight makes row 0 sum to one. With existing weights 0.3
			// and 0.5 it gets 0.2. The new row is already added but lies below row 0, so it does
			// not change the sum.
			column[0] = new Double(1.0 - checkWeights());
			// Index 1 is left null to keep the blank row blank, and every covariance entry of the
			// new column is zero, including the new asset's own variance.
			for (int i = 2; i < column.length; i++) {
				column[i] = new Double(0.0);
			}
			// Appends the header and values, so the column count is again the row count minus one,
			// as the Ok rebuild expects.
			_model.addColumn(name, column);
		}
	}

	public boolean isCanceled() {
		return canceled;
	}
	
	public boolean isReset() {
		return reset;
	}
	
	
	// TableCellRenderer
	class PercentRenderer extends JLabel implements TableCellRenderer {
	  protected DecimalFormat df;

	  public PercentRenderer() {
	    df = new DecimalFormat("0.00%");
	  }

	  /**
	   * Colors follow the table's selection state. A String cell is parsed and written back to the
	   * model as a Double; if parsing fails, the text is kept as it is.
	   */
	  public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
	      boolean hasFocus, int row, int column) {
	    if (isSelected) {
	      setForeground(table.getSelectionForeground());
	      setBackground(table.getSelectionBackground());
	    } else {
	      setForeground(table.getForeground());
	      setBackground(table.getBackground());
	    }
	    setFont(table.getFont());

	    // Cast to double if user pasted in number
	    if (value instanceof String) {
	    	try {
	    		value = Double.parseDouble((String)value);
	    		table.getModel().setValueAt(value, row, column);	    		
	    	} catch(Exception e) {
	    	}
	    }
	    
	    
	    String text = "";
	    
	    // A value that is not a number is shown as typed.
	    try {
	    	// DecimalFormat takes only numbers, so 0.25 renders as "25.00%", and a null or text
	    	// value throws here.
	    	text = df.format(value);
	    } catch(Exception e) {
	    	// A null cell shows as empty.
	    	text = value == null ? "" : value.toString();
	    }
	    
	    setText(text);
	    return this;
	  }
	}

}
