/*
 * A modal dialog that collects an annual draw, a median lifetime and one weight per
 * caller-supplied label, and hands them back through getters once it closes. init lays the fields
 * out on a grid and then blocks on setVisible until the dialog is hidden. On Ok, actionPerformed
 * parses every weight and accepts the entry only if the weights sum to 1 within 1e-9; it then
 * reads the draw and lifetime and hides the dialog. Callers check isCancelled first, because the
 * getters only hold accepted input after an Ok.
 */
package org.velmerex.faj.spv;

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

public class SPVDialog extends JDialog implements ActionListener {
    /**
     * Null until init runs. It is written entry by entry on every Ok press before the sum is
     * checked, so after a rejected Ok it still holds those rejected values.
     */
    DoubleMatrix1D _weights = null;
    /**
     * One field per label, in the same index order as _weights.
     */
    JTextField[] _text = null;
    
    /**
     * Set only by an accepted Ok; it stays 0.0 otherwise.
     */
    double _draw;
    JFormattedTextField _drawText;
    
    double _expectedLife;
    JFormattedTextField _lifeText;
    
    
    boolean _cancelled = false;
    
    JButton ok=null;
    JButton cancel=null;
    
    public SPVDialog() {
        setTitle("Stochastic Present Value");
        setModal(true);
    }
    
    /**
     * @return true if a cancel operation was pressed.
     */
    public boolean isCancelled() {
        return _cancelled;
    }

    /**
     * @return weights IF the input sums to 1.
     */
    public DoubleMatrix1D getWeights() {
        return _weights;
    }

    /**
     * @return the annual draw per $100
     */
    public double getDraw() {
        return _draw;
    }
    
    /**
     * @return a guess at the expected life.
     */
    public double getExpectedLife() {
        return _expectedLife;
    }
    
    
    /**
     * Initialize the panel with the labels for the weights.
     * @param aLabels
     * 
     */
    public void init(Object[] aLabels) {
        // Sized from the label count, so init must run before any button can fire actionPerformed.
        _weights = new DenseDoubleMatrix1D(aLabels.length);
        
        add(new JPanel());
        
        setLayout(new GridBagLayout());
        
        GridBagConstraints cons = new GridBagConstraints();

        JLabel label = new JLabel("Annual Draw ($/100)");



        cons.gridx = 0;
        cons.gridy = 0;
        add(label,cons);
        
        // The Double initial value gives the field a number formatter that yields Double values,
        // which the casts in actionPerformed rely on.
        _drawText = new JFormattedTextField(new Double(5.0));
        _drawText.setColumns(5);
        
        cons.gridx = 1;
        add(_drawText, cons );

        label = new JLabel("Median lifetime (years)");
        
        cons.gridx = 0;
        cons.gridy = 1;
        add(label, cons);
        
        _lifeText = new JFormattedTextField(new Double(20.0));
        _lifeText.setColumns(5);
       
        cons.gridx = 1;
        add(_lifeText, cons);
        
        
        
        
        
        
        _text = new JTextField[ aLabels.length ];
        // Rows 0 and 1 hold the draw and lifetime. row is incremented before each use, so the
        // first weight lands on row 3.
        int row = 2;
        for ( int i = 0; i < aLabels.length; i++ ) {
            // Every label must be a String, or this cast throws ClassCastException.
            String note = (String) aLabels[ i ];
            label = new JLabel( note );
             cons.gridx = 0;
            row++;
            cons.gridy = row;
            add(label,cons);
            _text[ i ] = new JTextField( 12 );
            cons.gridx = 1;
            
            add(_text[ i ], cons);
        }
        
        cons.gridx = 0;
        // The buttons go one row below the last weight. With three labels the weights sit on rows
        // 3 to 5 and the buttons on row 6.
        row++;
        cons.gridy = row;
        ok = new JButton("Ok");
        ok.addActionListener(this);
        add(ok,cons);
        cons.gridx = 1;
        cancel = new JButton("Cancel");
        add(cancel, cons);
        
        setSize(200,150);
        
        cancel.addActionListener(this);
        
        pack();
        
        // The dialog is modal, so this call blocks until Ok, Cancel or the window's close hides
        // the dialog; only Ok clears _cancelled. The getters are meaningful only after it returns.
        _cancelled = true;
        setVisible(true);
    }

    public void actionPerformed(ActionEvent evt) {
        if ( evt.getSource() == ok ) {
            double sum = 0;
            for ( int i = 0; i < _text.length; i++ ) {
                String s_val = _text[ i ].getText();

                double value = 0;
                try {
                     // Blank or unparsable text makes the sum NaN, which the check below rejects.
                     value = Double.parseDouble(s_val);
                } catch (NumberFormatException nfe) {
                    value = Double.NaN;
                }
                // Stored before the sum check, so even rejected input overwrites the previous
                // weights.
                _weights.set(i, value);
                sum += value;
            }
            // allow for floating point rounding in the sum
            if ( !(Math.abs(sum - 1.0) <= 1e-9) ) {
               Object[] options = { "OK", "CANCEL" };          
               // Only warns. This dialog stays open with its fields unchanged and _cancelled still
               // true, so the user can correct the weights or cancel.
               JOptionPane.showOptionDialog(null,
                                   "Values don't sum to 1.0",
                                    "Warning",
                                                   JOptionPane.DEFAULT_OPTION,
                                                   JOptionPane.WARNING_MESSAGE,
                                                   null,
                                                   options,
                                                   options[0]);
            } else {
                // The draw and lifetime are read only on an accepted Ok, never on a rejected one
                // or on Cancel.
                _draw = (Double) _drawText.getValue();
                _expectedLife = (Double) _lifeText.getValue();
                setVisible(false);
                _cancelled = false;
            }
        } else if ( evt.getSource() == cancel ) {
            setVisible(false);
            // Keeps the true value set before showing, so a caller sees Cancel the same as closing
            // the window.
            _cancelled = true;
        }
    }
}
