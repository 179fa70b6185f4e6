/*
 * Builds HTML message panes for dialogs. The caller's text is placed inside html and body tags, so
 * it should be body content only, and activated links are handed to DesktopApi.
 */
package de.galdalio.trainer.util;

import de.galdalio.trainer.util.swingx.DesktopApi;

import java.awt.Dimension;

import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.event.HyperlinkEvent;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TrainerHtmlUtil
{
	private final static Logger logger = LoggerFactory.getLogger(TrainerHtmlUtil.class);

	/**
	 * Creates a read-only pane showing the HTML message; links open in the browser.
	 */
	public static JTextPane createHtmlPane(String htmlMessage)
	{
		JTextPane pane = new JTextPane();
		pane.setContentType("text/html");
		pane.setText("<html><body>" + htmlMessage + "</body></html>");
		// The pane must not be editable, because a JEditorPane fires hyperlink events only when it
		// is not editable.
		pane.setEditable(false);
		// Transparent so the dialog's background shows through.
		pane.setOpaque(false);
		pane.addHyperlinkListener(e -> {
			if (e.getEventType() == HyperlinkEvent.EventType.ACTIVATED)
			{
				try
				{
					// A failed open is only logged, including one where the link has no URL and
					// getURL() returns null.
					DesktopApi.browse(e.getURL().toURI());
				}
				catch (Exception ex)
				{
					logger.error("Could not open link " + e.getURL(), ex);
				}
			}
		});
		return pane;
	}

	/**
	 * Like {@link #createHtmlPane(String)}, inside a scroll pane of a size fit for a message
	 * dialog.
	 */
	public static JScrollPane createHTMLMessageScrollPane(String htmlMessage)
	{
		JScrollPane scrollPane = new JScrollPane(createHtmlPane(htmlMessage));
		scrollPane.setPreferredSize(new Dimension(480, 260));
		return scrollPane;
	}
}
