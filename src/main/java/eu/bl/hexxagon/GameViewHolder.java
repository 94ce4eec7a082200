/*
 * Binds one board row's views to a GameMode. bindViews looks up the name, mark, action and icon
 * views and their tile sheets. updateAll then fills them from the mode's live fields, or
 * updateBoard fills them from stored preferences. bindClick attaches a WeakClickListener so taps
 * on the action view cycle the side, and clearViews drops listeners and references. bindViews must
 * run before bindBoardText and bindClick, which use the views without null checks.
 */
package eu.bl.hexxagon;

import android.view.View;

import eu.bl.common.base.BaseApplication;
import eu.talrolor.common.graphics.ItemView;
import eu.talrolor.common.graphics.RenderCache;
import eu.talrolor.common.graphics.TileSheet;

import unnamed.BoxInfo;
import unnamed.GameStateManager;
import unnamed.ItemInfo;

public class GameViewHolder
{
    protected BoxInfo box;
    public GameMode mode;
    public TileSheet markIcons, boardIcons;
    public ItemView markView, actionView, iconView, nameView;

    public GameViewHolder(GameMode mode)
    {
        final GameStateManager gameState = GameStateManager.instance;
        // A null mode falls back to GameStateManager's current mode.
        this.mode = (mode == null) ? ((GameMode) gameState.currentMode) : mode;
    }

    public final void clearViews()
    {
        if (actionView != null) actionView.setOnClickListener(null);
        if (markView != null) markView.setOnClickListener(null);
        if (iconView != null) iconView.setOnClickListener(null);
        markIcons = boardIcons = null;
        // After this, setMarkIndex and showSide do nothing, but bindBoardText and bindClick need
        // bindViews called again first.
        iconView = markView = actionView = nameView = null;
    }


    public final void bindViews(View view)
    {
        view.setOnClickListener(null);
        view.setOnLongClickListener(null);
        nameView = (ItemView) view.findViewById(R.id.boardListName);
        markView = (ItemView) view.findViewById(R.id.boardMark);
        actionView = (ItemView) view.findViewById(R.id.boardAction);
        iconView = (ItemView) view.findViewById(R.id.boardIcon);
        // Rating mode uses the rating star sheet, and every other mode uses the puzzle one.
        markIcons = RenderCache.getTileSheet((this.mode.getId() == 1) ? R.id.atlas_star_rating : R.id.atlas_star_puzzle);
        boardIcons = RenderCache.getTileSheet(R.id.atlas_board_thumbnails);
    }

    public final void updateAll()
    {
        setMarkIndex(mode.getDifficulty());
        showSide(mode.player);
        BaseApplication app = BaseApplication.instance;
        bindBoardText(
                (mode.getId() == 2) ? GameStateManager.instance.puzzle.getBox(mode.cursorX) : null,
                ((BoardView) app.levelBoard).loadBoard(mode.getLevel()));
    }

    public final void updateBoard()
    {
        setMarkIndex(mode.getStoredValue());
        showSide(mode.getSide());
        if (mode.getId() == 2)
            box = mode.loadBox();

        // A box with no boards only clears the icon click and leaves the text as it was.
        if (box != null && box.pieces.length <= 0) iconView.setOnClickListener(null);
        else bindBoardText(box, mode.getBoard());
    }

    public final void setMarkIndex(int idx)
    {
        // Marks count from 1 and tiles from 0, so a value of 3 draws tile 2.
        if (markView != null) markView.drawMainOverlay(markIcons, idx - 1);
    }

    public final void showSide(int side)
    {
        if (actionView != null) mode.bindCell(actionView, side, 0);
    }

    public final void bindBoardText(BoxInfo puzzleBox, ItemInfo board)
    {
        iconView.drawMainOverlay(boardIcons, board.kind);
        nameView.setMainText1((puzzleBox != null) ? puzzleBox.name : null);
        nameView.setMainText0(board.label);
    }

    public final void bindClick()
    {
        // The listener holds this holder weakly, so the view does not keep it alive.
        WeakClickListener listener = new WeakClickListener(this);
        actionView.setOnClickListener(listener);
    }
}
