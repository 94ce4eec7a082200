/*
 * Draws a hex board of animated pieces and turns touch, arrow key and trackball input into choices
 * of a piece and a target for the current game. onFinishInflate builds the grid of cells from the
 * level board's axis vectors. startRedrawLoop, run on attach, uses updateLayout to find the
 * rectangle of cells still needing redraw, invalidates only that area, calls the activity's
 * applyPendingMove when animation ends and reposts redrawTask. Input moves a highlight held in
 * selectedX/selectedY, and a release or confirm key hands it to selectCell, which acts according
 * to gameState. onDetachedFromWindow cancels the task and drops the cells.
 */
package eu.bl.hexxagon;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import java.util.Vector;

import eu.bl.common.base.BaseApplication;
import eu.bl.common.base.Utils;
import eu.talrolor.common.graphics.RenderCache;

import unnamed.GameStateManager;

/**
 * Wyświetlanie planszy i pionów.
 */
public class HexBoardView
    extends View
{
    static int instanceCount = 0;

    /**
     * Flaga mówiąca, czy widok ma focus okna.
     */
    protected boolean windowFocused;

    /**
     * Mniejszy z dwóch wymiarów planszy.
     */
    protected int minSize;

    /**
     * Czas ostatniej zmiany wskazanego pola.
     */
    protected long lastTouchTime;

    /**
     * Przesunięcie nagromadzone z trackballa.
     */
    protected float trackballX;
    /**
     * With trackballX, holds trackball motion scaled by 1.2 until it rounds to at least one pixel;
     * moveCursor and clearSelection reset both to zero.
     */
    protected float trackballY;

    /**
     * Ostatnie współrzędne kursora na planszy, w pikselach.
     */
    protected int cursorPixelX;
    /**
     * Pixel point from which moveCursor steps. It is seeded with a cell centre when a key or
     * trackball cursor first appears, and afterwards it is the first pixel found inside the newly
     * highlighted cell, not necessarily its centre.
     */
    protected int cursorPixelY;

    /**
     * Konfigurowalna opcja określająca czy pokazywać
     * ostatni ruch.
     */
    protected boolean showLastMove;

    /**
     * Konfigurowalna opcja mówiąca o zaznaczaniu
     * dostępnych ruchów.
     */
    protected boolean showPossibleMoves;

    /**
     * Konfigurowalna opcja pewnego dotyku: lekkie i zbyt szybkie
     * dotknięcia są pomijane.
     */
    protected boolean sureTouchEnabled;

    /**
     * Włącza wyświetlanie komunikatów pomocniczych.
     */
    protected boolean tutorialEnabled;

    /**
     * Stan, dla którego ostatnio wyświetlono komunikat pomocniczy.
     */
    protected int lastShownState;

    /**
     * Czas wyświetlenia ostatniej porady.
     */
    protected long lastHintTime;

    /**
     * Stan wskazywania: 1 - ruch przeciwnika, 2 - wybór pionu,
     * 3 - wybór pola docelowego, 4 - brak ruchów.
     */
    protected int gameState;

    /**
     * Czas rysowania bieżącej klatki.
     */
    protected long drawTime;

    /**
     * Liczba kolumn.
     */
    protected int columns = 0;

    /**
     * Liczba wierszy.
     */
    protected int rows = 0;

    /**
     * Typ obiektów reprezentujących zawartość komórki.
     */
    protected Class cellClass = null;

    /**
     * Stan pól planszy.
     */
    protected AnimatedPiece[][] cells = null;

    /**
     * Rysownik widoku.
     */
    protected Paint paint = new Paint();

    /**
     * Współrzędne pola, które jest aktualnie wskazywane.
     */
    protected int selectedY = -1;
    /**
     * Both -1 means no highlight; clearSelection checks only selectedX, so the two must be set and
     * cleared together.
     */
    protected int selectedX = -1;

    /**
     * Punkt pomocniczy na współrzędne pola wyznaczane przy wskazywaniu.
     */
    protected Point touchPoint = new Point();

    protected int backgroundColor = 0xff000000;

    /**
     * Pole, z którego wykonywany jest ruch.
     */
    protected int moveFromY = -1;
    /**
     * Set by selectCell when a listed piece is chosen and later passed with the target to
     * acceptMove; onTrackballEvent starts its cursor here when both are non-negative.
     */
    protected int moveFromX = -1;

    /**
     * Metadane o ekranie.
     */
    protected DisplayMetrics displayMetrics;

    /**
     * Flaga mówiąca, że plansza ma jeszcze pola do odmalowania.
     */
    protected boolean animating;

    /**
     * Obszar pól do odmalowania w bieżącej klatce.
     */
    protected Rect bounds;

    /**
     * Zadanie kolejnej klatki.
     */
    protected Runnable redrawTask;

    /**
     * Tworzy nowy widok planszy.
     */
    public HexBoardView(Context context, AttributeSet attrs)
    {
        super( context, attrs );

        this.cellClass = AnimatedPiece.class;
        this.displayMetrics = context.getResources().getDisplayMetrics();
        // Starting as animating keeps isPlayable false and makes selectCell ignore input until a
        // redraw pass finds nothing left to redraw; that first idle pass then counts as the end of
        // an animation and calls applyPendingMove.
        this.animating = true;
        this.bounds = new Rect();
        this.redrawTask = new WeakRunnable( this );

        moveAnimating = false;
        lastShownState = 0;
        lastHintTime = 0L;
        // Reused by updateBackgroundOverlay for both of its getLocationInWindow calls.
        locationBuffer = new int[2];
    }

    /**
     * Zapamiętuje czas rysowania klatki.
     */
    public final void updateDrawTime()
    {
        drawTime = SystemClock.uptimeMillis();
    }

    /**
     * Wyznacza obszar pól wymagających odmalowania.
     *
     * @return <code>true</code> jeśli obszar nie jest pusty
     */
    public final boolean updateLayout()
    {
        boolean ready = false;

        if ( cells != null )
        {
            // Refreshing drawTime first means every cell's bounds below are computed for the same
            // instant.
            updateDrawTime();
            // The rectangle starts inverted, with left at the width and right at 0; if no cell
            // needs redraw it stays that way, width() is negative and the result is false.
            bounds.set( getWidth(), getHeight(), 0, 0 );
            for ( int i = 0; i < this.columns; ++i )
            {
                // Cells are indexed [column][row], matching how onFinishInflate fills them.
                AnimatedPiece line[] = this.cells[i];
                for ( int j = 0; j < this.rows; ++j )
                    if ( line[j].needsRedraw )
                        line[j].unionBounds( bounds, drawTime );
            }

            ready = bounds.width() > 0 && bounds.height() > 0;
        }

        return ready;
    }

    @Override
    public final void onWindowFocusChanged( boolean hasFocus )
    {
        // Cached for showStateHint; isPlayable asks hasWindowFocus() directly instead.
        windowFocused = hasFocus;

        // po odzyskaniu focusu odczytuje ponownie preferencje:
        if ( windowFocused )
            loadPreferences();
        super.onWindowFocusChanged( hasFocus );
    }

    /**
     * Tworzy komórki planszy i ustala ich położenie.
     */
    @Override
    public void onFinishInflate()
    {
        super.onFinishInflate();

        // The application's level board must already be set, because its size, axis vectors,
        // origin and cell size define every cell centre below.
        BoardView board = (BoardView) BaseApplication.instance.levelBoard;
        minSize = ( board.boardWidth < board.boardHeight ) ?
                  board.boardWidth
              :
                  board.boardHeight;

        final int vecXx = board.vecXx;
        final int vecXy = board.vecXy;
        final int vecYx = board.vecYx;
        final int vecYy = board.vecYy;
        final int centerX = board.originX + ( board.cellWidth ) / 2;
        final int centerY = board.originY + ( board.cellHeight ) / 2;

        // columns and rows must be set before this runs. Example: 7 columns with vecXx 30 and
        // vecXy 15 give 315, and 5 rows with vecYx -15 and vecYy 30 give 225, so maxSpan is 315
        // and speed is 105. speed is static, so it applies to every piece.
        final int columnSpan = columns * Math.abs( vecXx ) + columns * Math.abs( vecXy );
        final int rowSpan = rows * Math.abs( vecYx ) + rows * Math.abs( vecYy );

        final int maxSpan = ( columnSpan > rowSpan ) ? columnSpan : rowSpan;
        AnimatedPiece.speed = maxSpan / 3;

        this.cells = new AnimatedPiece[this.columns][this.rows];
        try
        {
            for ( int j = 0; j < this.columns; ++j )
            for ( int k = 0; k < this.rows; ++k )
            {
                // cellClass must have an accessible no-argument constructor, because newInstance
                // is used.
                AnimatedPiece c = (AnimatedPiece)this.cellClass.newInstance();
                cells[j][k] = c;

                // Cell centres are an affine map of column j and row k. With vecXx 30, vecXy 15,
                // vecYx -15, originX 10 and cellWidth 40, j 2 and k 1 give posX = 60 - 15 + 30 = 75.
                c.posX = j * vecXx + k * vecYx + centerX;
                c.posY = j * vecXy + k * vecYy + centerY;
            }
        }
        catch ( final Exception ex )
        {
            // pozostałe komórki nie zostają utworzone
        }

        // Schedules the first redraw 10 ms after inflation.
        postDelayed( redrawTask, 10L );
    }

    /**
     * Pobiera opcje wyświetlania z pliku preferencji.
     */
    public final void loadPreferences()
    {
        // When no value is stored, the last move and possible moves are shown, and sure touch and
        // tutorial hints are off.
        SharedPreferences preferences = PreferenceManager
            .getDefaultSharedPreferences( getContext().getApplicationContext() );
        this.showLastMove = preferences.getBoolean(
            "display_show_last_move", true );
        this.showPossibleMoves = preferences.getBoolean(
            "display_show_possible_moves", true );
        this.sureTouchEnabled = preferences.getBoolean(
            "preference_display_sure_touch", false );
        this.tutorialEnabled = preferences.getBoolean(
            "display_tutorial", false );
    }

    /**
     * Zwraca pozycję bieżącej gry.
     */
    public final Game getGamePosition()
    {
        return (Game)GameStateManager.instance.currentMode;
    }

    /**
     * Zwraca aktywność gry, w której osadzony jest widok.
     */
    public final GameActivity getGameActivity()
    {
        return (GameActivity)this.getContext();
    }

    /**
     * Przywraca planszę do stanu bieżącej pozycji gry.
     */
    public void resetBoard()
    {
        final Game base = this.getGamePosition();

        // Passing -1, -1 is the same call selectCell makes to drop a chosen piece, and it is made
        // before updateGameState recomputes the state from the game's move lists.
        base.onStateChanged( -1, -1 );
        updateGameState();

        setMoveAnim( false );

        ( (BoardView) BaseApplication.instance.levelBoard ).selectBoard( base.getLevel() );
        clearSelection();

        // Before the first layout the view has no position to offset the board by; onSizeChanged
        // draws the overlay when the size is first set.
        if ( getWidth() != 0 && getHeight() != 0 )
        {
            this.updateBackgroundOverlay();
            this.invalidate();
        }
    }
    protected int[] locationBuffer;

    /**
     * Ustawia jako tło widoku nadrzędnego obraz planszy wyrównany
     * do lewego górnego rogu, rysowany z przesunięciem tego widoku.
     */
    public final void updateBackgroundOverlay()
    {
        final BoardView board = (BoardView) BaseApplication.instance.levelBoard;

        View hudView = getRootView().findViewById( R.id.game_layout );
        if ( hudView != null )
        {
            // Both positions are window coordinates, so their difference is this view's offset
            // inside game_layout: with game_layout at (0, 50) and this view at (20, 130),
            // drawBoard gets (20, 80).
            hudView.getLocationInWindow( locationBuffer );
            int x0 = locationBuffer[0];
            int y0 = locationBuffer[1];

            this.getLocationInWindow( locationBuffer );
            int x1 = locationBuffer[0];
            int y1 = locationBuffer[1];

            x1 -= x0;
            y1 -= y0;
            board.drawBoard( x1, y1 );

            BitmapDrawable background
                = new BitmapDrawable(
                    BaseApplication.instance.getResources(), RenderCache.instance.backdrop );
            // Top-left gravity places the backdrop bitmap at the parent's corner without
            // stretching it, so its pixels keep the offset given to drawBoard.
            background.setGravity( Gravity.TOP | Gravity.LEFT );

            hudView.setBackgroundDrawable( background );
        }
    }

    /**
     * Flaga trwającej animacji ruchu; wstrzymuje rysowanie zaznaczeń.
     */
    protected boolean moveAnimating;

    /**
     * Ustawia flagę animacji ruchu i odświeża widok.
     */
    public final void setMoveAnim( boolean value )
    {
        // Redraws only on an actual change, so repeated calls with the same value cost nothing.
        if ( moveAnimating != value )
        {
            moveAnimating = value;
            this.invalidate();
        }
    }

    /**
     * Input is taken only when no cell is still animating, a move exists (state
     * not 4), and the window has focus.
     */
    public final boolean isPlayable()
    {
        return !animating
            && ( gameState != 4 )
            && hasWindowFocus();
    }

    /**
     * Same test as isPlayable, without the window focus check.
     */
    public final boolean isActive()
    {
        return !animating && ( gameState != 4 );
    }

    /**
     * Uaktualnia stan wskazywania dla bieżącej pozycji.
     */
    public final void updateGameState()
    {
        final Game base = this.getGamePosition();

        if ( base.isLocalTurn() )
        {
            // On the local turn, a non-empty savedMoves gives state 2 and an empty one gives state
            // 3.
            gameState =
                ( base.savedMoves.size() > 0 ) ?
                    2
                :
                    3;
        }
        else
        {
            // On the opponent's turn the highlight is dropped without a redraw.
            this.gameState = 1;
            this.selectedY = -1;
            this.selectedX = -1;
        }

        // This check comes last, so whenever both lists are empty it overrides every state,
        // including the opponent's turn; isPlayable and isActive then return false.
        if ( base.savedMoves.size() == 0 && base.pendingMoves.size() == 0 )
            gameState = 4;
    }

    /**
     * Rysuje ekran.
     */
    @Override
    protected void onDraw( Canvas canvas )
    {
        // Read once at the start, so the whole frame uses one value of the flag.
        boolean dontDrawSelection = moveAnimating;
        updateDrawTime();

        super.onDraw( canvas );

        drawCells( canvas );
        // chainNext is called for every cell only after both layers of all cells are drawn, with
        // this frame's drawTime; the loop runs over rows on the outside but indexes cells as
        // [x][y].
        for ( int y = 0; y < this.rows; ++y )
        for ( int x = 0; x < this.columns; ++x )
            cells[x][y].chainNext( drawTime );

        // w trakcie animacji ruchu bez zaznaczeń:
        if ( dontDrawSelection )
            return;

        drawLastMoveHighlight( canvas );
        drawPossibleMoves( canvas );
        drawOverlay( canvas );
    }

    /**
     * Rysuje wszystkie pola w dwóch warstwach.
     */
    public final void drawCells( Canvas canvas )
    {
        // warstwa 4:
        for ( int y = 0; y < this.rows; ++y )
        for ( int x = 0; x < this.columns; ++x )
            drawCell( x, y, canvas, null, 4 );

        // warstwa 5:
        for ( int y = 0; y < this.rows; ++y )
        for ( int x = 0; x < this.columns; ++x )
            drawCell( x, y, canvas, null, 5 );
    }

    /**
     * Zwraca, czy należy pokazać ostatni ruch.
     */
    public final boolean drawLastMoveHighlight( Canvas canvas )
    {
        return showLastMove && this.getGamePosition().isLocalTurn();
    }

    /**
     * Zwraca, czy należy pokazać dostępne ruchy.
     */
    public boolean drawPossibleMoves( Canvas canvas )
    {
        return showPossibleMoves && this.getGamePosition().isLocalTurn();
    }

    public void drawOverlay( Canvas canvas )
    {
    }

    /**
     * Rysuje wybrane pole planszy w podanej warstwie.
     */
    protected final void drawCell( int column, int row, Canvas canvas, Paint paint, int layer )
    {
        // The cells array must be built and the cell non-null, since it is used without a check; a
        // cell whose flags equal 2 draws nothing in any layer.
        final AnimatedPiece cell = cells[column][row];
        // pole wyłączone z rysowania:
        if ( cell.flags == 2 )
            return;

        // Layer 4 draws the primary image and layer 5 the secondary one. drawCells draws layer 4
        // for all cells before layer 5, so any cell's layer 5 lies above every cell's layer 4.
        if ( layer == 4 )
        {
            cell.drawPrimary( canvas, drawTime );
            return;
        }
        else if ( layer == 5 )
        {
            cell.drawSecondary( canvas, drawTime );
        }
        else
        {
            final BoardView board = (BoardView) BaseApplication.instance.levelBoard;

            // Other layers place bitmaps from the cell centre: posX 75 with cellWidth 40 gives
            // left 55. Layers 1 and 2 draw the piece bitmap and layers 0 and 2 the overlay, so in
            // layer 2 the overlay covers the piece.
            int left = cell.posX - ( board.cellWidth ) / 2;
            int top = cell.posY - ( board.cellHeight ) / 2;
            if ( ( layer == 1 ) || ( layer == 2 ) )
            {
                canvas.drawBitmap(
                    board.pieceBitmap, left, top, paint );
            }

            if ( ( layer == 0 ) || ( layer == 2 ) )
            {
                canvas.drawBitmap(
                    board.overlayBitmap, left, top, paint );
            }
        }
    }

    @Override
    protected void onMeasure( int widthSpec, int heightSpec )
    {
        final BoardView board = (BoardView) BaseApplication.instance.levelBoard;
        // The parent's specs are ignored; the view always measures to the level board's pixel
        // size.
        this.setMeasuredDimension( board.boardWidth, board.boardHeight );
    }

    /**
     * Wywoływana przy zmianie rozmiaru widoku.
     */
    @Override
    protected void onSizeChanged( int w, int h, int oldw, int oldh )
    {
        // tło ustawiane przy pierwszym nadaniu rozmiaru:
        if ( oldw == 0 || oldh == 0 )
            updateBackgroundOverlay();

        super.onSizeChanged( w, h, oldw, oldh );
    }

    /**
     * Zdarzenie dotyku.
     *
     * @param event
     */
    @Override
    public boolean onTouchEvent( MotionEvent event )
    {
        boolean handled = false;

        final int action = event.getAction();
        // DOWN and MOVE only move the highlight, UP may select, and CANCEL clears.
        boolean doTouch = ( action == MotionEvent.ACTION_MOVE
            || action == MotionEvent.ACTION_DOWN ),
        doClear = ( action == MotionEvent.ACTION_CANCEL ),
        doPress = ( action == MotionEvent.ACTION_UP );

        if ( this.sureTouchEnabled )
        {
            // lekkie dotknięcie nie wskazuje pola:
            float wideTouch = 2.60f * event.getSize();

            if ( wideTouch == 0.0f )
                wideTouch = event.getPressure();

            // Size is scaled by 2.6, and raw pressure is used when the device reports size 0; a
            // nonzero value up to 0.5 counts as too light. Size 0.15 gives 0.39 and is ignored,
            // 0.25 gives 0.65 and counts, and a reading of exactly 0 always counts.
            if ( ( wideTouch != 0.0f ) && ( wideTouch <= 0.5000000000f ) )
                doTouch = false;

            if ( doPress )
            {
                // puszczenie zbyt szybko po wskazaniu pola jest anulowane:
                if ( ( event.getDownTime() <= 10 )
                    || ( event.getEventTime() - lastTouchTime <= 200 ) )
                {
                    // A release within 200 ms of the highlight moving to its current cell, or with
                    // a down time of at most 10, turns into a clear: if the highlight changed at
                    // 5000 ms, a release at 5150 ms selects nothing.
                    doPress = false;
                    doClear = true;
                }
            }
        }

        // A clear leaves handled false, so CANCEL and a cancelled release are reported as not
        // consumed.
        if ( doClear )
            clearSelection();
        else
        if ( doTouch || doPress )
        {
            final int x = (int)event.getX();
            final int y = (int)event.getY();

            // pickCell writes the column and row into touchPoint and reports whether the pixel
            // lies on the board; a disabled view treats every touch as off the board.
            if ( isEnabled()
                && ( (BoardView) BaseApplication.instance.levelBoard )
                    .pickCell( touchPoint, x, y ) )
            {
                final int cellX = touchPoint.x;
                final int cellY = touchPoint.y;

                // A release selects only the cell that is already highlighted: with sure touch on,
                // a light drag from A to B leaves A highlighted, so releasing on B only clears.
                if ( doPress )
                {
                    // puszczenie na wskazanym wcześniej polu wybiera je:
                    if ( ( selectedX == cellX ) && ( selectedY == cellY ) )
                        this.selectCell( cellX, cellY );

                    this.clearSelection();
                }
                else
                if ( ( selectedX != cellX ) || ( selectedY != cellY ) )
                {
                    selectedX = cellX;
                    selectedY = cellY;
                    lastTouchTime = event.getEventTime();
                    invalidate();
                }

                // On-board events are consumed, and so are off-board ones, since clearSelection
                // always returns true.
                handled = true;
            }
            // poza planszą wskazanie jest czyszczone:
            else
                handled = this.clearSelection();
        }

        return handled;
    }

    /**
     * Fizyczny przycisk na klawiaturze.
     */
    @Override
    public boolean onKeyDown( final int keyCode, final KeyEvent event )
    {
        boolean handled = false;
        int offsetX = 0;
        int offsetY = 0;

        // arrow keys
        switch( keyCode )
        {
        case KeyEvent.KEYCODE_DPAD_LEFT:
            offsetX = -1;
            break;

        case KeyEvent.KEYCODE_DPAD_RIGHT:
            offsetX = 1;
            break;

        case KeyEvent.KEYCODE_DPAD_UP:
            offsetY = -1;
            break;

        case KeyEvent.KEYCODE_DPAD_DOWN:
            offsetY = 1;
            break;

        default:
            // ignore
            break;
        }

        if ( ( offsetX != 0 ) || ( offsetY != 0 ) )
        {
            // The first arrow with no highlight starts at the centre cell, for example (4, 3) on 9
            // columns and 7 rows, and sets the cursor pixel to that cell's centre before moving.
            if ( selectedX < 0 )
            {
                selectedX = columns / 2;
                selectedY = rows / 2;
                lastTouchTime = event.getEventTime();
                cursorPixelX = cells[selectedX][selectedY].posX;
                cursorPixelY = cells[selectedX][selectedY].posY;
            }

            // Arrow offsets are one pixel; moveCursor repeats the step until it reaches a
            // different cell.
            moveCursor( offsetX, offsetY );
            handled = true;
        }
        else
        // zatwierdzenie wskazanego pola:
        if ( ( selectedX >= 0 ) && ( selectedY >= 0 ) )
        {
            // Confirm keys act only on an existing highlight; because clearSelection follows, the
            // next arrow starts again from the centre.
            switch ( keyCode )
            {
            case KeyEvent.KEYCODE_DPAD_CENTER:
            case KeyEvent.KEYCODE_ENTER:
                selectCell( selectedX, selectedY );
                clearSelection();
                handled = true;
            }
        }

        return handled;
    }

    /**
     * Zdarzenie z trackballa.
     */
    @Override
    public boolean onTrackballEvent( MotionEvent event )
    {
        boolean handled = false;

        if ( event.getAction() == MotionEvent.ACTION_MOVE )
        {
            if ( selectedX < 0 )
            {
                // Unlike arrow keys, the trackball starts from the piece being moved when there is
                // one.
                if ( ( moveFromX < 0 ) || ( moveFromY < 0 ) )
                {
                    // bez pola początkowego ruchu zaczyna od środka planszy
                    selectedX = columns / 2;
                    selectedY = rows / 2;
                }
                else
                {
                    // zaczyna od pola, z którego wykonywany jest ruch
                    selectedX = moveFromX;
                    selectedY = moveFromY;
                }

                lastTouchTime = event.getEventTime();
                AnimatedPiece cell = cells[selectedX][selectedY];
                cursorPixelX = cell.posX;
                cursorPixelY = cell.posY;
            }

            // Small motions accumulate. Two events of 0.3 first give 0.36, which rounds to 0 and
            // only redraws, then 0.72, which rounds to 1 and moves the cursor, after which
            // moveCursor resets the sums.
            trackballX += 1.20f * event.getX();
            trackballY += 1.20f * event.getY();

            int offsetX = Math.round( trackballX );
            int offsetY = Math.round( trackballY );

            moveCursor( offsetX, offsetY );

            handled = true;
        }

        return handled;
    }

    /**
     * Przesuwa kursor do następnego pola w podanym kierunku.
     */
    public final void moveCursor( int offsetX, int offsetY )
    {
        if ( ( offsetX != 0 ) || ( offsetY != 0 ) )
        {
            // Leftover trackball motion is dropped so it does not add to the next step.
            trackballX = 0f;
            trackballY = 0f;

            final BoardView board
                = (BoardView) BaseApplication.instance.levelBoard;

            int x = cursorPixelX;
            int y = cursorPixelY;
            boolean onBoard;
            int cellX;
            int cellY;

            // Steps from the cursor pixel by the offset until pickCell hits a different on-board
            // cell, then stores that pixel and cell. Gaps where pickCell reports off board but its
            // indices stay inside the grid are stepped over. Once the indices leave the grid the
            // loop ends and the highlight stays unchanged. Example: a cursor at (75, 60) with
            // offset (1, 0) tries x 76, 77 and so on until it reaches the next cell.
            do
            {
                final Point pt = this.touchPoint;
                x += offsetX;
                y += offsetY;

                onBoard = board.pickCell( pt, x, y );

                cellX = this.touchPoint.x;
                cellY = this.touchPoint.y;

                // zmiana wskazania, gdy trafiono w inne pole:
                if ( onBoard && ( ( selectedX != cellX ) || ( selectedY != cellY ) ) )
                {
                    cursorPixelX = x;
                    cursorPixelY = y;
                    selectedX = cellX;
                    selectedY = cellY;

                    invalidate();
                    return;
                }
            }
            while ( onBoard || ( cellX >= 0 && cellX < columns && cellY >= 0 && cellY < rows ) );
        }
        else
        {
            // A zero offset, such as a trackball sum that rounds to 0, only redraws.
            invalidate();
        }
    }

    /**
     * Obsługuje wybranie pola: pionu do ruchu albo pola docelowego.
     */
    protected final void selectCell( int x, int y )
    {
        // Ignored while cells are animating and after onDetachedFromWindow has nulled redrawTask;
        // states 1 and 4 do nothing.
        if ( !this.animating && this.redrawTask != null )
        {
            final Game base = this.getGamePosition();
            final Vector tiles;

            // wybór pionu:
            if ( gameState == 2 )
            {
                // In state 2 the cell must match one of the Points in savedMoves; a match records
                // it as the move's origin, tells the game and recomputes the state.
                tiles = base.savedMoves;

                if ( tiles.size() != 0 )
                for ( int i = 0, n = tiles.size(); i < n; ++i )
                {
                    Point p = (Point)tiles.elementAt( i );

                    if ( p.x == x && p.y == y )
                    {
                        moveFromX = x;
                        moveFromY = y;
                        base.onStateChanged( x, y );
                        updateGameState();
                        return;
                    }
                }

                // A cell not in the list reports event 1 to the activity's lifecycle listener and
                // leaves the state unchanged.
                getGameActivity().lifecycleListener.onEvent( 1 );
            }
            else
            // wybór pola docelowego:
            if ( gameState == 3 )
            {
                // In state 3 the cell must match a Point in pendingMoves; a match passes the
                // origin and the target to acceptMove.
                tiles = base.pendingMoves;

                if ( tiles.size() != 0 )
                {
                    for ( int i = 0, n = tiles.size(); i < n; ++i )
                    {
                        Point p = (Point)tiles.elementAt( i );

                        if ( p.x == x && p.y == y )
                        {
                            getGameActivity().acceptMove(
                                moveFromX, moveFromY, x, y );
                            // Once lastShownState is 1, showStateHint shows nothing, and in this
                            // class only showStateHint itself would set it to another value.
                            lastShownState = 1;
                            return;
                        }
                    }
                }

                // A target not in the list reports event 1, drops the chosen piece and recomputes
                // the state from the game's lists.
                getGameActivity().lifecycleListener.onEvent( 1 );
                base.onStateChanged( -1, -1 );
                updateGameState();
            }
        }
    }

    /**
     * Czyści wskazanie pola.
     *
     * @see #onTouchEvent
     * @see #onTrackballEvent
     */
    protected final boolean clearSelection()
    {
        // Only selectedX is tested, and the result is always true so that onTouchEvent can return
        // it as handled.
        if ( selectedX >= 0 )
        {
            selectedX = -1;
            selectedY = -1;

            trackballX = 0f;
            trackballY = 0f;

            this.invalidate();
        }

        return true;
    }

    public final void invalidateBounds()
    {
        // Limits the redraw to the rectangle last computed by updateLayout.
        invalidate( bounds.left, bounds.top, bounds.right, bounds.bottom );
    }

    @Override
    public final void onAttachedToWindow()
    {
        super.onAttachedToWindow();
        // Starts the redraw loop at once; the context must be a GameActivity, since
        // startRedrawLoop casts it.
        startRedrawLoop();
    }

    public final long getDrawTime()
    {
        return this.drawTime;
    }

    public final boolean isAnimating()
    {
        return this.animating;
    }

    public final AnimatedPiece getCell(int x, int y)
    {
        // Indices are column first, then row.
        return this.cells[x][y];
    }

    @Override
    public final void onDetachedFromWindow()
    {
        // Removes the backdrop that updateBackgroundOverlay put on game_layout.
        final View hudView = getRootView().findViewById(R.id.game_layout);
        if (hudView != null)
            hudView.setBackgroundDrawable(null);

        // The task is cancelled before it is nulled, and the null also makes selectCell refuse
        // input.
        this.removeCallbacks(redrawTask);
        this.redrawTask = null;
        this.paint = null;

        for (int x = 0; x < this.columns; ++x)
        for (int y = 0; y < this.rows; ++y) {
            // Each cell's sprites are cleared before its reference is dropped; cells then stays
            // null, and onFinishInflate is the only method here that builds it.
            cells[x][y].clearSprites();
            cells[x][y] = null;
        }

        cells = null;

        super.onDetachedFromWindow();
    }

    /**
     * Pokazuje poradę do bieżącego stanu; ten sam stan
     * nie częściej niż co 10 sekund.
     */
    public final void showStateHint()
    {
        // Hints show only with window focus and the tutorial on, in states 2 and 3, and not after
        // a move has been accepted (lastShownState 1).
        if ( ( lastShownState != 1 )
            && windowFocused
            && this.tutorialEnabled
            && ( gameState == 2 || gameState == 3 ) )
        {
            long now = SystemClock.uptimeMillis();
            // A new state shows at once, while a repeat of the same state waits 10 s: state 2
            // hinted at 20000 ms is skipped at 25000 ms and shown again at 30000 ms, while a
            // change to state 3 at 21000 ms shows immediately.
            if ( ( gameState != lastShownState ) || ( now - lastHintTime >= 10000L ) )
            {
                this.lastHintTime = now;
                this.lastShownState = gameState;
                Utils.showMessage( ( lastShownState == 2 ) ? R.string.hint_pick_piece : R.string.hint_pick_target, 1 );
            }
        }
    }

    public final void startRedrawLoop()
    {
        final GameActivity activity
            = getGameActivity();

        // The hint is checked on every pass of the loop.
        showStateHint();

        // czy w poprzedniej klatce było coś do odmalowania:
        boolean wasAnimating = this.animating;
        // wasAnimating is the previous pass's result, so the end of an animation is seen as a
        // change from true to false.
        boolean stillAnimating = this.updateLayout();
        this.animating = stillAnimating;

        if ( stillAnimating )
            invalidateBounds();
        else
        // animacja się skończyła: wykonanie oczekującego ruchu
        if ( wasAnimating )
        {
            // Applying the pending move may start new redraws, so the layout is computed again;
            // the loop stops without reposting only if nothing needs redraw.
            activity.applyPendingMove();
            stillAnimating = this.updateLayout();
            this.animating = stillAnimating;
            if ( !stillAnimating )
            {
                // nic do animowania:
                this.removeCallbacks( redrawTask );
                return;
            }
        }

        // następna klatka:
        this.removeCallbacks( redrawTask );
        this.postDelayed( redrawTask, 30L );
    }

}
