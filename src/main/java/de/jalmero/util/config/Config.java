/*
 * Wraps a Properties object with typed access by key; the constructor keeps the caller's instance,
 * so writes through setString land in it.
 */
package de.jalmero.util.config;

import java.util.Properties;

/**
 * Configuration values read from and written to {@link Properties}.
 */
public class Config
{
	protected final Properties properties;

	public Config(Properties properties)
	{
		this.properties = properties;
	}

	public String getString(String key)
	{
		return properties.getProperty(key);
	}

	public boolean getBool(String key)
	{
		// A missing key gives null from getProperty, which parseBoolean reads as false, as it does
		// any text other than "true" in any case.
		return Boolean.parseBoolean(getString(key));
	}

	public void setString(String key, String value)
	{
		properties.setProperty(key, value);
	}
}
