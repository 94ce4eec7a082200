package unnamed;

import android.app.Application;
import android.content.Context;

import java.lang.reflect.Method;
import java.nio.ByteBuffer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;

import eu.bl.common.base.Utils;
import eu.bl.hexxagon.HexGame;
import eu.bl.hexxagon.HexxagonApp;
import eu.bl.hexxagon.Move;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class ProgressTest {
    // The game state is static: it would outlive the application that Robolectric creates per test.
    @Before
    public void newProcess() {
        GameStateManager.instance = null;
    }

    /** Creates the application anew, as the framework does in a new process: attach, then onCreate. */
    static void restart() throws Exception {
        Context base = RuntimeEnvironment.getApplication().getBaseContext();
        GameStateManager.instance = null;
        HexxagonApp app = new HexxagonApp();
        Method attach = Application.class.getDeclaredMethod("attach", Context.class);
        attach.setAccessible(true);
        attach.invoke(app, base);
        app.onCreate();
    }

    @Test
    public void progressIsReadBackWhenTheApplicationIsCreatedAnew() throws Exception {
        RuntimeEnvironment.getApplication();
        GameStateManager first = GameStateManager.instance;
        first.puzzle.raisePieceStars(0, 0, 3);
        GameManager.instance.setRating(0, 1234, 0);
        GameManager.instance.setRating(1, 1300, 0);
        GameManager.instance.setRating(3, 56, 0);
        first.setCurrentMode(3);
        // a zen game in progress on the Classic board: side 1 clones (0,0) to (1,0)
        ((HexGame) first.findMode(3)).addMove(new Move(0, 0, 1, 0, 0), null);
        GameStateManager.save();

        restart();
        GameStateManager state = GameStateManager.instance;
        assertNotSame(first, state);
        assertEquals(3, state.currentId);
        assertEquals(3, state.puzzle.getPieceStars(0, 0));
        int[] ratings = new int[4];
        for (int i = 0; i < 4; i++) ratings[i] = GameManager.instance.ratings[i].getValue();
        assertArrayEquals(new int[] {1234, 1300, PuzzleBoard.starScores[3], 56}, ratings);
        HexGame zen = (HexGame) state.findMode(3);
        assertEquals(1, zen.moves.size());
        assertEquals(1, zen.cells[1]);
        assertEquals(2, zen.currentPlayer());
    }

    @Test
    public void unknownRecordsAreSkippedAndAShortReadKeepsTheNextInPlace() throws Exception {
        RuntimeEnvironment.getApplication();
        ByteBuffer out = ByteBuffer.allocate(256);
        Utils.writeHeader(out, GameStateManager.instance.version);
        out.putInt(6);
        // length, id, body: an id nobody has, then the scores with 8 bytes more than they read
        out.putInt(3).putInt(4242).put((byte) 1).put((byte) 2).put((byte) 3);
        out.putInt(29).putInt(1024).put((byte) 100).putInt(4).putInt(1500).putInt(1600).putInt(0).putInt(77).putLong(-1L);
        out.putInt(9).putInt(256).put((byte) 101).putInt(1).putInt(2);
        Utils.saveBuffer("gameState", out);

        restart();
        assertEquals(6, GameStateManager.instance.currentId);
        assertEquals(1500, GameManager.instance.ratings[0].getValue());
        assertEquals(77, GameManager.instance.ratings[3].getValue());
        assertEquals(2, GameStateManager.instance.puzzle.getPieceStars(0, 0));
        assertEquals(PuzzleBoard.starScores[2], GameManager.instance.ratings[2].getValue());
    }

    @Test
    public void boxesAndPiecesOpenInOrderAndTheNextPuzzleIsTheFirstOpenOneBelowTheDifficulty() {
        RuntimeEnvironment.getApplication();
        PuzzleBoard p = GameStateManager.instance.puzzle;
        assertTrue(p.isBoxComplete(0));
        assertFalse(p.isBoxComplete(1));
        assertTrue(p.isPieceAvailable(0, 0));
        assertFalse(p.isPieceAvailable(0, 1));
        assertFalse(p.isPieceAvailable(1, 0));
        assertEquals(-1, p.getPieceStars(0, 1));

        // a star opens the next three pieces
        p.raisePieceStars(0, 0, 1);
        assertTrue(p.isPieceAvailable(0, 3));
        assertFalse(p.isPieceAvailable(0, 4));
        assertNext(p, 0, 0, 1, 0, 1);
        // below the difficulty played, the same piece comes again
        assertNext(p, 0, 0, 2, 0, 0);
        p.raisePieceStars(0, 3, 1);
        assertTrue(p.isPieceAvailable(0, 4));
        assertNext(p, 0, 3, 1, 0, 4);
        // past the last piece: an unplayed one earlier in the box
        p.raisePieceStars(0, 4, 1);
        assertNext(p, 0, 4, 1, 0, 1);

        // the next box opens only when every piece of this one has a star
        p.raisePieceStars(0, 1, 1);
        assertFalse(p.isBoxComplete(1));
        p.raisePieceStars(0, 2, 1);
        assertTrue(p.isBoxComplete(1));
        assertTrue(p.isPieceAvailable(1, 0));
        assertFalse(p.isBoxComplete(2));
        assertNext(p, 0, 4, 1, 1, 0);
    }

    static void assertNext(PuzzleBoard p, int box, int piece, int difficulty, int nextBox, int nextPiece) {
        p.findNextPuzzle(box, piece, difficulty);
        assertEquals(nextBox + "," + nextPiece, p.cursorBox + "," + p.cursorPiece);
    }
}
