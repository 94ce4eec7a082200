/*
 * Robolectric tests that play the game screen end to end: play taps a lobby row, plays a recorded
 * move list into the chosen game and opens the game activity from the lobby's intent. Moves are
 * then made by tapping cells or pressing keys on the board view, while until runs the main looper
 * in 30 ms steps, drawing the board offscreen, until a condition holds. The act, board and screen
 * fields are set by open, so open (directly or through play) must run before tap, move, shade or
 * until.
 */
package eu.bl.hexxagon;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import java.time.Duration;
import java.util.function.BooleanSupplier;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import unnamed.GameManager;
import unnamed.GameStateManager;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * Native graphics mode draws views into real bitmaps, so the pixels that shade and the lobby test
 * read are actual drawing results.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class GameScreenTest {
    // Classic (board 0), 32 moves from the start: side 2 is down to a corner, and after side 1's
    // (3,5)-(3,6) its only move is (1,5)-(0,4); side 1's (2,3)-(3,4) then ends the game.
    static final String NEAR_END = "0011888684854020112104022123020423240402242502042435040311130426"
            + "4837250413020415032504032614020103120010012100011311020311130426";
    // Board 113 (three sides), 16 moves: side 2's (3,4)-(2,3) leaves side 3 without a move.
    static final String BLOCKING = "2101527413040102362604140213363504151325755504130112553414042637";

    /**
     * The game activity built by open; board is its boardView.
     */
    HexxagonGameActivity act;
    HexBoardView board;
    /**
     * Offscreen canvas the size of the board, drawn on each pass of until so the board is drawn as
     * the screen would draw it.
     */
    Canvas screen;

    // The game state is static: it would outlive the application that Robolectric creates per test.
    @Before
    public void newProcess() {
        GameStateManager.instance = null;
    }

    /** Plays moves, 4 digits each (from x, y, to x, y), into game in turn, as a saved game is read back. */
    static void addMoves(Game game, String moves) {
        // Steps four characters at a time, each character minus '0' giving one coordinate, so
        // coordinates are single digits; "3536" becomes a move from (3,5) to (3,6).
        for (int i = 0; i < moves.length(); i += 4) {
            game.addMove(new Move(moves.charAt(i) - '0', moves.charAt(i + 1) - '0', moves.charAt(i + 2) - '0', moves.charAt(i + 3) - '0', 0), null);
        }
        // The board is rebuilt once, after the whole list has been added.
        game.rebuildBoard();
    }

    /** Taps the row of board kind in the lobby, plays the given moves into its game and opens the game screen. */
    Game play(LobbyActivity lobby, int kind, String moves) {
        ListView list = lobby.listView;
        for (int i = 0; i < list.getCount(); i++) {
            // Every row whose LevelData kind matches is clicked; the lobby records the activity
            // the click starts, read below.
            if (((LevelData) list.getItemAtPosition(i)).kind == kind) list.performItemClick(null, i, i);
        }
        // The eu.bl.default extra is the mode index that BaseGameActivity.onCreate passes to
        // setCurrentMode when the screen is created.
        Intent intent = shadowOf(lobby).getNextStartedActivity();
        // findMode maps that index to the Game object, and the moves are added to this same object
        // before the screen opens.
        Game game = (Game) GameStateManager.instance.findMode(intent.getIntExtra("eu.bl.default", 0));
        // Fails if the clicked row set up a board other than kind.
        assertEquals(kind, game.getLevel());
        addMoves(game, moves);
        open(intent);
        return game;
    }

    /** Opens the game screen that the lobby's intent starts. */
    void open(Intent intent) {
        // The bitmap below takes the board's laid-out width and height, so this setup has to run
        // first.
        act = Robolectric.buildActivity(HexxagonGameActivity.class, intent).setup().windowFocusChanged(true).get();
        board = act.boardView;
        screen = new Canvas(Bitmap.createBitmap(board.getWidth(), board.getHeight(), Bitmap.Config.ARGB_8888));
    }

    /** Runs the main loop, drawing the board as the screen does, until done (at most 10 s). */
    void until(BooleanSupplier done) {
        // The 10 s limit is wall-clock time, while each pass advances the looper's clock by 30 ms
        // so posted animations and delayed work move on.
        for (long end = System.currentTimeMillis() + 10000; !done.getAsBoolean() && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(30));
            // Drawing is skipped until the board has its cells.
            if (board.cells != null) board.draw(screen);
            try {
                // A short real pause between passes, which idleFor alone does not give to work
                // timed by the wall clock or run on another thread.
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        // Checked once more so a timeout fails the test here instead of in a later assertion.
        assertTrue(done.getAsBoolean());
    }

    void tap(int x, int y) {
        // Taps only once the board is still; until fails the test if it does not settle within 10
        // s.
        until(() -> !board.isAnimating());
        AnimatedPiece cell = board.getCell(x, y);
        long t = SystemClock.uptimeMillis();
        board.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, cell.posX, cell.posY, 0));
        // Down and up at the cell centre share the down time t and are 80 ms apart, forming a
        // single tap.
        board.dispatchTouchEvent(MotionEvent.obtain(t, t + 80, MotionEvent.ACTION_UP, cell.posX, cell.posY, 0));
    }

    void press(int keyCode) {
        board.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
    }

    /** The colour the board view draws at the centre of cell (x, y). */
    int shade(int x, int y) {
        // A fresh bitmap, separate from screen, so the pixel read comes from this draw alone.
        Bitmap picture = Bitmap.createBitmap(board.getWidth(), board.getHeight(), Bitmap.Config.ARGB_8888);
        board.draw(new Canvas(picture));
        // getPixel returns an ARGB int, so 0 is a fully transparent pixel.
        return picture.getPixel(board.getCell(x, y).posX, board.getCell(x, y).posY);
    }

    void move(Game game, int fx, int fy, int tx, int ty) {
        // count is the index the move from these two taps should take in the move list.
        int count = game.moves.size();
        tap(fx, fy);
        tap(tx, ty);
        assertTrue(game.moves.size() > count);
        // Reads the move at index count, the one just tapped, even when the computer has already
        // answered after it.
        Move played = (Move) game.moves.get(count);
        // Comparing concatenated digits, e.g. "3536", shows all four coordinates in one failure
        // message.
        assertEquals("" + fx + fy + tx + ty, "" + played.fromX + played.fromY + played.toX + played.toY);
    }

    <T extends Dialog> T dialog(Class<T> type) {
        // Waits until the latest dialog is of the requested type and showing.
        until(() -> type.isInstance(ShadowDialog.getLatestDialog()) && ShadowDialog.getLatestDialog().isShowing());
        T dialog = type.cast(ShadowDialog.getLatestDialog());
        // Gives the dialog window focus before the test clicks its buttons.
        dialog.onWindowFocusChanged(true);
        return dialog;
    }

    @Test
    public void againstTheComputerTheAiAnswersAndTheRatingCountsWhenTheNextGameStarts() {
        RatingGameActivity lobby = Robolectric.buildActivity(RatingGameActivity.class).setup().get();
        // the lobby's pictures show once, at the top centre
        for (View view : new View[] {lobby.findViewById(R.id.main_content), lobby.findViewById(R.id.overlay)}) {
            Bitmap picture = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
            // Each background is drawn on its own, with bounds set to the view's size, so only the
            // background's pixels reach the bitmap.
            view.getBackground().setBounds(0, 0, view.getWidth(), view.getHeight());
            view.getBackground().draw(new Canvas(picture));
            assertNotEquals(0, picture.getPixel(view.getWidth() / 2, 0));
            assertEquals(0, picture.getPixel(0, view.getHeight() - 1));
        }
        Game game = play(lobby, 0, NEAR_END);
        // After the 32 recorded moves side 1 is the player's side.
        assertEquals(1, game.player);
        move(game, 3, 5, 3, 6);
        // (2,5) taken over
        assertEquals(1, game.cells[5 * 9 + 2]);
        // the computer's only move, then side 1 ends the game
        until(() -> game.moves.size() == 34);
        // Move 34 is the computer's answer to the player's move 33.
        Move answer = (Move) game.moves.lastElement();
        assertEquals("" + 1 + 5 + 0 + 4, "" + answer.fromX + answer.fromY + answer.toX + answer.toY);
        move(game, 2, 3, 3, 4);
        // The result dialog opens only after the game has ended.
        RatingInfoView result = dialog(RatingInfoView.class);
        // side 1 filled every empty cell
        assertEquals(0, ((HexGame) game).histogram[0]);
        assertEquals(4, ((HexGame) game).histogram[2]);
        assertEquals(1.0, game.calculateShare(), 0);
        // Still 0 here: the rating is applied only when the next game starts, which the
        // menu_options click below triggers.
        assertEquals(0, GameManager.instance.ratings[0].getValue());

        result.findViewById(R.id.menu_options).performClick();
        assertFalse(result.isShowing());
        // a win against difficulty 1 (200) from 0
        assertEquals(12, GameManager.instance.ratings[0].getValue());
        // Index 1, the best rating, follows because 12 exceeds its earlier 0.
        assertEquals(12, GameManager.instance.ratings[1].getValue());
        // An empty move list shows the next game has started.
        assertEquals(0, game.moves.size());
    }

    @Test
    public void twoPlayersTakeTurnsOnOneDeviceAndTheStatsShowAtTheEnd() {
        // With two local players side 2's move is also made by taps instead of by the computer.
        Game game = play(Robolectric.buildActivity(HumanGameActivity.class).setup().get(), 0, NEAR_END);
        move(game, 3, 5, 3, 6);
        until(() -> !board.isAnimating());
        assertEquals(2, game.currentPlayer());
        assertTrue(game.isLocalTurn());
        // 33 moves: no computer answer was added after side 1's move.
        assertEquals(33, game.moves.size());
        move(game, 1, 5, 0, 4);
        move(game, 2, 3, 3, 4);
        dialog(StatsDialog.class);
        // 1 << 1 equals 2, so only bit 1 of the mask is set.
        assertEquals(1 << 1, game.getMask());
    }

    @Test
    public void theScreenButtonsUndoTheAnswerTooAndStartANewGame() {
        RatingGameActivity lobby = Robolectric.buildActivity(RatingGameActivity.class).setup().get();
        // the player takes side 2, so the computer opens
        lobby.hud.actionView.performClick();
        // An empty move list starts from the opening position.
        HexGame game = (HexGame) play(lobby, 0, "");
        until(() -> game.moves.size() == 1);
        int[] opened = game.cells.clone();
        move(game, 4, 0, 3, 0);
        // Three moves: the computer's opening, the player's move and the computer's answer.
        until(() -> game.moves.size() == 3);
        act.findViewById(R.id.button_undo).performClick();
        // One undo removes both the computer's answer and the player's move, leaving the opening.
        assertEquals(1, game.moves.size());
        // The cells equal the copy taken after the opening, so undo restores the board too.
        assertArrayEquals(opened, game.cells);
        assertEquals(1, game.undoCount);
        // The state views show each side's histogram count as text.
        assertEquals("" + game.histogram[1], act.stateViews[0].text);
        assertEquals("" + game.histogram[2], act.stateViews[1].text);

        act.findViewById(R.id.button_passturn).performClick();
        // The new game resets undoCount, and side 1 is back to 3 cells before the computer opens
        // again.
        assertEquals(0, game.undoCount);
        assertEquals(3, game.histogram[1]);
        until(() -> game.moves.size() == 1);
    }

    @Test
    public void theArrowKeysPointFromCellToCellShadingItsLinesAndTheCentreKeyPlays() {
        Game game = play(Robolectric.buildActivity(HumanGameActivity.class).setup().get(), 0, "");
        until(() -> !board.isAnimating());
        // The centre of cell (6,4) is transparent while nothing is selected.
        assertEquals(0, shade(6, 4));
        // down the screen from the centre (4,4), over the hole (5,4), to side 1's piece (8,4)
        for (int x : new int[] {6, 7, 8}) {
            press(KeyEvent.KEYCODE_DPAD_DOWN);
            // Each press moves the selection down the screen, skipping the hole: x goes from 4 to
            // 6, then 7, then 8.
            assertEquals("" + x + 4, "" + board.selectedX + board.selectedY);
        }
        // With (8,4) selected, the centre of (6,4) is now drawn.
        assertNotEquals(0, shade(6, 4));
        // The centre key picks (8,4); after two more downs, Enter plays the move recorded as from
        // (8,4) to (7,4).
        press(KeyEvent.KEYCODE_DPAD_CENTER);
        press(KeyEvent.KEYCODE_DPAD_DOWN);
        press(KeyEvent.KEYCODE_DPAD_DOWN);
        press(KeyEvent.KEYCODE_ENTER);
        Move played = (Move) game.moves.get(0);
        assertEquals("8474", "" + played.fromX + played.fromY + played.toX + played.toY);
    }

    @Test
    public void aSideWithNoMovePassesWithAMessage() {
        HumanGameActivity lobby = Robolectric.buildActivity(HumanGameActivity.class).setup().get();
        // three players
        lobby.findViewById(R.id.item_main).performClick();
        Game game = play(lobby, 113, BLOCKING);
        assertEquals(2, game.currentPlayer());
        move(game, 3, 4, 2, 3);
        // With 16 recorded moves, side 2's move is at index 16 and the pass of side 3 is stored as
        // a null entry at index 17.
        assertNull(game.moves.get(17));
        // The turn skips side 3 and returns to side 1.
        assertEquals(1, game.currentPlayer());
        // The toast names the player who could not move.
        assertEquals(act.getString(R.string.turn_player3), ShadowToast.getTextOfLatestToast());
        // Side 1 can move again after the pass.
        move(game, 0, 1, 0, 0);
    }

    @Test
    public void theLobbyDifficultyAndSideGoToTheNextGame() {
        RatingGameActivity lobby = Robolectric.buildActivity(RatingGameActivity.class).setup().get();
        // markView opens the difficulty picker.
        lobby.hud.markView.performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        assertTrue(picker instanceof ItemPickerDialog);
        ((ListView) picker.findViewById(android.R.id.list)).performItemClick(null, 2, 2);
        // Picking a row closes the picker.
        assertFalse(picker.isShowing());
        // actionView changes the side the player takes in the next game.
        lobby.hud.actionView.performClick();

        Game game = play(lobby, 0, "");
        // Picker row 2 gives difficulty 3.
        assertEquals(3, game.getDifficulty());
        assertEquals(2, game.player);
        // the computer plays side 1 and so opens the game
        until(() -> game.moves.size() == 1);
        Move first = (Move) game.moves.get(0);
        // The target cell of the computer's first move holds a side 1 piece; cells are indexed y *
        // 9 + x.
        assertEquals(1, game.cells[first.toY * 9 + first.toX]);
    }
}
