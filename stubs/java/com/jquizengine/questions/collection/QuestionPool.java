/*
 * Stand-in for the quiz engine library's question pool, which no package registry serves.
 * Written from the trainer's calls only. Each call that yields a pool yields a new one.
 */
package com.jquizengine.questions.collection;

import com.jquizengine.questions.Question;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.Predicate;
import java.util.stream.Collectors;

public class QuestionPool
{
	/** the questions by id, in the order they were added */
	private final Map<Integer, Question> questions = new LinkedHashMap<>();

	public QuestionPool(Collection<Question> questions)
	{
		addAllQuestions(questions);
	}

	public Collection<Question> getQuestions()
	{
		return new ArrayList<>(questions.values());
	}

	public int getQuestionCount()
	{
		return questions.size();
	}

	public Set<String> getCategories()
	{
		return questions.values().stream().map(Question::getCategory).collect(Collectors.toSet());
	}

	/** @return the exams that questions of this pool belong to */
	public Set<String> getExams()
	{
		return questions.values().stream().map(Question::getExam).filter(Objects::nonNull).collect(Collectors.toSet());
	}

	public QuestionPool getQuestionPoolForCategories(Collection<String> categories)
	{
		return filter(q -> categories.contains(q.getCategory()));
	}

	public QuestionPool getQuestionPoolForExams(Collection<String> exams)
	{
		return filter(q -> exams.contains(q.getExam()));
	}

	public QuestionPool getQuestionPoolForTypes(Collection<Question.Type> types)
	{
		return filter(q -> types.contains(q.getType()));
	}

	public QuestionPool getQuestionPoolForIds(Collection<Integer> ids)
	{
		return getQuestionPoolForIds(ids, false);
	}

	/**
	 * @param exclude if <code>true</code>, the pool of the questions whose ids are not given
	 */
	public QuestionPool getQuestionPoolForIds(Collection<Integer> ids, boolean exclude)
	{
		return filter(q -> ids.contains(q.getId()) != exclude);
	}

	public void addAllQuestions(Collection<Question> questionsToAdd)
	{
		questionsToAdd.forEach(q -> questions.put(q.getId(), q));
	}

	public void removeAllQuestions(Collection<Question> questionsToRemove)
	{
		questionsToRemove.forEach(q -> questions.remove(q.getId()));
	}

	/** Keeps only the questions that the other pool holds too. */
	public void intersect(QuestionPool other)
	{
		questions.keySet().retainAll(other.questions.keySet());
	}

	private QuestionPool filter(Predicate<Question> condition)
	{
		return new QuestionPool(questions.values().stream().filter(condition).collect(Collectors.toList()));
	}
}
