/*
 * An abstract base that moves a component's contents as one string for drag-and-drop and clipboard
 * transfers. Subclasses turn the component into text and back. Export wraps the text in a
 * StringTransferable. Import asks for a String with the text/html type and passes it to
 * importString.
 */
package org.velmerex.blacklitterman.gui;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;

import javax.swing.JComponent;
import javax.swing.TransferHandler;

public abstract class StringTransferHandler extends TransferHandler {

	protected abstract String exportString(JComponent c);

	protected abstract void importString(JComponent c, String str);

	protected Transferable createTransferable(JComponent c) {
		return new StringTransferable(exportString(c));
	}

	public int getSourceActions(JComponent c) {
		return COPY_OR_MOVE;
	}

	/**
	 * Returns false, leaving the component unchanged, when no plain string flavor is offered or
	 * when fetching the data fails.
	 */
	public boolean importData(JComponent c, Transferable t) {
		if (canImport(c, t.getTransferDataFlavors())) {
			try {
				DataFlavor d = new DataFlavor(String.class, "text/html");
				String str = (String) t
						.getTransferData(d);
				importString(c, str);
				return true;
			} catch (UnsupportedFlavorException ufe) {
			} catch (IOException ieo) {
			}
		}
		return false;
	}

	/**
	 * Empty, so a MOVE never removes anything from the source component.
	 */
	protected void exportDone(JComponent c, Transferable data, int action) {
	}

	/**
	 * Matches flavors with DataFlavor.equals against the standard string flavor.
	 */
	public boolean canImport(JComponent c, DataFlavor[] flavors) {
		for (int i = 0; i < flavors.length; i++) {
			if (DataFlavor.stringFlavor.equals(flavors[i])) {
				return true;
			}
		}
		return false;
	}
}
