/*
 * Exercises TrainerModel against a six-question file written into the data folder below a
 * temporary user home, so each test starts with no stored user data. Persistence is checked by
 * building a fresh TrainerModel, which must read back what the previous one wrote. Questions are
 * fetched from the model's own pool by id, and pools are compared as sorted id sets.
 */
package de.galdalio.trainer;

import static org.junit.jupiter.api.Assertions.*;

import com.jquizengine.questions.Question;
import com.jquizengine.questions.collection.QuestionPool;

import de.galdalio.trainer.dialogs.backup.TrainerBackup;
import de.galdalio.trainer.quiz.GaldalioQuiz;
import de.galdalio.trainer.util.TrainerUtil;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The public calls of TrainerModel on a question file in a data folder of its own. */
class TrainerModelTest
{
	@TempDir
	Path home;

	File dataFolder;

	TrainerModel model;

	@BeforeEach
	void setUp() throws Exception
	{
		// user.home is set before GaldalioGlobals.getDataFolder is called and before any model is
		// built.
		System.setProperty("user.home", home.toString());
		dataFolder = GaldalioGlobals.getDataFolder();
		dataFolder.mkdirs();
		// Fields are id;type;category;exam;text, an empty exam meaning none: 2 and 5 belong to the
		// exam, 4 and 5 are text questions, and 1 and 4 hold the search word in different case.
		Files.writeString(new File(dataFolder, "questions.txt").toPath(), String.join("\n",
				"1;SINGLE;Europa;;Was ist die Hauptstadt von Frankreich?",
				"2;MULTIPLE;Europa;Prüfung;Welche Länder liegen am Meer?",
				"3;COMBI;Asien;;Welche Flüsse fließen durch China?",
				"4;TEXT;Europa;;Nennen Sie die HAUPTSTADT von Spanien.",
				"5;TEXT;Asien;Prüfung;Beschreiben Sie den Monsun.",
				"6;SINGLE;Asien;;Wie hoch ist der Mount Everest?"));
		// Built only after the file is written, so the model's pools come from it.
		model = new TrainerModel();
	}

	Question question(int id)
	{
		// Returns the model's own Question for the id; iterator().next() throws
		// NoSuchElementException if no question has that id.
		return model.getAllQuestions().getQuestionPoolForIds(Set.of(id)).getQuestions().iterator().next();
	}

	static Set<Integer> ids(QuestionPool pool)
	{
		// A TreeSet equals a Set.of with the same ids, whatever order the pool keeps its questions
		// in.
		return pool.getQuestions().stream().map(Question::getId).collect(Collectors.toCollection(TreeSet::new));
	}

	@Test
	void questionPools() throws Exception
	{
		assertEquals(6, model.getAllQuestions().getQuestionCount());
		// SINGLE, MULTIPLE and COMBI all count as multiple choice; only TEXT does not.
		assertEquals(Set.of(1, 2, 3, 6), ids(model.getAllMcQuestions()));
		assertEquals(Set.of(4, 5), ids(model.getAllTextQuestions()));
		assertEquals(Set.of(1, 2, 3, 6), ids(model.getMcQuestionsByCategories()));
		assertEquals(Set.of(2), ids(model.getMcQuestionsByExams()));
		assertEquals(Set.of(5), ids(model.getTextQuestionsByExams()));
		// text questions of an exam are left out of the text category pool
		assertEquals(Set.of(4), ids(model.getTextQuestionsByCategories()));
		// The search ignores case: "hauptstadt" matches "Hauptstadt" in 1 and "HAUPTSTADT" in 4.
		assertEquals(Set.of(1, 4), ids(model.searchQuestions("hauptstadt")));
		assertNotNull(model.getHelpRegistry());
		// The online game is made once; later calls give back the same object.
		assertSame(model.getOnlineGame(), model.getOnlineGame());
	}

	@Test
	void selectedQuizIsAnnouncedToListeners()
	{
		List<GaldalioQuiz> announced = new ArrayList<>();
		// The listener must be called exactly once, with the very quiz passed to
		// setSelectedQuestions.
		model.addNewQuizPreparedListener(announced::add);
		GaldalioQuiz quiz = new GaldalioQuiz(List.of(question(1), question(2)));
		model.setSelectedQuestions(quiz);
		assertEquals(List.of(quiz), announced);
		assertSame(quiz, model.getSelectedQuestions());
	}

	@Test
	void intensiveCareUnitPersists() throws Exception
	{
		// 1 is added alone and 4 and 5 through the text pool, then 4 is removed, which leaves 1
		// and 5.
		model.addQuestionToIcu(question(1));
		model.addAllQuestionsToIcu(model.getAllTextQuestions());
		model.removeQuestionFromIcu(question(4));
		assertTrue(model.isInIntensiveCare(question(5)));
		assertFalse(model.isInIntensiveCare(question(4)));

		// A fresh model must read the intensive care ids back from disk.
		model = new TrainerModel();
		assertEquals(Set.of(1, 5), model.getIntensiveCareUnit());
		// The stored ids split by type: 1 is multiple choice, 5 is text.
		assertEquals(Set.of(1), ids(model.getIcuQuestionsMc()));
		assertEquals(Set.of(5), ids(model.getIcuQuestionsText()));
		model.resetIcu();
		assertEquals(0, model.getIcuQuestions().getQuestionCount());
	}

	@Test
	void notesPersist() throws Exception
	{
		// The second note for 2 replaces the first, and 3 is erased again, so only 1 and 2 remain.
		model.putNote(question(1), "merken");
		model.putNote(question(2), "alt");
		model.putNote(question(2), "neu");
		model.putNote(question(3), "weg");
		model.eraseNote(question(3));

		model = new TrainerModel();
		assertEquals(Map.of(1, "merken", 2, "neu"), model.getNotes());
		// An erased note reads as null, not as an empty string.
		assertNull(model.getNote(question(3)));
		model.resetNotes();
		assertTrue(model.getNotes().isEmpty());
	}

	@Test
	void cardBox() throws Exception
	{
		// no stored level: the default level from the settings
		assertEquals(0, model.getCardBoxLevel(question(1)));
		// getTrueCardBoxLevel gives -1 when no level is stored, while getCardBoxLevel puts in the
		// default.
		assertEquals(-1, model.getTrueCardBoxLevel(question(1)));

		// 1 goes from default 0 to 1, 2 is set to 5 and increased once more, and 4, a text
		// question, is set to 1.
		model.increaseCardBoxLevel(question(1));
		model.setCardBoxLevel(question(2), 5);
		model.increaseCardBoxLevel(question(2));
		model.setCardBoxLevel(question(4), 1);
		model = new TrainerModel();
		assertEquals(1, model.getCardBoxLevel(question(1)));
		// Increasing the level records a timestamp with it.
		assertTrue(model.getCardBoxTimestamp(question(1)) > 0);
		// capped at the config's maxCardBoxLevel
		assertEquals(5, model.getCardBoxLevel(question(2)));

		// unanswered questions at the default level only, multiple choice only
		assertEquals(Set.of(3, 5, 6), ids(model.getUnansweredQuestions()));
		// Level 0 takes in unanswered multiple-choice questions 3 and 6; 1 is at level 1, 2 at 5,
		// and 4 is text.
		assertEquals(Set.of(3, 6), ids(model.getQuestionsForCardBoxLevel(0)));
		assertEquals(Set.of(1), ids(model.getQuestionsForCardBoxLevel(1)));
		// With the setting off, unanswered questions stop counting for level 0, and no question
		// has a stored 0, so that pool is empty.
		model.getSettings().setBooleanValue(TrainerSettingsConstants.KEY_USE_UNANSWERED_FOR_CARD_BOX, false);
		assertEquals(Set.of(), ids(model.getQuestionsForCardBoxLevel(0)));

		// levels above the settings' maximum are folded into the highest level
		model.getSettings().setValue(TrainerSettingsConstants.KEY_MAX_CARD_BOX_LEVEL, "3");
		assertEquals(Set.of(2), ids(model.getQuestionsForCardBoxLevel(3)));

		model.resetCardBox();
		// The reset clears every stored level, so all six questions count as unanswered again.
		assertEquals(6, model.getUnansweredQuestions().getQuestionCount());
	}

	@Test
	void fullCardBoxWarning()
	{
		// Levels are set by id on the attributes directly, so ids from 100 up need no question in
		// the file; limit entries at level 2 are not yet full, and the one more for 99 crosses the
		// limit.
		int limit = GaldalioGlobals.getCardBoxWarnLimit(2);
		for (int id = 100; id < 100 + limit; id++)
			model.getQuestionAttributes().setCardBoxLevel(id, 2);
		assertFalse(model.existsFullCardBox());
		model.getQuestionAttributes().setCardBoxLevel(99, 2);
		assertTrue(model.existsFullCardBox());
	}

	@Test
	void backupAndRestore() throws Exception
	{
		model.putNote(question(1), "gesichert");
		model.setCardBoxLevel(question(6), 2);
		// The backup holds the note and level set so far; the changes after it must be undone by
		// restoring.
		model.backupUserData("sicherung-1");
		model.putNote(question(1), "geändert");
		model.resetCardBox();

		TrainerBackup[] backups = model.readBackups();
		assertEquals(1, backups.length);
		// The backup file carries exactly the name given to backupUserData.
		assertEquals("sicherung-1", backups[0].getFile().getName());
		model.restoreBackup(backups[0]);
		assertEquals("gesichert", model.getNote(question(1)));

		// A fresh model shows the restored level was written to disk, not only held in memory.
		model = new TrainerModel();
		assertEquals(2, model.getTrueCardBoxLevel(question(6)));
	}

	@Test
	void olderVersionImport() throws Exception
	{
		assertFalse(model.existsOlderVersionImport());
		QuestionAttributesModel olderModel = new QuestionAttributesModel();
		QuestionAttributes attributes = new QuestionAttributes(3);
		attributes.setCardBoxLevel(4);
		olderModel.addQuestionAttributes(attributes);
		// A cardbox.ser file from an older version in the data folder is what makes
		// existsOlderVersionImport true.
		TrainerUtil.writeObjectToFile(olderModel, new File(dataFolder, "cardbox.ser"));

		assertTrue(model.existsOlderVersionImport());
		TrainerBackup[] backups = model.readBackups();
		// readBackups lists that import as the only backup, and restoring it carries question 3's
		// level 4 into the model.
		assertEquals(1, backups.length);
		model.restoreBackup(backups[0]);
		assertEquals(4, model.getTrueCardBoxLevel(question(3)));
	}

	@Test
	void quizHistory() throws Exception
	{
		// One multiple-choice quiz (1, 2) and one text quiz (4) are written, and each goes to its
		// own history list with the question order kept.
		model.writeQuizToDisk(new GaldalioQuiz(List.of(question(1), question(2))));
		model.writeQuizToDisk(new GaldalioQuiz(List.of(question(4))));

		assertEquals(1, model.getHistoryItemsMc().size());
		assertEquals(List.of(1, 2), model.getHistoryItemsMc().get(0).getQuiz().getQuestions().stream().map(Question::getId).collect(Collectors.toList()));
		assertEquals(1, model.getHistoryItemsText().size());
	}

	@Test
	void settingsAndConfig() throws Exception
	{
		// Set before the model is rebuilt, to show the setting survives.
		model.getSettings().setBooleanValue(TrainerSettingsConstants.KEY_JUSTIFY_TEXT, true);
		// the version is unknown when run from class folders: the config is kept
		assertFalse(model.isDifferentVersion());
		// The model alone writes no trainer.config into the data folder; createExternalConfigFile
		// below does.
		assertFalse(new File(dataFolder, "trainer.config").exists());

		model.getConfig().createExternalConfigFile("trainer.config", "de/galdalio/trainer/resources/trainer.config");
		Path config = new File(dataFolder, "trainer.config").toPath();
		// The maximum card box level drops from 5 to 2 in the copied file, which the next model
		// reads instead of the resource.
		Files.writeString(config, Files.readString(config).replace("maxCardBoxLevel=5", "maxCardBoxLevel=2"));

		model = new TrainerModel();
		assertTrue(model.getSettings().getBooleanValue(TrainerSettingsConstants.KEY_JUSTIFY_TEXT));
		// A setting that was never set reports as not set.
		assertFalse(model.getSettings().isValueSet(TrainerSettingsConstants.KEY_CHECK_FOR_UPDATE_ON_STARTUP));
		model.setCardBoxLevel(question(1), 2);
		model.increaseCardBoxLevel(question(1));
		// Set to 2 and increased once, the level stays at the new maximum of 2.
		assertEquals(2, model.getCardBoxLevel(question(1)));
	}
}
