/*
 * Runs AI move searches on their own thread. startAiSearch, called on the main thread, does three
 * things under the lock: it raises requestCount, copies the board, and records the player and
 * depth. It then unparks the thread. run takes each new request once and calls computeAiMove on
 * the copy outside the lock. It then passes the result to AiResultPoster, tagged with its request
 * number. cancelAiSearch marks every issued request as completed, so their results are dropped
 * when they are delivered.
 */
package eu.bl.hexxagon;

import java.lang.ref.WeakReference;
import java.util.concurrent.locks.LockSupport;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Background thread responsible for running AI computations off the main
 * thread.
 */
public final class AiThread extends Thread
{
  protected int requestCount;

  protected int[] boardSnapshot;

  protected int aiPlayer;

  protected int aiDepth;

  protected int completedCount;

  protected WeakReference activity;

  private final ReentrantLock lock;

  protected AiResultPoster resultPoster;

  public AiThread(GameActivity activity)
  {
    super((Runnable) null, "AIThread");
    this.activity = new WeakReference(activity);
    this.lock = new ReentrantLock();
    this.resultPoster = new AiResultPoster();
  }

  /**
   * Called from the main thread to start a new AI search.
   */
  public final void startAiSearch()
  {
    lock.lock();
    try
    {
      // Marking all earlier requests completed first makes any search still running for them post
      // a result that the poster ignores.
      completedCount = requestCount;
      ((GameActivity) activity.get()).onAiReset();

      requestCount++;
      Game game = ((GameActivity) activity.get()).getGame();

      // Snapshot the board
      int[] current = game.cells;
      // The array is reused when its length matches, so each search copies into it instead of
      // allocating.
      if (boardSnapshot == null || boardSnapshot.length != current.length)
      {
        boardSnapshot = current.clone();
      }
      else
      {
        int size = current.length;
        for (int j = 0; j < size; j++)
        {
          boardSnapshot[j] = current[j];
        }
      }
      aiPlayer = game.currentPlayer();
      aiDepth = game.getDifficulty();
    }
    finally
    {
      lock.unlock();
    }

    // If the thread is still searching, this permit makes its next park return at once, so the new
    // request is picked up.
    LockSupport.unpark(this);
  }

  /**
   * Called from the main thread to cancel any running AI search.
   */
  public final void cancelAiSearch()
  {
    lock.lock();
    try
    {
      completedCount = requestCount;
      ((GameActivity) activity.get()).onAiReset();
    }
    finally
    {
      lock.unlock();
    }
  }

  public final void run()
  {
    int previousCount = -1;
    int playerSnapshot = 1;
    boolean hasWork = false;
    int depthSnapshot = 1;

    while (!isInterrupted())
    {
      lock.lock();
      try
      {
        // previousCount stops a request from being searched twice when park returns early. For
        // example, requestCount 3 with previousCount 3 does nothing, and only a start raising the
        // count to 4 triggers a search.
        if ((requestCount > completedCount) && (requestCount > previousCount))
        {
          previousCount = requestCount;
          depthSnapshot = aiDepth;
          playerSnapshot = aiPlayer;
          GameActivity activity = (GameActivity) this.activity.get();
          if (activity != null)
          {
            activity.onAiStart();
          }

          hasWork = true;
        }
      }
      finally
      {
        lock.unlock();
      }

      if (hasWork)
      {
        hasWork = false;
        GameActivity activity = (GameActivity) this.activity.get();
        if (activity != null)
        {
          long startTime = System.currentTimeMillis();
          long encodedResult = activity.computeAiMove
            (boardSnapshot, playerSnapshot,  depthSnapshot);
          long elapsedTime = System.currentTimeMillis() - startTime;

          lock.lock();
          try
          {
            resultPoster.post(this.activity, encodedResult,
                previousCount, playerSnapshot, (int) elapsedTime);
          }
          finally
          {
            lock.unlock();
          }
        }
      }

      // Wait for the next notification...
      LockSupport.park();
    }
  }
}
