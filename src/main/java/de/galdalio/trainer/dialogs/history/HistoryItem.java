/*
 * Pairs a quiz read from the history folder with its file's last-modified time in milliseconds, by
 * which TrainerStorage orders the history.
 */
package de.galdalio.trainer.dialogs.history;

import de.galdalio.trainer.quiz.GaldalioQuiz;

/**
 * A quiz of the history and when it was written.
 */
public class HistoryItem
{
	private final GaldalioQuiz quiz;

	private final long timestamp;

	public HistoryItem(GaldalioQuiz quiz, long timestamp)
	{
		this.quiz = quiz;
		this.timestamp = timestamp;
	}

	public GaldalioQuiz getQuiz()
	{
		return quiz;
	}

	public long getTimestamp()
	{
		return timestamp;
	}
}
