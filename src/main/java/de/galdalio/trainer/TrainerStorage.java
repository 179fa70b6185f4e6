/*
 * Owns the trainer's data folder. The constructor creates the folder if needed, then loads
 * settings, config, user data and questions, and the instance keeps them for the rest of the run.
 * User data lives in one serialized QuestionAttributesModel that backups copy and restores
 * replace. Quizzes go one file each into a history folder and are read back sorted by file time.
 * Failures the caller must handle come out as TrainerStorageException, while unreadable history
 * files are logged and skipped.
 */
package de.galdalio.trainer;

import com.jquizengine.questions.Question;
import com.jquizengine.questions.collection.QuestionPool;

import de.galdalio.trainer.db.GaldalioNewsReadStatesModel;
import de.galdalio.trainer.db.QuestionAttributesModel;
import de.galdalio.trainer.db.TrainerSettingsModel;
import de.galdalio.trainer.dialogs.backup.TrainerBackup;
import de.galdalio.trainer.dialogs.history.HistoryItem;
import de.galdalio.trainer.exceptions.TrainerStorageException;
import de.galdalio.trainer.onlinegame.OnlineGamePersistence;
import de.galdalio.trainer.quiz.GaldalioQuiz;
import de.galdalio.trainer.util.TrainerUtil;
import de.jalmero.util.config.ConfigFile;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Reads and writes everything the trainer keeps in its data folder: the questions, settings,
 * config, user data, backups and the quiz history.
 */
public class TrainerStorage
{
	private final static Logger logger = LoggerFactory.getLogger(TrainerStorage.class);

	/** the user data: intensive care unit, notes, card box */
	private final static String USER_DATA_FILE_NAME = "userdata.ser";

	/** the card box file of the older version, a serialized {@link de.galdalio.trainer.QuestionAttributesModel} */
	private final static String OLDER_VERSION_FILE_NAME = "cardbox.ser";

	private final TrainerSettingsModel settingsModel;

	private final ConfigFile config;

	private QuestionAttributesModel questionAttributesModel;

	private final GaldalioNewsReadStatesModel newsReadStatesModel = new GaldalioNewsReadStatesModel();

	private final OnlineGamePersistence onlineGamePersistence = new OnlineGamePersistence();

	private final QuestionPool allQuestions;

	public TrainerStorage() throws TrainerStorageException
	{
		File dataFolder = GaldalioGlobals.getDataFolder();
		// isDirectory is checked first so an existing folder never reaches mkdirs, whose false
		// result for it would be misread as a failure.
		if (!dataFolder.isDirectory() && !dataFolder.mkdirs())
			throw new TrainerStorageException("Could not create data folder " + dataFolder, null);

		settingsModel = new TrainerSettingsModel(new File(dataFolder, "settings.xml"));
		config = readConfig();
		// Any failure below, from a corrupt user data file to a malformed question line, ends
		// construction with a TrainerStorageException that carries the cause.
		try
		{
			questionAttributesModel = QuestionAttributesModel.read(getUserDataFile());
			allQuestions = readQuestions(GaldalioGlobals.getQuestionDataFile());
		}
		catch (Exception e)
		{
			throw new TrainerStorageException("Could not read the trainer's data", e);
		}
	}

	/** @return the config file "trainer.config" of the data folder */
	public static ConfigFile readConfig()
	{
		// Static and uncached, so AutoUpdater can read the config without a storage instance; each
		// call builds a new ConfigFile.
		return new ConfigFile(new File(GaldalioGlobals.getDataFolder(), "trainer.config"), "de/galdalio/trainer/resources/trainer.config");
	}

	/**
	 * Reads the questions, one a line: id;type;category;exam or empty;text. Lines starting with
	 * # are comments. No file gives an empty pool.
	 */
	private static QuestionPool readQuestions(File file) throws IOException
	{
		List<Question> questions = new ArrayList<>();
		if (file.exists())
		{
			for (String line : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8))
			{
				if (line.isBlank() || line.startsWith("#"))
					continue;
				// The limit of 5 keeps any further semicolons inside the text. For example,
				// 12;TEXT;Law;;Is a;b true? gives id 12, type TEXT, category Law, no exam, and the
				// text Is a;b true?. A line with fewer than four semicolons leaves the array too
				// short and throws ArrayIndexOutOfBoundsException.
				String[] fields = line.split(";", 5);
				String exam = fields[3].trim();
				// The type must match a Question.Type constant's name exactly and the id must
				// parse as an int; otherwise the exception ends the whole read.
				questions.add(new Question(Integer.parseInt(fields[0].trim()), Question.Type.valueOf(fields[1].trim()),
						fields[2].trim(), exam.isEmpty() ? null : exam, fields[4].trim()));
			}
		}
		return new QuestionPool(questions);
	}

	public TrainerSettingsModel getSettingsModel()
	{
		return settingsModel;
	}

	public ConfigFile getConfig()
	{
		return config;
	}

	public QuestionAttributesModel getQuestionAttributesModel()
	{
		return questionAttributesModel;
	}

	public GaldalioNewsReadStatesModel getGaldalioNewsReadStatesModel()
	{
		return newsReadStatesModel;
	}

	public OnlineGamePersistence getOnlineGamePersistence()
	{
		return onlineGamePersistence;
	}

	public QuestionPool getAllQuestions()
	{
		return allQuestions;
	}

	private static File getUserDataFile()
	{
		return new File(GaldalioGlobals.getDataFolder(), USER_DATA_FILE_NAME);
	}

	private static File getBackupFolder()
	{
		return new File(GaldalioGlobals.getDataFolder(), "backups");
	}

	private static File getHistoryFolder()
	{
		return new File(GaldalioGlobals.getDataFolder(), "history");
	}

	private static File getOlderVersionFile()
	{
		return new File(GaldalioGlobals.getDataFolder(), OLDER_VERSION_FILE_NAME);
	}

	/** Writes the user data to a file of the given name in the backups folder. */
	public void backupUserData(String outputFileName) throws TrainerStorageException
	{
		try
		{
			getBackupFolder().mkdirs();
			// The in-memory model is written rather than the user data file copied, so the backup
			// holds what restoreBackup later copies back and re-reads.
			TrainerUtil.writeObjectToFile(questionAttributesModel, new File(getBackupFolder(), outputFileName));
		}
		catch (IOException e)
		{
			throw new TrainerStorageException("Could not write backup " + outputFileName, e);
		}
	}

	/** @return the backups, and the older version's card box file if there is one */
	public TrainerBackup[] readBackups()
	{
		List<TrainerBackup> backups = new ArrayList<>();
		File[] files = getBackupFolder().listFiles();
		if (files != null)
		{
			// File sorts by path name, so backups appear in name order; the older version's file,
			// if there is one, always comes last.
			Arrays.sort(files);
			for (File file : files)
				backups.add(new TrainerBackup(file, false));
		}
		if (existsOlderVersionImport())
			backups.add(new TrainerBackup(getOlderVersionFile(), true));

		return backups.toArray(new TrainerBackup[0]);
	}

	public boolean existsOlderVersionImport()
	{
		return getOlderVersionFile().exists();
	}

	/**
	 * Puts the backup's user data in place of the current. The older version's card box file
	 * is imported: its card box levels are taken over.
	 */
	public void restoreBackup(TrainerBackup backup) throws TrainerStorageException
	{
		try
		{
			if (backup.isOlderVersion())
			{
				de.galdalio.trainer.QuestionAttributesModel olderModel =
						(de.galdalio.trainer.QuestionAttributesModel) TrainerUtil.readObjectFromFile(backup.getFile());
				// Only card box levels are carried over, while the intensive care unit and notes
				// stay as they are. Each setCardBoxLevel call writes the whole model to disk, once
				// per imported question.
				for (int questionId : olderModel.getQuestionIds())
					questionAttributesModel.setCardBoxLevel(questionId, olderModel.getQuestionAttributes(questionId).getCardBoxLevel());
			}
			else
			{
				// The backup is copied over the user data first and then re-read, so the new model
				// saves to the user data file and not to the backup. Callers holding a model
				// fetched earlier keep the replaced instance.
				Files.copy(backup.getFile().toPath(), getUserDataFile().toPath(), StandardCopyOption.REPLACE_EXISTING);
				questionAttributesModel = QuestionAttributesModel.read(getUserDataFile());
			}
		}
		catch (Exception e)
		{
			throw new TrainerStorageException("Could not restore backup " + backup.getFile(), e);
		}
	}

	public void writeQuizToDisk(GaldalioQuiz quiz) throws TrainerStorageException
	{
		try
		{
			getHistoryFolder().mkdirs();
			// createTempFile picks a unique name starting with quiz-, so quizzes never overwrite
			// each other; their order comes only from the file times read in getHistoryItems.
			TrainerUtil.writeObjectToFile(quiz, File.createTempFile("quiz-", ".ser", getHistoryFolder()));
		}
		catch (IOException e)
		{
			throw new TrainerStorageException("Could not write quiz to the history", e);
		}
	}

	public List<HistoryItem> getHistoryItemsMc()
	{
		return getHistoryItems(false);
	}

	public List<HistoryItem> getHistoryItemsText()
	{
		return getHistoryItems(true);
	}

	/** @return the quizzes of the history, text or multiple choice, the oldest first */
	private List<HistoryItem> getHistoryItems(boolean textQuizzes)
	{
		List<HistoryItem> items = new ArrayList<>();
		File[] files = getHistoryFolder().listFiles();
		// A missing history folder makes listFiles return null, which is read here as no files.
		for (File file : files == null ? new File[0] : files)
		{
			try
			{
				// Each file is read on its own, so a corrupt or foreign file is logged and skipped
				// without hiding the others.
				GaldalioQuiz quiz = (GaldalioQuiz) TrainerUtil.readObjectFromFile(file);
				// An empty quiz lands in the multiple choice list, since isTextQuiz is false for
				// it.
				if (quiz.isTextQuiz() == textQuizzes)
					items.add(new HistoryItem(quiz, file.lastModified()));
			}
			catch (Exception e)
			{
				logger.error("Could not read quiz " + file, e);
			}
		}
		// Sorting by lastModified puts the oldest first; List.sort is stable, so equal times keep
		// the folder listing's order.
		items.sort(Comparator.comparingLong(HistoryItem::getTimestamp));
		return items;
	}

	/** @return the questions whose text holds the term, ignoring case */
	public QuestionPool searchQuestions(String term)
	{
		// Lower-casing both sides in the default locale makes the match case-insensitive; an empty
		// term matches every question.
		String lowerCaseTerm = term.toLowerCase();
		return new QuestionPool(allQuestions.getQuestions().stream()
				.filter(q -> q.getText().toLowerCase().contains(lowerCaseTerm)).collect(Collectors.toList()));
	}
}
