/*
 * Runs after the delay posted by advanceComputerTurn. It refreshes the board, then either replays
 * the move kept in pendingMove or, with none kept, marks the current non-local player's panel as
 * waiting.
 */
package eu.bl.hexxagon;

class MoveTask implements Runnable
{
  final GameActivity activity;
  
  MoveTask(GameActivity activity)
  {
    this.activity = activity;
  }
  
  public void run()
  {
    activity.boardView.updateGameState();
    if (activity.pendingMove.fromX == -1)
    {
      Game game = activity.getGame();
      // Players are numbered from 1, so player 1 uses stateViews[0].
      StateView stateView = activity.stateViews[game.currentPlayer() - 1];
      if (stateView != null)
      {
        if (!game.isLocalTurn())
        {
          stateView.setState(2);
        }
      }
    }
    else
    {
      // Play the move that was kept while waiting
      activity.tryMove(activity.pendingMove.fromX, activity.pendingMove.fromY, activity.pendingMove.toX, activity.pendingMove.toY, activity.pendingMove.moveType, true);
    }
  }
}
