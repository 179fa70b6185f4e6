package de.galdalio.trainer;

import java.io.Serializable;

/**
 * The {@link QuestionAttributes} class is the data storage for question-related values
 * for past attempts.
 */
public class QuestionAttributes implements Serializable
{
	/**
	 * version id for serialization
	 */
	private static final long serialVersionUID = -6421063192501048517L;
	
	/**
	 * card box level value indicating the card is undefined
	 */
	public final static int CARD_BOX_LEVEL_UNDEFINED = -1;

	/**
	 * question id of these attributes
	 */
	private final int questionId;

	/**
	 * card box level of this question
	 */
	private int cardBoxLevel;
	
	/**
	 * timestamp of cardBoxLevel
	 */
	private long cardBoxTimestamp = 0;

	/**
	 * Constructor
	 */
	public QuestionAttributes (int questionId)
	{
		this.questionId = questionId;
		// The timestamp stays 0 until the first setCardBoxLevel call.
		this.cardBoxLevel = CARD_BOX_LEVEL_UNDEFINED;
	}
	
	/**
	 * Gibt zurück, auf welchem card box level die Frage aktuell liegt.
	 * @return aktueller card box level
	 */
	public int getCardBoxLevel ()
	{
		return cardBoxLevel;
	}
	
	/**
	 * Definiert, auf welchem card box level die Frage aktuell liegt.
	 * @param cardBoxLevel neuer card box level
	 */
	public void setCardBoxLevel (final int cardBoxLevel)
	{
		// CARD_BOX_LEVEL_UNDEFINED (-1) is the only allowed negative level.
		if (cardBoxLevel < 0 && cardBoxLevel != CARD_BOX_LEVEL_UNDEFINED)
		{
			throw new IllegalArgumentException ("Card box level must be >=0 or CARD_BOX_LEVEL_UNDEFINED!");
		}
		this.cardBoxLevel = cardBoxLevel;
		// Every successful call refreshes the timestamp, even when the level does not change.
		this.cardBoxTimestamp = System.currentTimeMillis();
	}
	
	/**
	 * @return timestamp of cardBoxLevel
	 */
	public long getCardBoxTimestamp ()
	{
		return cardBoxTimestamp;
	}

	/**
	 * @return question id of these attributes
	 */
	public int getQuestionId ()
	{
		return questionId;
	}
}
