package de.galdalio.trainer;

import java.io.Serializable;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

/**
 * A QuestionAttributesModel collects all {@link QuestionAttributes} known
 * to the trainer.
 */
public class QuestionAttributesModel implements Serializable
{
	/**
	 * version id for serialization
	 */
	private static final long serialVersionUID = 5789131184547734984L;


	/**
	 * map from question ids to question attributes
	 */
	private Map<Integer, QuestionAttributes> attributes = new HashMap<> ();

	/**
	 * package-private constructor
	 */
	QuestionAttributesModel ()
	{
	}

	/**
	 * @param questionId question id for the wanted questions attributes
	 * @return attributes for the question with the specified id
	 */
	QuestionAttributes getQuestionAttributes (final int questionId)
	{
		return attributes.get (questionId);
	}

	/**
	 * @param attributes object to be added to the model
	 */
	void addQuestionAttributes (final QuestionAttributes attributes)
	{
		// An existing entry with the same question id is replaced.
		this.attributes.put (attributes.getQuestionId (), attributes);
	}

	/**
	 * @param attributes object to be set as the model's data
	 */
	void setQuestionAttributes (final Map<Integer, QuestionAttributes> attributes)
	{
		// The given map is used as it is, not copied, so later changes through this model also
		// show up in the caller's map.
		this.attributes = attributes;
	}

	/**
	 * @return question ids of all question whose attributes are known
	 */
	Collection<Integer> getQuestionIds ()
	{
		// Returns the map's key view, not a copy.
		return attributes.keySet ();
	}

	/**
	 * @param cardBoxLevel card box level for which the questions are wanted
	 * @return question ids of all known questions on the given card box level
	 */
	Collection<Integer> getQuestionIdsForCardBoxLevel (final int cardBoxLevel)
	{
		// A new set is built on each call, so callers may change it without affecting the model.
		final HashSet<Integer> questionIds = new HashSet<> ();
		for (QuestionAttributes attributes : this.attributes.values ())
		{
			if (attributes.getCardBoxLevel () == cardBoxLevel)
			{
				questionIds.add (attributes.getQuestionId ());
			}
		}
		return questionIds;
	}

	/**
	 * Setzt das card box level für eine bestimmte Frage.
	 *
	 * @param questionId id der frage, deren card box level gesetzt werden soll
	 * @param cardBoxLevel neuer card box level
	 */
	void setCardBoxLevel (final int questionId, final int cardBoxLevel)
	{
		// Unknown ids get a new entry before the level is set.
		getAttributesNonFailing (questionId).setCardBoxLevel (cardBoxLevel);
	}

	/**
	 * Gibt den card box level zurück, auf dem die Frage aktuell liegt.
	 *
	 * @param questionId id der frage, deren card box level abgefragt werden soll
	 * @return card box level
	 */
	int getCardBoxLevel (int questionId)
	{
		// Reading the level of an unknown id also adds an entry, with level
		// CARD_BOX_LEVEL_UNDEFINED.
		return getAttributesNonFailing (questionId).getCardBoxLevel ();
	}

	/**
	 * Gibt timestamp von cardBoxLevel zurück
	 *
	 * @param questionId id der frage, deren cardBoxTimestamp abgefragt werden soll
	 * @return cardBoxTimestamp
	 */
	long getCardBoxTimestamp (int questionId)
	{
		// An unknown id is added as a side effect and gives timestamp 0.
		return getAttributesNonFailing (questionId).getCardBoxTimestamp ();
	}

	/**
	 * retrieve the question attributes for the question with the specified id. If
	 * such attributes do not exist, they are created and a reference to the new
	 * attributes is returned instead (as opposed to
	 * {@link #getQuestionAttributes(int)}, which may return null).
	 *
	 * @param questionId question id for the wanted questions attributes
	 * @return attributes for the question with the specified id
	 */
	private QuestionAttributes getAttributesNonFailing (final int questionId)
	{
		// Lookup and insert are two separate steps, with no synchronisation.
		QuestionAttributes attributes = this.attributes.get (questionId);
		if (attributes == null)
		{
			attributes = new QuestionAttributes (questionId);
			this.attributes.put (questionId, attributes);
		}
		return attributes;
	}
}
