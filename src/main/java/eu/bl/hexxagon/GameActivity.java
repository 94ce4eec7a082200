package eu.bl.hexxagon;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import eu.bl.common.base.BaseApplication;
import eu.bl.common.base.Events;
import eu.bl.common.base.Preferences;
import eu.bl.common.base.RandomPicker;
import eu.bl.common.base.Utils;
import eu.talrolor.common.graphics.ItemView;
import eu.talrolor.common.graphics.RenderCache;

import unnamed.BaseGameActivity;
import unnamed.GameManager;
import unnamed.GameStateManager;

/**
 * Game screen: sends moves to the current Game, runs the AI on its own thread and posts delayed
 * steps through the main-thread handler.
 */
public class GameActivity extends BaseGameActivity
{  
  // Resource id of the message shown for each player, indexed by player number
  static final int[] passMessages = new int[] {0, R.string.turn_player1, R.string.turn_player2, R.string.turn_player3};
  
  protected static long sessionStartTime = 0L,
                        sessionEndTime = 0L;
  
  // The view responsible to display the player's board and pieces
  protected HexBoardView boardView;
  protected int boardViewId;
  
  protected AiThread aiThread;
  
  // The state views to use to display game status
  protected StateView[] stateViews;
  
  protected Runnable moveTask, showDialogTask;
  
  // A handler on the main message loop
  protected Handler handler;
  protected boolean isWaiting;
  
  /**
   * 0 while the current turn still has to be played or resumed; 1 once finishTurn has been
   * reached, then 2 and 3 as HexxagonGameActivity fills and flashes the board. Undo and reset put
   * it back to 0, and regaining focus resumes play only while it is 0.
   */
  protected int gameState;
  
  // Set once the result of the current game has been shown; a new game or an undo clears it.
  protected boolean finished;
  
  /**
   * Negative codes posted as events by recordResult; checkGameOver picks one from the game's
   * result.
   */
  public int resultComputerWin = -6,
             resultPlayerWin = -4,
             resultDraw = -5;
  
  /**
   * A fromX of -1 means no move is kept; MoveTask and AiResultPoster both check this.
   */
  protected Move pendingMove = new Move();
  
  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    if (shouldAbortCreate(savedInstanceState))
    {
      return;
    }
    
    // Must exist before cancelPendingWork below, which clears this handler's queue.
    handler = new Handler();
    
    // Apply the theme selected in the settings
    applyTheme();
      
    aiThread = new AiThread(this);
    aiThread.start();
    
    // Read the default game type passed to the activity, if any
    Bundle b = getIntent().getExtras();
    if (b != null)
    {
      // -1 means the intent gave no default type, so the selected mode is kept.
      int defaultType = b.getInt("eu.bl.default", -1);
      if (defaultType != -1)
      {
        GameStateManager.instance.setCurrentMode(defaultType);
      }
    }
    
    super.onCreate(savedInstanceState);
    
    cancelPendingWork();
    
    boardView = (HexBoardView) findViewById(boardViewId);
    boardView.setFocusable(true);
    boardView.setFocusableInTouchMode(true);
    boardView.resetBoard();
    
    // Indexed by player number minus one, so player 1 uses entry 0.
    stateViews = new StateView[3];
    stateViews[0] = (StateView) findViewById(R.id.state_player1);
    stateViews[1] = (StateView) findViewById(R.id.state_player2);
    stateViews[2] = (StateView) findViewById(R.id.state_player3);
    
    showDialogTask = new ShowDialogTask(this);
    moveTask = new MoveTask(this);
  }
  
  /**
   * Applies the theme selected in the user's settings.
   * @return true if the current theme has changed and the board must be redrawn
   */
  public final boolean applyTheme()
  {
    boolean needsRedraw = false;
    final RenderCache cache = RenderCache.instance;
    if (cache.supportsThemes())
    {
      SharedPreferences prefs =
          PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
      // The preference is stored as a string; a non-numeric value makes parseInt throw.
      int theme = Integer.parseInt(prefs.getString("display_theme", "0"));
      // Resources are reloaded only when the theme really changed, so calling this on every focus
      // gain costs little.
      if (theme != cache.theme)
      {
        cache.setTheme(theme);
        
        // Reload the resources that depend on the theme
        ((BoardView) BaseApplication.instance.levelBoard).applyCurrentBoard();
        needsRedraw = true;
      }
    }
    
    return needsRedraw;
  }
  
  public final void checkGameOver()
  {
    int result = resultDraw;
    double moveResult = getGame().calculateShare();
      
    // A result of 0 or 1 means that one of the sides has won
    if (moveResult == 0 || moveResult == 1)
    {
      result = (moveResult == 1 ? resultPlayerWin : resultComputerWin);
    }
    
    recordResult(result);
  }
  
  public final void recordResult(int result)
  {
    Events.post(result, true);
  }
  
  @Override
  public void onDestroy()
  {
    if (shouldSkipDestroy())
    {
      return;
    }
    
    // Raising completedCount first drops any result still in flight; interrupt then ends the run
    // loop, since park returns on interrupt.
    if (aiThread != null)
    {
      // Cancel any running AI processes
      aiThread.cancelAiSearch();
      
      aiThread.interrupt();
      aiThread = null;
    }
    
    // Queued MoveTask and ShowDialogTask runs would otherwise touch the views nulled below.
    handler.removeCallbacksAndMessages(null);    
    
    super.onDestroy();
    
    moveTask = null;
    showDialogTask = null;
    
    boardView = null;
    for (int i=0; i<stateViews.length; i++)
    {
      stateViews[i] = null;
    }
    
    stateViews = null;
    // With the handler gone, handleTurnEnd does nothing.
    handler = null;
  }
  
  public void applyPendingMove()
  {
    setBusy(true);
    boardView.setMoveAnim(false);
    tryMove(pendingMove.fromX, pendingMove.fromY, pendingMove.toX, pendingMove.toY, pendingMove.moveType, true);
  }
  
  public final Game getGame()
  {
    return (Game) GameStateManager.instance.currentMode;
  }
  
  /**
   * The coordinates are not used; a move is accepted only while no cell is animating.
   */
  public boolean acceptMove(int fromX, int fromY, int toX, int toY)
  {
    return !boardView.animating;
  }
  
  public void setBusy(boolean isBusy)
  {
  }
  
  /**
   * loadSaved false means user input, accepted only on the local turn; true means a replayed or
   * generated move, accepted only on the other side's turn. Returns true when the move was played
   * or kept for later.
   */
  public final boolean tryMove(int fromX, int fromY, int toX, int toY, int moveType, boolean loadSaved)
  {
    Game game = getGame();
    boolean continueMoves = false;
    if (!game.isLocalTurn() != loadSaved)
    {
      // The move does not come from the side whose turn it is
      if (!loadSaved)
      {
        // Only user input raises the wrong-turn event; a rejected replayed move fails silently.
        lifecycleListener.onEvent(1);
      }
      
      return false;
    }
    
    if (loadSaved)
    {
      if (!boardView.isPlayable())
      {
        // Keep the move to replay it once the board can take it
        pendingMove.set(fromX, fromY, toX, toY, moveType);
        return true;
      }
      
      // A kept move with fromX -1 is empty, so there is nothing to play.
      if (fromX == -1)
      {
        return false;
      }
      
      // The move will now be played, so clear any pending move
      pendingMove.set(-1, -1, -1, -1, -1);
    }
    else if (!boardView.isActive())
    {
      lifecycleListener.onEvent(1, 1.0f, 0);
      return false;
    }
    
    playMove(new Move(fromX, fromY, toX, toY, moveType));
    boardView.startRedrawLoop();
    
    if (!game.isReady())
    {
      boardView.updateGameState();
      
      // Plays passes while the side to move has no candidates; stops as soon as it is not the
      // computer's turn.
      while ((game.savedMoves.size() == 0)
          && (game.pendingMoves.size() == 0))
      {
        playMove(null);
        if (!isComputerTurn())
        {
          break;
        }
        boardView.updateGameState();
      }
      
      playRandomMove();
      continueMoves = true;
    }
    else
    {
      // Marks the turn as finished so a later focus gain does not resume it.
      if (gameState == 0)
      {
        gameState = 1;
      }
      
      finishTurn();
      continueMoves = true;
    }
    
    return continueMoves;
  }
  
  public void onMoveMade(int side, int fromX, int fromY, int toX, int toY, int jumpOrOwner)
  {
  }
  
  /**
   * Called once per game as it ends: the side panels show the final counts, no side to move.
   */
  protected void showResult()
  {
    setBusy(false);
  }
  
  public void finishTurn()
  {
    getGame().endGame();
    GameManager.instance.onGameEnded();
    handleTurnEnd(0);
  }
  
  @Override
  protected Dialog onCreateDialog(int id)
  {
    Dialog dialog = null;
    // While bit 2 of flags is set, no dialog is created.
    if ((flags & 2) == 0)
    {
      if (id == 1)
      {
        // Game types other than 1, 2, 3 and 6 get no dialog and null is returned.
        int displayType = getGame().getId();
        
        if (displayType == 1)
        {
          dialog = new RatingInfoView(this, 0);
        }
        
        if (displayType == 3)
        {
          dialog = new ZenInfoView(this, 0);
        }
        
        if (displayType == 2)
        {
          dialog = new ResultDialog(this, 0);
        }
        
        if (displayType == 6)
        {
          dialog = new StatsDialog(this, 0);
        }
      }
      
      if (dialog != null)
      {
        dialog.setOwnerActivity(this);
      }
    }
    
    return dialog;
  }
  
  @Override
  public final boolean onItemClick(ItemView view)
  {
    boolean result = true;
    
    switch(view.getId())
    {
      // Passing from a button resets at once; the same item in the options menu may show the end
      // dialog instead.
      case R.id.menu_options :
      case R.id.button_passturn :
        handleTurnEnd(1);
        break;
        
      case R.id.menu_exit :
      case R.id.button_back :
        onBackPressed();
        break;
        
      case R.id.menu_resume :
      case R.id.button_undo :
        undo();
        break;
        
      default :
        result = super.onItemClick(view);
    }
    return result;
  }
  
  protected boolean isComputerTurn()
  {
    return false;
  }
  
  protected final boolean advanceComputerTurn()
  {
    boolean isReady = false;
    Game game = getGame();
    
    // 0 means no pause, 2 a 4 s pause with the longer message form; any other value pauses 2 s.
    int delay = Integer.parseInt(Preferences.getString("preference_display_passdelay", "1"));

    // Event id is the previous player's number plus 8.
    lifecycleListener.onEvent(game.previousPlayer() + 8);
    // Valid only for player numbers 0 to 3.
    int passMessage = passMessages[game.previousPlayer()];
    
    // The turn is over when it is the local turn or no move is left
    boolean turnOver;
    if (!game.isLocalTurn())
    {
      // On the other side's turn, the turn is over only when neither move list holds an entry.
      turnOver = game.savedMoves.size() + game.pendingMoves.size() == 0;
    }
    else
    {
      turnOver = true;
    }
    
    Utils.showMessage(passMessage, delay == 2 ? 1 : 0);
    if (!turnOver && delay != 0)
    {
      long pauseTime = 2000;
      if (delay == 2)
      {
        pauseTime = 4000;
      }
      
      // MoveTask then runs on the main thread after the pause and refreshes the board.
      handler.postDelayed(moveTask, pauseTime);
    }
    else
    {
      boardView.updateGameState();
      isReady = true;
    }
    
    return isReady;
  }
  
  public final void playMove(Move move)
  {
    boardView.setMoveAnim(true);
    getGame().addMove(move, this);
  }
  
  public void playRandomMove()
  {
    Game game = getGame();
    if (!game.isLocalTurn())
    {
      RandomPicker picker = Utils.random;
      // Source points come from savedMoves; pendingMoves is read only after onStateChanged, so it
      // must then hold the targets of the chosen point.
      int nrExpansions = game.savedMoves.size();
      if (nrExpansions != 0)
      {
        // Select a random point to play from
        int expIndex = picker.nextInt(nrExpansions);
        
        int expPosX = ((Point) game.savedMoves.get(expIndex)).x;
        int expPosY = ((Point) game.savedMoves.get(expIndex)).y;
        
        game.onStateChanged(expPosX, expPosY);

        // Pick a destination among the first six candidates
        int nrRetractions = game.pendingMoves.size();
        // The target index is capped at 6: with 10 candidates it is 0 to 5, with 4 it is 0 to 3.
        int retIndex = picker.nextInt(nrRetractions > 6 ? 6 : nrRetractions);

        tryMove(expPosX,
                expPosY,
                ((Point) game.pendingMoves.get(retIndex)).x,
                ((Point) game.pendingMoves.get(retIndex)).y,
                0,
                true);
      }
    }
  }
  
  @Override
  public boolean onCreateOptionsMenu(Menu menu)
  {
    super.onCreateOptionsMenu(menu);
    MenuInflater inflater = getMenuInflater();
    Game game = getGame();
    
    inflater.inflate(R.menu.game_menu, menu);
    
    Resources resources = getResources();
    DisplayMetrics metrics = resources.getDisplayMetrics();
    
    Bitmap image = RenderCache.getBitmap(R.drawable.button_undo, 1);
    image.setDensity(metrics.densityDpi);
    BitmapDrawable drawable = new BitmapDrawable(resources, image);
    int buttonSize = 48;
    // Rounded density that shows the bitmap 48 dp wide: density 2, 320 dpi, width 96 gives 320, so
    // 96 px are drawn, which is 48 dp.
    drawable.setTargetDensity((int) (metrics.density
                                    * buttonSize
                                    * metrics.densityDpi / image.getWidth() + 0.5f));
    menu.getItem(0).setIcon(drawable);
    
    image = RenderCache.getBitmap(R.drawable.button_back);
    image.setDensity(resources.getDisplayMetrics().densityDpi);
    drawable = new BitmapDrawable(resources, image);
    drawable.setTargetDensity((int) (metrics.density
                                    * buttonSize
                                    * metrics.densityDpi / image.getWidth() + 0.5f));
    menu.getItem(1).setIcon(drawable);
    
    image = RenderCache.getBitmap(game.pictureId);
    image.setDensity(resources.getDisplayMetrics().densityDpi);
    drawable = new BitmapDrawable(resources, image);
    drawable.setTargetDensity((int) (metrics.density
        * buttonSize
        * metrics.densityDpi / image.getWidth() + 0.5f));
    menu.getItem(2).setIcon(drawable);
    return true;
  }
  
  @Override
  public void onResume()
  {
    super.onResume();
    setPaused(false);
    isWaiting = false;
  }
  
  @Override
  public boolean onPrepareOptionsMenu(Menu menu)
  {    
    Game game = getGame();
  
    // The first item is only enabled when the game allows going back
    menu.getItem(0).setEnabled(game.canContinue());
    return true;
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item)
  {
    super.onOptionsItemSelected(item);

    switch (item.getItemId())
    {
      case R.id.button_passturn :
        handleTurnEnd(2);
        break;
        
      case R.id.button_back :
        openSettings();
        break;
        
      case R.id.button_undo :
        undo();
        break;
    }
    return false;
  }
  
  public final void undo()
  {
    Game game = getGame();
    if (game.canContinue())
    {
      cancelPendingWork();
      // Against the computer, undo goes back to the human player so the computer's reply is undone
      // too.
      game.undoTo(game.hasPlayer() ?
          game.player
          : game.previousPlayer());
      
      boardView.resetBoard();
      lifecycleListener.onEvent(2);
      
      // Play resumes from the restored position at once: a tap on the screen's own button brings
      // no focus gain.
      gameState = 0;
      finished = false;
      resumeGame(0);
    }
  }
  
  public final void openSettings()
  {
    Intent settingsActivity = new Intent();
    settingsActivity.setClass(this, PreferenceActivity.class);
    startActivity(settingsActivity);
  }
  
  /**
   * userActions 0: the game ended, dialog after 500 ms. 1: reset at once. 2: dialog if the
   * end-dialog preference is on, else reset. Returns true when the game was reset.
   */
  public final boolean handleTurnEnd(int userActions)
  {
    boolean closing = false;
    if (handler != null)
    {
      isWaiting = false;
      boolean displayPrompt = true;
      
      if (userActions == 0)
      {
        handler.postDelayed(showDialogTask, 500);
      }
      else
      {
        Context context = getApplicationContext();
        SharedPreferences prefs =
            PreferenceManager.getDefaultSharedPreferences(context);
        
        if (prefs.getBoolean("preference_display_endgame_dialog", true)
            && (userActions == 2))
        {
          showDialog(1);
        }
        else
        {
          displayPrompt = false;
        }
      }

      // Without a dialog, the game is reset at once
      if (!displayPrompt)
      {
        resetGame();
        closing = true;
      }
    }
    return closing;
  }
  
  @Override
  public void onBackPressed()
  {
    GameMode game = (GameMode) GameStateManager.instance.currentMode;
    
    // Return to the activity the game was started from
    if (game.boardClass != null)
    {
      Intent boardActivity = new Intent();
      boardActivity.setClass(this, game.boardClass);
      
      boardActivity.putExtra("time", System.currentTimeMillis());
      // CLEAR_TOP with SINGLE_TOP brings back an existing instance of the board activity instead
      // of stacking a new one.
      boardActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
      boardActivity.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
      boardActivity.addFlags(Intent.FLAG_ACTIVITY_PREVIOUS_IS_TOP);
      
      startActivity(boardActivity);
    }
    super.onBackPressed();
  }
  
  @Override
  public void onWindowFocusChanged(boolean hasFocus)
  {
    if (hasFocus && BaseApplication.instance.isForeground())
    {
      // The theme may have been changed in the settings meanwhile
      if (applyTheme())
      {
        boardView.resetBoard();
      }
      
      // Only a turn not yet finished is resumed.
      if (gameState == 0)
      {
        resumeGame(200);
      }
    }
    super.onWindowFocusChanged(hasFocus);
  }
  
  public final void resumeGame(long delay)
  {
    setBusy(true);
    Game game = getGame();
    gameState = 0;
    if (game.isReady())
    {
      gameState = 1;
      finishTurn();
    }
    else
    {
      // -1, -1 means no point is selected.
      game.onStateChanged(-1, -1);
      
      // Skip the turns that have no possible move
      while (game.savedMoves.size() + game.pendingMoves.size() == 0)
      {
        playMove(null);
      }
      
      boardView.updateGameState();
      playRandomMove();
    }
  }
  
  public final void resetGame()
  {
    // Cancelling first keeps queued tasks and AI results from acting on the new game.
    cancelPendingWork();
    
    getGame().resetGame();
    gameState = 0;
    finished = false;
    boardView.resetBoard();
    resumeGame(0);
  }

  protected void cancelPendingWork()
  {
    if (aiThread != null)
    {
      aiThread.cancelAiSearch();
    }
    
    pendingMove.set(-1, -1, -1, -1, -1);
    Utils.cancelMessages();
    handler.removeCallbacksAndMessages(null);
  }

  /**
   * Called when an AI request is queued or cancelled.
   */
  protected void onAiReset()
  {
    // no-op by default
  }

  /**
   * Called from the background AI thread just before performing the actual
   * search.
   */
  protected void onAiStart()
  {
    // no-op by default
  }

  /**
   * Performs the actual AI computation on the background thread.
   *
   * @param cells snapshot of current board state
   * @param player current player
   * @param depth search depth
   * @return encoded result
   */
  protected long computeAiMove(int[] cells, int player, int depth)
  {
    // Returns 0 unless overridden.
    return 0L;
  }

  /**
   * Called on the main thread when the AI produces a result.
   *
   * @param encodedResult the {@link #computeAiMove(int[], int, int)} result
   */
  protected void onAiResult(long encodedResult)
  {
    // no-op by default
  }
}
