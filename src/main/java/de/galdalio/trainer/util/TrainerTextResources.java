/*
 * Loads the text bundle once at class initialization and formats its entries with MessageFormat.
 */
package de.galdalio.trainer.util;

import java.text.MessageFormat;
import java.util.ResourceBundle;

/**
 * Liefert die Texte des Trainers aus dem Bundle "de.galdalio.trainer.resources.textresources".
 */
public class TrainerTextResources
{
	private final static ResourceBundle TEXTS = ResourceBundle.getBundle("de.galdalio.trainer.resources.textresources");

	public static String getString(String key)
	{
		return TEXTS.getString(key);
	}

	/**
	 * Setzt die Argumente der Reihe nach für die Platzhalter {0}, {1}, ... des Textes ein.
	 */
	public static String getStringWithSubstitution(String key, String... arguments)
	{
		// The cast passes the array as the arguments themselves, so MAIN_QUESTION_COUNT with 12
		// fills {0} with 12. Single quotes in the texts act as MessageFormat quotes and must be
		// doubled.
		return MessageFormat.format(getString(key), (Object[]) arguments);
	}
}
