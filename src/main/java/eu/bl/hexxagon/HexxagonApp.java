/*
 * Application setup that runs once at start. It loads the native AI library behind the static
 * aiPreExecute, aiExecute and aiCancel entry points, and initialize registers four game modes and
 * the puzzle board before handing off to the base initialization. After that, initialize fills
 * RenderCache with tile sets, sheets, view bitmaps and tiled drawables, and registers result
 * sounds. The tileBitmap, scaledTileBitmap and backgroundBitmap fields it sets are read later by
 * createActivityDrawable and createDialogBackground, so initialize must run before either of them
 * is called.
 */
package eu.bl.hexxagon;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;

import eu.bl.common.base.BaseApplication;
import eu.bl.common.base.CommonUtils;
import eu.bl.common.base.Preferences;
import eu.bl.common.base.SoundRegistry;
import eu.talrolor.common.graphics.FontStyle;
import eu.talrolor.common.graphics.FramedDrawable;
import eu.talrolor.common.graphics.RenderCache;
import eu.talrolor.common.graphics.TileSet;
import eu.talrolor.common.graphics.TileSheet;
import eu.valmedex.mopub.MoPubInterstitialBridge;

import unnamed.FeatureRegistry;
import unnamed.GameStateManager;
import unnamed.PuzzleBoard;

// Setup routines run before Menu Activity and after application start
public final class HexxagonApp extends BaseApplication{

	private static byte[] key = { 
	      0x00, 0x00, 0x00, 0x00,
	      0x00, 0x00,
	      0x00, 0x00, 0x00, 0x00,
	      0x00, 0x00, 0x00, 0x00,
	      0x00, 0x00
	    };
	static {  
	    // The library is loaded in the static initializer, so the native methods below are bound
	    // before any code can call them.
	    System.loadLibrary("hexxagonai");  
	}
	
    public static native void aiPreExecute ();
    /**
     * Receives a flat board array, the side to move and a search depth. It returns an int that
     * HexxagonGameActivity.onAiResult unpacks into a source cell and a target cell.
     */
    public static native int aiExecute (int[] board, int side, int depth);
    public static native void aiCancel();
    
    public Bitmap tileBitmap;
    public Bitmap scaledTileBitmap;
    public Bitmap backgroundBitmap;
	
	public HexxagonApp(){
		super();
		cryptKey = key;
		appFlags = 32768;
		appOptions = 144;
		infoResId = R.style.Info;
	}

	
    // Sets up all the tile and board configurations at startup	
    @Override
    public final void initialize(){
    	// One font style fills all three font slots: main, secondary and small.
    	mainFont = new FontStyle(Typeface.DEFAULT_BOLD, 1.25f);
    	secondaryFont = mainFont;
    	smallFont = mainFont;
		gameActivityClass = HexxagonGameActivity.class;
		menuActivityClass = HexxagonMenuActivity.class;
		levelBoard = new LevelBoard(true);
		
		// Setup all the known game types
		HexGame game;
		game = new HexGame(1, 0);
		game.pictureId = R.drawable.pic_mode_rating;
		game.iconId = R.drawable.icon_mode_rating;
		game.boardClass = RatingGameActivity.class; // Class of activity to launch to show game board
		GameStateManager.instance.addMode(game);

		game = new HexGame(2, 2);
		game.pictureId = R.drawable.pic_mode_puzzle;
		game.iconId = R.drawable.icon_mode_puzzle;
		game.boardClass = PuzzleGameActivity.class; // Class of activity to launch to show game board
		GameStateManager.instance.addMode(game);
		int[] layout = new int[] {0, 0x74, 0x71, 0x6D, 0x75,
				0x61, 0x6B, 0x67, 0x60,
				0x3B, 0x46, 0x4C, 0x4f};
		GameStateManager.instance.puzzle = new PuzzleBoard(7, layout);

		game = new HexGame(3, 3);
		game.pictureId = R.drawable.pic_mode_zen;
		game.iconId = R.drawable.icon_mode_zen;
		game.boardClass = ZenGameActivity.class; // Class of activity to launch to show game board
		GameStateManager.instance.addMode(game);

		game = new HexGame(6, -1);
		game.pictureId = R.drawable.pic_mode_twoplayer;
		game.iconId = R.drawable.icon_mode_twoplayer;
		game.boardClass = HumanGameActivity.class; // Class of activity to launch to show game board
		GameStateManager.instance.addMode(game);

		GameStateManager.instance.setCurrentMode(2);

    	// These static RenderCache settings are assigned before super.initialize, so they are
    	// already in place when the base setup runs.
    	RenderCache.detailLevel = 3;
    	RenderCache.borderRatio = 0.21f;
    	RenderCache.shadowRatio =  0.11f;
		super.initialize();
		
		// Two decoded strings are stored in configStrings under keys 10 and 11. This happens after
		// the base initialization has run.
		configStrings.put(10, new String(CommonUtils.decode("XnUpv7b3AAfyUR/Kx/ST/1UWUxr/59W12yN/1toDGMr+QgLrSwG8/b3twJLnfc51")
			.array()));
		configStrings.put(11, new String(CommonUtils.decode("tagJ/5X1PhYaarwol1yACc8kymZ/010+WR/zwpFXCB+U9ow9smjgK5vrwcg/j1WQ")
			.array()));
		adProviderClass = MoPubInterstitialBridge.class;
		
		RenderCache cache = RenderCache.instance;
		FeatureRegistry.instance.features[0].enabled = false;
		
		// Load the tile set
		TileSet tileSet = new TileSet(R.array.tiles_main, R.array.tiles_alt, 1, 3);
		// Capacity and tile set are changed under the cache's monitor, so code that synchronizes
		// on the same instance sees both changes together.
		synchronized(cache){
			cache.ensureCapacity(1, 1);
			cache.setTileSet(0, 0, true, tileSet);
		}
		TileSheet[] sheets = tileSet.sheets;
		// On low memory, the first two sheets of each group of three are halved. With i from 0 to
		// 2 that touches sheets 0, 1, 3, 4, 6 and 7 and leaves 2, 5 and 8 at full size.
		if(RenderCache.lowMemory){
			for(int i = 0; i < 3; i++){
				sheets[i * 3].halveTiles();
				sheets[i * 3 + 1].halveTiles();
			}
		}

		// Keep all tile bitmaps unless memory is low on a large screen
		DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
		// True when the VM heap limit is at least 20 MiB (20971520 bytes) or the screen has fewer
		// than 153600 pixels. For example, a 480x800 screen (384000 pixels) keeps every sheet only
		// with a heap of 20 MiB or more, while a 240x320 screen (76800 pixels) always does.
		boolean shouldLoadAllTilesAtStartup = 
				(Runtime.getRuntime().maxMemory() >= (20 * 1024 * 1024)
				|| (displayMetrics.heightPixels * displayMetrics.widthPixels) < (480 * 320));
			
		if(shouldLoadAllTilesAtStartup){
			for(TileSheet sheet : sheets){
				cachedBitmaps.add(sheet.getBitmap());
			}
		}
		
		tileSet.loadColorList(1, R.array.frames_side1);
		tileSet.loadColorList(2, R.array.frames_side2);
		tileSet.loadColorList(3, R.array.frames_side3);
		tileSet.loadColorList(129, R.array.frames_state1);
		tileSet.loadColorList(130, R.array.frames_state2);
		tileSet.loadColorList(131, R.array.frames_state3);
		
		cache.putViewBitmap(R.id.image_stateview_mask, cache.loadScaled(R.drawable.stateview_mask, RenderCache.defaultWidth, RenderCache.defaultHeight));
		cache.putViewBitmap(R.id.image_stateview_selected, cache.loadScaled(R.drawable.stateview_selected, RenderCache.defaultWidth, RenderCache.defaultHeight));
		cache.putViewBitmap(R.id.image_background, cache.loadBitmap(R.drawable.bg_pattern, 18, false));
		cache.putViewBitmap(R.id.image_background_2, Bitmap.createBitmap(1, 1, Bitmap.Config.RGB_565));
		cache.putSheet(R.id.atlas_star_rating, new TileSheet(R.drawable.stars_rating_4x4));
		cache.putSheet(R.id.atlas_star_puzzle, new TileSheet(R.drawable.stars_puzzle_3x3));
		
		TileSheet spotlightSheet = new TileSheet(R.drawable.thumbs_board_4x8);
		if(RenderCache.lowMemory){
			spotlightSheet.halveTiles();
			System.gc();
		}
		cache.putSheet(R.id.atlas_board_thumbnails, spotlightSheet);
		this.cachedBitmaps.add(spotlightSheet.getBitmap());

		LevelBoard lb = (LevelBoard)levelBoard;
		lb.onGeometryChanged(38, 44, 22, 0);
		// select the first level
		lb.selectBoard(0);

		// The pattern is also kept at 77% size, and each side is truncated. For example, a 64px
		// tile gives (int)49.28 = 49px. PatternDrawable receives both bitmaps.
		float scale = 0.77f;
		this.tileBitmap = cache.loadBitmap(R.drawable.bg_pattern, 2, false);
		this.scaledTileBitmap = Bitmap.createScaledBitmap(
				this.tileBitmap, (int)(this.tileBitmap.getWidth() * scale), 
				(int)(this.tileBitmap.getHeight() * scale), true);
		this.backgroundBitmap = cache.loadBitmap(R.drawable.bg_dialog, 2, false);
        
        cache.preload(2, false);
        
        cache.putDrawable(R.drawable.cached_tiled_3, 
        		cache.loadTiled(R.drawable.cached_tiled_3, 0, 2, 1));
        
        cache.putDrawable(R.drawable.cached_tiled_4, 
        		cache.loadTiled(R.drawable.cached_tiled_4, 0, 2, 1));
        
	    cache.putDrawable(R.drawable.cached_bitmap_1, 
	    		cache.loadBitmap(R.drawable.cached_bitmap_1, 1, false));
	    
	    cache.putDrawable(R.drawable.cached_tiled_1, 
	    		cache.loadTiled(R.drawable.cached_tiled_1, R.drawable.cached_tiled_1_alt, 2, 1));
	    
	    cache.putDrawable(R.drawable.cached_tiled_2, 
	    		cache.loadTiled(R.drawable.cached_tiled_2, 0, 2, 1));
	    
	    SoundRegistry.register(-6, R.raw.snd_result_lose);
	    SoundRegistry.register(-4, R.raw.snd_result_win);
	    SoundRegistry.register(-5, R.raw.snd_result_draw);
	    SoundRegistry.register(-1, R.raw.snd_event_1);
	    SoundRegistry.register(-2, R.raw.snd_event_2);
	    System.gc();
	}


    /**
     * The game and preference activities get no background drawable. Every other activity gets a
     * new PatternDrawable built from the two pattern bitmaps that initialize prepared.
     */
    @Override
    public final Drawable createActivityDrawable(Activity activity){
    	if(activity.getClass() == HexxagonGameActivity.class
			|| activity.getClass() == PreferenceActivity.class)
    		return null;
    	else{
	    	return new PatternDrawable(this.tileBitmap, this.scaledTileBitmap);
	    }
	}
    
    @Override
    public final Drawable createDialogBackground(Dialog dialog){
    	// The dialog bitmap tiles mirrored on both axes, so the repeats join without seams, and is
    	// wrapped in a frame.
    	BitmapDrawable drawable = new BitmapDrawable(this.backgroundBitmap);
		drawable.setTileModeXY(Shader.TileMode.MIRROR, Shader.TileMode.MIRROR);
        
    	return new FramedDrawable(drawable);
	}

	@Override
	public final boolean shouldShowTutorial(){
		// When the base decides to show the tutorial, the display_tutorial preference is set, and
		// BoardBoxListActivity.onCreate later reads it.
		boolean show = super.shouldShowTutorial();
		if(show)
			Preferences.putBoolean("display_tutorial", true);
		return show;
	}
}
