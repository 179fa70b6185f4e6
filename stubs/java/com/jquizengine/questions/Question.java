/*
 * Stand-in for the quiz engine library's question class, which no package registry serves.
 * Written from the trainer's calls only: a question with id, type, category, exam and text.
 */
package com.jquizengine.questions;

import java.io.Serializable;

public class Question implements Serializable
{
	private static final long serialVersionUID = 1L;

	public enum Type
	{
		SINGLE, MULTIPLE, COMBI, TEXT
	}

	private final int id;

	private final Type type;

	private final String category;

	/** the exam the question belongs to, or <code>null</code> */
	private final String exam;

	private final String text;

	public Question(int id, Type type, String category, String exam, String text)
	{
		this.id = id;
		this.type = type;
		this.category = category;
		this.exam = exam;
		this.text = text;
	}

	public int getId()
	{
		return id;
	}

	public Type getType()
	{
		return type;
	}

	public String getCategory()
	{
		return category;
	}

	public String getExam()
	{
		return exam;
	}

	public String getText()
	{
		return text;
	}
}
