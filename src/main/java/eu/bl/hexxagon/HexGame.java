/*
 * Runs a hex board game on a 9 by 9 cell array, where -1 marks cells off the board, 0 an empty
 * cell and 1 to 3 a player's piece. rebuildBoard copies a level's cells and replays the stored
 * moves through onMovePlayed, which either clones a piece or makes it jump, then converts adjacent
 * enemy pieces. recountValues refills histogram, which getMask, isReady, getTitle and isActive all
 * read, so it has to run after cells change. collectMoves looks for empty targets among the 18
 * offsets, and onStateChanged uses it to fill pendingMoves for a selected piece or savedMoves with
 * the current player's movable pieces.
 */
package eu.bl.hexxagon;

import eu.bl.common.base.BaseApplication;
import eu.talrolor.common.graphics.ItemView;
import eu.talrolor.common.graphics.RenderCache;
import eu.talrolor.common.graphics.TileFrame;

import java.util.Vector;

import unnamed.BoxInfo;
import unnamed.GameManager;
import unnamed.GameStateManager;
import unnamed.PuzzleBoard;

public final class HexGame extends Game {
	// the first six offsets are the adjacent cells, the rest are the jump targets
	public static final int NEIGHBOR_DX[] = { -1, 1, 0, 0, -1, 1, -2, -1, 0, 1, 2, 2, 2, 1, 0, -1, -2, -2 };
	public static final int NEIGHBOR_DY[] = { 0, 0, -1, 1, -1, 1, -2, -2, -2, -1, 0, 1, 2, 2, 2, 1, 0, -1 };
	
	/**
	 * Holds counts of cell values 0 to 3, filled by recountValues. Index 0 counts empty cells and
	 * indices 1 to 3 count each player's pieces.
	 */
	public int[] histogram = new int[4];
	
	public HexGame (int id, int stateIndex) {
		super(id, stateIndex);
		
		// Cells are row-major, so cell (x, y) is at index y * 9 + x.
		cells = new int[9 * 9];
	}

	@Override
	public final int rebuildBoard () {
		// p is the player who moves next and is what this method returns.
		int p = 1;
		
		try {
			// If loadBoard or its table fails, control goes to the catch, which returns p while it
			// is still 1.
			int tmpTable[] = ((BoardView) BaseApplication.instance.levelBoard).loadBoard(level).cellValues;
			for (int i = 0; i < 81; i++) {
				cells[i] = tmpTable[i];
			}
			
			recountValues();
			
			// replay the stored moves, players taking turns in order
			p = 1;
			// Player numbers cycle from 1 to sideCount, and a null entry still uses up a turn. For
			// example, with sideCount 2 and three moves, players 1, 2 and 1 play and the method
			// returns 2.
			for (int i = 0, count = moves.size(); i < count; i++) {
				Move m = (Move) moves.get(i);
				if (m != null) {
					onMovePlayed(p, m, null);
				}
				
				p++;
				if (p > sideCount) {
					p = 1;
				}
			}
		} catch (Throwable ex) {
			// The finally block still runs after this return.
			return p;
		} finally {
			// Replayed moves pass a null activity, so onMovePlayed never recounts. This block
			// rebuilds the move lists with no selection and recounts the histogram once at the
			// end.
			onStateChanged(-1, -1);
			recountValues();
		}
		
		return p;
	}

	@Override
	public final int getMask () {
		// Sets bit j for every player whose count equals the top count, so a tie sets several
		// bits. For histogram {x,20,20,5}: j=1 gives 2, j=2 ties and gives 6, and j=3 adds
		// nothing, so the result is 6. If all counts are zero, each j ties at 0 and the result is
		// 14.
		int c, topCount = 0, topIndex = 0;

		for (int j = 1; j < histogram.length; j++) {
			c = histogram[j];

			if (c > topCount) {
				topCount = c;
				topIndex = 1 << j;
			}

			if (c == topCount) {
				topIndex |= 1 << j;
			}
		}

		return topIndex;
	}

	@Override
	protected final boolean isActive () {
		// Once super reports active, this always returns true. A undoCount above 5 skips every
		// result-based unlock.
		if (super.isActive()) {
			BoxInfo box;
			GameManager m = GameManager.instance;

			// These counters go up on every finish, with one extra counter for each difficulty
			// threshold that is passed.
			m.incrementAchievement("CgkI85PxtpsdEAIQEQ", 1);
			
			if (difficulty > 1) {
				m.incrementAchievement("CgkI85PxtpsdEAIQEg", 1);
			}
			
			if (difficulty > 2) {
				m.incrementAchievement("CgkI85PxtpsdEAIQEw", 1);
			}
			
			if (difficulty > 3) {
				m.incrementAchievement("CgkI85PxtpsdEAIQFA", 1);
			}
			
			if (undoCount > 5) {
				return true;
			}

			int ms = getMask();
			int myId = 1 << player;
			
			// The mask equals myId only when this player alone holds the top count.
			if ((ms == myId)) {
				m.unlockAchievement("CgkI85PxtpsdEAIQAQ");

				// otherScore skips index 0, so empty cells do not count. For example, {4,20,10,0}
				// for player 1 gives 10.
				int j, thisScore = histogram[player], otherScore = -thisScore;
				for (j = 1; j < histogram.length; j++) {
					otherScore += histogram[j];
				}

				// This holds when the player wins by exactly one piece.
				if (thisScore == (1 + otherScore)) {
					m.unlockAchievement("CgkI85PxtpsdEAIQBg");
				}

				if (id == 2) {
					PuzzleBoard puzzle = GameStateManager.instance.puzzle;
					
					if (puzzle.isPieceAvailable(0, 7)) {
						m.unlockAchievement("CgkI85PxtpsdEAIQAw");
					}
					
					if (difficulty >= 3) {
						if (otherScore <= 5) {
							m.unlockAchievement("CgkI85PxtpsdEAIQBw");
						}
					}

					int n, count;
					// The walk stops at the first box that isBoxComplete rejects. It tests index n
					// + 1 but prepares box n, and the star thresholds are checked from the lowest
					// to the highest.
					for (n = 0, count = puzzle.getBoxCount(); n < count; n++) {
						if (!puzzle.isBoxComplete(n + 1)) {
							break;
						}
						box = puzzle.prepareBox(n, true);
						
						m.unlockAchievement("CgkI85PxtpsdEAIQCQ");
						
						if (box.averageStars >= 3) {
							m.unlockAchievement("CgkI85PxtpsdEAIQCg");
						}
						
						if (box.averageStars >= 6) {
							m.unlockAchievement("CgkI85PxtpsdEAIQCw");
						}
						
						if (box.averageStars >= 9) {
							m.unlockAchievement("CgkI85PxtpsdEAIQDA");
						}
					}
				}

				if (id == 1) {
					if (difficulty >= 3) {
						if (undoCount == 0) {
							m.unlockAchievement("CgkI85PxtpsdEAIQBA");
						}
					}

					if (difficulty >= 3) {
						if (otherScore <= 10) {
							m.unlockAchievement("CgkI85PxtpsdEAIQCA");
						}
					}

					// The thresholds add up, so a rating of 1200 unlocks the first two.
					int rating = getStarCount();
					
					if (rating >= 500) {
						m.unlockAchievement("CgkI85PxtpsdEAIQDQ");
					}
					if (rating >= 1000) {
						m.unlockAchievement("CgkI85PxtpsdEAIQDg");
					}
					if (rating >= 1500) {
						m.unlockAchievement("CgkI85PxtpsdEAIQDw");
					}
					if (rating >= 2000) {
						m.unlockAchievement("CgkI85PxtpsdEAIQEA");
					}
				}

				return true;
			} else {
				// If the player's bit is missing, another player leads; if it is present but the
				// mask has more bits, the player shares the lead in a tie.
				if ((ms & myId) == 0) {
					m.unlockAchievement("CgkI85PxtpsdEAIQAg");
				} else {
					m.unlockAchievement("CgkI85PxtpsdEAIQBQ");
				}

				return true;
			}
		}

		return false;
	}

	/**
	 * Clears the histogram and then counts each cell value that is 0 or above, so the -1 padding
	 * never counts.
	 */
	protected final void recountValues () {
		int x, y;
		
		for (x = 0, y = histogram.length; x < y; x++) {
			histogram[x] = 0;
		}
		
		for (x = 0, y = cells.length; x < y; x++) {
			if (cells[x] >= 0) {
				histogram[cells[x]] += 1;
			}
		}
	}
	
	@Override
	public final boolean canPlayAt (int p) {
		boolean free = false;
		
		for (int iy = 0; iy < 9; iy++) {
			for (int ix = 0; ix < 9; ix++) {
				if (cells[iy * 9 + ix] == p) {
					if (collectMoves(ix, iy, null)) {
						return true;
					}
				}
			}
		}
		
		return free;
	}

	@Override
	public final boolean isReady () {
		// A result of zero or below decides the answer directly: zero gives true and a negative
		// value gives false. A positive result is used as a player index into histogram.
		int solution = findOnlyMove();
		if (solution <= 0) {
			return (solution == 0);
		}
		
		// All the pieces on the board belong to that player.
		if ((histogram[1] + histogram[2] + histogram[3]) == histogram[solution]) {
			return true;
		}
		
		boolean freeSpace, progress;
		// The flood runs on a copy, so cells stays unchanged here.
		int[] duplicate = cells.clone();
		
		// flood the empty cells adjacent to the remaining player until nothing changes
		do {
			// In each pass, freeSpace records an empty cell that was still not reached. The loop
			// ends once every empty cell is filled or a pass reaches nothing new.
			freeSpace = false;
			progress = false;
			
			for (int iy = 0; iy < 9; iy++) {
				for (int ix = 0; ix < 9; ix++) {
					if (duplicate[iy * 9 + ix] == 0) {
						for (int d = 0; d < 6; d++) {
							int destX = ix + NEIGHBOR_DX[d];
							int destY = iy + NEIGHBOR_DY[d];

							if ((destX >= 0) && (destX < 9)) {
								if ((destY >= 0) && (destY < 9)) {
									if (duplicate[destY * 9 + destX] == solution) {
										duplicate[iy * 9 + ix] = solution;
										
										break;
									}
								}
							}
						}
						
						if (duplicate[iy * 9 + ix] == solution) {
							progress = true;
						} else {
							freeSpace = true;
						}
					}
				}
			}
		} while (progress && freeSpace);
		
		if (freeSpace) {
			// findOnlyMove reads the cells field, so the flooded copy is swapped in and the
			// original restored before returning.
			int[] backup = cells;
			cells = duplicate;
			solution = findOnlyMove();
			
			cells = backup;
			
			if (solution != 0) {
				return false;
			}
		}
		
		return true;
	}

	@Override
	public final void onStateChanged (int selectedX, int selectedY) {
		recycleMoves(savedMoves);
		recycleMoves(pendingMoves);

		if (selectedX >= 0) {
			collectMoves(selectedX, selectedY, pendingMoves);
		} else {
			// With no selection (rebuildBoard passes -1), the method collects the current player's
			// pieces that have at least one target.
			int p = currentPlayer();

			for (int iy = 0; iy < 9; iy++) {
				for (int ix = 0; ix < 9; ix++) {
					if (cells[iy * 9 + ix] == p) {
						if (collectMoves(ix, iy, null)) {
							savedMoves.add(obtainPoint(ix, iy));
						}
					}
				}
			}
		}
	}
	
	/**
	 * With a null target, this only tests whether any target exists and returns at the first empty
	 * one. Otherwise it appends every empty target and returns true if target is non-empty
	 * afterwards, which counts entries it already held.
	 */
	public final boolean collectMoves (int fromX, int fromY, Vector target) {
		boolean free = false;
		
		for (int d = 0; d < NEIGHBOR_DX.length; d++) {
			int destX = fromX + NEIGHBOR_DX[d];
			int destY = fromY + NEIGHBOR_DY[d];

			if ((destX >= 0) && (destX < 9)) {
				if ((destY >= 0) && (destY < 9)) {
					if (cells[destY * 9 + destX] == 0) {
						if (target != null) {
							target.add(obtainPoint(destX, destY));
						} else {
							return true;
						}
					}
				}
			}
		}
		
		if (target != null && target.size() > 0) {
			return true;
		}
		
		return free;
	}

	@Override
	protected final void onMovePlayed (int turn, Move m, GameActivity activity) {
		if (m == null) {
			return;
		}

		int destX, destY;
		int fromX = m.fromX, fromY = m.fromY;
		int toX = m.toX, toY = m.toY;

		// The offsets are taken from the origin minus the destination. From (4,4) to (5,5), dx and
		// dy are both -1, which counts as adjacent, so the piece is cloned. From (4,4) to (6,4),
		// dx is -2, so the piece jumps and its origin is cleared.
		int dx = fromX - toX, dy = fromY - toY;
		boolean move;
		
		// an adjacent target clones the piece, anything farther is a jump that empties the origin
		if (((dx * dy) == 0 && Math.abs(dx + dy) == 1) || ((dx == dy) && Math.abs(dx) == 1)) {
			move = false;
		} else {
			move = true;
		}
		
		if (move) {
			cells[fromY * 9 + fromX] = 0;
		}
		
		cells[toY * 9 + toX] = turn;
		
		if (activity != null) {
			activity.onMoveMade(turn, fromX, fromY, toX, toY, move ? 1 : 0);
		}
		
		// Each of the six cells next to the destination that holds another player's piece is
		// converted. The activity hears the old owner t before the cell is overwritten, and empty
		// or -1 cells are skipped.
		for (int d = 0; d < 6; d++) {
			destX = toX + NEIGHBOR_DX[d];
			destY = toY + NEIGHBOR_DY[d];
			int t;

			if ((destX < 0) || (destX > 8)) {
				continue;
			}
			
			if ((destY < 0) || (destY > 8)) {
				continue;
			}

			t = cells[destY * 9 + destX];

			if ((t > 0) && (t != turn)) {
				if (activity != null) {
					activity.onMoveMade(turn, destX, destY, destX, destY, t);
				}
				cells[destY * 9 + destX] = turn;
			}
		}

		// Only moves made live recount here; the replay in rebuildBoard recounts once in its
		// finally block.
		if (activity != null) {
			recountValues();
		}
	}

	@Override
	public final void bindCell (ItemView cell, int value, int tier) {
		// The frame for value v is frame 128 + v. It is looked up even when cell is null, and any
		// tier outside 0 to 2 draws nothing.
		TileFrame frame = RenderCache.instance.getFrame(0, 128 + value, 0);
		if (cell != null) {
			switch (tier) {
				case 0: {
					cell.drawMainOverlay(frame.sheet, frame.getFirstIndex());
					break;
				}
	
				case 1: {
					cell.drawMinor1Overlay(frame.sheet, frame.getFirstIndex());
					break;
				}
	
				case 2: {
					cell.drawMinor2Overlay(frame.sheet, frame.getFirstIndex());
					break;
				}
			}
		}
	}

	@Override
	public final String getTitle () {
		String title;

		// Scores show only when ready or in mode 6, listed for players 1..sideCount, for example
		// "30 - 28".
		if (isReady() || (id == 6)) {
			// isReady runs findOnlyMove and can run the flood check, so building the title takes
			// more than reading the histogram.
			title = "" + (histogram[1]);

			for (int j = 2; j <= sideCount; j++) {
				title += " - " + (histogram[j]);
			}
		} else {
			title = "-";
		}

		return title;
	}
}
