package org.velmerex.montecarlo;

import cern.colt.matrix.DoubleMatrix1D;
import cern.colt.matrix.impl.DenseDoubleMatrix1D;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Dialog used to enter weights for the Monte Carlo simulator
 * 
 */
public class WeightDialog extends JDialog implements ActionListener {
	DoubleMatrix1D _weights = null;
	JTextField[] _text = null;
	boolean _cancelled = false;
	
	JButton ok = null;
	JButton cancel = null;

	public WeightDialog() {
		this.setTitle("Asset Weights");
		// Modal, so setVisible(true) in init blocks the caller until the dialog is hidden.
		this.setModal(true);
	}

	public boolean isCancelled() {return _cancelled;}
	public DoubleMatrix1D getWeights() {return _weights;} 

	public void init(Object[] choices) {
		_weights = new DenseDoubleMatrix1D(choices.length);
		JPanel dlg = new JPanel();
		// The panel is added to the dialog but the labels, fields and buttons are added to the
		// dialog directly.
		this.add(dlg);
		this.setLayout(new GridBagLayout());
		GridBagConstraints c = new GridBagConstraints();
		_text = new JTextField[choices.length];
		int i = 0;
		for (int j=0; j<choices.length; ++j) {
			// Each choice must be a String, or this cast throws ClassCastException.
			String s = (String)choices[j];
			JLabel label = new JLabel(s);
			c.gridx = 0; c.gridy = ++i; this.add(label,c);
			_text[j] = new JFormattedTextField(new Double(0.0));
			_text[j].setColumns(8);
			c.gridx = 1; this.add(_text[j],c);
		}
		c.gridx = 0;
		++i;
		c.gridy = i;
		ok = new JButton("Ok");
		ok.addActionListener(this);
		this.add(ok,c);
		c.gridx = 1;
		cancel = new JButton("Cancel");
		this.add(cancel,c);
		this.setSize(200,150);
		cancel.addActionListener(this);
		this.pack();
		// Because the dialog is modal, this returns only after Ok with valid weights, Cancel or
		// closing the window; only Ok clears _cancelled, so closing counts as Cancel.
		_cancelled = true;
		this.setVisible(true);
	}
	
	/**
	 * Implements {@link java.awt.event.ActionListener#actionPerformed(ActionEvent)}:
	 * reads the weights on Ok, or marks the dialog cancelled on Cancel.
	 */
	@Override
	public void actionPerformed(ActionEvent e) {
		if (e.getSource() == ok) {
			double sum = 0.0;
			for (int j=0; j<_text.length; ++j) {
				String s = _text[j].getText();
				double d = 0.0;
				// Text that is not a number makes the sum NaN, which the check below rejects.
				try {
					d = Double.parseDouble(s);
				} catch (NumberFormatException ex) {
					d = Double.NaN;
				}
				_weights.set(j,d);
				sum += d;
			}
			// allow for floating point rounding in the sum
			if (!(Math.abs(sum - 1.0) <= 1.0e-9)) {
				Object[] eo = {"OK","CANCEL"};
				JOptionPane.showOptionDialog(null,"Values don't sum to 1.0",
						"Warning",
						JOptionPane.DEFAULT_OPTION,
						JOptionPane.WARNING_MESSAGE,
						null,
						eo,
						eo[0]);
			} else {
				this.setVisible(false);
				_cancelled = false;
			}
		} else if (e.getSource() == cancel) {
			this.setVisible(false);
			_cancelled = true;
		}
	}
}
