/*
 * A checked exception whose cause is the underlying failure, or null when there is none, as for a
 * folder that can't be created.
 */
package de.galdalio.trainer.exceptions;

/**
 * Thrown when the trainer's data can't be read or written.
 */
public class TrainerStorageException extends Exception
{
	private static final long serialVersionUID = 1L;

	public TrainerStorageException(String message, Throwable cause)
	{
		super(message, cause);
	}
}
