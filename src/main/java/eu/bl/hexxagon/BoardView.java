/*
 * Holds one level's cell grid, screen geometry and piece art, and sends a sprite list for it to
 * the shared RenderCache. selectBoard gets a LevelData through loadBoard, which creates it on
 * first use and caches it in boards. It then copies the grid and clamps the image indexes to the
 * piece array. drawBoard rebuilds and submits sprites only when the board, theme, theme stamp or
 * offset changed since its last submit. pickCell reverses the same basis-vector mapping that
 * drawBoard uses, so both depend on vecXx..vecYy, originX/originY and the cell size describing the
 * current layout.
 */
package eu.bl.hexxagon;

import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;

import java.nio.Buffer;
import java.nio.IntBuffer;
import java.util.ArrayList;

import eu.bl.common.base.BaseApplication;
import eu.talrolor.common.graphics.PaintState;
import eu.talrolor.common.graphics.RenderCache;
import unnamed.ItemFactory;
import unnamed.ItemInfo;

public class BoardView extends ItemFactory {
  /**
   * Starts at -2, so a first selectBoard call with any index from -1 up sees a change and loads
   * that board.
   */
  public int boardIndex = -2;
  /**
   * These last* fields record the state drawBoard last submitted; a call whose inputs all match
   * them draws nothing new.
   */
  public int lastBoardIndex;
  /**
   * Theme stamp seen at the last selection; with useTheme set, a newer RenderCache stamp makes
   * selectBoard reload even for the same index.
   */
  public int selectedThemeStamp = -1;
  public int lastTheme;
  public int lastThemeStamp;
  public int lastOffsetX;
  public int lastOffsetY;
  public int boardWidth;
  public int boardHeight;
  public int rows;
  public int columns;
  /**
   * Row-major grid with index row * columns + column; negative entries are holes that are neither
   * drawn nor pickable.
   */
  public int[] cellValues;
  /**
   * Screen step for one column is (vecXx, vecXy) and for one row is (vecYx, vecYy), added to
   * originX/originY to place a cell.
   */
  public int vecXx;
  public int vecXy;
  public int vecYx;
  public int vecYy;
  public int originX;
  public int originY;
  public int cellWidth;
  public int cellHeight;
  public Bitmap pieceBitmap;
  protected Bitmap highlightBitmap;
  public Bitmap overlayBitmap;
  protected boolean useCache;
  protected TypedArray pieceImages;
  protected TypedArray highlightImages;
  protected String[] labels;
  public boolean useTheme;
  /**
   * Cache of boards by index, filled lazily by loadBoard.
   */
  protected LevelData[] boards;

  /**
   * loadBoard calls this for an empty slot and stores whatever it returns in boards.
   */
  protected final LevelData createBoard(int index) {
    return null;
  }

  @Override
  public final ItemInfo createItem(int index) {
    return loadBoard(index);
  }

  public void onGeometryChanged(int screenWidth, int screenHeight, int cellWidth, int cellHeight) {
  }

  public final LevelData loadBoard(int index) {
    // Any out-of-range index, negative ones included, falls back to board 0.
    if (index < 0 || index >= boards.length) {
      index = 0;
    }

    LevelData board = boards[index];
    if (board == null) {
      boards[index] = board = createBoard(index);
    }

    return board;
  }

  public final void applyCurrentBoard() {
    selectBoard(boardIndex);
  }

  public final void selectBoard(int index) {
    if (index >= boards.length) {
      if (boards.length > 0) {
        index = 0;
      } else {
        index = -1;
      }
    }

    RenderCache renderCache = RenderCache.instance;
    // Reloads only when the index changes or, with useTheme, when the theme stamp has moved since
    // the last selection.
    if (boardIndex != index || useTheme && renderCache.themeStamp != selectedThemeStamp) {
      boardIndex = index;
      LevelData board = loadBoard(index);
      cellValues = board.cellValues;
      columns = board.columns;
      rows = board.rows;
      // A secondary layer equal to the primary in index, mode and step is turned off with -1, so
      // drawBoard builds that sprite set only once.
      if (board.primaryIndex == board.secondaryIndex && board.secondaryMode == board.primaryMode && board.secondaryStep == board.primaryStep) {
        board.secondaryIndex = -1;
      }

      // Indexes past the end of pieceImages become 0, or -1 if there are no images; drawBoard
      // swaps -1 for the theme default.
      if (board.primaryIndex >= pieceImages.length()) {
        board.primaryIndex = pieceImages.length() > 0 ? 0 : -1;
      }

      if (board.secondaryIndex >= pieceImages.length()) {
        board.secondaryIndex = pieceImages.length() > 0 ? 0 : -1;
      }

      if (useTheme) {
        selectedThemeStamp = renderCache.themeStamp;
      }

    }
  }

  public final void drawBoard(int offsetX, int offsetY) {
    RenderCache renderCache = RenderCache.instance;
    // Change check: the board, offset, theme and theme stamp are all compared with the values
    // saved at the end of the previous rebuild.
    if (renderCache.theme != lastTheme || lastBoardIndex != boardIndex || lastOffsetX != offsetX || lastOffsetY != offsetY || renderCache.themeStamp != lastThemeStamp) {
      ArrayList sprites = new ArrayList();
      LevelData board = loadBoard(boardIndex);
      // A negative board index takes the primary index from the first RenderCache default.
      int primary = board.primaryIndex >= 0 ? board.primaryIndex : renderCache.defaults[0].primaryIndex;
      int[] defaultStyle = new int[]{0, 1, 5};
      if (primary >= 0) {
        RenderCache.buildSprites(sprites, primary, pieceImages, highlightImages, labels, board.primaryMode, board.primaryStep);
        // If the first sprite comes back without pixels, the fixed defaultStyle array is used.
        if (((PaintState) sprites.get(0)).pixels == null) {
          ((PaintState) sprites.get(0)).pixels = defaultStyle;
        }
      }

      // Two ints (x, y) per cell on the board.
      IntBuffer pixelBuffer = IntBuffer.allocate(columns * rows << 1);

      int secondary;
      for (int column = 0; column < columns; ++column) {
        for (int row = 0; row < rows; ++row) {
          // Only non-hole cells get an (x, y) pair, so on a 3x2 grid with one hole 5 pairs are
          // written; the limit is then cut to the filled part of the buffer.
          if (cellValues[row * columns + column] >= 0) {
            int cellX = vecXx * column + vecYx * row + originX;
            int cellY = vecXy * column + vecYy * row + originY;
            pixelBuffer.put(cellX + offsetX);
            pixelBuffer.put(cellY + offsetY);
          }
        }
      }

      ((Buffer) pixelBuffer).limit(pixelBuffer.position());
      if (board.secondaryIndex >= 0) {
        secondary = board.secondaryIndex;
      } else {
        secondary = renderCache.defaults[0].secondaryIndex;
      }

      if (secondary >= 0) {
        int count = sprites.size();
        RenderCache.buildSprites(sprites, secondary, pieceImages, highlightImages, labels, board.secondaryMode, board.secondaryStep);
        int endCount = sprites.size();

        for (int i = count; i < endCount; ++i) {
          PaintState sprite = (PaintState) sprites.get(i);
          // Sprites with both scales negative are stamped at every cell position through
          // pixelBuffer and pieceBitmap (rotation 1); the others are placed once at the board
          // centre (rotation 2).
          if (sprite.scaleY < 0 && sprite.scaleX < 0) {
            sprite.pixelBuffer = pixelBuffer;
            sprite.maskBitmap = pieceBitmap;
            sprite.rotation = 1;
          } else {
            sprite.matrix = new Matrix();
            // Integer halves, so an odd boardWidth of 101 gives 50.
            sprite.matrix.postTranslate(boardWidth / 2 + offsetX, boardHeight / 2 + offsetY);
            sprite.rotation = 2;
          }
        }
      }

      // The highlight is drawn at every cell with SRC_ATOP, so it only paints over pixels that
      // earlier layers already covered.
      if (highlightBitmap != null) {
        PaintState cursor = new PaintState();
        cursor.pixelBuffer = pixelBuffer;
        cursor.maskBitmap = highlightBitmap;
        cursor.xfermode = new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP);
        sprites.add(cursor);
      }

      renderCache.submit(sprites);
      // Recording the inputs makes a repeat call with the same state a no-op.
      lastOffsetX = offsetX;
      lastOffsetY = offsetY;
      lastBoardIndex = boardIndex;
      lastTheme = renderCache.theme;
      lastThemeStamp = renderCache.themeStamp;
    }
  }

  // Maps a screen position to board cell coordinates by inverting the cell basis vectors.
  public final boolean pickCell(Point pos, int x, int y) {
    // Solves column * vecX + row * vecY = point - cell centre with Cramer's rule. Example: vecX
    // (10,0), vecY (0,10), origin 0, cell 10x10, point (25,15): denom -100, dx -20, dy -10, giving
    // col 2 and row 1. The cast truncates toward zero, so raw results down to -1.5 still land on
    // 0. pos is written even when the result is false.
    double denom = vecXy * vecYx - vecXx * vecYy;
    double dx = originX + cellWidth / 2.0D - x;
    double dy = originY + cellHeight / 2.0D - y;
    int col = (int) ((vecYy * dx - vecYx * dy) / denom + 0.5D);
    int row = (int) ((vecXx * dy - vecXy * dx) / denom + 0.5D);
    pos.x = col;
    pos.y = row;
    return col >= 0 && col < columns && row >= 0 && row < rows && cellValues[row * columns + col] >= 0;
  }

  /**
   * Loads the piece, highlight and command arrays. Interning the labels makes equal strings share
   * one instance.
   */
  public BoardView(boolean useCache) {
    Resources res = BaseApplication.instance.getResources();
    pieceImages = res.obtainTypedArray(R.array.pieces);
    highlightImages = res.obtainTypedArray(R.array.highlights);
    labels = res.getStringArray(R.array.commands);
    int count = labels.length;

    for (int i = 0; i < count; ++i) {
      labels[i] = labels[i].intern();
    }

    this.useCache = useCache;
  }
}
