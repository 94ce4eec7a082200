/*
 * Keeps a game's move history and undo count on top of GameMode, and derives turn order from the
 * number of moves: with sideCount sides, move n belongs to side n % sideCount + 1. resetGame reads
 * mode-specific preferences to choose board, side and difficulty, clears the moves and calls
 * rebuildBoard. save and load write and read the same fields in the same order, and load also
 * rebuilds the board. A null entry in moves stands for a turn with no move, which undoTo steps
 * over. pointPool lets callers reuse Point objects through obtainPoint and recycleMoves.
 */
package eu.bl.hexxagon;

import android.content.SharedPreferences;
import android.graphics.Point;
import android.preference.PreferenceManager;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Vector;

import eu.bl.common.base.BaseApplication;
import eu.bl.common.base.Utils;
import unnamed.BoxInfo;
import unnamed.GameManager;
import unnamed.GameStateManager;
import unnamed.ItemInfo;

public class Game extends GameMode {
  /**
   * Counts undo rounds. It lowers getProgress, counts toward isUnlocked, and in mode 2 must stay
   * below 5 for canContinue.
   */
  public int undoCount = 0;
  public Vector moves = new Vector();
  public Vector savedMoves = new Vector();
  public Vector pendingMoves = new Vector();
  /**
   * Spare Point objects handed out again by obtainPoint.
   */
  public Vector pointPool = new Vector();
  public int[] cells;

  public Game(int mode, int index) {
    super(mode, index);
  }

  public final boolean canContinue() {
    // The side number also serves as a minimum move count, so side 2 needs at least 2 moves before
    // the game can continue.
    int requiredMoves = hasPlayer() ? player : previousPlayer();
    return moves.size() >= requiredMoves && requiredMoves >= 1 && (id != 2 || undoCount < 5);
  }

  @Override
  public final boolean canSaveState() {
    boolean valid = super.canSaveState();
    if (valid) {
      // A zero result on a nonzero level shows a message but leaves the returned value unchanged.
      int hintCode = GameStateManager.instance.puzzle.raisePieceStars(cursorX, cursorY, difficulty);
      if (hintCode == 0 && level != 0) {
        Utils.showMessage(R.string.invalid_save_caption, 1);
      }
    }
    return valid;
  }

  @Override
  public final double getProgress() {
    double ratio = calculateShare();
    // A negative share passes through as is; otherwise the penalised result is clamped at 0.
    if (ratio < 0.0D) {
      return ratio;
    } else {
      // Each undo after the first costs 0.1. For example, a share of 0.8 with undoCount 3 gives
      // 0.6. With undoCount 0 the penalty is negative and is skipped.
      double penalty = (undoCount - 1) * 0.1D;
      if (penalty > 0.0D) {
        ratio -= penalty;
      }
      return ratio < 0.0D ? 0.0D : ratio;
    }
  }

  public final int currentPlayer() {
    // Example with 2 sides: after 3 moves it is side 3 % 2 + 1 = 2.
    return moves.size() % sideCount + 1;
  }

  public final int previousPlayer() {
    // Adding sideCount keeps the value non-negative, so with 0 moves and 2 sides this gives (0 +
    // 1) % 2 + 1 = 2, the last side.
    return (moves.size() + sideCount - 1) % sideCount + 1;
  }

  /**
   * The best rating reached in this mode, kept in the slot after its rating.
   */
  public final int getRating() {
    return GameManager.instance.ratings[stateIndex + 1].getValue();
  }

  public final boolean isLocalTurn() {
    // Difficulty 0, as mode 6 sets it, makes every turn local.
    return difficulty == 0 || player == currentPlayer();
  }

  @Override
  public final boolean save(ByteBuffer buffer) {
    if (!super.save(buffer)) {
      return false;
    } else {
      // Layout: undoCount, move count, then each move. load() must read in this same order.
      buffer.putInt(undoCount);
      buffer.putInt(moves.size());
      int size = moves.size();

      for (int i = 0; i < size; ++i) {
        Move.writeMove(buffer, (Move) moves.get(i));
      }

      return true;
    }
  }

  @Override
  public final void onStart() {
    // A game that was never set up is initialised when it starts.
    if (level == -2) {
      resetGame();
    }

  }

  @Override
  public final boolean load(ByteBuffer buffer) {
    boolean success = super.load(buffer);
    if (success) {
      undoCount = buffer.getInt();
      int count = buffer.getInt();

      for (int i = 0; i < count; ++i) {
        // readMove returns null for a zero header or an empty buffer, so empty turns come back as
        // null entries.
        moves.add(Move.readMove(buffer));
      }

      rebuildBoard();
    }

    return success;
  }

  @Override
  public final boolean isUnlocked() {
    // The first term counts moves made by the player's side, e.g. 2 sides, player 1, 3 moves: (3 +
    // 2 - 1) / 2 = 2. Undos add to that count.
    return (moves.size() + sideCount - player) / sideCount + undoCount >= 2;
  }

  public void onStateChanged(int pointer, int cursor) {
  }

  public boolean canPlayAt(int side) {
    return false;
  }

  public final int findOnlyMove() {
    // Returns the one side that can play, 0 if none can, or -1 as soon as a second side is found.
    int valid = 0;

    for (int side = 1; side <= sideCount; ++side) {
      if (canPlayAt(side)) {
        if (valid != 0) {
          return -1;
        }

        valid = side;
      }
    }

    return valid;
  }

  @Override
  public boolean isReady() {
    // True only when no side from 1 to sideCount can play.
    for (int side = 1; side <= sideCount; ++side) {
      if (canPlayAt(side)) {
        return false;
      }
    }

    return true;
  }

  public int rebuildBoard() {
    return 1;
  }

  public final void resetGame() {
    BaseApplication app = BaseApplication.instance;
    // level -2 marks a game never set up. Then nothing is scored or saved.
    boolean firstRun = level == -2;
    boolean scoreUpdated = false;
    if (!firstRun) {
      // Scoring and the panel refresh run while the old moves are still in place, before they are
      // cleared below.
      scoreUpdated = updateScore();
      isActive();
      GameManager.instance.refreshPanel();
    }

    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app.getApplicationContext());
    difficulty = 0;
    player = 0;
    undoCount = 0;
    moves.clear();
    // Mode 1: board, side and difficulty come from the rating_* preferences, which are stored as
    // strings and parsed here.
    if (id == 1) {
      int boardId = Integer.parseInt(prefs.getString("rating_board", "0"));
      selectBoard(boardId);
      player = Integer.parseInt(prefs.getString("rating_side", "1"));
      difficulty = Integer.parseInt(prefs.getString("rating_difficulty", "1"));
      // A stored side past sideCount falls back to side 1.
      if (player > sideCount) {
        player = 1;
      }

      // The next game starts on the following side; the current one keeps its side.
      if (player > 0 && prefs.getBoolean("rating_switch_sides", false)) {
        // Example with 2 sides: player 2 stores side 2 % 2 + 1 = 1 for the next game.
        int nextSide = player % sideCount + 1;
        prefs.edit().putString("rating_side", String.valueOf(nextSide)).commit();
      }

      if (prefs.getBoolean("rating_switch_boards", false)) {
        ArrayList allBoards = GameStateManager.instance.puzzle.getUnlockedItems();
        if (allBoards.size() > 0) {
          // Picks a random unlocked board for the next rated game.
          int nextBoard = ((LevelData) allBoards.get(Utils.random.nextInt(allBoards.size()))).kind;
          prefs.edit().putString("rating_board", String.valueOf(nextBoard)).commit();
        }
      }
    } else if (id == 2) {
      // Mode 2: the box gives the side and the board index, with side 1 and board 0 when the box
      // is missing or levelIndex is past its pieces.
      int boxId = Integer.parseInt(prefs.getString("puzzle_box", "0"));
      int levelIndex = Integer.parseInt(prefs.getString("puzzle_board", "0"));
      difficulty = Integer.parseInt(prefs.getString("puzzle_difficulty", "1"));
      setCursor(boxId, levelIndex);
      BoxInfo box = GameStateManager.instance.puzzle.getBox(boxId);
      player = box != null ? box.side : 1;
      int boardIndex = 0;
      if (box != null && levelIndex < box.pieces.length) {
        boardIndex = box.pieces[levelIndex];
      }

      selectBoard(boardIndex);
    } else if (id == 3) {
      ArrayList allBoards = GameStateManager.instance.puzzle.getLockedItems();
      int boardIndex = Integer.parseInt(prefs.getString("zen_board", "0"));
      boolean boardExists = false;

      // Mode 3: the stored board is kept only if it is among the items from getLockedItems;
      // otherwise a random one of them is chosen.
      for (int i = 0; i < allBoards.size(); ++i) {
        if (((LevelData) allBoards.get(i)).kind == boardIndex) {
          boardExists = true;
          break;
        }
      }

      if (!boardExists && allBoards.size() > 0) {
        boardIndex = ((LevelData) allBoards.get(Utils.random.nextInt(allBoards.size()))).kind;
      }

      selectBoard(boardIndex);
      player = Integer.parseInt(prefs.getString("zen_side", "1"));
      difficulty = Integer.parseInt(prefs.getString("zen_difficulty", "1"));
      if (player > sideCount) {
        // A stored side past sideCount is replaced by a random side from 1 to sideCount.
        player = Utils.random.nextInt(sideCount) + 1;
      }

      // Pick board and side for the next zen game in advance.
      if (allBoards.size() > 0) {
        LevelData board = (LevelData) allBoards.get(Utils.random.nextInt(allBoards.size()));
        prefs.edit()
                .putString("zen_board", "" + board.kind)
                .putString("zen_side", String.valueOf(Utils.random.nextInt(board.sides) + 1))
                .commit();
      }
    } else if (id == 6) {
      // Mode 6: no local side and difficulty 0, so isLocalTurn is true on every turn.
      player = 0;
      difficulty = 0;
      selectBoard(Integer.parseInt(prefs.getString("pvp_board", "0")));
    } else {
      // Any other mode plays side 1 on board 0 at difficulty 1.
      player = 1;
      difficulty = 1;
      selectBoard(0);
    }

    rebuildBoard();
    // A first run is not saved.
    if (!firstRun) {
      GameStateManager.save();
    }

    if (scoreUpdated) {
      GameManager.instance.refreshPanel();
      // Mode 1 uses the rated-board text and every other mode the zen text, filled with the rating
      // at stateIndex.
      int screenId = id == 1 ? R.string.screen_rated_board : R.string.screen_zen_board;
      int score = GameManager.instance.ratings[stateIndex].getValue();
      Utils.showFormattedMessage(screenId, Integer.valueOf(score), 1);
    }

  }

  /**
   * Records a solved puzzle's stars and the next puzzle, then saves the state. Running it again
   * on the same position changes nothing.
   */
  public final void endGame() {
    canSaveState();
    savePuzzleProgress();
    GameStateManager.save();
  }

  protected void onMovePlayed(int side, Move move, GameActivity activity) {
  }

  public final void addMove(Move move, GameActivity view) {
    // onMovePlayed runs before the move is added, so currentPlayer still names the side that made
    // it.
    if (view != null) {
      onMovePlayed(currentPlayer(), move, view);
    }

    moves.add(move);
    onStateChanged(-1, -1);
  }

  // Rolls back to the last move of the given side, skipping empty turns,
  // and keeps going back one round while no side can play.
  public final void undoTo(int targetMoves) {
    int size = moves.size();
    // targetMoves is used as a side number, and current becomes the index of that side's last
    // move. Example: 5 moves, 2 sides, side 2: (2 + 5 - 2) % 2 + 1 = 2, so current is 3, and index
    // 3 belongs to side 3 % 2 + 1 = 2.
    int current = size - ((sideCount + size - targetMoves) % sideCount + 1);

    while (true) {
      if (current >= 0 && moves.get(current) == null) {
        current -= sideCount;
        continue;
      }

      if (current < 0) {
        return;
      }

      // Cutting the list here removes that move and every move after it; the board is then rebuilt
      // from what is left.
      moves.setSize(current);
      rebuildBoard();
      if (!isReady()) {
        break;
      }

      current -= sideCount;
    }

    // Only the break path counts an undo; leaving through current < 0 does not.
    ++undoCount;
  }

  public final Point obtainPoint(int x, int y) {
    int size = pointPool.size();
    Point point;
    if (size > 0) {
      // Takes the last pooled Point and resets its coordinates, or allocates a new one when the
      // pool is empty.
      point = (Point) pointPool.lastElement();
      pointPool.setSize(size - 1);
      point.set(x, y);
    } else {
      point = new Point(x, y);
    }

    return point;
  }

  /**
   * Moves every element into pointPool and empties the vector; obtainPoint casts pool entries to
   * Point, so the vector must hold Points.
   */
  public final void recycleMoves(Vector moves) {
    int count = moves.size();

    for (int i = 0; i < count; ++i) {
      pointPool.add(moves.get(i));
    }

    moves.clear();
  }
}
