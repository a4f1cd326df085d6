/*
 * Wraps one string and offers it as a String with the text/html type. getTransferData returns that
 * string for any requested flavor without checking it.
 */
package org.velmerex.blacklitterman.gui;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;

public class StringTransferable implements Transferable {

	protected String _s;

	public StringTransferable(String s) {
		_s = s;
	}

	public Object getTransferData(DataFlavor df) throws UnsupportedFlavorException, IOException {
		return _s;
	}

	public DataFlavor[] getTransferDataFlavors() {
		return new DataFlavor[] { new DataFlavor(String.class, "text/html") };
	}

	/**
	 * Accepts any flavor whose representation class is String and whose MIME type is text/html.
	 */
	public boolean isDataFlavorSupported(DataFlavor df) {
		if (df.getRepresentationClass().equals(String.class)
				&& df.isMimeTypeEqual("text/html")) {
			return true;
		} else {
			return false;
		}
	}
}
