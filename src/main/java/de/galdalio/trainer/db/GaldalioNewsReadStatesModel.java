package de.galdalio.trainer.db;

/**
 * Which news the user has read, held by the storage. No news are read yet.
 */
public class GaldalioNewsReadStatesModel
{
}
