/*
 * Supplies the board list rows shown in the lobby. reloadItems fills items in one of two ways. If
 * the mode has a stored puzzle box, items gets that box's boards, each with its star count.
 * Otherwise it gets the unlocked or locked board list, filtered by side count, with stars reset to
 * 0. getView draws each row's label, thumbnail and star mark, or a lock and greyed look for stars
 * of -1. isEnabled disables rows with negative stars.
 */
package eu.bl.hexxagon;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import eu.bl.common.base.BaseApplication;
import eu.bl.common.base.BaseListAdapter;
import eu.talrolor.common.graphics.ItemView;
import eu.talrolor.common.graphics.RenderCache;
import eu.talrolor.common.graphics.TileSheet;

import java.util.ArrayList;

import unnamed.BoxInfo;
import unnamed.GameStateManager;
import unnamed.PuzzleBoard;

public class LevelListAdapter extends BaseListAdapter
{
    /**
     * Raw list of LevelData rows, rebuilt by reloadItems.
     */
    protected ArrayList items;
    protected int modeId;
    protected GameMode mode;
    protected TileSheet checkIcon, markIcon;
    protected BoxInfo currentBox;

    LevelListAdapter(GameMode mode, LobbyActivity activity, int style)
    {
        super(activity, style);
        this.mode = mode;
        checkIcon = RenderCache.getTileSheet(R.id.atlas_board_thumbnails);
        markIcon = RenderCache.getTileSheet(R.id.atlas_star_puzzle);
        // The mode id picks the unlocked list (1) or the locked list (anything else).
        this.modeId = mode.getId();
        items = new ArrayList();
    }

    public long getItemId(int idx)
    {
        // A null entry gives id -1. Otherwise the board kind is the row id.
        LevelData item = (LevelData) items.get(idx);
        if (item == null) return -1;
        return item.kind;
    }

    public boolean areAllItemsEnabled()
    {
        return false;
    }

    public boolean isEnabled(int position)
    {
        LevelData item = (LevelData) items.get(position);
        // Negative stars disable the row. getView draws -1 as locked.
        return item.stars >= 0;
    }

    public int getCount()
    {
        return items.size();
    }

    public Object getItem(int position)
    {
        return items.get(position);
    }

    /**
     * In the non-box branch, a side of 0 or less turns the side filter off.
     */
    final void reloadItems(int side)
    {
        items.clear();
        GameStateManager gameState = GameStateManager.instance;
        PuzzleBoard p = gameState.puzzle;
        BoxInfo box = mode.loadBox();

        if (box != null)
        {
            BoardView symView = (BoardView) BaseApplication.instance.levelBoard;
            int[] pieces = box.pieces;
            for (int j = 0, pc = pieces.length; j < pc; j++)
            {
                LevelData board = symView.loadBoard(pieces[j]);
                if (board != null)
                {
                    // Stars are looked up by box index and position j in the box, not by board
                    // index.
                    board.stars = p.getPieceStars(box.index, j);
                    items.add(board);
                }
            }

            // Compares boxes by reference. Reloading the same box keeps the scroll position, and
            // only a new box scrolls to the top.
            if (currentBox != box)
            {
                currentBox = box;

                // scroll to top on box selection changed; the list must know the new rows first
                ListView list = ((LobbyActivity) context).listView;
                notifyDataSetChanged();
                list.requestFocusFromTouch();
                list.setSelection(0);
            }
        }
        else
        {
            ArrayList src = null;
            if (this.modeId == 1) src = p.getUnlockedItems();
            else
            {
                src = p.getLockedItems();
            }

            for (int i = 0, limit = src.size(); i < limit; i++)
            {
                LevelData board = (LevelData) src.get(i);
                // Stars reset to 0, so every board listed here is enabled.
                board.stars = 0;
                if (side <= 0 || board.sides == side) items.add(board);
            }
        }
        notifyDataSetChanged();
    }

    public View getView(int pos, View convertView, ViewGroup parent)
    {
        ItemView v = (ItemView) convertView;
        // A recycled convertView must be an ItemView, as every row built here is.
        if (v == null) v = new ItemView(context, null, viewId);

        LevelData item = (LevelData) items.get(pos);
        v.setMainText0(item.label);

        if (checkIcon != null) v.drawMainOverlay(checkIcon, item.kind);

        if (item.stars == -1)
        {
            v.applyColorFilter(RenderCache.getDisabledFilter());
            v.setMinor1Image(null);
            v.setMinor2Image(RenderCache.getBitmap(R.drawable.lock));
        }
        else
        {
            // Star counts start at 1 for tile 0, the same shift as GameViewHolder.setMarkIndex.
            v.drawMinor1Overlay(markIcon, item.stars - 1);
            v.setMinor2Image(null);
        }
        return v;
    }
}
