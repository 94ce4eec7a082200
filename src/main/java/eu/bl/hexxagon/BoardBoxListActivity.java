/*
 * Shows the list of puzzle boxes with a star counter and routes the user into play. onCreate
 * builds the adapter and layout and then wires the counter view. refreshStatus rebuilds the items
 * and rewrites the counter from the puzzle state shared through GameStateManager. A list item
 * click starts PuzzleGameActivity for that item's id, and the menu entry starts the application's
 * configured game activity. A tutorial message appears when the display_tutorial preference, which
 * HexxagonApp.shouldShowTutorial writes, is true.
 */
package eu.bl.hexxagon;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import eu.bl.common.base.BaseApplication;
import eu.bl.common.base.BaseBoxListActivity;
import eu.bl.common.base.Utils;
import eu.talrolor.common.graphics.ItemView;
import eu.talrolor.common.graphics.RenderCache;

import unnamed.GameStateManager;
import unnamed.PuzzleBoard;

public class BoardBoxListActivity extends BaseBoxListActivity {
	
	ItemView countView;
	
	public BoardBoxListActivity(){
		super();
		listType = 4;
	}
	
	/** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	// The UI is built only when shouldAbortCreate returns false. The adapter and the layout
    	// are set before super.onCreate is called, and that order is kept.
    	if(false == super.shouldAbortCreate(savedInstanceState)){
        	
        	adapter = new BoardListAdapter(this, R.style.ItemView_BoxList);
    		setContentView(R.layout.box_list_layout);
        	super.onCreate(savedInstanceState);
        	
        	// countView is assigned only in this branch, so it stays null when creation aborts.
        	// refreshStatus touches it only inside its adapter check, and the adapter is set in
        	// this same branch.
        	this.countView = (ItemView)this.findViewById(R.id.box_count);
        	this.countView.setOnClickListener(new BoxClickListener(this));
        	
            // Display the tutorial
			if(PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getBoolean("display_tutorial", false))
				Utils.showMessage(R.string.tutorial_boxes, 1);
        }
    }

	@Override
	public final void refreshStatus(){
		// The base items are refreshed first. When an adapter exists, its list is rebuilt and the
		// counter shows unlocked over maximum stars, for example 5 of 39 gives "5/39".
		super.refreshItems();
		
		if(null != this.adapter){
			((BoardListAdapter)this.adapter).rebuildItems();
			
			PuzzleBoard game = GameStateManager.instance.puzzle;
			this.countView.setMainText1(String.valueOf(game.getUnlockedStars()) + "/" +  game.getMaxStars());
		}
    }
	
    /**
     * Starts the configured game activity with 2 under the same "eu.bl.default" key that
     * onItemClick uses for an item id, and adds the launch time in milliseconds under "time".
     */
    public final void openGame(){
		Intent intent = new Intent();
		intent.setClass(this, BaseApplication.instance.gameActivityClass);
		intent.putExtra("eu.bl.default", 2);
		intent.putExtra("time", System.currentTimeMillis());
	    startActivity(intent);	
	}
    
    // Creates the menu items
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
    	super.onCreateOptionsMenu(menu);
    	MenuInflater inflater = getMenuInflater();
    	inflater.inflate(R.menu.box_list_menu, menu);
    	
    	// Menu icon scaled to 48dp
    	Resources res = getResources();
    	Bitmap tempIcon = RenderCache.getBitmap(R.drawable.icon_mode_puzzle);
    	tempIcon.setDensity(res.getDisplayMetrics().densityDpi);
    	BitmapDrawable tmpDrawable = new BitmapDrawable(res, tempIcon);
    	float targetMenuIconSize = res.getDisplayMetrics().density * 48;        	 
    	// The bitmap is tagged with the screen density, and the target density is scaled so that
    	// the drawn width becomes 48dp. For example, at densityDpi 320 (density 2.0) with a 192px
    	// icon the target is 96px, so 320 * 96 / 192 + 0.5 = 160.5 truncates to 160, and the icon
    	// draws at 192 * 160 / 320 = 96px.
    	tmpDrawable.setTargetDensity((int)(res.getDisplayMetrics().densityDpi *  targetMenuIconSize / tempIcon.getWidth() + 0.5f));
    	
    	MenuItem item;
		item = menu.getItem(0);
		item.setIcon(tmpDrawable);
    	
    	return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
    	super.onOptionsItemSelected(item);
    	switch (item.getItemId())
    	{
    	case R.id.menu_board_list:
    		openGame();
    		break;
    	default:
    		break;
    	}

        // This returns false even after openGame has handled the item.
        return false;
    }

    @Override
    protected void onDestroy(){
    	// Drops the counter reference and detaches the click listener from the box list button, if
    	// that view exists, before the base teardown runs.
    	this.countView = null;
    	View view = this.findViewById(R.id.box_list_button);
    	if(null != view)
    		view.setOnClickListener(null);
    	super.onDestroy();
    }
	
	
	@Override
	protected final void onItemClick(View v, int id, Object item)
	{
		// The clicked item's id goes under "eu.bl.default" so that PuzzleGameActivity opens that
		// board.
		Intent intent = new Intent();
		intent.setClass(this, PuzzleGameActivity.class);
		intent.putExtra("eu.bl.default", id);
		startActivity(intent);	
	}
}
