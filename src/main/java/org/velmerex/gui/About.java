/*
 * Builds the credits dialog: three styled-text panes side by side in row 0, all painted in the
 * caller's background colour, with an Ok button spanning all three columns in row 1. Every string
 * is inserted at offset 0, so each document reads in the reverse order of its insert calls. Ok
 * only hides the dialog, while closing the window disposes it.
 */
package org.velmerex.gui;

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

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JTextPane;
import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultStyledDocument;

/**
 * The about dialog used in the applet.
 */
public class About extends JDialog implements ActionListener {
    private JButton _ok;

    /**
     * Constructor.
     * @param frame The Frame which is the parent of this dialog.
     * @param background The Color of the background.
     */
    public About( Frame frame, Color background ) {
        super( frame, "About This Applet");
        // The content pane receives every component through constrain.
        Container c = getContentPane();
        GridBagLayout layout = new GridBagLayout();
        // This must stay a GridBagLayout, because constrain casts the container's layout to that
        // type.
        getContentPane().setLayout(layout);
        getContentPane().setBackground(background);
        _ok = new JButton("Ok");
        _ok.addActionListener(this);
        
        DefaultStyledDocument author = new DefaultStyledDocument();
        DefaultStyledDocument optimizer = new DefaultStyledDocument();
        DefaultStyledDocument header = new DefaultStyledDocument();
        try {
            // Each insert at offset 0 goes in front of the text already there, so the block
            // inserted last appears at the top of the pane.
            author.insertString(0,"\nUpdated by Alex Rowan\nalex.rowan@mail.example\n",null);
            author.insertString(0,"\nWritten by Sam Doyle\nsam.doyle@mail.example\n",null);
            author.insertString(0,"Simplex Optimizer from\nArgonne National Laboratory" +
                "\nOptimization Technology Center" + 
                "\nand Northwestern University\n",
                null );
            optimizer.insertString(0,
                "Unconstrained Optimizer" +
                "\nand Applet idea\nWritten by XX" +
                "\nThanks to Pat Morgan\n",null);
            optimizer.insertString(0,
                "Integration and all other components" +
                "\nWritten by Chris Lane"+
                "\nchris.lane@mail.example\n\n",null);
            header.insertString(0,
                "is open source under the LGPL license" +
                "\nand is available for download from" +
                "\nsourceforge.net.",
                null);
            header.insertString(0,
                "The Linear optimizer used for CVaR" +
                "\ncalculations is lp_solve.  lp_solve" +
                "\n",
                null);
        } catch(BadLocationException ble) {
            // The exception is only printed, and the panes show whatever text was inserted before
            // it.
            ble.printStackTrace();
        }
        // Each pane takes its background from the dialog so the text blends into the content pane.
        JTextPane optout = new JTextPane(optimizer);
        optout.setBackground(background);
        constrain(c,optout,0,0,1,1);
        JTextPane authorOut = new JTextPane(author);
        authorOut.setBackground(background);
        constrain(c,authorOut,1,0,1,1);
        JTextPane headerOut = new JTextPane(header);
        headerOut.setBackground(background);
        constrain(c,headerOut,2,0,1,1);
        // Spanning three columns puts the button in row 1, centred under all three panes.
        constrain(c,_ok,0,1,3,1);
        pack();
        // Closing the window disposes the dialog, unlike Ok, which only hides it.
        addWindowListener(new WindowAdapter(){
            public void windowClosing(WindowEvent we){
                dispose();
            }
        });
        
    }

    /**
     * Add a component to a Container
     * at the specified x,y location and width,height.
     * @param container The Container to add to.
     * @param component The component to add.
     * @param x the x coord.
     * @param y the y coord.
     * @param numCols number of cols the component takes up.
     * @param numRows number of rows the component takes up.
     */
    protected void constrain(
            Container container,
            Component component,
            int x,
            int y,
            int numCols,
            int numRows){
        // Each call gets fresh constraints. NORTH anchoring top-aligns panes of unequal height,
        // and the 5-pixel insets space them apart.
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.gridx = x;
        gbc.gridy = y;
        gbc.gridwidth = numCols;
        gbc.gridheight = numRows;
        gbc.anchor = GridBagConstraints.NORTH;
        gbc.insets = new Insets(5,5,5,5);
        ((GridBagLayout)(container.getLayout())).setConstraints(component,gbc);
        container.add(component);
    }

    public void actionPerformed(ActionEvent ae) {
        if ( ae.getSource() == _ok ) {
            // Only hides the dialog, so the same instance can be shown again.
            setVisible(false);
            setEnabled(true);
        }
    }
    
}
