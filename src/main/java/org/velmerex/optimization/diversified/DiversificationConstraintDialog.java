package org.velmerex.optimization.diversified;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.velmerex.gui.NumberField;

/**
 * Simple dialog to prompt the user for the diversification factor.
 */
public class DiversificationConstraintDialog extends JDialog implements ActionListener {

	boolean _cancelled = false;

	NumberField _nf = null;
	JButton _ok = null;
	JButton _cancel = null;

	public DiversificationConstraintDialog() {
		setTitle("Diversification Factor");
		// Because the dialog is modal, setVisible(true) in init() blocks until Ok, Cancel or the
		// window's close hides it; only Ok clears _cancelled. Callers should read isCancelled()
		// and getFactor() after init() returns.
		setModal(true);   // make it modal (messages don't go to the main window)
	}

	public double getFactor() {		
		// Throws NumberFormatException for empty or non-numeric text, and NullPointerException if
		// init() has not run.
		return Double.parseDouble(_nf.getText());
	}

	public boolean isCancelled() {
		return _cancelled;
	}

	/**
	 * Build the dialog's components and show it.
	 */
	public void init() {
		JPanel panel = new JPanel();
		this.add(panel);
		setLayout(new GridBagLayout());
		GridBagConstraints gbc = new GridBagConstraints();

		gbc.gridx = 0;
		gbc.gridy = 0;
		panel.add(new JLabel("Diversification Factor (number of assets)"), gbc);

		gbc.gridx = 0;
		gbc.gridy = 1;
		gbc.gridwidth = 2;
		_nf = new NumberField(5);
		panel.add(_nf, gbc);

		gbc.gridx = 0;
		gbc.gridy = 2;
		gbc.gridwidth = 1;
		_ok = new JButton("Ok");
		_ok.addActionListener(this);
		add(_ok, gbc);

		gbc.gridx = 1;
		_cancel = new JButton("Cancel");
		add(_cancel, gbc);

		this.setSize(200, 150);
		_cancel.addActionListener(this);

		// pack() resizes the dialog to its preferred size, replacing the earlier setSize values.
		this.pack();
		_cancelled = true;
		this.setVisible(true);
	}

	@Override
	public void actionPerformed(ActionEvent ae) {
		// Hiding the dialog is what releases the blocked setVisible(true) call in init().
		if (ae.getSource() == _ok) {
			setVisible(false);
			_cancelled = false;
		} else if (ae.getSource() == _cancel) {
			setVisible(false);
			_cancelled = true;
		}
	}
}
