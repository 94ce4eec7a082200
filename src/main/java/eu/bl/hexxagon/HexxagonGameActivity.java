/*
 * Runs a Hexxagon match on a 9x9 grid stored row by row in game.cells, index y * 9 + x. Moves
 * arrive from touch through acceptMove or from the native AI through onAiResult, and both go to
 * tryMove. onMoveMade then starts move or jump animations and records cells converted in place.
 * After each animation, finishTurn calls applyPendingMove. That method first plays the recorded
 * conversions, then steps gameState from 1 through 2 to 3: it auto-fills cells when only one side
 * can move, then flashes the pieces of a sole remaining colour, and finally shows the result once.
 * setBusy keeps the per-side piece counters in step with the game.
 */
package eu.bl.hexxagon;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;

import java.util.Vector;

import eu.bl.common.base.BaseApplication;
import eu.bl.common.base.SoundPlayer;
import eu.talrolor.common.graphics.RenderCache;
import eu.talrolor.common.graphics.TileFrame;

import unnamed.GameStateManager;

public final class HexxagonGameActivity extends GameActivity {

    /**
     * Six neighbour offsets on the grid, paired by index: left, right, up, down, up-left and
     * down-right. For cell (4,4) they give (3,4), (5,4), (4,3), (4,5), (3,3) and (5,5).
     */
    protected static final int[] dxOffsets = new int[] { -1, 1, 0, 0, -1, 1 };
    protected static final int[] dyOffsets = new int[] { 0, 0, -1, 1, -1, 1 };
    
	protected int pendingCount;
	/**
	 * Holds flat x,y pairs of cells converted in place. pendingCount counts ints, not cells, so
	 * the 24 ints hold 12 cells.
	 */
	protected int[] pendingMoves;
	/**
	 * The side whose capture frame and sound applyPendingMove uses for every recorded cell. The
	 * latest same-cell onMoveMade call sets it.
	 */
	protected int pendingSource;
	// Plays the move sounds; it is also the lifecycleListener.
	protected SoundPlayer sounds;
	
	public HexxagonGameActivity(){
		super();
		this.activityType = 1;
	}
    
	 /** Called when the activity is first created. */
	@Override
    protected final void onCreate(Bundle savedInstanceState) {
		if(false == super.shouldAbortCreate(savedInstanceState)){      
			this.boardViewId = R.id.game_board;
			this.pendingCount = 0;
			this.pendingMoves = new int[24];
	        this.activityData = BaseApplication.instance.getActivityData(this);
	        
	        this.setContentView(R.layout.hexxagon_game_layout);
	        super.onCreate(savedInstanceState);
	        
			// Sound ids are grouped so that callers can add the side number: 16 + side for a move,
			// 24 + side for a jump and 32 + side for a capture. For example, side 2 jumping plays
			// id 26.
			this.lifecycleListener = this.sounds = new SoundPlayer();
			this.sounds.init();
			this.sounds.load(17, R.raw.snd_side1_move);
			this.sounds.load(18, R.raw.snd_side2_move);
			this.sounds.load(19, R.raw.snd_side3_move);
			this.sounds.load(25, R.raw.snd_side1_jump);
			this.sounds.load(26, R.raw.snd_side2_jump);
			this.sounds.load(27, R.raw.snd_side3_jump);
			this.sounds.load(33, R.raw.snd_side1_capture);
			this.sounds.load(34, R.raw.snd_side2_capture);
			this.sounds.load(35, R.raw.snd_side3_capture);
			this.sounds.load(1, R.raw.snd_denied);
			this.sounds.load(2, R.raw.snd_undo);
	        
			// Set the last mode used
			SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
			settings.edit().putInt("game_mode", GameStateManager.instance.currentMode.getId()).commit();
			resumeGame(1500L);
    	}
	}
	
	@Override
	public final void finishTurn(){
		// Before the end state, the next step runs only once the board has stopped animating. In
		// state 3 the finished flag makes sure showResult runs only once, however often finishTurn
		// is called.
		if(gameState != 3){
			if(!this.boardView.isAnimating())
				applyPendingMove();
		}else{
			if(!finished){
				finished = true;
				showResult();
			}
			super.finishTurn();
		}
	}
	
	/**
	 * Scans rows top to bottom and returns the first empty cell that no move in the list targets
	 * yet, paired with a neighbour of the given side that is not already a source in the list.
	 * Because callers add each result to the list, repeated calls never reuse a target or a
	 * source. The method returns null when no such pair remains.
	 */
	public final Move findMove(int side, Vector moves){		
		Game game = this.getGame();
		int n = moves.size();
		int[] cells = game.cells;
		for(int j = 0; j < 9; j++){
			for(int i = 0; i < 9; i++){
				if(cells[(j * 9) + i] == 0){
					// We have an empty space
					// Check if a move already goes to it
					boolean found = false;
					for(int k = 0; k < n; k++){
						Move m = (Move)moves.get(k);
						if(m.toX == i && m.toY == j){
							found = true;
							break;
						}
					}
					
					if(found)
						continue; // a move already goes to this spot, skip it

					// Find any piece adjacent with the correct side
					for(int k = 0; k < dxOffsets.length; k++){
						int nx = i + dxOffsets[k];
						int ny = j + dyOffsets[k];
						
						if(nx < 0 || nx >= 9 || ny < 0 || ny >= 9){
							continue;
						}
						
						if(cells[(ny * 9) + nx] == side){
							// we found a source piece
							// verify it is not already moving
							found = false;
							for(int l = 0; l < n; l++){
								Move m = (Move)moves.get(l);
								if(m.fromX == nx && m.fromY == ny){
									found = true;
									break;
								}
							}
							
							if(!found){
								return new Move(nx, ny, i, j, 0);
							}
						}
					}
				}
			}
		}
		
		return null;
	}
    
    @Override
    public final boolean acceptMove(int fromX, int fromY, int toX, int toY){
    	if(!super.acceptMove(fromX, fromY, toX, toY))
			return false;
		
    	// must be inside the board for moves
    	if(fromX >= 0 && fromY >= 0){
	        tryMove(fromX, fromY, toX, toY, 0, false);
    	}else{
    		// A negative source coordinate is rejected: the game gets a state change of -1, -1 and
    		// no move is tried.
    		Game game = this.getGame();
    		game.onStateChanged(-1, -1);
    		return false;
    	}
    	
    	return true;
    }
    
    @Override
    public final void onMoveMade(int side, int sourceX, int sourceY, int x, int y, int jumpOrOwner){
		// When the source equals the target, the call marks an in-place conversion. The cell is
		// queued for the capture animation instead of being animated at once.
		if(sourceX == x && sourceY == y){
			// Remember the cell for the pending animation
			pendingSource = side;
			pendingMoves[pendingCount++] = sourceX;
			pendingMoves[pendingCount++] = sourceY;
		}else{
			
			HexxagonBoardView _boardView = ((HexxagonBoardView)this.boardView);
			RenderCache cache = RenderCache.instance;
			
			AnimatedPiece sourcePiece = _boardView.getCell(sourceX, sourceY);
			AnimatedPiece targetPiece = _boardView.getCell(x, y);
			
			// The draw time is reset only while the board is idle, so animations that are already
			// running keep their timeline.
			if(!this.boardView.isAnimating())
				this.boardView.updateDrawTime();
				
			// On a jump, the source cell is emptied and a jump frame slides toward the target. On
			// a plain move, the source keeps its piece and a move frame slides across.
			if(jumpOrOwner != 0){
				if(gameState == 0){
					sounds.onEvent(24 + side);
				}

				sourcePiece.setSecondary(
					cache.getFrame(0, side, 3), 2, 
					_boardView.getDrawTime(), targetPiece.posX - sourcePiece.posX, targetPiece.posY - sourcePiece.posY, targetPiece);
				
				sourcePiece.setPrimary(
					null, 0, _boardView.getDrawTime());
			}else{
				if(gameState == 0){
					sounds.onEvent(16 + side);
				}

				sourcePiece.setSecondary(
					cache.getFrame(0, side, 2), 2, 
					_boardView.getDrawTime(), targetPiece.posX - sourcePiece.posX, targetPiece.posY - sourcePiece.posY, targetPiece);
			}

			if(!this.boardView.isAnimating())
				this.boardView.startRedrawLoop();
		}
    }

	@Override
	protected final boolean isComputerTurn() {
		// Check if there are any remaining pieces
		HexGame game = (HexGame)GameStateManager.instance.currentMode;
		int total = 0;
		// Counts the pieces of the player who just moved. When that count is 0, the method returns
		// true without asking advanceComputerTurn.
		total = game.histogram[game.previousPlayer()];
		
		return total == 0 ? true : advanceComputerTurn();
	}

	@Override
	public final void applyPendingMove(){

		// Queued conversions are played first, all with one capture sound and the same frame. The
		// queue is then emptied, so the next call moves on to the state steps.
		if(pendingCount > 0){
			
			sounds.onEvent(32 + pendingSource);

			HexxagonBoardView _boardView = ((HexxagonBoardView)this.boardView);
			RenderCache cache = RenderCache.instance;
			AnimatedPiece piece;
			for (int i = 0; i < pendingCount; i += 2) {
				piece = _boardView.getCell(pendingMoves[i], pendingMoves[i + 1]);
				
				piece.setSecondary(cache.getFrame(0, pendingSource, 1), 1,
					_boardView.getDrawTime(), 0, 0, piece);
			}
			pendingCount = 0;
		}else {
			// In state 1, when findOnlyMove names a side, every empty cell that side can reach is
			// filled in one batch. The move sound plays and the method returns while still in
			// state 1. When no such move exists, it falls through to state 2.
			if(gameState == 1){
				setBusy(false);
				this.boardView.setMoveAnim(false);
				
    	        Game game = this.getGame();
    	        int onlySide = game.findOnlyMove();
    	        if(onlySide > 0){
    	        	// Collect moves until no more can be found
    	        	Vector moves = new Vector();
    	        	Move move;
    	        	// Each result is added to the list before the next search, so every move has a
    	        	// distinct source and target.
    	        	while((move = findMove(onlySide, moves)) != null){
    	        		moves.add(move);
    	        	}
    	        	
    	        	if(moves.size() != 0){
    	        		this.boardView.updateDrawTime();
    	        		
    	        		// playMove is reached only when savedMoves holds at least one entry. An
    	        		// empty list is padded with addMove(null, null) before each move.
    	        		while(game.savedMoves.size() == 0){
    	    	            game.addMove(null, null);
    	    	        }
    	        		
    	        		// Now make the moves which were queued up
    	        		for(int i = 0, n = moves.size(); i < n; i++){
    	        			while(game.savedMoves.size() == 0){
    	        	            game.addMove(null, null);
    	        	        }
    	        			move = (Move)moves.get(i);
    	        			playMove(move);
    	        		}
    	        		this.boardView.startRedrawLoop();
    	        		
    	        	}else{
    	        		onlySide = 0;
    	        	}
    	        }
    	        
    	        if(onlySide > 0){
    	        	sounds.onEvent(16 + onlySide);
    	        	return;	        	
    	        }
    	        
    	        // No moves made, proceed to next step
    	        gameState = 2;
			}
			
			if(gameState == 2){
		        gameState = 3;
	        	Game game = this.getGame();
	        	int colorMask = game.getMask();
	        	int initialColor;
	        	for(initialColor = 1; initialColor < 4; initialColor++){
	        		// Matches when the mask equals 1 << c for exactly one colour c from 1 to 3,
	        		// for example 4 for colour 2. Every piece of that colour gets a capture flash,
	        		// and the method returns, which leaves the finish to the next finishTurn call.
	        		if(colorMask == 1 << initialColor){
	    		        this.boardView.updateDrawTime();
		        		sounds.onEvent((initialColor + 32));

			        	HexxagonBoardView _boardView = ((HexxagonBoardView)this.boardView);
			    		AnimatedPiece piece;
			    		TileFrame sprite = RenderCache.instance.getFrame(0, initialColor, 1);
			    		for(int y = 0; y < 9; y++){
			    			for(int x = 0; x < 9; x++){
			    				if(game.cells[(y * 9) + x] == initialColor){
					    			piece = _boardView.getCell(x, y);
					    			piece.setSecondary(sprite, 1, 
					    				_boardView.getDrawTime(), 0, 0, piece);
			    				}
			    			}
			    		}
		        		this.boardView.startRedrawLoop();
			    		return;
	        		}
	        	}
			}
			
			// Reached in state 3 when no sole colour was flashed, and also in any other state,
			// which is handed to the base class.
			if(gameState == 3){
				this.finishTurn();
			}else
				super.applyPendingMove();
		}
	}
	
	
	// Pending movement has been cancelled
    @Override
    protected final void cancelPendingWork(){
    	this.pendingCount = 0;
    	super.cancelPendingWork();
    }
    
	@Override
	public final void setBusy(boolean busy){
		// Set the piece count
		int state;
		HexGame game = (HexGame)this.getGame();
		game.recountValues();
		// currentPlayable is -1 outside state 0, and no real side has that number, so every shown
		// counter gets state 0.
		int currentPlayable = gameState == 0 ? game.currentPlayer() : -1;
		
		int numberSides = game.sideCount;
		
		boolean playing = busy && !game.isReady() && pendingMove.fromX == -1 && (game.savedMoves.size() + game.pendingMoves.size()) != 0;
		// Only the current player's counter gets state 2 or 1. State 2 means the side is busy with
		// moves available and nothing pending.
		state = playing 
				? 2
				: 1;

		for(int i = 1; i < 4; i++){
			int position = i - 1;
			StateView counter = stateViews[position];
			if(counter == null)
				continue;
			// Counters for sides beyond sideCount get state -1. For example, with two sides the
			// third counter gets -1.
			if(i <= numberSides){
				counter.setText(Integer.toString(game.histogram[i]));
				counter.setState(
					(currentPlayable == i)
					? state
					: 0);
			}else
				counter.setState(-1);
		}		
		
	}	
	
	@Override
	public final void playRandomMove() {
		Game game = this.getGame();

		// The AI runs only on the computer's turn, when moves exist and nothing is pending. Otherwise
		// a pending move is retried.
		if (!game.isLocalTurn() && !game.isReady() && game.savedMoves.size() != 0 && pendingMove.fromX == -1)
		{
			aiThread.startAiSearch();
		} else {
			if (pendingMove.fromX != -1)
				tryMove(pendingMove.fromX, pendingMove.fromY,
					pendingMove.toX, pendingMove.toY, pendingMove.moveType, true);
		}
	}
	
	// JNI Wrapper
    @Override
    protected final void onAiReset() {
    	HexxagonApp.aiCancel();
    }
    
    // JNI Wrapper
    @Override
    protected final void onAiStart() {
		HexxagonApp.aiPreExecute();
    }
    
    // JNI Wrapper
    @Override
    protected final long computeAiMove(int[] board, int id, int depth){
		// The native int result is widened to long, and onAiResult narrows it back.
		return HexxagonApp.aiExecute(board, id, depth);    	
    }
    
    // JNI Wrapper
    @Override
    protected final void onAiResult(long result) {
		// The high bits hold the source index and the low 8 bits hold the target index, each as y
		// * 9 + x. For example, 10281 = (40 << 8) | 41 gives source (4,4) and target (5,4).
		int index = (int)result;
		int selection = index >> 8;
		int movement = index & 0xFF;
		int selectX = selection % 9;
		int selectY = selection / 9;
		int moveX = movement % 9;
		int moveY = movement / 9;
		int nx, ny;
		
		// A selection of 255 means no source was given:
		// use any adjacent piece of the current player
		if(selection == 255){
			Game game = this.getGame();
			int[] cells = game.cells;
			int side = game.currentPlayer();
			int n = HexxagonGameActivity.dxOffsets.length;
			for(int i = 0; i < n; i++){
				nx = moveX + HexxagonGameActivity.dxOffsets[i];
				ny = moveY + HexxagonGameActivity.dyOffsets[i];
				if(nx < 0 || nx >= 9 || ny < 0 || ny >= 9){
					continue;
				}

				// The first neighbour in offset order that holds the current player's piece
				// becomes the source, and the method returns.
				if(cells[(ny * 9) + nx] == side){
					this.tryMove(nx, ny, moveX, moveY, 0, true);
					return;
				}
			}
		}
		this.tryMove(selectX, selectY, moveX, moveY, 0, true);
    }
}
