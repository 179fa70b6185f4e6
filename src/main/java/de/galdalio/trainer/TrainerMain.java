/*
 * Starts the trainer. The constructor reads the settings before any window exists, main builds the
 * frame and the startup version check on the event thread, and closing the frame runs any accepted
 * auto-update and then ends the JVM. setAutoUpdater records an accepted update, and
 * performAutoUpdate uses it only once the window has closed, then launches the running jar anew.
 */
package de.galdalio.trainer;

import de.galdalio.trainer.update.autoupdate.AutoUpdater;
import de.galdalio.trainer.util.TrainerUtil;
import de.jalmero.util.Util;
import de.jalmero.util.Version;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.SwingUtilities;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Startet den Trainer und führt beim Schließen des Hauptfensters ein angenommenes Auto-Update
 * aus.
 */
public class TrainerMain
{
	private final static Logger logger = LoggerFactory.getLogger(TrainerMain.class);

	private final TrainerModel model;

	/** ob dieser Start einem Update folgt und eine andere Version als der letzte läuft */
	private final boolean newVersion;

	/** das angenommene Auto-Update, oder null */
	private AutoUpdater autoUpdater;

	public TrainerMain(TrainerModel model)
	{
		this.model = model;
		// Set only when the stored update flag is true and the model reports a version change. It
		// is computed before the current version is written to the settings below.
		newVersion = model.getSettings().getBooleanValue(TrainerSettingsConstants.KEY_UPDATE) && model.isDifferentVersion();

		// Null when no manifest version is known, for example when run from class folders; the
		// stored version then stays as it was.
		Version currentVersion = Util.getVersion(TrainerMain.class);
		if (currentVersion != null)
			model.getSettings().setValue(TrainerSettingsConstants.KEY_VERSION, currentVersion.toString());
	}

	public static void main(String[] args) throws Exception
	{
		TrainerModel model = new TrainerModel();
		TrainerMain main = new TrainerMain(model);

		// invokeAndWait builds the Swing objects on the event thread and keeps main from returning
		// before the frame exists.
		SwingUtilities.invokeAndWait(() -> {
			TrainerFrame frame = new TrainerFrame(model);
			frame.addWindowListener(new WindowAdapter()
			{
				@Override
				public void windowClosed(WindowEvent e)
				{
					// Runs after dispose; System.exit then ends this JVM whether or not an update
					// ran.
					main.performAutoUpdate();
					System.exit(0);
				}
			});

			LatestVersionHandler latestVersionHandler = new LatestVersionHandler(frame, model, main);
			frame.setLatestVersionHandler(latestVersionHandler);
			frame.setVisible(true);

			StartupMessageQueue startupMessageQueue = new StartupMessageQueue();
			// The queued task calls the queue's nextTask() only when it runs itself, which is
			// after the task fetched and started below.
			startupMessageQueue.addMessageTask(() -> latestVersionHandler.checkForNewVersionOnStartup(startupMessageQueue.nextTask()));
			startupMessageQueue.nextTask().run();
		});
	}

	public boolean isNewVersion()
	{
		return newVersion;
	}

	public void setAutoUpdater(AutoUpdater autoUpdater)
	{
		this.autoUpdater = autoUpdater;
	}

	/**
	 * Führt das angenommene Auto-Update aus und startet das Programm neu. Die Einstellung
	 * "update" wird vorher gesetzt, damit der nächste Start Erfolg oder Fehlschlag meldet.
	 */
	void performAutoUpdate()
	{
		// Without an accepted update, closing simply ends the program.
		if (autoUpdater == null)
			return;

		model.getSettings().setBooleanValue(TrainerSettingsConstants.KEY_UPDATE, true);
		// Records in the marker file whether this update replaces the question data, before the
		// download starts.
		GaldalioGlobals.setFullVersionUpdate(autoUpdater.isUpdateFullVersionData());
		try
		{
			autoUpdater.performUpdate();
		}
		catch (Exception e)
		{
			logger.error("Auto-Update fehlgeschlagen!", e);
		}

		try
		{
			// A failed download is only logged and the restart still runs, so the next start finds
			// the update flag set either way; after a jar update the same path holds the new jar.
			TrainerUtil.startJarWithCurrentJava(AutoUpdater.getRunningJar());
		}
		catch (Exception e)
		{
			logger.error("Neustart fehlgeschlagen!", e);
		}
	}
}
