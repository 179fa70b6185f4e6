/*
 * Holds the string keys under which the trainer reads and writes its user settings, so every class
 * names a setting through one shared constant rather than a literal. As interface fields they are
 * implicitly public, static and final.
 */
package de.galdalio.trainer;

/**
 * TrainerModel refers to these through the interface name; a class implementing the interface
 * could use them unqualified.
 */
public interface TrainerSettingsConstants
{
	// Strings representing setting keys used throughout the trainer
	
	public final static String KEY_JUSTIFY_TEXT = "justifyText";
	
	public final static String KEY_CHECK_FOR_UPDATE_ON_STARTUP = "checkForUpdateOnStartup";

	public final static String KEY_SHOW_TUTORIAL_ON_STARTUP = "showTutorialOnStartup";
	
	public final static String KEY_SHOW_GALDALIO_NEWS_ON_STARTUP = "showGaldalioNewsOnStartup";
	
	public final static String KEY_SHOW_CATEGORY_SELECTION_MC_EXPLANATION_MESSAGE = "showCategorySelectionMCExplanationMessage";
	
	public final static String KEY_SHOW_CATEGORY_SELECTION_TEXT_EXPLANATION_MESSAGE = "showCategorySelectionTextExplanationMessage";
	
	public final static String KEY_SHOW_ICU_SELECTION_EXPLANATION_MESSAGE = "showICUSelectionExplanationMessage";

	public final static String KEY_SHOW_ICU_EXPLANATION_MESSAGE = "showICUExplanationMessage";

	public final static String KEY_SHOW_NOTES_EXPLANATION_MESSAGE = "showNotesExplanationMessage";

	/** Wenn auf "true" gesetzt, dann wird das Applikationsfenster beim nächsten Programmstart
	 * nicht standardmassig, sondern maximiert aufgehen. */
	public final static String KEY_START_MAXIMIZED = "startMaximized";
	
	/** Keeps track of whether an update procedure has already taken place. */
	public final static String KEY_UPDATE = "update";
	
	/** The string version of the last Trainer that has been run. */
	public final static String KEY_VERSION = "version";
	
	public final static String KEY_SHOW_EXAM_SELECTION_EXPLANATION_MESSAGE = "showExamSelectionExplanationMessage";
	
	public final static String KEY_SHOW_EXAM_MODE_EXPLANATION_MESSAGE = "showExamModeExplanationMessage";
	
	public final static String KEY_SHOW_ICU_FILTER_EXPLANATION_MESSAGE = "showICUFilterExplanationMessage";
	
	public final static String KEY_SHOW_UNANSWERED_FILTER_EXPLANATION_MESSAGE = "showUnansweredFilterExplanationMessage";
	
	public final static String KEY_SHOW_CARD_BOX_FILTER_EXPLANATION_MESSAGE = "showCardBoxFilterExplanationMessage";
	
	public final static String KEY_SHOW_TEXT_SEARCH_EXPLANATION_MESSAGE = "showTextSearchExplanationMessage";
	
	public final static String KEY_SHOW_HISTORY_EXPLANATION_MESSAGE = "showHistoryExplanationMessage";
	
	public final static String KEY_USE_EXTERNAL_IMAGE_VIEWER = "useExternalImageViewer";
	
	public final static String KEY_USE_EXTERNAL_AUDIO_PLAYER = "useExternalAudioPlayer";
	
	/**
	 * Upper card box level in the settings. TrainerModel also reads a config-file value under this
	 * same string, which may be higher, and folds the levels between the two into this top level.
	 */
	public final static String KEY_MAX_CARD_BOX_LEVEL = "maxCardBoxLevel";
	
	/**
	 * Level reported for a question without a stored level, and the only level that unanswered
	 * questions can join.
	 */
	public final static String KEY_DEFAULT_CARD_BOX_LEVEL = "defaultCardBoxLevel";
	
	/**
	 * When true, questions with no stored card box level are added to the default level's pool.
	 */
	public final static String KEY_USE_UNANSWERED_FOR_CARD_BOX = "useUnansweredQuestionsForCardBox";
	
	public final static String KEY_CARD_BOX_ACTIVE = "cardBoxActive";
	
	public final static String KEY_QUESTION_COMMENT_FONT_SIZE = "questionCommentFontSize";
	
	public final static String KEY_EVALUATION_FONT_SIZE = "evaluationFontSize";
	
	public final static String KEY_ANSWERS_FONT_SIZE = "answersFontSize";
	
	public final static String KEY_LATEST_UPDATE_MESSAGE = "latestUpdateMessage";
	
	public final static String KEY_LATEST_BULLETIN_MESSAGE = "latestBulletinMessage";
	
	public final static String KEY_TIMESTAMP_DATA_FILE = "timestampDataFile";
	
	public final static String KEY_TIMESTAMP_UPDATE_FILE = "timestampUpdateFile";
	
	public final static String KEY_SHOW_ONLINE_GAME = "showOnlineGame";
	
	public final static String KEY_SHOW_ONLINE_GAME_SIGNUP_EXPLANATION_MESSAGE = "showOnlineGameSignupExplanationMessage";
}
