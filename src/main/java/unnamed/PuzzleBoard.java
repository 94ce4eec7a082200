/*
 * Tracks the best star count for each puzzle piece, with pieces grouped into boxes decoded from a
 * string-array resource in onLoad. All pieces share one flat pieceStars array, and each box
 * records the offset of its first piece in it. Stars are raised through raisePieceStars or when
 * load merges saved values, and each rise recomputes totalStars and pushes it to the rating of
 * difficulty mode 2. A box opens when every piece of the box before it has stars, and a later
 * piece opens when one of the three pieces before it has stars. The item lists and the next-puzzle
 * search are built on these rules.
 */
package unnamed;

import eu.bl.common.base.BaseApplication;
import eu.bl.common.base.Codec;
import eu.bl.common.base.Utils;
import eu.talrolor.common.graphics.RenderCache;
import eu.talrolor.common.graphics.TileSheet;

import java.nio.ByteBuffer;
import java.util.ArrayList;

public class PuzzleBoard extends PersistentComponent {
    /**
     * Score for a piece by its star count, indexed by stars from 0 to 12; for example, 3 stars
     * score 4.
     */
    public static final int[] starScores = new int[]{ 0, 2, 3,
        4, 6, 8, 10, 13, 16, 19,
        23, 27, 31
    };
    
    protected BoxInfo[] boxes;
    /**
     * Flat array indexed by box offset plus piece index; 0 means no stars yet.
     */
    protected int[] pieceStars;
    /**
     * Set by findNextPuzzle.
     */
    public int totalStars, cursorBox, cursorPiece;
    protected ArrayList unlockedItems, lockedItems;
    /**
     * Bit 1 enables getUnlockedItems, bit 2 getLockedItems, and bit 4 caps stars at
     * getStarsPerPiece and scores them through starScores.
     */
    public int mode;
    /**
     * Piece ids that getLockedItems counts as done even without stars.
     */
    public int[] skipIds;
    private final boolean strictMode = false;
    
    public PuzzleBoard(int mode, int[] skipIds) {
        // Fixed component id 256 and marker 101 identify the puzzle record in saved state.
        super(256);
        this.marker = 101;
        this.mode = mode;
        if (0 != (mode & 1)) {
            this.unlockedItems = new ArrayList();
        }
        if (0 != (mode & 2)) {
            this.lockedItems = new ArrayList();
        }
        this.skipIds = skipIds;
    }
    
    public final int getBoxCount() {
        return this.boxes.length;
    }
    
    public final int getUnlockedStars() {
        // Reads the star count of mode 2 and gives 0 when that mode is not registered.
        final DifficultyMode mode =
            GameStateManager.instance.findMode(2);
        if (mode == null) {
            return 0;
        }
        return mode.getStarCount();
    }
    
    public final int getMaxStars() {
        // Piece count times the score of a full piece; 10 pieces at 3 stars each give 10 * 4 = 40.
        return this.pieceStars.length * PuzzleBoard.starScores[
            this.getStarsPerPiece()];
    }
    
    public final int getStarsPerPiece() {
        // The tile count of the star atlas sets stars per piece, and it falls back to 1 when the
        // sheet isn't cached.
        final TileSheet ts = RenderCache.getTileSheet(
            ViewResourceIds.atlas_star_puzzle);
        if (null == ts) {
            return 1;
        }
        return ts.tileCount;
    }
    
    protected final void updateTotalStars() {
        int totalStars = 0;
        // With bit 4, counts are capped and scored: for slots 3 and stars {2, 5, 0}, the 5 is
        // stored back as 3 and the total is 3 + 4 = 7. Without it, raw counts add up and negatives
        // count as 0.
        if (0 != (this.mode & 4)) {
            final int slots = this.getStarsPerPiece();
            for (int i = 0, l = this.pieceStars.length; i < l; ++i) {
                int stars = this.pieceStars[i];
                if (stars > 0) {
                    if (stars > slots) {
                        stars = slots;
                        this.pieceStars[i] = (byte)slots;
                    }
                    totalStars += PuzzleBoard.starScores[stars];
                }
            }
        }
        else {
            for (int i = 0, l = this.pieceStars.length; i < l; ++i) {
                int stars = this.pieceStars[i];
                totalStars += (stars < 0) ? 0 : stars;
            }
        }
        this.totalStars = totalStars;
        
        final GameManager gm = GameManager.instance;
        // Mode 2 must be registered, since its stateIndex is read without a null check.
        final int id = GameStateManager.instance.findMode(
            2).stateIndex;
        // The rating is updated only when it differs, and never while enableAllChecks is set.
        if (gm.ratings[id].getValue() != this.totalStars &&
            !Utils.enableAllChecks) {
            GameManager.instance.setRating(id, this.totalStars, 0);
        }
    }
    
    public final BoxInfo getBox(int boxIndex) {
        // Only the upper bound is checked; an out-of-range index gives null.
        return (boxIndex < this.boxes.length) ? this.boxes[boxIndex] : null;
    }
    
    public final BoxInfo prepareBox(int boxIndex, boolean isVisible) {
        final BoxInfo box = this.getBox(boxIndex);
        if (null == box) {
            return null;
        }
        // Stats are zeroed each call, so a hidden or locked box reports zeros.
        box.starSum = box.filledCount = box.averageStars = 0;
        box.complete = this.isBoxComplete(boxIndex);
        if (isVisible && box.complete) {
            int rawStars = 0;
            for (int i = box.offset, l = i + box.pieces.length; i < l; ++i) {
                int stars = this.pieceStars[i];
                if (stars > 0) {
                    ++box.filledCount;
                    rawStars += stars;
                    box.starSum += PuzzleBoard.starScores[stars];
                }
            }
            // Rounded mean of raw stars over all pieces of the box, filled or not: 9 stars over 4
            // pieces give (9 + 2) / 4 = 2.
            box.averageStars = (0 == box.pieces.length) ? 0 :
                ((rawStars + (box.pieces.length >> 1)) / box.pieces.length);
        }
        return box;
    }
    
    public final ArrayList getUnlockedItems() {
        if (0 == (this.mode & 1)) {
            return null;
        }
        final ItemFactory factory =
            BaseApplication.instance.levelBoard;
        // The list is rebuilt on each call; item 0 always comes first.
        this.unlockedItems.clear();
        this.unlockedItems.add(factory.createItem(0));
        boolean added = true;
        final boolean fullAccess = Utils.enableAllChecks;
        // The walk finishes the box holding the first starless piece and then stops, so later
        // boxes add nothing. With enableAllChecks every piece counts.
        for (int i = 0, l = this.boxes.length; i < l && added; ++i) {
            BoxInfo box = this.boxes[i];
            int offset = box.offset;
            int[] pieces = box.pieces;
            for (int j = 0, lj = pieces.length; j < lj; ++j) {
                if (this.pieceStars[offset + j] > 0 || fullAccess) {
                    final ItemInfo item = factory.createItem(pieces[j]);
                    // Disabled items and items already in the list, as judged by contains, are
                    // left out.
                    if (item.enabled && !this.unlockedItems.contains(item)) {
                        this.unlockedItems.add(item);
                    }
                }
                else {
                    added = false;
                }
            }
        }
        return this.unlockedItems;
    }
    
    public final ArrayList getLockedItems() {
        if (0 == (this.mode & 2)) {
            return null;
        }
        final ItemFactory factory =
            BaseApplication.instance.levelBoard;
        this.lockedItems.clear();
        final boolean fullAccess = Utils.enableAllChecks;
        for (int i = 0, l = this.boxes.length; i < l; ++i) {
            BoxInfo box = this.boxes[i];
            int offset = box.offset;
            int[] pieces = box.pieces;
            for (int j = 0, lj = pieces.length; j < lj; ++j) {
                // An item is listed when its piece has stars, when enableAllChecks is set or when
                // its id is in skipIds, with duplicates dropped.
                boolean done = (this.pieceStars[offset + j] > 0 || fullAccess);
                final int id = pieces[j];
                if (!done && null != this.skipIds) {
                    for (int k = 0, lk = this.skipIds.length; k < lk; ++k) {
                        if (this.skipIds[k] == id) {
                            done = true;
                            break;
                        }
                    }
                }
                if (done) {
                    final ItemInfo item = factory.createItem(id);
                    if (!this.lockedItems.contains(item)) {
                        this.lockedItems.add(item);
                    }
                }
            }
        }
        return this.lockedItems;
    }
    
    public final int getPieceStars(int boxIndex, int pieceIndex) {
        // Gives -1 for a piece that isn't available, otherwise the stored count, which may be 0.
        return (this.isPieceAvailable(boxIndex, pieceIndex)) ?
            this.pieceStars[this.boxes[boxIndex].offset + pieceIndex] : -1;
    }
    
    public final int raisePieceStars(int boxIndex, int pieceIndex, int stars) {
        int oldStars = 0;
        final int offset = this.boxes[boxIndex].offset + pieceIndex;
        // Counts of zero or less and offsets past the array change nothing and return 0.
        if (this.pieceStars.length <= offset || stars <= 0) {
            return oldStars;
        }
        if (0 != (this.mode & 4)) {
            final int slots = this.getStarsPerPiece();
            if (stars >= slots) {
                stars = slots;
            }
        }
        // Only a higher count is stored; the old count is returned either way.
        if ((oldStars = this.pieceStars[offset]) < stars) {
            this.pieceStars[offset] = stars;
            this.updateTotalStars();
        }
        return oldStars;
    }
    
    public final boolean isBoxComplete(int boxIndex) {
        // Box 0 is always open; any other box is open only when every piece of the box before it
        // has at least one star.
        if (0 == boxIndex || Utils.enableAllChecks) {
            return true;
        }
        final BoxInfo box = this.boxes[boxIndex - 1];
        for (int i = box.offset, l = i + box.pieces.length; i < l; ++i) {
            if (this.pieceStars[i] <= 0) {
                return false;
            }
        }
        return true;
    }
    
    public final boolean isPieceAvailable(int boxIndex, int pieceIndex) {
        // The first piece follows the box rule, and enableAllChecks also sends every piece through
        // it.
        if (0 == pieceIndex || Utils.enableAllChecks) {
            return this.isBoxComplete(boxIndex);
        }
        final BoxInfo box = this.boxes[boxIndex];
        // Checks up to three earlier pieces: piece 5 is open if piece 4, 3 or 2 has stars, while
        // piece 1 checks only piece 0.
        for (int i = 1; i <= 3 && i <= pieceIndex; ++i) {
            if (this.pieceStars[box.offset + pieceIndex - i] > 0) {
                return true;
            }
        }
        return false;
    }
    
    public final void findNextPuzzle(int boxIndex, int pieceIndex, int condition) {
        int count = this.boxes[boxIndex].pieces.length, cb = this.boxes.length;
        // The default cursor is the next piece, or the first piece of the next box that has
        // pieces. When no later box has pieces it becomes box 0, piece 0, and it stays there if
        // every search below fails.
        if (pieceIndex + 1 >= count) {
            // Start at next box
            this.cursorBox = this.cursorPiece = 0;
            for (int i = boxIndex + 1; i < cb; ++i) {
                if (this.boxes[i].pieces.length > 0) {
                    this.cursorBox = i;
                    break;
                }
            }
        }
        else {
            this.cursorBox = boxIndex;
            this.cursorPiece = pieceIndex + 1;
        }
        // First, an open piece from pieceIndex on in this box with fewer stars than condition.
        for (int i = pieceIndex; i < count; ++i) {
            final int stars = this.getPieceStars(boxIndex, i);
            if (-1 != stars && stars < condition) {
                this.cursorBox = boxIndex;
                this.cursorPiece = i;
                return;
            }
        }
        // Next, any open piece of this box that still has 0 stars.
        for (int i = 0; i < count; ++i) {
            final int stars = this.getPieceStars(boxIndex, i);
            if (0 == stars) {
                this.cursorBox = boxIndex;
                this.cursorPiece = i;
                return;
            }
        }
        // Then later boxes, and after that every box from the start. Here -1 for a closed piece
        // also counts as below any condition of 0 or more.
        for (int i = boxIndex + 1; i < cb; ++i) {
            count = this.boxes[i].pieces.length;
            for (int j = 0; j < count; ++j) {
                final int stars = this.getPieceStars(i, j);
                if (stars < condition) {
                    this.cursorBox = i;
                    this.cursorPiece = j;
                    return;
                }
            }
        }
        for (int i = 0; i < cb; ++i) {
            count = this.boxes[i].pieces.length;
            for (int j = 0; j < count; ++j) {
                final int stars = this.getPieceStars(i, j);
                if (stars < condition) {
                    this.cursorBox = i;
                    this.cursorPiece = j;
                    return;
                }
            }
        }
        // Give up
    }
    
    @Override
    public final void onLoad() {
        // Each decoded box is laid out as byte 0 side, followed by two-byte piece ids with the
        // low byte first. A trailing odd byte is dropped by the >> 1. The name is the text after
        // the first '-', or the whole string when there is none.
        final String[] encodedBoxes = BaseApplication.instance.getResources().getStringArray(
            GameResourceIds.game_boxes);
        // Each box's offset is the running total of pieces before it: boxes of 3 and 5 pieces get
        // offsets 0 and 3, and pieceStars gets 8 slots.
        this.boxes = new BoxInfo[encodedBoxes.length];
        int offs = 0;
        for (int i = 0, l = this.boxes.length; i < l; ++i) {
            final String encodedBox = encodedBoxes[i];
            final byte[] data = Codec.decode(encodedBox);
            final BoxInfo box = new BoxInfo();
            box.index = i;
            box.name = encodedBox.substring(encodedBox.indexOf('-') + 1);
            box.side = data[0];
            int[] pieces = new int[(data.length - 1) >> 1];
            for (int j = 0, lj = pieces.length; j < lj; ++j) {
                // High byte 2 and low byte 5 give 256 * 2 + 5 = 517.
                pieces[j] = (256 * (data[2 + (j << 1)] & 0xFF)) +
                    (data[1 + (j << 1)] & 0xFF);
            }
            box.pieces = pieces;
            box.offset = offs;
            offs += pieces.length;
            this.boxes[i] = box;
        }
        // Any stars are reset to 0 here, so load must run after onLoad.
        this.pieceStars = new int[offs];
        if (null != this.pieceStars && this.pieceStars.length != offs ||
            null == this.pieceStars && offs != 0) {
            throw new RuntimeException();
        }
    }
    
    @Override
    public final boolean save(ByteBuffer out) {
        if (!super.save(out)) {
            return false;
        }
        // Payload after the marker is the piece count, then one int per piece.
        out.putInt(this.pieceStars.length);
        for (int i = 0, l = this.pieceStars.length; i < l; ++i) {
            out.putInt(this.pieceStars[i]);
        }
        return true;
    }
    
    @Override
    public final boolean load(ByteBuffer in) {
        if (!super.load(in)) {
            return false;
        }
        // Saved entries beyond the current piece count are left unread; the record's length limit
        // keeps them from affecting later records.
        int len = in.getInt();
        if (len > this.pieceStars.length) {
            len = this.pieceStars.length;
        }
        for (int i = 0; i < len; ++i) {
            int tmp = in.getInt();
            // Keeps the higher of the saved and current values, so a restore never lowers stars.
            if (tmp > this.pieceStars[i]) {
                this.pieceStars[i] = tmp;
            }
        }
        this.updateTotalStars();
        return true;
    }
}
