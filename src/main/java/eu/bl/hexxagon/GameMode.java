/*
 * Holds one game mode's settings (difficulty, player, side count, board kind, cursor) and ties
 * them to stored preferences, saved state bytes and the rating table. The constructor sets
 * defaults. selectBoard or load then fill in the board kind and side count, and save and load
 * write the fields in one fixed order after the superclass data. updateScore turns a finished game
 * into a rating change for mode 1 or a score gain for mode 3, using calculateShare and getStep.
 * The preference helpers read and write per-mode board, box and side keys, and nextSide cycles the
 * side through the board's side count.
 */
package eu.bl.hexxagon;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import eu.bl.common.base.BaseApplication;
import eu.bl.common.base.Preferences;
import eu.talrolor.common.graphics.ItemView;
import eu.talrolor.common.graphics.RenderCache;

import java.nio.ByteBuffer;

import unnamed.BoxInfo;
import unnamed.DifficultyMode;
import unnamed.GameManager;
import unnamed.GameStateManager;
import unnamed.PuzzleBoard;

/**
 * Per-mode settings; id picks which preference keys are used: 1 rating, 2 puzzle, 3 zen, 6 pvp.
 */
public class GameMode extends DifficultyMode
{

    /**
     * In puzzle mode cursorX is the box index and cursorY the board position inside that box, as
     * savePuzzleProgress and GameViewHolder.updateAll read them. The player number selects one bit
     * of getMask's result.
     */
    protected int cursorX, cursorY, pictureId, sideCount, iconId, player;
    protected Class boardClass;

    /**
     * Level starts at -2, so save writes nothing until a board sets a non-negative level. Player 0
     * means hasPlayer is false from the start.
     */
    public GameMode(int id, int stateIndex)
    {
        super(id, stateIndex);
        difficulty = 1;
        player = 0;
        level = -2;
        cursorX = 0;
        cursorY = 0;
        sideCount = 2;

        // pvp
        if (id == 6)
        {
            // Difficulty 0 also makes getStep 0 for pvp.
            difficulty = 0;
            player = 0;
        }
    }

    /**
     * Copies the loaded board's kind into level and its side count into sideCount. save only
     * writes once that level is non-negative.
     */
    public final void selectBoard(int idx)
    {
        BoardView symView = (BoardView) BaseApplication.instance.levelBoard;
        LevelData board = symView.loadBoard(idx);
        this.level = board.kind;
        this.sideCount = board.sides;
    }

    public final void setCursor(int x, int y)
    {
        cursorX = x;
        cursorY = y;
    }

    public boolean canSaveState()
    {
        // Only puzzle mode (id 2) with a non-negative cursor and a finished, full state can be
        // saved.
        return cursorX >= 0 && (isReady() && isFull()) && id == 2;
    }

    public boolean save(ByteBuffer dst)
    {
        // Returns false without writing its own fields when level is negative or super.save fails.
        boolean b = false;
        // Field order after the superclass data is difficulty, player, sideCount, level, cursorX,
        // cursorY; load reads the same order. Byte fields keep only -128..127, so 200 reads back
        // as -56.
        if (level >= 0 && super.save(dst))
        {
            dst.put((byte) difficulty);
            dst.put((byte) player);
            dst.put((byte) sideCount);
            dst.putInt(level);
            dst.put((byte) cursorX);
            dst.put((byte) cursorY);
            b = true;
        }
        return b;
    }

    public boolean load(ByteBuffer src)
    {
        boolean flag = false;
        // Reads the fields as signed bytes and one int, so the buffer must be positioned where
        // save started writing them. level keeps its full int range.
        if (super.load(src))
        {
            difficulty = src.get();
            player = src.get();
            sideCount = src.get();
            level = src.getInt();
            cursorX = src.get();
            cursorY = src.get();
            flag = true;
        }
        return flag;
    }

    protected boolean isActive()
    {
        // Unless a subclass overrides isUnlocked or isReady, this reduces to hasPlayer.
        return hasPlayer() && isUnlocked() && isReady();
    }

    public final boolean isFinished()
    {
        return hasPlayer() && isUnlocked() && isReady();
    }

    public boolean isUnlocked()
    {
        return true;
    }

    public final boolean hasPlayer()
    {
        // A player of 0 or a difficulty of 0 means no player; pvp starts with difficulty 0.
        return player != 0 && difficulty != 0;
    }

    public final boolean canPromote()
    {
        // Promotion needs step + 400 above the current rating; difficulty 3 gives step 600, so a
        // rating below 1000 qualifies.
        return hasPlayer() && isUnlocked() && id == 1
                && getStep() + 400 > GameManager.instance.ratings[stateIndex].getValue();
    }


    public final boolean isFull()
    {
        // Needs the mask to hold exactly the player's bit. For example, player 2 needs mask 4
        // (binary 100). With the base getMask of 0 this is false.
        return getMask() == (1 << player);
    }

    public int getMask()
    {
        // Base mask of 0. isFull and calculateShare read one bit per player from it.
        return 0;
    }

    public boolean isReady()
    {
        return true;
    }

    public String getTitle()
    {
        return "";
    }

    // Elo-style rating update
    public static int adjustRating(int r, int d, double p)
    {
        // Ratings more than 400 above d, or a negative d, come back unchanged.
        if (d + 400 >= r && d >= 0)
        {
            double actual = p;
            double cdiff = d - r;
            // Expected score of r against d. If d is 400 above r, this is 1/(10+1), about 0.09.
            double expected = 1.0f / (Math.pow(10.0f, cdiff / 400.0f) + 1.0f);
            // Gain is K = 16. With r = d = 1000 and p = 1, expected is 0.5 and r becomes 1008;
            // with p = 0, -7.5 rounds down to -8.
            int inc = (int) Math.floor((actual - expected) * 16.f + 0.5f);
            r += inc;

            // Clamps the result to 0..d+400. At r = d+400 a win gives +1 (expected about 0.91),
            // which the clamp removes again.
            if (r < 0) r = 0;
            if (r > d + 400) r = d + 400;
        }
        return r;
    }

    public final boolean updateScore()
    {
        // Returns true only when a score was stored. Modes other than 1 and 3 store nothing.
        boolean flag = false;
        int currentMode = getId();
        if (currentMode == 1 || currentMode == 3)
        {
            GameManager gameState = GameManager.instance;

            // rating
            if (currentMode == 1)
            {
                double p = getProgress();
                // calculateShare gives -1 when there is no player or the mode is locked, so
                // nothing is recorded then.
                if (!(p < 0))
                {
                    int rating = adjustRating(gameState.ratings[stateIndex].getValue(), getStep(), p);
                    gameState.setRating(stateIndex, rating, level);
                    // Slot stateIndex + 1 keeps the highest rating reached and only rises, so the
                    // ratings array needs that next slot.
                    if (gameState.ratings[stateIndex + 1].getValue() < rating)
                        gameState.setRating(stateIndex + 1, rating, level);
                    gameState.persist();
                    flag = true;
                }
            }

            // zen
            else if (currentMode == 3)
            {
                double p = calculateShare();
                // A negative share means no player or a locked mode. A share of 0 still stores the
                // unchanged rating.
                if (!(p < 0))
                {
                    int prev = gameState.ratings[stateIndex].getValue();
                    // Zen adds share times the star score for difficulty, e.g. share 0.5 and a
                    // score of 100 add 50.
                    int eloRating = prev + (int) (p * PuzzleBoard.starScores[getDifficulty()]);
                    gameState.setRating(stateIndex, eloRating, level);
                    flag = true;
                }
            }
        }
        return flag;
    }

    public double getProgress()
    {
        return calculateShare();
    }

    public final double calculateShare()
    {
        // Returns -1 with no player or a locked mode, and 0 when not ready or the player's bit is
        // absent. Otherwise it returns 1 divided by the number of set bits. For example, mask
        // 0b0110 with player 1 gives 2 set bits, so 0.5.
        double s = 0.0f;
        if (hasPlayer() && isUnlocked())
        {
            if (isReady())
            {
                int mask = getMask();
                if ((mask & (1 << player)) != 0)
                {
                    int total = 0;
                    // Counts the set bits one at a time.
                    while (mask != 0)
                    {
                        total += mask & 1;
                        mask = mask >> 1;
                    }
                    s = (total != 0) ? (1.0 / total) : 0.0;
                }
            }
        }
        else
        {
            s = -1.0f;
        }
        return s;
    }

    public final int getStep()
    {
        // Step is difficulty times 200, e.g. 3 gives 600; getScaledStored uses the same scale.
        return difficulty * 200;
    }

    public final int getDifficulty()
    {
        return difficulty;
    }

    /**
     * In puzzle mode, stores the current box and board, or the next puzzle chosen by
     * findNextPuzzle once the current one is full. It also stores the difficulty. Other modes
     * write nothing.
     */
    public final void savePuzzleProgress()
    {
        if (id == 2)
        {
            int box = cursorX;
            int board = cursorY;

            if (isReady() && isFull())
            {
                PuzzleBoard p = GameStateManager.instance.puzzle;
                p.findNextPuzzle(box, board, difficulty);
                box = p.cursorBox;
                board = p.cursorPiece;
            }

            SharedPreferences.Editor prefs = PreferenceManager.getDefaultSharedPreferences(BaseApplication.instance.getApplicationContext()).edit();
            prefs.putString("puzzle_box", String.valueOf(box));
            prefs.putString("puzzle_board", String.valueOf(board));
            prefs.putString("puzzle_difficulty", String.valueOf(difficulty));
            // commit writes synchronously, so the values are stored before the method returns.
            prefs.commit();
        }
    }

    /**
     * Returns null outside puzzle mode. A stored index with no box falls back to box 0, and a
     * non-numeric stored value throws NumberFormatException.
     */
    public final BoxInfo loadBox()
    {
        BoxInfo box = null;
        if (id == 2)
        {
            PuzzleBoard p = GameStateManager.instance.puzzle;
            box = p.getBox(Integer.parseInt(Preferences.getString("puzzle_box", "0")));
            if (box == null) box = p.getBox(0);
        }
        return box;
    }

    /**
     * Modes 1, 3 and 6 store the board index directly. Puzzle mode stores a position inside the
     * box and maps it through box.pieces. An unknown box, an out-of-range position or any other
     * mode gives 0.
     */
    public final int getBoardIndex()
    {
        int idx = 0;
        BaseApplication app = BaseApplication.instance;
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);

        if (id == 1) idx = Integer.parseInt(prefs.getString("rating_board", "0"));
        else if (id == 3) idx = Integer.parseInt(prefs.getString("zen_board", "0"));
        else if (id == 2)
        {
            BoxInfo box = GameStateManager.instance.puzzle.getBox(Integer.parseInt(prefs.getString("puzzle_box", "0")));
            if (box != null)
            {
                int im = Integer.parseInt(prefs.getString("puzzle_board", "0"));
                if (im < box.pieces.length) idx = box.pieces[im];
            }
        }
        else if (id == 6) idx = Integer.parseInt(prefs.getString("pvp_board", "0"));

        return idx;
    }

    public final LevelData getBoard()
    {
        return ((BoardView) BaseApplication.instance.levelBoard).loadBoard(getBoardIndex());
    }

    /**
     * Modes other than 1, 2 and 3, such as pvp, get side 1.
     */
    public final int getSide()
    {
        int side = 1;

        BaseApplication app = BaseApplication.instance;
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);

        if (id == 2)
        {
            BoxInfo box = GameStateManager.instance.puzzle.getBox(Integer.parseInt(prefs.getString("puzzle_box", "0")));
            if (box == null) box = GameStateManager.instance.puzzle.getBox(0);
            // In puzzle mode the side comes from the box.
            side = box.side;
        }
        else if (id == 1)
            side = Integer.parseInt(prefs.getString("rating_side", "1"));
        else if (id == 3)
            side = Integer.parseInt(prefs.getString("zen_side", "1"));

        return side;
    }

    public final int getStoredValue()
    {
        // The key is modeKeys[id], so id must index that array. An unset key reads as 1.
        return Integer.parseInt(Preferences.getString(modeKeys[id], "1"));
    }


    public final void setStoredValue(int value)
    {
        Preferences.putString(modeKeys[id], String.valueOf(value));
    }


    /**
     * Cycles 1, 2, ..., n and back to 1 and stores the new side. For example, side 2 on a 2-sided
     * board becomes 1. Other modes return the current side unchanged.
     */
    public final int nextSide()
    {
        int side = getSide();
        BaseApplication app = BaseApplication.instance;
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        LevelData board = ((BoardView) app.levelBoard).loadBoard(getBoardIndex());

        if (id == 1)
        {
            side = 1 + (side % board.sides);
            prefs.edit().putString("rating_side", String.valueOf(side)).commit();
        }

        if (id == 3)
        {
            int count = board.sides;
            // A board with no sides counts as 2.
            if (count == 0) count = 2;
            side = 1 + (side % count);
            prefs.edit().putString("zen_side", String.valueOf(side)).commit();
        }

        return side;
    }

    public final void saveSelection(BoxInfo box, int board)
    {
        BaseApplication app = BaseApplication.instance;
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);

        if (id == 1 || id == 3)
        {
            LevelData info = ((BoardView) app.levelBoard).loadBoard(board);
            int side = getSide();
            // Resets the side to 1 when the new board has fewer sides than the stored one, so
            // getSide stays within the board.
            if (side > info.sides) side = 1;
            if (id == 1) prefs.edit().putString("rating_board", String.valueOf(board)).putString("rating_side", String.valueOf(side)).commit();
            else prefs.edit().putString("zen_board", String.valueOf(board)).putString("zen_side", String.valueOf(side)).commit();
        }

        // Stores box.index and the board position, so box must be non-null in puzzle mode.
        if (id == 2)
            prefs.edit().putString("puzzle_box", "" + box.index).putString("puzzle_board", String.valueOf(board)).commit();

        if (id == 6)
            prefs.edit().putString("pvp_board", String.valueOf(board)).commit();
    }

    public final int getScaledStored()
    {
        // For example, a stored value of 2 gives 400.
        int value = getStoredValue();
        value = value * 200;
        return value;
    }


    /**
     * Empty here. GameViewHolder.showSide calls it with the action view and the side to draw.
     */
    public void bindCell(ItemView v, int differentMode, int animate)
    {
    }


}
