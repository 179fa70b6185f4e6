/*
 * Opens a URI in the browser, refusing with UnsupportedOperationException when the desktop lacks
 * browsing.
 */
package de.galdalio.trainer.util.swingx;

import java.awt.Desktop;
import java.io.IOException;
import java.net.URI;

public class DesktopApi
{
	/**
	 * Opens the URI in the desktop's browser.
	 *
	 * @throws UnsupportedOperationException if the desktop can't browse
	 */
	public static void browse(URI uri) throws IOException
	{
		// isDesktopSupported is checked first because getDesktop throws when there is no desktop
		// at all.
		if (!Desktop.isDesktopSupported() || !Desktop.getDesktop().isSupported(Desktop.Action.BROWSE))
			throw new UnsupportedOperationException("Desktop can't browse " + uri);

		Desktop.getDesktop().browse(uri);
	}
}
