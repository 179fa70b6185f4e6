/*
 * One shared instance forwards messages to the slf4j logger of the given class, at info level, or
 * at error level with a throwable.
 */
package de.jalmero.util.logging;

import org.slf4j.LoggerFactory;

/**
 * Logs on behalf of a class through slf4j.
 */
public class Logger
{
	private final static Logger INSTANCE = new Logger();

	public static Logger getInstance()
	{
		return INSTANCE;
	}

	public void log(Class<?> source, Object toLog)
	{
		LoggerFactory.getLogger(source).info(String.valueOf(toLog));
	}

	public void log(Class<?> source, Object toLog, Throwable t)
	{
		LoggerFactory.getLogger(source).error(String.valueOf(toLog), t);
	}
}
