/*
 * Robolectric tests of puzzle boxes, zen points and rating arithmetic. playOut finishes a HexGame
 * directly on its cells and move list, with no screen, picking for each side a greedy move by
 * counted flips so that a chosen side wins. The puzzle test walks the box list, a box's board
 * lobby and its five boards, checking stars and which rows open; the zen test reuses
 * GameScreenTest's helpers on a game screen; the rating test calls GameMode.adjustRating and then
 * plays whole games against GameManager's scores.
 */
package eu.bl.hexxagon;

import android.content.Intent;

import java.util.Vector;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;

import eu.bl.common.base.Preferences;
import eu.bl.common.base.Utils;
import unnamed.BoxInfo;
import unnamed.GameManager;
import unnamed.GameStateManager;
import unnamed.PuzzleBoard;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class PuzzleZenTest {
    // The game state is static: it would outlive the application that Robolectric creates per test.
    @Before
    public void newProcess() {
        GameStateManager.instance = null;
    }

    /** Plays g to its end through its moves: side winner takes the move that flips most, the others the one that flips least. */
    public static void playOut(HexGame g, int winner) {
        // The loop ends once findOnlyMove gives 0, so the last addMove is the game's final move.
        while (g.findOnlyMove() != 0) {
            int side = g.currentPlayer(), best = Integer.MIN_VALUE;
            Move move = null;
            // The board is 81 cells, 9 by 9, with index y * 9 + x: from 23 is x 5, y 2.
            for (int from = 0; from < 81; from++) {
                // The inner loop runs only for cells of the side to move; for offsets below 6 the
                // target cell counts one extra, as a clone adds a piece.
                for (int d = 0; d < 18 && g.cells[from] == side; d++) {
                    int x = from % 9 + HexGame.NEIGHBOR_DX[d], y = from / 9 + HexGame.NEIGHBOR_DY[d], flips = d < 6 ? 1 : 0;
                    // Targets off the 9 by 9 grid or not empty are skipped.
                    if (x < 0 || x > 8 || y < 0 || y > 8 || g.cells[y * 9 + x] != 0) continue;
                    for (int n = 0; n < 6; n++) {
                        int nx = x + HexGame.NEIGHBOR_DX[n], ny = y + HexGame.NEIGHBOR_DY[n];
                        // Each of the target's six neighbours holding a positive value other than
                        // side adds one flip.
                        if (nx >= 0 && nx < 9 && ny >= 0 && ny < 9 && g.cells[ny * 9 + nx] > 0 && g.cells[ny * 9 + nx] != side) flips++;
                    }
                    // The winner's score is flips and the others' is -flips, so the winner takes
                    // the most and the others the fewest; with 3 and 1 flips the winner takes 3, a
                    // loser 1, since -1 > -3. Ties keep the first found.
                    if ((side == winner ? flips : -flips) > best) {
                        best = side == winner ? flips : -flips;
                        move = new Move(from % 9, from / 9, x, y, 0);
                    }
                }
            }
            g.addMove(move, null);
            // Rebuilt after each move so the next scan sees the updated cells.
            g.rebuildBoard();
        }
    }

    @Test
    public void boxListBoardsAndSolvedPuzzlesRecordStarsAndOpenTheNext() {
        ActivityController<BoardBoxListActivity> boxCtl = Robolectric.buildActivity(BoardBoxListActivity.class).setup();
        BoardBoxListActivity boxes = boxCtl.get();
        BoardListAdapter boxList = (BoardListAdapter) boxes.listView.getAdapter();
        PuzzleBoard puzzle = GameStateManager.instance.puzzle;
        // Five boxes, of which only the first is open at the start.
        assertEquals(5, boxList.getCount());
        assertTrue(boxList.isEnabled(0));
        assertFalse(boxList.isEnabled(1));
        assertEquals(0, puzzle.getUnlockedStars());
        // The maximum is 28 boards times the top star score.
        assertEquals(28 * PuzzleBoard.starScores[3], puzzle.getMaxStars());

        boxes.listView.performItemClick(null, 0, 0);
        Intent open = shadowOf(boxes).getNextStartedActivity();
        assertEquals(PuzzleGameActivity.class.getName(), open.getComponent().getClassName());
        ActivityController<PuzzleGameActivity> lobbyCtl = Robolectric.buildActivity(PuzzleGameActivity.class, open).setup();
        PuzzleGameActivity lobby = lobbyCtl.get();
        LevelListAdapter boards = (LevelListAdapter) lobby.listView.getAdapter();
        assertEquals(5, boards.getCount());
        // The first board of box 0 is kind 1.
        assertEquals(1, ((LevelData) boards.getItem(0)).kind);
        assertFalse(boards.isEnabled(1));

        // Mode 2 is the puzzle game object, reused for each board.
        HexGame game = (HexGame) GameStateManager.instance.findMode(2);
        for (int j = 0; j < 5; j++) {
            // Each board opens only after the one before it is solved.
            assertTrue("board " + j + " open", boards.isEnabled(j));
            // the first puzzle from the lobby's Play item, the others from their rows
            if (j == 0) shadowOf(lobby).clickMenuItem(R.id.menu_timer);
            else lobby.listView.performItemClick(null, j, j);
            Intent play = shadowOf(lobby).getNextStartedActivity();
            assertEquals(2, play.getIntExtra("eu.bl.default", 0));
            assertEquals(((LevelData) boards.getItem(j)).kind, game.getLevel());
            // The puzzle's own side wins.
            playOut(game, game.player);
            // Boards after the first are ended directly through endGame.
            if (j > 0) game.endGame();
            else {
                // the game screen shows the result; after its Undo the last move is played again by taps
                Vector<Move> line = (Vector<Move>) game.moves.clone();
                GameScreenTest screen = new GameScreenTest();
                // The screen opens on the finished game, so the result dialog appears.
                screen.open(play);
                screen.dialog(ResultDialog.class).findViewById(R.id.menu_resume).performClick();
                // After Undo, the saved line at index moves.size() is the first move undone,
                // played again by taps.
                Move last = line.get(game.moves.size());
                screen.tap(last.fromX, last.fromY);
                screen.tap(last.toX, last.toY);
                screen.dialog(ResultDialog.class).findViewById(R.id.menu_exit).performClick();
            }
            // Board j of box 0 now holds 1 star.
            assertEquals(1, puzzle.getPieceStars(0, j));
            // back in the lobby, the next puzzle is preselected
            lobbyCtl.pause().stop().restart().start().resume();
            // After board 4, the last of box 0, the preselection moves to box 1, board 0; before
            // that it is board j + 1 of box 0.
            assertEquals(j < 4 ? "0" : "1", Preferences.getString("puzzle_box", ""));
            assertEquals(j < 4 ? String.valueOf(j + 1) : "0", Preferences.getString("puzzle_board", ""));
        }
        // After pause and resume the box list shows box 1 open.
        boxCtl.pause().resume();
        assertTrue(boxList.isEnabled(1));
        assertFalse(boxList.isEnabled(2));
        // Five one-star boards give 5 * starScores[1], both in box 0 and in total.
        assertEquals(5 * PuzzleBoard.starScores[1], ((BoxInfo) boxList.items.get(0)).starSum);
        assertEquals(5 * PuzzleBoard.starScores[1], puzzle.getUnlockedStars());
    }

    @Test
    public void aFinishedZenGameAddsItsPoints() {
        ZenGameActivity lobby = Robolectric.buildActivity(ZenGameActivity.class).setup().get();
        // Mode 3 is the zen game.
        HexGame zen = (HexGame) GameStateManager.instance.findMode(3);
        while (zen.getSide() != 1) lobby.hud.actionView.performClick();
        // the next zen board is then Broken Gate, a hole where this game's last move lands
        Utils.random.setSeed(4);
        // A fresh GameScreenTest instance gives its helpers their own fields.
        GameScreenTest screen = new GameScreenTest();
        // The same near-end position as the rating test, played from side 1 as chosen above.
        screen.play(lobby, 0, GameScreenTest.NEAR_END);
        screen.move(zen, 3, 5, 3, 6);
        screen.until(() -> zen.moves.size() == 34);
        screen.move(zen, 2, 3, 3, 4);
        // the points are counted when the next game starts
        screen.dialog(ZenInfoView.class).findViewById(R.id.menu_options).performClick();
        // The zen points, index 3, gain starScores[1].
        assertEquals(PuzzleBoard.starScores[1], GameManager.instance.ratings[3].getValue());
    }

    @Test
    public void ratingFollowsEloAgainstTheDifficultyLessUndosAndKeepsTheBest() {
        // Equal ratings: a win gives +8 and a loss −8.
        assertEquals(1008, GameMode.adjustRating(1000, 1000, 1));
        assertEquals(992, GameMode.adjustRating(1000, 1000, 0));
        // at most the difficulty + 400, and above it a game no longer counts
        assertEquals(1000, GameMode.adjustRating(1000, 600, 1));
        // 1001 is above 600 + 400, so even a loss leaves it unchanged.
        assertEquals(1001, GameMode.adjustRating(1001, 600, 0));

        // Creates the lazy application and with it GameManager.instance.
        RuntimeEnvironment.getApplication();
        GameManager scores = GameManager.instance;
        HexGame game = (HexGame) GameStateManager.instance.findMode(1);
        // Starting rating 100, submitted with level 0.
        scores.setRating(0, 100, 0);
        playOut(game, game.player);
        // Three undos back to the player's turn lower what the win counts.
        for (int i = 0; i < 3; i++) game.undoTo(game.player);
        playOut(game, game.player);
        // resetGame starts the next game, which is when the finished game's rating is applied.
        game.resetGame();
        // a win against difficulty 1 (200) counts 0.8 after three undos: 100 + 7
        assertEquals(107, scores.ratings[0].getValue());
        assertEquals(107, scores.ratings[1].getValue());
        playOut(game, 2);
        game.resetGame();
        // Side 2 wins, a loss for the player: 107 drops to 101 while the best stays 107.
        assertEquals(101, scores.ratings[0].getValue());
        assertEquals(107, scores.ratings[1].getValue());
    }
}
