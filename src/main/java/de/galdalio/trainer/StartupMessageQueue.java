package de.galdalio.trainer;

import java.util.LinkedList;

/**
 * Manages a set of {@link Runnable} objects which are to be run in a chain (one after a finished
 * running), e. g. for welcome and error messages queued at start-up.
 */
public class StartupMessageQueue
{
   private final LinkedList<Runnable> queue = new LinkedList<Runnable> ();


   public void addMessageTask(final Runnable runnable)
   {
      // Tasks run in the order they were added.
      queue.add (runnable);
   }


   /**
    * Returns the next queued {@link Runnable}, or one doing nothing if the queue is empty.
    *
    * @return Runnable
    */
   public Runnable nextTask ()
   {
      // poll() returns null on an empty queue. The no-op returned instead spares callers a null
      // check.
      Runnable runnable = queue.poll ();
      if (runnable == null)
      {
         runnable = () -> {};
      }
      return runnable;
   }
}
