/*
 * Loads the named help bundle when constructed, so a missing bundle throws
 * MissingResourceException there, and keeps it with the given config.
 */
package de.jalmero.help;

import de.jalmero.util.config.Config;

import java.util.ResourceBundle;

/**
 * Holds the help texts of a resource bundle and the configuration they are shown with.
 */
public class HelpRegistry
{
	private final ResourceBundle helpTexts;

	private final Config config;

	public HelpRegistry(String bundleName, Config config)
	{
		this.helpTexts = ResourceBundle.getBundle(bundleName);
		this.config = config;
	}
}
