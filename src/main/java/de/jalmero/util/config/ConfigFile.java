/*
 * Loads properties from a file on disk, or from a classpath resource while that file is missing,
 * and can copy a resource out as a file and then reload. Read and copy errors are logged, not
 * thrown, so a failed load leaves the properties empty rather than stopping the caller.
 */
package de.jalmero.util.config;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A configuration file in properties format. As long as the file does not exist, the values are
 * read from the default resource.
 */
public class ConfigFile extends Config
{
	private final static Logger logger = LoggerFactory.getLogger(ConfigFile.class);

	private final File file;

	private final String defaultResource;

	public ConfigFile(File file, String defaultResource)
	{
		super(new java.util.Properties());
		this.file = file;
		this.defaultResource = defaultResource;
		load();
	}

	private void load()
	{
		// Clearing first means a reload drops keys that the new source no longer has.
		properties.clear();
		// A resource that is not found gives null here, so load fails and the catch below logs it
		// with the properties left empty.
		try (InputStream in = file.exists() ? new FileInputStream(file) : openResource(defaultResource))
		{
			properties.load(in);
		}
		catch (Exception e)
		{
			logger.error("Could not read config file " + file, e);
		}
	}

	private static InputStream openResource(String resource)
	{
		return ConfigFile.class.getClassLoader().getResourceAsStream(resource);
	}

	public int getInt(String key)
	{
		// A missing key ends in a NullPointerException and text that is not a whole number in a
		// NumberFormatException; trim lets a value such as " 5 " parse as 5.
		return Integer.parseInt(getString(key).trim());
	}

	/**
	 * Writes the resource into the folder of this config file under the given name, replacing
	 * an existing file, and reads this config again.
	 */
	public void createExternalConfigFile(String name, String resource)
	{
		try (InputStream in = openResource(resource))
		{
			// The copy goes next to this config's file; the reload below reads the copy only if
			// name is this file's own name.
			Files.copy(in, new File(file.getParentFile(), name).toPath(), StandardCopyOption.REPLACE_EXISTING);
		}
		catch (Exception e)
		{
			logger.error("Could not create config file " + name, e);
		}
		load();
	}
}
