/*
 * Drives one auto-update. The constructor reads the infos URL from the config and
 * retrieveUpdateInfos loads the properties from it; the other queries answer from those
 * properties, so they return null or false until it has run. Whether the update brings question
 * data or a jar is decided by the first-start flag together with the infos, and performUpdate
 * replaces the matching file. The static helpers tell where the running jar is and whether it and
 * the data folder may be replaced.
 */
package de.galdalio.trainer.update.autoupdate;

import de.galdalio.trainer.GaldalioGlobals;
import de.galdalio.trainer.TrainerMain;
import de.galdalio.trainer.TrainerStorage;
import de.jalmero.util.Version;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Properties;

/**
 * Reads the update infos from the URL "autoUpdateUrl" of trainer.config and carries out the
 * update: a new program jar, or the full version question data on a first start.
 *
 * The update infos are a properties text with the keys version, updateMessage,
 * bulletinMessage, bulletinTimestamp, jar and fullVersionData; the files are named relative to
 * the infos' URL.
 */
public class AutoUpdater
{
	private final boolean isFirstStart;

	private final URL updateInfoUrl;

	private final Properties updateInfos = new Properties();

	private Version updateVersion;

	public AutoUpdater(boolean isFirstStart) throws IOException
	{
		this.isFirstStart = isFirstStart;
		// The config is read anew here; a malformed value throws MalformedURLException, which is
		// an IOException.
		this.updateInfoUrl = new URL(TrainerStorage.readConfig().getString("autoUpdateUrl"));
	}

	/**
	 * Reads the update infos.
	 *
	 * @throws IllegalArgumentException if they name no valid version
	 */
	public void retrieveUpdateInfos() throws IOException
	{
		try (InputStream in = updateInfoUrl.openStream())
		{
			// The reader decodes the infos as UTF-8, whereas Properties.load on a raw stream would
			// read ISO-8859-1.
			updateInfos.load(new InputStreamReader(in, StandardCharsets.UTF_8));
		}
		// A missing version key passes null to Version, which throws, and updateVersion then keeps
		// its former value.
		updateVersion = new Version(updateInfos.getProperty("version"));
	}

	/** @return the version offered, or <code>null</code> if none could be read */
	public Version getUpdateVersion()
	{
		return updateVersion;
	}

	public String getUpdateMessage()
	{
		return updateInfos.getProperty("updateMessage");
	}

	public String getBulletinMessage()
	{
		return updateInfos.getProperty("bulletinMessage");
	}

	public String getBulletinTimestamp()
	{
		return updateInfos.getProperty("bulletinTimestamp");
	}

	/** @return whether this update brings the full version question data (on a first start) */
	public boolean isUpdateFullVersionData()
	{
		// On any later start the fullVersionData key is ignored, so only the jar can be updated.
		return isFirstStart && updateInfos.getProperty("fullVersionData") != null;
	}

	/** @return the file that this update brings, relative to the infos' URL, or <code>null</code> */
	private String getUpdateFileName()
	{
		return updateInfos.getProperty(isUpdateFullVersionData() ? "fullVersionData" : "jar");
	}

	public boolean isAutoUpdateAvailable()
	{
		// An update counts as available when the chosen key is present; its version is not
		// compared here.
		return getUpdateFileName() != null;
	}

	/** @return whether the files that an update replaces can be written: the running jar and the data folder */
	public static boolean hasAutoUpdatePermissions()
	{
		File jar = getRunningJar();
		// The jar's folder must be writable too, because performUpdate first writes a .download
		// file beside the jar.
		return jar.canWrite() && jar.getParentFile().canWrite() && GaldalioGlobals.getDataFolder().canWrite();
	}

	/** @return the jar (or class folder) that the trainer runs from */
	public static File getRunningJar()
	{
		try
		{
			// The code source location is a URL; converting it through a URI decodes escapes such
			// as %20 in the path.
			return new File(TrainerMain.class.getProtectionDomain().getCodeSource().getLocation().toURI());
		}
		catch (URISyntaxException e)
		{
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Downloads the update's file beside the file that it replaces, then moves it over that
	 * one: the question data file, or the running jar.
	 */
	public void performUpdate() throws IOException
	{
		File target = isUpdateFullVersionData() ? GaldalioGlobals.getQuestionDataFile() : getRunningJar();
		// Writing beside the target keeps the final move within one folder, and a failed download
		// leaves the old file untouched, since the target is replaced only once the download is
		// complete.
		File download = new File(target.getParentFile(), target.getName() + ".download");
		// Resolving the name against the infos' URL fetches a relative name from beside the infos
		// file; an absolute URL is used as it stands.
		try (InputStream in = new URL(updateInfoUrl, getUpdateFileName()).openStream())
		{
			Files.copy(in, download.toPath(), StandardCopyOption.REPLACE_EXISTING);
		}
		Files.move(download.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
	}
}
