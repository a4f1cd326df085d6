package org.velmerex.optimization;

import cern.colt.matrix.DoubleMatrix1D;
import cern.colt.matrix.impl.DenseDoubleMatrix1D;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * A simple modal dialog to graphically edit optimization constraints
 */
public class ConstraintDialog extends JDialog implements ActionListener {
    /**
     * The constraints to build
     */
    List<Constraint> _constraints = new ArrayList<Constraint> ();

    /**
     * The table for editing
     */
    JTable _view = null;

    /**
     * The model to update the table
     */
    DefaultTableModel _model = null;

    /**
     * Whether we were cancelled
     */
    boolean  _cancelled = false;

    /**
     * The insert button
     */
    JButton _insert = null;


    /**
     *  The delete button
     */
    JButton _delete = null;
    
    /**
     * The OK button
     */
    JButton _ok = null;

    /**
     * The cancel button
     */
    JButton _cancel = null;

    /**
     * Default ctor
     */
    public ConstraintDialog () {
      // need to create the dialog
        super ();
        setTitle ("Optimization Constraints");
        // Modal, so the setVisible(true) at the end of init blocks the caller until Ok or Cancel
        // hides the dialog. Read the results only after init returns.
        setModal (true);
    }

    /**
     * Whether we were cancelled
     * @return true if the user hit cancel, false o/w
     */
    public boolean isCancelled () {
        // Starts false, and only the Cancel button sets it to true.
        return _cancelled;
    }

    /**
     * The newly created constraints
     * @return A list of all new constraints
     */
    public List<Constraint>  getConstraints () {
        // This is the live list, not a copy. It is filled only when Ok is pressed, and each press
        // appends one constraint per table row.
        return _constraints;
    }

    /**
     * Initialize the dialog
     * @param s list of names
     */
    public void init ( final Object [] s ) {
        // Columns are one checkbox per entry of s, then the type column, then the value column.
        // addRow and actionPerformed rely on those last two positions.
        add ( new JPanel () );
        setLayout ( new GridBagLayout () );

        GridBagConstraints gc = new GridBagConstraints ();
        gc.gridx = 0;
        gc.gridy = 0;
        gc.gridwidth = 4;
        gc.ipady = 0;

        _view = new JTable ();

        // The cast holds because a JTable built without a model creates a DefaultTableModel.
        _model = (DefaultTableModel) _view.getModel ();

        // now we want to create a check box for every entry
        TableColumnModel tcm = _view.getColumnModel ();

        // One shared checkbox paints every flag cell and also edits them. The renderer stamps each
        // cell's value on it just before painting.
        final JCheckBox checker = new JCheckBox ( "");

        // add all sets
        final Vector v = new Vector<String> ();

        for ( int i = 0 ; i < s.length ; i++ ) {
            v.add ( s [ i ].toString () );
        }

        v.add ( "Constraint Type" );
        // With three names, typeCol is 3 and the value column is 4.
        final int typeCol = v.size () - 1;

        v.add ( "Constraint Value" );

        // now we have all our columns
        _model.setColumnIdentifiers ( v );

        // good, now lets add a single row
        addRow ( 0 );

        // The TableColumn objects exist only after setColumnIdentifiers. The first row already
        // holds Booleans here, which the casts in the renderers require.
        for ( int i = 0 ; i < s.length ; i++ ) {
            TableColumn tc = tcm.getColumn ( i );
            tc.setCellRenderer ( new TableCellRenderer () {
                public Component getTableCellRendererComponent ( final JTable t , final Object value , final boolean isSelected , final boolean hasFocus , final int row , final int column ) {
                    // A cell value that is not a Boolean throws ClassCastException while painting.
                    // The checkbox editor writes Booleans back.
                    checker.setSelected ( ((Boolean) value).booleanValue () );
                    return checker;
            }
            } );
            tc.setCellEditor (new DefaultCellEditor (checker));
            _view.setDefaultRenderer (Boolean.class, new TableCellRenderer () {
                public Component getTableCellRendererComponent ( final JTable t , final Object value , final boolean isSelected , final boolean hasFocus , final int row , final int column ) {
                    checker.setSelected ( ((Boolean) value).booleanValue () );
                    return checker;
                }
            } );
        }

        // next is the comparison column. Lets make it a drop down list
        TableColumn tc = tcm.getColumn ( typeCol );
        String [] ss = new String [ 3 ];
        ss [ 0 ] = "<=";
        ss [ 1 ] = "=";
        ss [ 2 ] = ">=";

        // The Ok handler passes these exact strings to Constraint.getTypeFromString.
        final JComboBox work = new JComboBox ( ss );
        tc.setCellRenderer ( new TableCellRenderer () {
            public Component getTableCellRendererComponent ( final JTable t , final Object value , final boolean isSelected , final boolean hasFocus , final int row , final int column ) {
                work.setSelectedItem ( value );
                return work;
            }
        } );
        tc.setCellEditor (new DefaultCellEditor (work));
        _view.setDefaultRenderer (Boolean.class, new TableCellRenderer () {
                public Component getTableCellRendererComponent ( final JTable t , final Object value , final boolean isSelected , final boolean hasFocus , final int row , final int column ) {
                    work.setSelectedItem ( value );
                    return work;
                }
        } );

        JScrollPane jsp = new JScrollPane ( _view );

        // now set the size of the view port

        Dimension ddd = _view.getPreferredScrollableViewportSize ();
        // The viewport is fixed at five rows high. For example, row height 16 and margin 1 give 85
        // pixels. The width stays at the table default.
        ddd.height = 5 * ( ( _view.getRowHeight () ) + (  _view.getRowMargin () ) );

        _view.setPreferredScrollableViewportSize (ddd );

        add ( jsp , gc );
        gc.gridx = 0;
        gc.gridy = 1;
        gc.gridwidth = 1;

        _insert = new JButton ( "Insert" );
        _insert.addActionListener ( this );

        add ( _insert , gc );

        gc.gridx = 1;

        _delete = new JButton ( "Delete" );
        _delete.addActionListener ( this );

        add ( _delete , gc );

        gc.gridx = 2;

        _ok = new JButton ( "Ok" );
        _ok.addActionListener ( this );

        add ( _ok , gc );

        gc.gridx = 3;

        _cancel = new JButton ( "Cancel" );

        add ( _cancel , gc );

        // pack below replaces this size with the layout's preferred size.
        setSize ( 200 , 150 );
        _cancel.addActionListener ( this );

        // all done. Set it visible
        pack ();
        setVisible ( true );
    }

    /**
     * sel is a column index, and that column is ticked. It must be below the column count; if it
     * lands on the last two columns, it is overwritten below.
     */
    protected void addRow ( final int sel ) {
        // another row, please
        final int count = _model.getColumnCount ();
        final Object [] row = new Object [ count ];
        for ( int i = 0 ; i < count - 2 ; i++ ) {
            row [ i ] = Boolean.FALSE;
        }

        // Rows tick the assets in turn, starting again at the first once each has a row.
        row [ sel % ( count - 2 ) ] = Boolean.TRUE;

        // now set the constraint
        row [ count - 2 ] = "<=";
        // This starts as a Double, but after editing the cell holds text. That is why the Ok
        // handler parses toString.
        row [ count - 1 ] = new Double ( .4 );

        _model.addRow ( row );
    }

    /**
     * Respond to button events
     * @param e event
     */
    public void actionPerformed ( final ActionEvent e ) {
        if ( e.getSource () == _ok ) {
            // was ok. Build the set of constraints
            int colCount = _model.getColumnCount ();
            for ( int i = 0 ; i < _model.getRowCount () ; i++ ) {
                // lets build the constraint
                // now get the dec
                double dec = Double.parseDouble (_model.getValueAt ( i , colCount - 1 ).toString ());
                Constraint.Type type = Constraint.getTypeFromString ( (String) _model.getValueAt ( i , colCount - 2 ) );
                // now lets build the row values
                DoubleMatrix1D d = new DenseDoubleMatrix1D ( colCount - 2 );
                for ( int j = 0 ; j < colCount - 2 ; j++ ) {
                    // lets look
                    Object o = _model.getValueAt ( i , j );
                    double val = 0;
                    // Parsing toString accepts both a Boolean and the text "true".
                    if ( Boolean.parseBoolean ( o.toString () )) {
                        val = 1;
                    }

                    d.set ( j , val );
                }

                Constraint con = new Constraint ( d , dec , type );
                System.out.println ( "Adding constraint " + con );
                _constraints.add ( con );
            }

            setVisible ( false );

            _cancelled = false;
        } else if ( e.getSource () == _insert ) {
            addRow ( _view.getRowCount () );
        } else if ( e.getSource () == _delete ) {
            // getSelectedRow returns -1 when nothing is selected.
            int sel = _view.getSelectedRow ();
            if ( sel >= 0 ) {
                _model.removeRow ( sel );
            }
        } else if ( e.getSource () == _cancel ) {
            setVisible ( false );

            _cancelled = true;
        }
    }


//end of ConstraintDialog class
}
