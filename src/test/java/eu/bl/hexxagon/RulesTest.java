/*
 * Checks the hexagon game rules and the computer's move search on games taken from
 * GameStateManager's mode 6. Moves are fed through addMoves as strings of four digits each: from
 * x, from y, to x, to y. Boards are read back from cells, with the piece count of each side in
 * histogram. The search tests call aiPreExecute before each aiExecute, because a cancel stays in
 * force until the next aiPreExecute.
 */
package eu.bl.hexxagon;

import android.graphics.Point;
import java.util.Vector;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;
import unnamed.GameStateManager;

import static eu.bl.hexxagon.GameScreenTest.BLOCKING;
import static eu.bl.hexxagon.GameScreenTest.NEAR_END;
import static eu.bl.hexxagon.GameScreenTest.addMoves;
import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class RulesTest {
    // The game state is static: it would outlive the application that Robolectric creates per test.
    @Before
    public void newProcess() {
        GameStateManager.instance = null;
    }

    /** The game of players on one device on board, after moves. */
    static HexGame game(int board, String moves) {
        // With lazy loading the application is created only when first asked for, and
        // GameStateManager.instance, nulled before each test, is read just after, so this call
        // must come first.
        RuntimeEnvironment.getApplication();
        HexGame game = (HexGame) GameStateManager.instance.findMode(6);
        // Drops moves kept from earlier play, so the given string is played from the start of the
        // chosen board.
        game.moves.clear();
        game.selectBoard(board);
        addMoves(game, moves);
        return game;
    }

    static int at(Game game, int x, int y) {
        // Cells are stored row by row, 9 per row: (3,1) is index 1 * 9 + 3 = 12.
        return game.cells[y * 9 + x];
    }

    @Test
    public void aCloneKeepsItsSourceAJumpEmptiesItAndTheSixNeighboursTurn() {
        HexGame game = game(0, "0001");
        assertEquals(1, at(game, 0, 0));
        assertEquals(1, at(game, 0, 1));
        assertEquals(4, game.histogram[1]);
        // side 2 jumps (4,0) to (3,1), side 1 clones (0,1) to (1,1), side 2 jumps (3,1) to (1,0)
        addMoves(game, "403101113110");
        assertEquals(0, at(game, 3, 1));
        assertEquals(2, at(game, 1, 0));
        assertEquals(2, at(game, 0, 0));
        assertEquals(2, at(game, 1, 1));
        // (0,1) lies at (-1,+1) from (1,0): no neighbour on this grid
        assertEquals(1, at(game, 0, 1));
        // Side 1 had 4, cloned to 5, then lost (0,0) and (1,1) to the jump onto (1,0), leaving 3.
        assertEquals(3, game.histogram[1]);
        assertEquals(5, game.histogram[2]);
    }

    @Test
    public void aPassTakesATurnAndUndoStepsBackOverIt() {
        HexGame game = game(113, BLOCKING + "3423");
        assertEquals(3, game.currentPlayer());
        assertFalse(game.canPlayAt(3));
        assertEquals(0, game.savedMoves.size());
        // A null move is a pass for side 3, which cannot play.
        game.addMove(null, null);
        addMoves(game, "0100");
        assertEquals(1, at(game, 0, 0));
        assertEquals(2, game.currentPlayer());
        // back to side 3's last move before its pass
        game.undoTo(3);
        assertEquals(14, game.moves.size());
        assertEquals(3, game.currentPlayer());
        assertEquals(1, game.undoCount);
    }

    @Test
    public void theGameIsOverOnlyWhenOneSideAloneCanMove() {
        HexGame game = game(0, NEAR_END + "3536" + "1504");
        assertEquals(-1, game.findOnlyMove());
        assertFalse(game.isReady());
        addMoves(game, "2334");
        // side 2 is shut in, side 1 gets the empty cells: side 1 alone is on top
        assertEquals(1, game.findOnlyMove());
        assertTrue(game.isReady());
        // One bit per side: side 1 is bit 1, value 2.
        assertEquals(1 << 1, game.getMask());

        // of three sides one without a move only passes
        game = game(113, BLOCKING + "3423");
        assertEquals(-1, game.findOnlyMove());
        assertFalse(game.isReady());
    }

    @Test
    public void theComputerPlaysALegalMoveForTheSideItIsGiven() {
        HexGame game = game(113, "");
        for (int side = 1; side <= 3; side++) {
            HexxagonApp.aiPreExecute();
            // The source cell index sits above the low 8 bits and the target in them: from (1,1),
            // index 10, to (1,2), index 19, packs as 10 * 256 + 19 = 2579; the last argument is
            // the search depth.
            int move = HexxagonApp.aiExecute(game.cells, side, 2), from = move >> 8, to = move & 0xFF;
            assertEquals(side, game.cells[from]);
            Vector targets = new Vector();
            game.collectMoves(from % 9, from / 9, targets);
            assertTrue(targets.contains(new Point(to % 9, to / 9)));
        }
    }

    @Test
    public void atDepthOneTheComputerTakesTheBiggestCapture() {
        HexGame game = game(0, NEAR_END);
        HexxagonApp.aiPreExecute();
        // (3,6) takes three pieces, more than any other move
        assertEquals(6 * 9 + 3, HexxagonApp.aiExecute(game.cells, 1, 1) & 0xFF);
    }

    @Test
    public void aCancelledSearchGivesNoMoveUntilTheNextOneStarts() {
        HexGame game = game(0, "");
        HexxagonApp.aiPreExecute();
        HexxagonApp.aiCancel();
        // After a cancel the search returns -1 at once, and only the next aiPreExecute lets it
        // find a move.
        assertEquals(-1, HexxagonApp.aiExecute(game.cells, 1, 3));
        HexxagonApp.aiPreExecute();
        assertNotEquals(-1, HexxagonApp.aiExecute(game.cells, 1, 3));
    }
}
