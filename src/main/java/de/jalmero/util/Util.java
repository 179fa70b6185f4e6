/*
 * Reads a program version from the manifest of the jar that holds a class.
 */
package de.jalmero.util;

public class Util
{
	/**
	 * @param clazz a class of the program
	 * @return the Implementation-Version from the manifest of the jar that holds the class, or
	 *         <code>null</code> if it is not known (e.g. when run from class folders)
	 */
	public static Version getVersion(Class<?> clazz)
	{
		String version = clazz.getPackage().getImplementationVersion();
		// A manifest value that is not dotted numbers makes Version throw
		// IllegalArgumentException.
		return version == null ? null : new Version(version);
	}
}
