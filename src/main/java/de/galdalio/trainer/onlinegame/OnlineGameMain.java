/*
 * Only keeps the persistence object it is given; no other state or behaviour is defined.
 */
package de.galdalio.trainer.onlinegame;

/**
 * The online game, working on the data that the storage keeps for it.
 */
public class OnlineGameMain
{
	private final OnlineGamePersistence persistence;

	public OnlineGameMain(OnlineGamePersistence persistence)
	{
		this.persistence = persistence;
	}
}
