/*
 * Acts as the trainer's central model. It wraps a TrainerStorage and reaches settings, config,
 * question pools and per-question attributes (intensive care, notes, card box levels) through it.
 * Pools derived from the full question set are built on first request and kept in fields for later
 * calls. Card box queries combine stored levels with limits from both the settings and the config
 * file. A newly selected quiz is pushed to registered listeners.
 */
package de.galdalio.trainer;

import com.jquizengine.questions.Question;
import com.jquizengine.questions.collection.QuestionPool;

import de.galdalio.trainer.db.GaldalioNewsReadStatesModel;
import de.galdalio.trainer.db.TrainerSettingsModel;
import de.galdalio.trainer.dialogs.backup.TrainerBackup;
import de.galdalio.trainer.dialogs.history.HistoryItem;
import de.galdalio.trainer.exceptions.TrainerStorageException;
import de.galdalio.trainer.onlinegame.OnlineGameMain;
import de.galdalio.trainer.onlinegame.OnlineGamePersistence;
import de.galdalio.trainer.quiz.GaldalioQuiz;
import de.jalmero.help.HelpRegistry;
import de.jalmero.util.Util;
import de.jalmero.util.Version;
import de.jalmero.util.config.Config;
import de.jalmero.util.config.ConfigFile;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TrainerModel
{
	/**
	 * Derived pools, each null until its getter first builds it and reused afterwards; no shown
	 * code clears them, so they keep the content built at first use.
	 */
	private QuestionPool allMcQuestions, mcQuestionsByCategories, mcQuestionsByExams,
	allTextQuestions, textQuestionsByCategories, textQuestionsByExams;
	/**
	 * The quiz last passed to setSelectedQuestions; null until one is set or after it is cleared.
	 */
	private GaldalioQuiz selectedQuestions;
	private HelpRegistry helpRegistry;
	
	private final TrainerStorage trainerStorage;
	private OnlineGameMain onlineGame;
	
	// Listener support
	private List<NewQuizPreparedListener> newQuizPreparedListeners = new ArrayList<NewQuizPreparedListener>();
	
	private final static Logger logger = LoggerFactory.getLogger(TrainerModel.class);
	
	/**
	 * Callback run synchronously by notifyNewQuizPreparedListeners each time a non-null quiz is
	 * selected.
	 */
	public interface NewQuizPreparedListener
	{
		public void newQuizPrepared(GaldalioQuiz preparedQuiz);
	}
	
	/**
	 * Storage is built first because the version check, config, settings and question pool are all
	 * reached through it. A stored version that differs or is absent makes the bundled default
	 * replace the external config before the help registry reads the setting properties.
	 */
	public TrainerModel() throws TrainerStorageException
	{
		trainerStorage = new TrainerStorage();
		// Create config file with defaults if version has changed. Creates the external config for the first time.
		if (isDifferentVersion())
		{
			logger.info("Detected different version since last run; replacing config file with default.");
			getConfig().createExternalConfigFile("trainer.config", "de/galdalio/trainer/resources/trainer.config");
		}

		setHelpRegistry(new HelpRegistry("de.galdalio.trainer.resources.textresources", new Config(getSettings().getSettingProperties())));
		
		logger.info("Total number of questions: " + getAllQuestions().getQuestionCount());
	}
	
	public TrainerStorage getStorage()
	{
		return trainerStorage;
	}
	
	public TrainerSettingsModel getSettings()
	{
		return trainerStorage.getSettingsModel();
	}
	
	public GaldalioNewsReadStatesModel getGaldalioNewsReadStates()
	{
		return trainerStorage.getGaldalioNewsReadStatesModel();
	}
	
	public de.galdalio.trainer.db.QuestionAttributesModel getQuestionAttributes()
	{
		return trainerStorage.getQuestionAttributesModel();
	}
	
	/**
	 * Builds the online game from the storage's persistence object on the first call and returns
	 * that same instance afterwards.
	 */
	public OnlineGameMain getOnlineGame()
	{
		if (onlineGame == null)
		{
			OnlineGamePersistence onlineGamePersistence = getStorage().getOnlineGamePersistence();
			onlineGame = new OnlineGameMain(onlineGamePersistence);
		}
		
		return onlineGame;
	}
	
	/**
	 * Checks whether the version of the last program run does not equal the current
	 * version.
	 */
	public boolean isDifferentVersion()
	{
		Version currentVersion = Util.getVersion(TrainerMain.class);
		
		// An undeterminable running version counts as unchanged, so the constructor then leaves
		// the external config alone.
		if (currentVersion == null)
			return false;
		
		String lastVersion = getSettings().getValue(TrainerSettingsConstants.KEY_VERSION);
		
		// String.equals returns false for null, so a missing stored version counts as a change, as
		// on a first run.
		return !currentVersion.toString().equals(lastVersion);
	}
	
	public ConfigFile getConfig()
	{
		return getStorage().getConfig();
	}
	
	public QuestionPool getAllQuestions()
	{
		return getStorage().getAllQuestions();
	}
	
	public QuestionPool getMcQuestionsByCategories()
	{
		if (mcQuestionsByCategories == null)
		{
			QuestionPool allMcQuestions = getAllMcQuestions();
			// Asks the multiple-choice pool for the sub-pool covering every category that pool
			// itself contains.
			mcQuestionsByCategories = allMcQuestions.getQuestionPoolForCategories(allMcQuestions.getCategories());
		}
		
		return mcQuestionsByCategories;
	}
	
	public QuestionPool getTextQuestionsByCategories()
	{
		if (textQuestionsByCategories == null)
		{
			QuestionPool allTextQuestions = getAllTextQuestions();
			textQuestionsByCategories = allTextQuestions.getQuestionPoolForCategories(allTextQuestions.getCategories());
			// Removes exam text questions, so the text category pool and text exam pool do not
			// overlap. This call also builds the text exam cache if it is still null.
			textQuestionsByCategories.removeAllQuestions(getTextQuestionsByExams().getQuestions());
		}
		
		return textQuestionsByCategories;
	}
	
	/** Return questions that belong to one of the special Galdalio exam categories. */
	public QuestionPool getMcQuestionsByExams()
	{
		if (mcQuestionsByExams == null)
			mcQuestionsByExams = getAllMcQuestions().getQuestionPoolForExams(getAllMcQuestions().getExams());
		
		return mcQuestionsByExams;
	}
	
	/** Return questions that belong to one of the special Galdalio exam categories. */
	public QuestionPool getTextQuestionsByExams()
	{
		if (textQuestionsByExams == null)
			textQuestionsByExams = getAllTextQuestions().getQuestionPoolForExams(getAllTextQuestions().getExams());
		
		return textQuestionsByExams;
	}
	
	public QuestionPool getAllMcQuestions()
	{
		if (allMcQuestions == null)
			allMcQuestions = getAllQuestions().getQuestionPoolForTypes(getMcTypes());
		
		return allMcQuestions;
	}
	
	public QuestionPool getAllTextQuestions()
	{
		if (allTextQuestions == null)
			allTextQuestions = getAllQuestions().getQuestionPoolForTypes(getTextTypes());
		
		return allTextQuestions;
	}
	
	/**
	 * Logs and stores the quiz, then notifies listeners; passing null clears the selection without
	 * notifying anyone.
	 */
	public void setSelectedQuestions(GaldalioQuiz selectedQuestions)
	{
		if (selectedQuestions != null)
			logger.info("" + selectedQuestions);
		
		this.selectedQuestions = selectedQuestions;
		
		if (this.selectedQuestions != null)
			notifyNewQuizPreparedListeners(this.selectedQuestions);
	}
	
	public GaldalioQuiz getSelectedQuestions()
	{
		return selectedQuestions;
	}
	
	public void addQuestionToIcu(Question question)
	{
		getQuestionAttributes().setIcu(question.getId(), true);
	}
	
	/**
	 * Marks each question of the pool one at a time through addQuestionToIcu.
	 */
	public void addAllQuestionsToIcu(QuestionPool questions)
	{
		for (Question q : questions.getQuestions())
		{
			addQuestionToIcu(q);
		}
	}
	
	public void removeQuestionFromIcu(Question question)
	{
		getQuestionAttributes().setIcu(question.getId(), false);
	}
	
	public void resetIcu()
	{
		getQuestionAttributes().resetIcu();
	}
	
	public Set<Integer> getIntensiveCareUnit()
	{
		return getQuestionAttributes().getIntensiveCareUnit();
	}
	
	public QuestionPool getIcuQuestions()
	{
		// Resolves the stored intensive care ids against the full question pool; the MC and text
		// variants filter this result by type.
		return getAllQuestions().getQuestionPoolForIds(getIntensiveCareUnit());
	}
	
	public QuestionPool getIcuQuestionsMc()
	{
		return getIcuQuestions().getQuestionPoolForTypes(getMcTypes());
	}
	
	public QuestionPool getIcuQuestionsText()
	{
		return getIcuQuestions().getQuestionPoolForTypes(getTextTypes());
	}
	
	public boolean isInIntensiveCare(Question question)
	{
		return getQuestionAttributes().isInIcu(question.getId());
	}
	
	/**
	 * Attaches an annotation text to a question. Any old note is replaced.
	 * 
	 * @param question The question to be annotated.
	 * @param note The annotation text.
	 */
	public void putNote(Question question, String note)
	{
		getQuestionAttributes().setNote(question.getId(), note);
	}
	
	/**
	 * Removes an existing annotation from a question.
	 * 
	 * @param question The question to erase any annotation from.
	 */
	public void eraseNote(Question question)
	{
		getQuestionAttributes().setNote(question.getId(), null);
	}
	
	/**
	 * @param question The question to read the annotation from.
	 * @return The annotation if present, otherwise <code>null</code>.
	 */
	public String getNote(Question question)
	{
		return getQuestionAttributes().getNote(question.getId());
	}
	
	public void resetNotes()
	{
		getQuestionAttributes().resetNotes();
	}
	
	/**
	 * 
	 * @return A map containing the note attached to each question. The question
	 * 		is identified by its question id.
	 */
	public Map<Integer, String> getNotes()
	{
		return getQuestionAttributes().getNotes();
	}
	
	public void setCardBoxLevel(Question question, int cardBoxLevel)
	{
		getQuestionAttributes().setCardBoxLevel(question.getId(), cardBoxLevel);
	}
	
	/** Returns card box level of a question, defaulting to default level as defined in
	 * the settings if there was no level set yet for this question. */
	public int getCardBoxLevel(Question question)
	{
		int cardBoxLevel = getQuestionAttributes().getCardBoxLevel(question.getId());
		
		// -1 marks a question with no stored level, which then reads as the settings default; e.g.
		// with default 0 an unseen question reports level 0. getTrueCardBoxLevel returns the raw
		// value, -1 included.
		if (cardBoxLevel == -1)
			cardBoxLevel = getSettings().getIntValue(TrainerSettingsConstants.KEY_DEFAULT_CARD_BOX_LEVEL);
		
		return cardBoxLevel;
	}
	
	public int getTrueCardBoxLevel(Question question)
	{
		return getQuestionAttributes().getCardBoxLevel(question.getId());
	}
	
	/**
	 * Raises the level by one, capped by maxCardBoxLevel from the config file rather than the
	 * setting of the same name. An unset question starts from the default, so default 0 is stored
	 * as 1; a question at the cap is stored again unchanged.
	 */
	public void increaseCardBoxLevel(Question question)
	{
		int cardBoxLevel = getCardBoxLevel(question);
		if (cardBoxLevel < getConfig().getInt("maxCardBoxLevel"))
			cardBoxLevel++;
		setCardBoxLevel(question, cardBoxLevel);
	}
	
	public boolean existsFullCardBox()
	{
		int maxCardBoxLevel = getSettings().getIntValue(TrainerSettingsConstants.KEY_MAX_CARD_BOX_LEVEL);
		
		// Checks levels 0 up to the settings maximum inclusive and returns true at the first level
		// whose stored question count exceeds the global warn limit for that level.
		for (int cardBoxLevel = 0; cardBoxLevel <= maxCardBoxLevel; cardBoxLevel++)
		{
			int questionCount = getQuestionAttributes().getQuestionCountForCardBoxLevel(cardBoxLevel);
			if (questionCount > GaldalioGlobals.getCardBoxWarnLimit(cardBoxLevel))
				return true;
		}
	
		return false;
	}
	
	/** Returns all questions that have the card box level <code>level</code>. For the default
	 * card box level it additionally depends on the setting "useUnansweredQuestionsForCardBox"
	 * whether unanswered questions are returned. The "highest" level (the one defined
	 * as max in the settings) additionally includes all questions with a higher
	 * level. */
	public QuestionPool getQuestionsForCardBoxLevel(int level)
	{
		return getQuestionsForCardBoxLevel(level,
				getSettings().getBooleanValue(TrainerSettingsConstants.KEY_USE_UNANSWERED_FOR_CARD_BOX), true);
	}
	
	/**
	 * Collects the questions stored at a level, optionally adding unanswered ones to the default
	 * level and folding higher levels into the top one. The result is always cut to
	 * multiple-choice questions.
	 */
	private QuestionPool getQuestionsForCardBoxLevel(int level, boolean useUnansweredQuestions, boolean useHighestLevel)
	{
		int maxCardBoxLevel = getSettings().getIntValue(TrainerSettingsConstants.KEY_MAX_CARD_BOX_LEVEL);
		int defaultCardBoxLevel = getSettings().getIntValue(TrainerSettingsConstants.KEY_DEFAULT_CARD_BOX_LEVEL);

		QuestionPool questionsForLevel = getQuestionsForCardBoxLevelRaw(level);

		if (useUnansweredQuestions && level == defaultCardBoxLevel)
		{
			// Answered means a stored card box level exists; this unanswered pool is cut to the
			// full pool before it joins the default level.
			QuestionPool unansweredQuestions = getUnansweredQuestions();
			unansweredQuestions.intersect(getAllQuestions());
			questionsForLevel.addAllQuestions(unansweredQuestions.getQuestions());
		}
		
		if (useHighestLevel && level == maxCardBoxLevel)
		{
			// The config maximum may exceed the settings maximum; e.g. settings max 3 and config
			// max 5 add levels 4 and 5 to level 3. When the two are equal the loop runs zero
			// times.
			for (int higherLevel = maxCardBoxLevel + 1; higherLevel <= getConfig().getInt("maxCardBoxLevel"); higherLevel++)
			{
				QuestionPool questionsForHigherLevel = getQuestionsForCardBoxLevelRaw(higherLevel);
				questionsForLevel.addAllQuestions(questionsForHigherLevel.getQuestions());
			}
		}
		
		// Restrict the result to multiple choice questions.
		questionsForLevel.intersect(getAllMcQuestions());
		
		return questionsForLevel;
	}
	
	/** Reads the questions stored with the given card box level. */
	private QuestionPool getQuestionsForCardBoxLevelRaw(int level)
	{
		return getAllQuestions().getQuestionPoolForIds(getQuestionAttributes().getQuestionIdsForCardBoxLevel(level));
	}
	
	public long getCardBoxTimestamp(Question question)
	{
		return getQuestionAttributes().getCardBoxTimestamp(question.getId());
	}
	
	public QuestionPool getUnansweredQuestions()
	{		
		// Every question with a stored card box level counts as answered; the flag passed with
		// these ids selects the unanswered rest of the full pool.
		Collection<Integer> answeredQuestionIds = getQuestionAttributes().getQuestionIdsWithDefinedCardBoxLevel();
		
		return getAllQuestions().getQuestionPoolForIds(answeredQuestionIds, true);
	}
	
	public void resetCardBox()
	{
		getQuestionAttributes().resetCardBox();
	}
	
	/**
	 * Erzeugt ein Backup/Export der Benutzerdaten.
	 * 
	 * @param outputFileName Name der zu erstellenden Backup-Datei.
	 */
	public void backupUserData(String outputFileName) throws TrainerStorageException
	{
		// Backup, restore, history, quiz writing and search below pass straight to the storage,
		// which raises any TrainerStorageException.
		getStorage().backupUserData(outputFileName);
	}
	
	public TrainerBackup[] readBackups() throws TrainerStorageException
	{
		return getStorage().readBackups();
	}
	
	public boolean existsOlderVersionImport()
	{
		return getStorage().existsOlderVersionImport();
	}
	
	public void restoreBackup(TrainerBackup backup) throws TrainerStorageException
	{
		getStorage().restoreBackup(backup);
	}
	
	public List<HistoryItem> getHistoryItemsMc()
	{
		return getStorage().getHistoryItemsMc();
	}
	
	public List<HistoryItem> getHistoryItemsText()
	{
		return getStorage().getHistoryItemsText();
	}
	
	public void writeQuizToDisk(GaldalioQuiz quiz) throws TrainerStorageException
	{
		getStorage().writeQuizToDisk(quiz);
	}
	
	private static Set<Question.Type> getMcTypes()
	{
		// Builds a fresh set on each call, so callers can change the result without affecting
		// others.
		Set<Question.Type> types = new HashSet<Question.Type>();
		types.add(Question.Type.COMBI);
		types.add(Question.Type.MULTIPLE);
		types.add(Question.Type.SINGLE);

		return types;
	}
	
	private static Set<Question.Type> getTextTypes()
	{
		Set<Question.Type> types = new HashSet<Question.Type>();
		types.add(Question.Type.TEXT);

		return types;
	}

	private void setHelpRegistry(HelpRegistry helpRegistry)
	{
		this.helpRegistry = helpRegistry;
	}

	public HelpRegistry getHelpRegistry()
	{
		return helpRegistry;
	}
	
	public QuestionPool searchQuestions(String term) throws TrainerStorageException
	{
		return getStorage().searchQuestions(term);
	}
	
	// Listener methods
	
	public void addNewQuizPreparedListener(NewQuizPreparedListener newQuizPreparedListener)
	{
		// Listeners run in registration order, and one added twice runs twice per notification.
		newQuizPreparedListeners.add(newQuizPreparedListener);
	}

	/**
	 * Runs on the caller's thread; an exception thrown by one listener stops the listeners after
	 * it from being called.
	 */
	public void notifyNewQuizPreparedListeners(GaldalioQuiz preparedQuiz)
	{
		for (NewQuizPreparedListener newQuizPreparedListener : newQuizPreparedListeners)
		{
			newQuizPreparedListener.newQuizPrepared(preparedQuiz);
		}
	}
}
