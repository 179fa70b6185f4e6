/*
 * Pairs a backup file with the flag that decides how TrainerStorage.restoreBackup treats it:
 * copied over the user data, or, for an older version's file, imported level by level.
 */
package de.galdalio.trainer.dialogs.backup;

import java.io.File;

/**
 * A backup of the user data, or the card box file of an older version to be imported.
 */
public class TrainerBackup
{
	private final File file;

	private final boolean olderVersion;

	public TrainerBackup(File file, boolean olderVersion)
	{
		this.file = file;
		this.olderVersion = olderVersion;
	}

	public File getFile()
	{
		return file;
	}

	/** @return whether this is the card box file of an older version */
	public boolean isOlderVersion()
	{
		return olderVersion;
	}
}
