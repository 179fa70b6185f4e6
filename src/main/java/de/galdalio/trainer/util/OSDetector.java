/*
 * Classifies the running system from os.name: any name starting with windows, in any case, gives
 * WINDOWS, and all others give OTHER.
 */
package de.galdalio.trainer.util;

/**
 * Detects the operating system the trainer runs on.
 */
public class OSDetector
{
	public enum Os
	{
		WINDOWS, OTHER;

		public boolean isWindows()
		{
			return this == WINDOWS;
		}
	}

	public static Os getOs()
	{
		return System.getProperty("os.name").toLowerCase().startsWith("windows") ? Os.WINDOWS : Os.OTHER;
	}
}
