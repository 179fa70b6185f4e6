/*
 * Wraps one Properties object loaded with defaults and writes the whole file after every setValue.
 * The typed getters and setters all pass through getValue and setValue, so every change is stored
 * the same way.
 */
package de.galdalio.trainer.db;

import de.galdalio.trainer.util.TrainerUtil;

import java.io.File;
import java.io.IOException;
import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The user's settings, read from an XML properties file with the defaults of
 * "de/galdalio/trainer/util/configuration/Default.xml", and stored on each change.
 */
public class TrainerSettingsModel
{
	private final static Logger logger = LoggerFactory.getLogger(TrainerSettingsModel.class);

	private final File settingsFile;

	private final Properties settings;

	public TrainerSettingsModel(File settingsFile)
	{
		this.settingsFile = settingsFile;
		this.settings = TrainerUtil.loadPropertiesFile(settingsFile, "de/galdalio/trainer/util/configuration/Default.xml");
	}

	public String getValue(String key)
	{
		return settings.getProperty(key);
	}

	public void setValue(String key, String value)
	{
		settings.setProperty(key, value);
		try
		{
			// A failed store is only logged; the new value stays in memory for this run.
			TrainerUtil.storePropertiesFile(settingsFile, settings);
		}
		catch (IOException e)
		{
			logger.error("Could not store settings in " + settingsFile, e);
		}
	}

	public boolean getBooleanValue(String key)
	{
		// Only the text true, in any case, gives true; a missing key gives false.
		return Boolean.parseBoolean(getValue(key));
	}

	public void setBooleanValue(String key, boolean value)
	{
		setValue(key, String.valueOf(value));
	}

	public int getIntValue(String key)
	{
		// A missing or non-numeric value throws NumberFormatException.
		return Integer.parseInt(getValue(key));
	}

	/** @return whether a value is stored for the key; a default does not count */
	public boolean isValueSet(String key)
	{
		return settings.containsKey(key);
	}

	public Properties getSettingProperties()
	{
		// Returns the live object; changes made through it reach the file only with the next
		// setValue.
		return settings;
	}
}
