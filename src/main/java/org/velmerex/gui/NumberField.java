/*
 * A text field whose document stores every inserted string with each character uppercased. Typed
 * and pasted input goes through the same insertString path.
 */
package org.velmerex.gui;

import javax.swing.JTextField;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.PlainDocument;

/**
 * A text field whose input is converted to uppercase.
 */
public class NumberField extends JTextField {
    /**
     * Constructor.
     */
    public NumberField(int cols) {
        super(cols);
    }

    /**
     * @see javax.swing.text.JTextComponent#createDefaultModel()
     */
    protected Document createDefaultModel() {
        // JTextField calls this during construction, so every instance starts with the uppercasing
        // document.
        return new UpperCaseDocument();
    }

    /**
     * A document that doesn't allow lowercase text.
     */
    static class UpperCaseDocument extends PlainDocument {

        /**
         * @see javax.swing.text.Document#insertString(int, String, javax.swing.text.AttributeSet)
         */
        public void insertString(int offs, String aStr, AttributeSet a)
        throws BadLocationException {
            // A null insert is dropped silently rather than passed on.
            if (aStr == null) {
                return;
            } else {
                char[] upper = aStr.toCharArray();
                for (int i = 0; i < upper.length; i++) {
                    // The per-character mapping keeps the length unchanged, so offsets stay valid
                    // for the superclass insert.
                    upper[i] = Character.toUpperCase(upper[i]);
                }
                super.insertString(offs, new String(upper), a);
            }
        }
    }
}
