package de.galdalio.trainer.onlinegame;

/**
 * The online game's data kept by the storage. The online game stores nothing yet.
 */
public class OnlineGamePersistence
{
}
