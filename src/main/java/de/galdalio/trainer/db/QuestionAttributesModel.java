/*
 * Keeps three per-question stores keyed by question id (the intensive care unit set, the notes map
 * and the card box attributes) and serializes the whole object to one file after every change.
 * Instances must come from read, which attaches the file that save writes to; that field is
 * transient, so it is never part of the stored data. Getters hand out copies or derived sets, so
 * changes only go through the setters, each of which saves.
 */
package de.galdalio.trainer.db;

import de.galdalio.trainer.QuestionAttributes;
import de.galdalio.trainer.util.TrainerUtil;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The user's data for each question: intensive care unit, notes and card box. The whole model is
 * written to its file on each change.
 */
public class QuestionAttributesModel implements Serializable
{
	private static final long serialVersionUID = 1L;

	private final static Logger logger = LoggerFactory.getLogger(QuestionAttributesModel.class);

	private final Set<Integer> intensiveCareUnit = new HashSet<>();

	private final Map<Integer, String> notes = new HashMap<>();

	private final Map<Integer, QuestionAttributes> cardBox = new HashMap<>();

	private transient File file;

	/**
	 * Reads the model from the file; a missing file gives an empty model.
	 */
	public static QuestionAttributesModel read(File file) throws IOException, ClassNotFoundException
	{
		QuestionAttributesModel model = file.exists()
				? (QuestionAttributesModel) TrainerUtil.readObjectFromFile(file)
				: new QuestionAttributesModel();
		model.file = file;
		return model;
	}

	/**
	 * A failed write is only logged and the in-memory change stays, so memory and file differ
	 * until the next successful save.
	 */
	private void save()
	{
		try
		{
			TrainerUtil.writeObjectToFile(this, file);
		}
		catch (IOException e)
		{
			logger.error("Could not write question attributes to " + file, e);
		}
	}

	public void setIcu(int questionId, boolean inIcu)
	{
		// Adding an id that is already present, or removing one that is absent, changes nothing
		// but still rewrites the file.
		if (inIcu)
			intensiveCareUnit.add(questionId);
		else
			intensiveCareUnit.remove(questionId);
		save();
	}

	public boolean isInIcu(int questionId)
	{
		return intensiveCareUnit.contains(questionId);
	}

	public Set<Integer> getIntensiveCareUnit()
	{
		return new HashSet<>(intensiveCareUnit);
	}

	public void resetIcu()
	{
		intensiveCareUnit.clear();
		save();
	}

	/** Sets the note of a question; <code>null</code> erases it. */
	public void setNote(int questionId, String note)
	{
		if (note == null)
			notes.remove(questionId);
		else
			notes.put(questionId, note);
		save();
	}

	public String getNote(int questionId)
	{
		return notes.get(questionId);
	}

	public Map<Integer, String> getNotes()
	{
		return new HashMap<>(notes);
	}

	public void resetNotes()
	{
		notes.clear();
		save();
	}

	public void setCardBoxLevel(int questionId, int cardBoxLevel)
	{
		// The first level set for a question creates its QuestionAttributes from the id; later
		// calls update that entry in place.
		cardBox.computeIfAbsent(questionId, QuestionAttributes::new).setCardBoxLevel(cardBoxLevel);
		save();
	}

	/** @return the stored level, or {@link QuestionAttributes#CARD_BOX_LEVEL_UNDEFINED} (-1) */
	public int getCardBoxLevel(int questionId)
	{
		QuestionAttributes attributes = cardBox.get(questionId);
		return attributes == null ? QuestionAttributes.CARD_BOX_LEVEL_UNDEFINED : attributes.getCardBoxLevel();
	}

	/** @return when the level was stored, 0 if never */
	public long getCardBoxTimestamp(int questionId)
	{
		QuestionAttributes attributes = cardBox.get(questionId);
		return attributes == null ? 0 : attributes.getCardBoxTimestamp();
	}

	public Collection<Integer> getQuestionIdsForCardBoxLevel(int cardBoxLevel)
	{
		// Entries leave the map only through resetCardBox, so questions set back to
		// CARD_BOX_LEVEL_UNDEFINED are still found when asking for that level.
		return cardBox.values().stream().filter(a -> a.getCardBoxLevel() == cardBoxLevel)
				.map(QuestionAttributes::getQuestionId).collect(Collectors.toSet());
	}

	public int getQuestionCountForCardBoxLevel(int cardBoxLevel)
	{
		// Counts through the same filter, so each call walks all card box entries.
		return getQuestionIdsForCardBoxLevel(cardBoxLevel).size();
	}

	public Collection<Integer> getQuestionIdsWithDefinedCardBoxLevel()
	{
		// Unlike the level query, this leaves out entries whose level was set back to undefined.
		return cardBox.values().stream().filter(a -> a.getCardBoxLevel() != QuestionAttributes.CARD_BOX_LEVEL_UNDEFINED)
				.map(QuestionAttributes::getQuestionId).collect(Collectors.toSet());
	}

	public void resetCardBox()
	{
		cardBox.clear();
		save();
	}
}
