/*
 * A modal dialog for two view options, each a checkbox. init builds the controls from the given
 * starting values and shows the dialog. Because the dialog is modal, that call blocks until Ok or
 * Cancel hides it. The caller then reads isCancelled and the two getters.
 */
package org.velmerex.blacklitterman.gui;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;

public class OptionsDialog extends JDialog implements ActionListener {

	boolean _cancelled = false;
	JCheckBox _modifyVariance;
	JCheckBox _idzorekViews;

	JButton _ok = null;
	JButton _cancel = null;

	public OptionsDialog() {
		setTitle("View Options");
		setModal(true);
	}
	
	public boolean isCancelled() {
		return _cancelled;
	}

	/**
	 * The arguments set the starting state of the checkboxes.
	 */
	public void init(boolean modifyVariance, boolean idzorekViews) {
		setLayout(new GridBagLayout());
		GridBagConstraints gb = new GridBagConstraints();
		
		gb.gridx = 0;
		gb.gridy = 0;
		gb.anchor = GridBagConstraints.WEST;
		_modifyVariance = new JCheckBox("Modify Variance", modifyVariance);
		add(_modifyVariance, gb);

		gb.gridx = 0;
		gb.gridy = 1;
		_idzorekViews = new JCheckBox("Idzorek Confidence", idzorekViews);
		add(_idzorekViews, gb);

		gb.gridx = 0;
		gb.gridy = 2;
		_ok = new JButton("Ok");
		_ok.addActionListener(this);
		add(_ok, gb);
		
		// Cancel sits beside Ok in row 2; the reused constraints still carry the WEST anchor.
		gb.gridx = 1;
		_cancel = new JButton("Cancel");
		add(_cancel, gb);
		
		setPreferredSize(new Dimension(400, 300));
		
		_cancel.addActionListener(this);
				
		pack();
		setVisible(true);
	}

	public void actionPerformed(ActionEvent e) {
		if (e.getSource() == _ok) {
			setVisible(false);
			_cancelled = false;
		} else if (e.getSource() == _cancel) {
			setVisible(false);
			_cancelled = true;
		}
	}
	
	/**
	 * Reads the live checkbox, so init must have run first.
	 */
	public boolean getModifyVariance() {
		return _modifyVariance.isSelected();
	}
	
	public boolean getIdzorekViews() {
		return _idzorekViews.isSelected();
	}
}
