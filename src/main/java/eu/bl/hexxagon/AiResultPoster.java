/*
 * Carries one AI search result from the search thread to the main thread. The search thread calls
 * post, which removes any queued copy of this runnable, stores the result and reposts it on the
 * activity's handler. A newer post therefore overwrites a result not yet delivered. run hands the
 * result to onAiResult only if it is still wanted.
 */
package eu.bl.hexxagon;

import android.os.Handler;

import java.lang.ref.WeakReference;

/**
 * Posts the AI move result back to the main thread for application.
 */
public final class AiResultPoster implements Runnable
{
  protected WeakReference activity;
  protected long resultValue;
  protected int requestId;
  protected int player;
  protected int elapsedMs;

  protected AiResultPoster()
  {
  }

  public final void post(WeakReference activity, long result, int reqId, int playerId, int elapsedTime)
  {
    GameActivity act = (GameActivity) activity.get();
    if (act != null)
    {
      Handler handler = act.handler;
      if (handler != null)
      {
        handler.removeCallbacks(this);
        this.activity = activity;
        this.resultValue = result;
        this.requestId = reqId;
        this.player = playerId;
        this.elapsedMs = elapsedTime;
        handler.post(this);
      }
    }
  }

  public final void run()
  {
    GameActivity act = (GameActivity) activity.get();
    if (act == null)
    {
      return;
    }

    AiThread thread = act.aiThread;
    // The start and cancel calls set completedCount to requestCount, so a request id not above it
    // was cancelled or superseded.
    if (thread == null || requestId <= thread.completedCount)
    {
      return;
    }

    // Ignore the result while a move is still pending
    if (act.pendingMove.fromX != -1)
    {
      return;
    }

    // Verify player still matches
    if (player != act.getGame().currentPlayer())
    {
      return;
    }

    act.onAiResult(resultValue);
  }
}
