package eu.bl.hexxagon;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import eu.bl.common.base.BaseApplication;
import eu.bl.common.base.BaseListAdapter;
import eu.talrolor.common.graphics.ItemView;
import eu.talrolor.common.graphics.RenderCache;
import eu.talrolor.common.graphics.TileSheet;

import java.util.ArrayList;

import unnamed.BoxInfo;
import unnamed.GameStateManager;
import unnamed.PuzzleBoard;

public class BoardListAdapter extends BaseListAdapter
{
  protected TileSheet itemIcons;
  protected GameMode gameHolder;
  protected String infoFormat;
  protected int starsPerBoard;
  
  protected ArrayList items;
  
  BoardListAdapter(Context context, int viewId)
  {
    super(context, viewId);
    itemIcons = RenderCache.getTileSheet(R.id.atlas_star_puzzle);
    gameHolder = (GameMode) GameStateManager.instance.findMode(2);
    infoFormat = BaseApplication.instance.getResources().getString(R.string.menu_boardbox_info);
    // Stars per board, taken at the index equal to the icon sheet's tile count; it gives each
    // box's maximum star total.
    starsPerBoard = PuzzleBoard.starScores[itemIcons.tileCount];
    
    items = new ArrayList();
  }
  
  /**
   * Rebuilds the list of items.
   * 
   * @return the total number of stars over all of the game boxes
   */
  protected final int rebuildItems()
  {
    // Prepares every box again and returns the sum of their starSum values.
    PuzzleBoard puzzle = GameStateManager.instance.puzzle;
    
    // Reset the list of items and rebuild it again
    items.clear();
    int totalStarCount = 0;
    for (int i=0, count=puzzle.getBoxCount(); i<count; i++)
    {
      BoxInfo box = puzzle.prepareBox(i, true);
      items.add(box);
      
      totalStarCount += box.starSum;
    }
    
    // Update the display list of items...
    notifyDataSetChanged();
    return totalStarCount;
  }
  
  /**
   * Some items may be disabled.
   * 
   * @return false
   */
  public boolean areAllItemsEnabled()
  {
    return false;
  }
  
  /**
   * Game boxes that are not unlocked or have no boards are disabled.
   */
  public boolean isEnabled(int position)
  {
    BoxInfo box = (BoxInfo) items.get(position);
    
    // A box with no boards stays disabled even when complete.
    return box.complete
        && (box.pieces.length > 0);
  }

  public int getCount()
  {
    return items.size();
  }

  public View getView(int position, View convertView, ViewGroup parent)
  {
    ItemView view = (ItemView) convertView;
    
    // A recycled view is assumed to be an ItemView made by this adapter.
    if (view == null)
    {
      view = new ItemView(context, null, viewId);
    }
    
    BoxInfo box = (BoxInfo) items.get(position);
    view.setMainText0(box.name);
    
    gameHolder.bindCell(view, box.side, 0);
    
    if (!box.complete)
    {
      // Incomplete boxes are greyed out and show a go-to icon instead of stars.
      view.applyColorFilter(RenderCache.getDisabledFilter());
      view.setMinor1Image(null);
      view.setMinor2Image(RenderCache.getBitmap(R.drawable.ic_action_goto));
    }
    else
    {
      // Show the number of stars earned by the user on this box...
      view.drawMinor1Overlay(itemIcons, box.averageStars -1);
      view.setMinor2Image(null);
    }
    
    // Arguments: boards filled, boards in total, stars earned, stars possible; 10 boards at 3
    // stars each give 30 possible.
    view.setMinor1Text0(String.format(infoFormat,
                                      box.filledCount,
                                      box.pieces.length,
                                      box.starSum,
                                      (box.pieces.length * starsPerBoard)));
    return view;
  }
}
