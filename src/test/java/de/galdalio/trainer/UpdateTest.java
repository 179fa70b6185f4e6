/*
 * Covers the update path: AutoUpdater reading update infos from a properties file named by
 * autoUpdateUrl in trainer.config, TrainerMain applying a full-version data update, and
 * LatestVersionHandler's startup check clearing the update flags afterwards or reporting a failed
 * update when the URL is empty. Each test starts in its own temporary user home.
 */
package de.galdalio.trainer;

import static org.junit.jupiter.api.Assertions.*;

import de.galdalio.trainer.update.autoupdate.AutoUpdater;

import java.awt.HeadlessException;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The update infos come from the update server's stand-in in stubs/update. */
class UpdateTest
{
	@TempDir
	Path home;

	@BeforeEach
	void setUp() throws Exception
	{
		System.setProperty("user.home", home.toString());
		GaldalioGlobals.getDataFolder().mkdirs();
		// With this file present ConfigFile no longer reads the default resource, so every key the
		// code needs must be in it; the URL is a local file URI, so no network is used.
		Files.writeString(new File(GaldalioGlobals.getDataFolder(), "trainer.config").toPath(),
				"maxCardBoxLevel=5\nautoUpdateUrl=" + Path.of("stubs/update/update.properties").toUri() + "\n");
	}

	@Test
	void readsUpdateInfos() throws Exception
	{
		AutoUpdater autoUpdater = new AutoUpdater(true);
		autoUpdater.retrieveUpdateInfos();
		assertEquals("1.1.0", autoUpdater.getUpdateVersion().toString());
		assertEquals("20261201", autoUpdater.getBulletinTimestamp());
		// The update message carries HTML line breaks.
		assertTrue(autoUpdater.getUpdateMessage().contains("<br />"));
		assertTrue(autoUpdater.isUpdateFullVersionData());
		assertTrue(autoUpdater.isAutoUpdateAvailable());

		// Built with false, the same infos report no full-version data update.
		AutoUpdater notFirstStart = new AutoUpdater(false);
		notFirstStart.retrieveUpdateInfos();
		assertFalse(notFirstStart.isUpdateFullVersionData());
	}

	@Test
	void fullVersionDataUpdateIsDetectedAfterRestart() throws Exception
	{
		TrainerMain main = new TrainerMain(new TrainerModel());
		// No data exists yet in the fresh home, so the updater is built as on a first start.
		AutoUpdater autoUpdater = new AutoUpdater(!GaldalioGlobals.dataExists());
		autoUpdater.retrieveUpdateInfos();
		main.setAutoUpdater(autoUpdater);
		// performAutoUpdate must set the full-version flag that the next start reads.
		main.performAutoUpdate();
		assertTrue(GaldalioGlobals.isFullVersionUpdate());

		// the restart: questions are there, the check clears both flags and runs the next task
		TrainerModel model = new TrainerModel();
		// After the update the data folder holds eight questions and KEY_UPDATE is set.
		assertEquals(8, model.getAllQuestions().getQuestionCount());
		assertTrue(model.getSettings().getBooleanValue(TrainerSettingsConstants.KEY_UPDATE));
		model.getSettings().setBooleanValue(TrainerSettingsConstants.KEY_CHECK_FOR_UPDATE_ON_STARTUP, false);
		main = new TrainerMain(model);
		AtomicBoolean nextTaskRun = new AtomicBoolean();
		// null is passed as the first argument; the check must still run the next task it is
		// given.
		new LatestVersionHandler(null, model, main).checkForNewVersionOnStartup(() -> nextTaskRun.set(true));

		assertTrue(nextTaskRun.get());
		assertFalse(model.getSettings().getBooleanValue(TrainerSettingsConstants.KEY_UPDATE));
		assertFalse(GaldalioGlobals.isFullVersionUpdate());
	}

	@Test
	void unreadableUpdateUrlStillReportsFailedUpdateAndShowsErrorDialog() throws Exception
	{
		// An empty autoUpdateUrl leaves the update infos unreadable.
		Files.writeString(new File(GaldalioGlobals.getDataFolder(), "trainer.config").toPath(), "maxCardBoxLevel=5\nautoUpdateUrl=\n");
		TrainerModel model = new TrainerModel();
		// KEY_UPDATE is set as if an update had run, so the startup check has one to report.
		model.getSettings().setBooleanValue(TrainerSettingsConstants.KEY_UPDATE, true);
		LatestVersionHandler handler = new LatestVersionHandler(null, model, new TrainerMain(model));

		// the failed update is reported (the dialog itself is posted to the EDT) and cleared
		handler.checkForNewVersionOnStartup(() -> {});
		assertFalse(model.getSettings().getBooleanValue(TrainerSettingsConstants.KEY_UPDATE));
		// The latest update message setting reads "0" after the failed update.
		assertEquals("0", model.getSettings().getValue(TrainerSettingsConstants.KEY_LATEST_UPDATE_MESSAGE));

		// the manual dialog gets as far as showing the error text, which headless tests can't
		assertThrows(HeadlessException.class, handler::showLatestVersionDialog);
	}
}
