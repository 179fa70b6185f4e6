package de.galdalio.trainer;

import de.galdalio.trainer.update.autoupdate.AutoUpdater;
import de.galdalio.trainer.util.OSDetector;
import de.galdalio.trainer.util.TrainerHtmlUtil;
import de.galdalio.trainer.util.TrainerTextResources;
import de.galdalio.trainer.util.swingx.DesktopApi;
import de.jalmero.util.Util;
import de.jalmero.util.Version;

import edu.stanford.ejalbert.BrowserLauncher;

import java.awt.BorderLayout;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.net.URI;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Beinhaltet alles für Auto-Update UND für "aktuelle Version".
 */
public class LatestVersionHandler
{
	private final TrainerModel model;

	private final TrainerMain main;

	private final TrainerFrame mainframe;

	private AutoUpdater autoUpdater;

	/** Zeitstempel der letzten gesehenen Bulletin-Nachricht */
	private String currentTimestamp;

	/** ignorierte Version */
	private Version dismissedVersion;

	/** aktuelle Version der Trainerapplication */
	private Version currentVersion;

	/**
	 * logger
	 */
	private final static Logger logger = LoggerFactory
			.getLogger(LatestVersionHandler.class);


	/**
	 * Construction runs init() right away, so update infos are retrieved while this handler is
	 * being built.
	 */
	public LatestVersionHandler(TrainerFrame mainframe,
	                            TrainerModel model,
	                            TrainerMain main)
	{
		this.mainframe = mainframe;
		this.model = model;
		this.main = main;

		init();
	}


	private void init()
	{
		//
		// Auto-Update initialisieren
		//
		autoUpdater = null;
		// If the AutoUpdater constructor throws, autoUpdater stays null and the error is only
		// logged. hasFoundVersionInfo() then reports false.
		try
		{
			// No existing data counts as a first start for the updater.
			final boolean isFirstStart = !GaldalioGlobals.dataExists();
			autoUpdater = new AutoUpdater(isFirstStart);

			//
			// Infos über aktuelle Versionen holen
			//
			autoUpdater.retrieveUpdateInfos();
		}
		catch(Exception e)
		{
			logger.error("Fehler beim Einlesen der Auto-Update-URL!", e);
		}

		// Clearing these caches makes hasNewBulletinMessage() and hasIgnoredNewVersion() re-read
		// the settings on their next call. This matters when init() runs again after a full data
		// update.
		currentTimestamp = null;
		dismissedVersion = null;
		currentVersion = Util.getVersion(TrainerMain.class);
	}

	/**
	 * Macht quasi 2 Dinge: Zunächst wird überprüft, ob ein Auto-Update oder die Volldaten-Aktualisierung durchgeführt wurde
	 * und ob der Benutzer auf dem Laufenden sein will. Falls ja, wird der Benutzer informiert, dass noch "aktuellere" Updates vorliegen.
	 */
	public void checkForNewVersionOnStartup(final Runnable nextTask)
	{
		final boolean updateSetting = model.getSettings().getBooleanValue(TrainerSettingsConstants.KEY_UPDATE);
		final boolean fullVersionUpdate = GaldalioGlobals.isFullVersionUpdate();


		// A finished full data update is recognised only when the update flag, the full-version
		// flag and existing data all hold.
		if(updateSetting && fullVersionUpdate && GaldalioGlobals.dataExists())
		{ // Volldaten-Update wurde gestartet
			logger.info("Successful full version data update detected. Checking for further updates!");

			// Both flags must be cleared before the recursive call. Otherwise the call would take
			// this branch again and never end.
			model.getSettings().setBooleanValue(TrainerSettingsConstants.KEY_UPDATE, false);
			GaldalioGlobals.setFullVersionUpdate(false);

			//
			// Nochmal überprüfen
			//
			init();
			// Runs once more with a freshly initialised updater. Because the flags are now
			// cleared, it recurses only one level.
			checkForNewVersionOnStartup(nextTask);
			return; // sonst gehts rekursiv weiter
		}


		// Erfolg oder Fehlschlag eines Updates wird nur einmal gemeldet
		if(updateSetting)
			model.getSettings().setBooleanValue(TrainerSettingsConstants.KEY_UPDATE, false);

		// Automatischer Update erfolgreich gültig?
		if(main.isNewVersion())
		{
			logger.info("Successful update detected. ");

			// Erfolgsmeldung anzeigen
			String[] messageArgs = new String[] { Util
					.getVersion(TrainerMain.class).toString() };
			String title = TrainerTextResources
					.getString ("AUTO_UPDATE_SUCCESS_TITLE");
			String message = TrainerTextResources
					.getStringWithSubstitution("AUTO_UPDATE_SUCCESS_TEXT",
					                           messageArgs);
			ImageIcon icon = new ImageIcon(
					TrainerMain.class.getResource("/de/galdalio/trainer/resources/images/logo_small.png"));
			// nextTask runs from the dialog callback, so it starts only after the success message
			// is closed.
			mainframe.showMessageDialog(title, message, JOptionPane.PLAIN_MESSAGE, icon, nextTask);
		}
		// Auto-Update fehlgeschlagen
		else if(updateSetting)
		{
			// The update flag is still set but no new version is running, so the update is treated
			// as failed.
			logger.info("Failed update detected. ");

			String downloadUrl;

			// wurden Volldaten aktualisiert?
			if(autoUpdater != null && autoUpdater.isUpdateFullVersionData())
			{
				downloadUrl = TrainerTextResources.getStringWithSubstitution(
						"LATEST_VERSION_DOWNLOAD_URL_FULL_VERSION",
						new String[] { "2026", "2026" });
			}
			else
			{
				downloadUrl = TrainerTextResources.getStringWithSubstitution(
						"LATEST_VERSION_DOWNLOAD_URL", "2026");

			}

			// This is posted to the EDT, so the "latestUpdateMessage" write below happens before
			// the dialog is shown.
			SwingUtilities.invokeLater(new Runnable()
			{
				@Override
				public void run()
				{
					JLabel failedLabel = new JLabel(TrainerTextResources
							.getStringWithSubstitution("AUTO_UPDATE_FAILED_TEXT",
							                           downloadUrl));
					// The whole label is clickable. If DesktopApi fails, BrowserLauncher is tried
					// next; if both fail, the error is only logged.
					failedLabel.addMouseListener(new MouseAdapter()
					{
						@Override
						public void mouseClicked(MouseEvent e)
						{
							try
							{
								logger.info("Öffne URL: " + downloadUrl);
								DesktopApi.browse(new URI(downloadUrl));
							}
							catch(Exception ex)
							{

								logger.error("Desktop.browse hat nicht funktioniert! (url: " + downloadUrl + ")", ex);
								// alternativ BrowserLauncher
								try
								{
									new BrowserLauncher().openURLinBrowser(downloadUrl);
								}
								catch(Exception ex2)
								{
									logger.error("Konnte URL nicht öffnen! (url: " + downloadUrl + ")", ex2);
								}
							}
						}
					});

					String title = TrainerTextResources
							.getString("AUTO_UPDATE_FAILED_TITLE");
					ImageIcon icon = new ImageIcon(
							TrainerMain.class.getResource("/de/galdalio/trainer/resources/images/logo_small.png"));
					JOptionPane.showMessageDialog(mainframe, failedLabel, title,
					                              JOptionPane.PLAIN_MESSAGE, icon);
					// nextTask starts after the modal dialog is closed.
					nextTask.run();
				}
			});

			// Auto-Update ignorieren
			model.getSettings().setValue(TrainerSettingsConstants.KEY_LATEST_UPDATE_MESSAGE, "0");
		}
		// Keine Entscheidung über automatischen/ manuellen Updater gefällt?
		else if(!model.getSettings().isValueSet(TrainerSettingsConstants.KEY_CHECK_FOR_UPDATE_ON_STARTUP))
		{
			// Asked only while "checkForUpdateOnStartup" is unset. Either answer stores it, so the
			// question is not asked again.
			SwingUtilities.invokeLater(new Runnable()
			{
				@Override
				public void run()
				{
					// Auto-Update checken?
					if(JOptionPane.showConfirmDialog(mainframe,
					                                 TrainerTextResources
					                                                     .getString("LATEST_VERSION_PERFORM_AUTOCHECK_QUESTION_MESSAGE"),
					                                 TrainerTextResources
							                                 .getString("LATEST_VERSION_PERFORM_AUTOCHECK_QUESTION_TITLE"),
					                                 JOptionPane.YES_NO_OPTION)
							== JOptionPane.YES_OPTION)
					{
						model.getSettings().setBooleanValue(TrainerSettingsConstants.KEY_CHECK_FOR_UPDATE_ON_STARTUP, true);
						scheduleVersionCheck(nextTask);
					}
					else
					{
						model.getSettings().setBooleanValue(TrainerSettingsConstants.KEY_CHECK_FOR_UPDATE_ON_STARTUP, false);
						nextTask.run();
					}
				}
			});
		}
		// Auto-Update-Entscheidung ist getroffen
		else
		{
			// wenn Auto-Update gecheckt werden will
			if(model.getSettings().getBooleanValue(TrainerSettingsConstants.KEY_CHECK_FOR_UPDATE_ON_STARTUP))
				scheduleVersionCheck(nextTask);
			// sonst einfach fortfahren
			else nextTask.run();
		}
	}

	/**
	 * Startet die Anzeige, ob eine neue Version verfügbar ist, im EDT
	 *
	 * @param nextTask
	 */
	private void scheduleVersionCheck(final Runnable nextTask)
	{
		// Posted to the EDT even when already on it, so the check runs after the events that are
		// already pending.
		SwingUtilities.invokeLater(new Runnable()
		{
			@Override
			public void run()
			{
				showLatestVersionDialog(true, nextTask);
			}
		});
	}

	/**
	 * Zeigt die Meldung über Updates an, auch wenn keine neue Version vorliegt.
	 */
	public void showLatestVersionDialog()
	{
		// With mustHaveNew false, the outer condition is always true, so the null nextTask is
		// never run.
		showLatestVersionDialog(false, null);
	}

	/**
	 * Meldung über Updates anzeigen
	 *
	 * @param mustHaveNew
	 *            ob eine neue Version vorliegen muss
	 * @param nextTask
	 *            Task der als nächstes ausgeführt werden soll
	 */
	private void showLatestVersionDialog(boolean mustHaveNew,
	                                     Runnable nextTask)
	{
		// && binds tighter than ||. The dialog shows when called manually, or when version info
		// exists and there is either a new version not ignored or a new bulletin.
		if(!mustHaveNew
		   || (hasFoundVersionInfo())
		   && ((hasNewVersion() && (!hasIgnoredNewVersion())) || hasNewBulletinMessage()))
		{
			String text = "";
			String title = "";

			// Auto-Update mit Volldaten-Update
			if(autoUpdater != null && autoUpdater.isUpdateFullVersionData())
			{
				// Update messages of length 0 or 1 are dropped, and "<br />" becomes "<br>" for
				// the HTML pane.
				String updateMessage = "";
				if(autoUpdater.getUpdateMessage() != null
				   && autoUpdater.getUpdateMessage().length() > 1)
				{
					updateMessage = autoUpdater.getUpdateMessage()
							.replaceAll("<br />", "<br>");
				}

				String downloadUrl = TrainerTextResources
						.getStringWithSubstitution("LATEST_VERSION_DOWNLOAD_URL_FULL_VERSION",
						                           new String[] { "2026", "2026" });

				String autoUpdateAvailableString = getAutoUpdateAvailableString();

				// The substitution arguments are positional; their order must match the text
				// resource.
				text = TrainerTextResources.getStringWithSubstitution(
						"LATEST_VERSION_FULL_VERSION_TEXT",
						new String[] {"2026", downloadUrl, downloadUrl, autoUpdateAvailableString, updateMessage});
				title = TrainerTextResources.getString("LATEST_VERSION_TITLE");
			}
			// keine Versionsinfo gefunden und Anzeige nicht nur bei neuer Version
			else if(!hasFoundVersionInfo() && !mustHaveNew)
			{
				text = TrainerTextResources.getStringWithSubstitution(
						"LATEST_VERSION_ERROR_TEXT",
						new String[] {
								"2026",
								currentVersion == null ? "N/A"
										: currentVersion.toString(),
								TrainerTextResources
										.getStringWithSubstitution("LATEST_VERSION_DOWNLOAD_URL",
										                           "2026") });
				title = TrainerTextResources.getString("LATEST_VERSION_TITLE");

			}
			// Auto-Update anzeigen
			else if(hasNewVersion()
			        && (!hasIgnoredNewVersion() || !mustHaveNew))
			{
				String updateMessage = "";
				if(autoUpdater.getUpdateMessage() != null
				   && autoUpdater.getUpdateMessage().length() > 1)
				{
					updateMessage = autoUpdater.getUpdateMessage()
							.replaceAll("<br />", "<br>");
				}

				String autoUpdateAvailableString = getAutoUpdateAvailableString();

				text = TrainerTextResources.getStringWithSubstitution(
						"LATEST_VERSION_TEXT",
						new String[] {
								"2026",
								currentVersion == null ? "N/A"
										: currentVersion.toString(),
								"2026",
								autoUpdater.getUpdateVersion().toString(),
								TrainerTextResources
										.getStringWithSubstitution("LATEST_VERSION_DOWNLOAD_URL",
										                           "2026"),
								autoUpdateAvailableString, updateMessage });
				title = TrainerTextResources.getString("LATEST_VERSION_TITLE");
			}
			else if(hasNewBulletinMessage() && mustHaveNew)
			{
				// A bulletin of length 0 or 1 gives an empty text.
				text = autoUpdater.getBulletinMessage().length() > 1 ? autoUpdater
						.getBulletinMessage().replaceAll("<br />", "<br>") : "";
				title = TrainerTextResources.getString("LATEST_BULLETIN_MESSAGE_TITLE");
			}
			// aktuelle Version
			else if(!mustHaveNew)
			{
				text = TrainerTextResources.getStringWithSubstitution(
						"LATEST_VERSION_GOT_LATEST_TEXT",
						new String[] {
								"2026",
								currentVersion == null ? "N/A"
										: currentVersion.toString() });
				title = TrainerTextResources.getString("LATEST_VERSION_TITLE");
			}
			// nichts anzuzeigen
			else
			{
				// Reachable only with mustHaveNew true, because every manual call is caught by the
				// branch above.
				return;
			}

			JScrollPane pane = TrainerHtmlUtil.createHTMLMessageScrollPane(text);

			BorderLayout bl = new BorderLayout();
			bl.setVgap(15);
			JPanel boxPanel = new JPanel(bl);
			boxPanel.setBorder(BorderFactory.createEmptyBorder(0, 0, 10, 0));

			// HTML Panel
			boxPanel.add(pane, BorderLayout.CENTER);

			// Checkbox für zukünftige Bulletin-Meldungen
			JCheckBox box = new JCheckBox(
					TrainerTextResources.getString("AUTO_UPDATE_MESSAGE_CHECKBOX"));
			// The checkbox is shown only for the startup check. For manual calls it stays
			// unselected unless the update is accepted below.
			if(mustHaveNew)
			{
				boxPanel.add(box, BorderLayout.SOUTH);
			}

			// kann kein Update installiert werden?
			if(GaldalioGlobals.dataExists()
			   && ((!hasNewVersion() || (hasIgnoredNewVersion() && mustHaveNew)))
			   || !canPerformAutoUpdate())
			{
				JOptionPane.showMessageDialog(mainframe, boxPanel,
				                              title,
				                              JOptionPane.PLAIN_MESSAGE,
				                              new ImageIcon(
						                              TrainerMain.class.getResource("/de/galdalio/trainer/resources/images/logo_small.png")));
			}
			// kann ein Update installiert werden?
			else
			{
				// Index YES_OPTION (0) is the update button and the default. Closing the dialog
				// returns CLOSED_OPTION (-1), which counts as no.
				Object[] options = new Object[] {
						TrainerTextResources.getString("AUTO_UPDATE"),
						TrainerTextResources.getString("LATEST_VERSION_BACK") };
				boolean updateAnswer = JOptionPane.showOptionDialog(
						mainframe, boxPanel,
						title, JOptionPane.YES_NO_OPTION,
						JOptionPane.PLAIN_MESSAGE,
						new ImageIcon(
								TrainerMain.class.getResource("/de/galdalio/trainer/resources/images/logo_small.png")),
						options, options[JOptionPane.YES_OPTION]) == JOptionPane.YES_OPTION;

				if(updateAnswer) // Auto-Update starten?
				{
					// Accepting the update selects the box, so the version is remembered even if
					// the box was never shown.
					box.setSelected(true);
					// The updater is handed to main; this dialog only confirms that the update is
					// scheduled.
					main.setAutoUpdater(autoUpdater);

					// Auto-Update bestätigen
					JOptionPane
							.showMessageDialog(mainframe, TrainerTextResources
									                   .getString("AUTO_UPDATE_SCHEDULED"),
							                   TrainerTextResources.getString("AUTO_UPDATE_LONG"),
							                   JOptionPane.PLAIN_MESSAGE,
							                   new ImageIcon(
									                   TrainerMain.class.getResource("/de/galdalio/trainer/resources/images/logo_small.png")));
				}
			}

			// Checkbox ist aktiviert, also Settings über die aktuelle gesehene Bulletin/ Volldaten/ Updatemessage merken
			if(box.isSelected())
			{
				// wenn neues Update vorliegt
				if(hasNewVersion() && !hasIgnoredNewVersion())
				{
					// hasIgnoredNewVersion() later parses this string with new Version(...).
					// Because dismissedVersion is cached, the new value is read only after init()
					// resets it.
					model.getSettings().setValue(TrainerSettingsConstants.KEY_LATEST_UPDATE_MESSAGE,
					                             autoUpdater.getUpdateVersion().toNumericalString());
				}
				// wenn nur Bulletin-Meldung vorliegt
				else
				{
					// hasNewBulletinMessage() compares this stored timestamp with
					// String.compareTo.
					model.getSettings().setValue(TrainerSettingsConstants.KEY_LATEST_BULLETIN_MESSAGE,
					                             autoUpdater.getBulletinTimestamp());
				}
			}
		}
		// nichts Neues, also direkt mit dem nächsten Task fortfahren
		else
		{
			// Reached only with mustHaveNew true; manual calls never get here.
			nextTask.run();
		}
	}


	/**
	 * Anzeigetext, falls ein Auto-Update vorliegt
	 * 
	 * @return Anzeigetext
	 */
	private String getAutoUpdateAvailableString()
	{
		String str;
		// Three results: update possible, update available but no permission, or an empty string.
		if(canPerformAutoUpdate())
		{
			str = TrainerTextResources.getString("AUTO_UPDATE_AVAILABLE");
		}
		else if(isAutoUpdateAvailable())
		{
			str = TrainerTextResources.getString("AUTO_UPDATE_AVAILABLE_NO_PERMISSION");
		}
		else
		{
			str = "";
		}
		return str;
	}


	/**
	 * Konnte eine Auto-Update-Version festgelegt werden?
	 *
	 * @return ob eine Version festgelegt wurde
	 */
	private boolean hasFoundVersionInfo()
	{
		return autoUpdater != null && autoUpdater.getUpdateVersion() != null;
	}


	/**
	 * Liegt eine bisher ungelesene Bulletin-Nachricht aus dem Netz vor?
	 *
	 * @return ob eine neue Bulletin-Nachricht vorliegt
	 */
	private boolean hasNewBulletinMessage()
	{
		// The stored timestamp is read once and cached; an unset value becomes "0".
		if (currentTimestamp == null)
		{
			currentTimestamp = model.getSettings().getValue(TrainerSettingsConstants.KEY_LATEST_BULLETIN_MESSAGE);
			currentTimestamp = currentTimestamp == null ? "0" : currentTimestamp;
		}

		// The comparison is lexicographic, so "10" sorts before "9". Timestamps order correctly
		// only when they have the same length.
		return (autoUpdater.getBulletinMessage() != null)
		       && !"".equals (autoUpdater.getBulletinMessage())
		       && (autoUpdater.getBulletinTimestamp() != null)
		       && (autoUpdater.getBulletinTimestamp().compareTo (currentTimestamp) > 0);
	}


	/**
	 * Liegt eine neue Programmversion aus dem Netz vor?
	 *
	 * @return ob eine neue Programmversion vorliegt
	 */
	private boolean hasNewVersion()
	{
		// An unknown current version counts as new, so the startup dialog still appears.
		if(currentVersion == null)
		{
			logger.info("Unable to determine current version for latest version check!");
			return true;
		}

		return hasFoundVersionInfo() && (autoUpdater.getUpdateVersion().compareTo (currentVersion) > 0);
	}


	/**
	 * Wurde die neue Version ignoriert?
	 *
	 * @return ob Version ignoriert wurde
	 */
	private boolean hasIgnoredNewVersion()
	{
		// A parsed version is cached. When parsing throws, dismissedVersion stays null and the
		// setting is parsed again on every call.
		if (dismissedVersion == null)
		{
			try
			{
				dismissedVersion = new Version(model.getSettings().getValue(TrainerSettingsConstants.KEY_LATEST_UPDATE_MESSAGE));
			}
			catch(IllegalArgumentException e)
			{
				// keine gültige ignorierte Version gespeichert
			}
		}

		return dismissedVersion != null && autoUpdater != null && dismissedVersion.equals (autoUpdater.getUpdateVersion());
	}


	/**
	 * Gibt es ein Auto-Update?
	 *
	 * @return ob ein Auto-Update vorliegt
	 */
	private boolean isAutoUpdateAvailable()
	{
		return autoUpdater != null && autoUpdater.isAutoUpdateAvailable();
	}

	/**
	 * ist ein automatischer Update des Programms möglich?
	 * 
	 * @return ob ein Auto-Update möglich ist
	 */
	private boolean canPerformAutoUpdate()
	{
		// On Windows, permissions are not required because the update can go through the
		// installer.
		return isAutoUpdateAvailable() &&
		        // "Normaler" Update mit ausreichenden Berechtigungen?
		        (AutoUpdater.hasAutoUpdatePermissions() ||
		        // Update mit Windows-Installer?
		        OSDetector.getOs().isWindows()
		        );
	}

}
