/*
 * Resolves every path in the trainer's data folder under the user's home directory, and keeps one
 * flag as the presence of a marker file so that the flag outlives a restart. Paths are rebuilt on
 * each call, so a changed user.home takes effect at once.
 */
package de.galdalio.trainer;

import java.io.File;
import java.io.IOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Places and values shared by the whole trainer.
 */
public class GaldalioGlobals
{
	private final static Logger logger = LoggerFactory.getLogger(GaldalioGlobals.class);

	/** Name of the question data file in the data folder */
	public final static String QUESTION_DATA_FILE_NAME = "questions.txt";

	/** Marker file in the data folder, present while a full version data update is pending */
	private final static String FULL_VERSION_UPDATE_FILE_NAME = "fullVersionUpdate";

	/** Number of questions in the lowest card box level above which a warning is due */
	private final static int CARD_BOX_WARN_LIMIT = 100;

	/** The data folder; user.home is read on each call. */
	public static File getDataFolder()
	{
		return new File(System.getProperty("user.home"), ".galdalio-trainer");
	}

	public static File getQuestionDataFile()
	{
		return new File(getDataFolder(), QUESTION_DATA_FILE_NAME);
	}

	/** @return whether the question data file exists in the data folder */
	public static boolean dataExists()
	{
		return getQuestionDataFile().exists();
	}

	/** @return whether an update of the full version data was carried out before the restart */
	public static boolean isFullVersionUpdate()
	{
		return new File(getDataFolder(), FULL_VERSION_UPDATE_FILE_NAME).exists();
	}

	/**
	 * True creates the empty marker and false deletes it. A marker that already exists, or one
	 * that is already missing, is left as it is. A failure to create it is only logged, so the
	 * flag may stay off.
	 */
	public static void setFullVersionUpdate(boolean fullVersionUpdate)
	{
		File marker = new File(getDataFolder(), FULL_VERSION_UPDATE_FILE_NAME);
		try
		{
			if (fullVersionUpdate)
				marker.createNewFile();
			else
				marker.delete();
		}
		catch (IOException e)
		{
			logger.error("Could not write " + marker, e);
		}
	}

	/** @return the number of questions a card box level may hold before a warning is due; each
	 * level holds twice as many as the one below. */
	public static int getCardBoxWarnLimit(int cardBoxLevel)
	{
		// The base limit is shifted left by the level, which doubles it per level: level 0 gives
		// 100, level 1 gives 200 and level 3 gives 800.
		return CARD_BOX_WARN_LIMIT << cardBoxLevel;
	}
}
