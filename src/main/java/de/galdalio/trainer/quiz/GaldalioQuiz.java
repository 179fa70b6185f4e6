/*
 * Holds a copy of the question list made at construction, so later changes to the caller's list
 * leave the quiz alone, and derives its kind from the questions' types.
 */
package de.galdalio.trainer.quiz;

import com.jquizengine.questions.Question;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

/**
 * A quiz made of selected questions.
 */
public class GaldalioQuiz implements Serializable
{
	private static final long serialVersionUID = 1L;

	private final List<Question> questions;

	public GaldalioQuiz(List<Question> questions)
	{
		this.questions = new ArrayList<>(questions);
	}

	public List<Question> getQuestions()
	{
		return questions;
	}

	/** @return whether the quiz holds text questions only, as opposed to multiple choice */
	public boolean isTextQuiz()
	{
		// An empty quiz is not a text quiz, and one question of another type among text ones makes
		// the whole quiz MC.
		return !questions.isEmpty() && questions.stream().allMatch(q -> q.getType() == Question.Type.TEXT);
	}

	@Override
	public String toString()
	{
		// For example, two TEXT questions with ids 3 and 7 give Text quiz with 2 questions: 3, 7.
		return (isTextQuiz() ? "Text" : "MC") + " quiz with " + questions.size() + " questions: "
				+ questions.stream().map(q -> String.valueOf(q.getId())).collect(Collectors.joining(", "));
	}
}
