/*
 * Options dialog showing the outcome and score of game mode 3. The constructor sets the mode icon,
 * the level box style and the fixed labels of the board and score panels. Each time the dialog
 * gains focus, onWindowFocusChanged rereads the game and fills in the result title, the score
 * total with its breakdown, a tile for the difficulty, and the played board's thumbnail and label.
 */
package eu.bl.hexxagon;

import android.content.Context;
import android.content.res.Resources;

import eu.bl.common.base.BaseApplication;
import eu.talrolor.common.graphics.ItemView;
import eu.talrolor.common.graphics.RenderCache;
import eu.talrolor.common.graphics.TileSheet;

import unnamed.GameStateManager;
import unnamed.ItemInfo;
import unnamed.PuzzleBoard;

/**
 * Informacje o grze w trybie Zen Game.
 */
public class ZenInfoView
    extends OptionsDialog
{
    /**
     * Tworzy nowy widok.
     */
    public ZenInfoView( Context context, int tag )
    {
        // The mode number 3 given to the superclass matches the findMode call below.
        super( context, 3, tag );

        // ikona w przycisku:
        ItemView items;
        items = (ItemView)this.findViewById( R.id.game_new_game );
        items.setMainImage( RenderCache.getBitmap( R.drawable.pic_mode_zen ) );

        items = (ItemView)this.findViewById( R.id.info_level );
        // The level box gets its style once here; onWindowFocusChanged only draws the difficulty
        // tile into it.
        items.applyStyle( R.style.ItemView_InfoLevel );

        Resources res = context.getResources();

        items = (ItemView)this.findViewById( R.id.info_board );
        items.setMainText0( res.getString( R.string.info_board_title ) );
        items.setMinor1Text0( res.getString( R.string.label_board ) );

        items = (ItemView)this.findViewById( R.id.info_score );
        items.setMainText0( res.getString( R.string.zen_score_header ) );
        items.setMinor1Text0( res.getString( R.string.zen_score_labels ) );
    }

    @Override
    public void onWindowFocusChanged( boolean hasFocus )
    {
        super.onWindowFocusChanged( hasFocus );

        if ( hasFocus )
        {
            Resources res = getOwnerActivity().getResources();

            Game game = (Game)GameStateManager.instance.findMode( 3 );
            int player = 1 << game.player;
            // Read as in the rating view: a mask of only the player's bit reads won, a mask
            // containing it reads shared, any other reads lost, and a game that is not ready reads
            // lost.
            int winner = ( game.isReady() ) ? game.getMask() : ~player;

            // wynik gry:
            ItemView items = (ItemView)this.findViewById( R.id.titleLine );
            items.setMainText0( res.getString(
                ( winner == player ) ?
                    R.string.result_won
                : ( winner & player ) != 0 ?
                    R.string.result_shared
                :
                    R.string.result_lost
                ) );

            // punkty:
            items = (ItemView)this.findViewById( R.id.info_score );
            // The difficulty must be a valid index into starScores.
            int score       = PuzzleBoard.starScores[game.getDifficulty()];
            // The clamped share times the score, truncated: a share of 0.5 and a score of 3 give
            // 1, and a negative share gives 0.
            int averageScore = (int)( Math.max( game.calculateShare(), 0.0 ) * score );

            // The shown total is the points so far plus averageScore: 40 points and 30 give 70.
            items.setMainText1( "" + ( game.getStarCount() + averageScore ) );
            // Three lines, each ending in a newline: the star count, the difficulty's score and
            // the added share; all are integers, so no decimal separator depends on the locale.
            items.setMinor1Text1( String.format(
                "%d\n%d\n%d\n"
            ,   game.getStarCount()
            ,   score
            ,   averageScore
            ) );

            items = (ItemView)this.findViewById( R.id.info_board );
            TileSheet state = RenderCache.getTileSheet( R.id.atlas_star_puzzle );

            ItemView indexBox =  (ItemView)this.findViewById( R.id.info_level );
            // The star atlas is indexed from 0, while starScores is indexed by the difficulty
            // itself: difficulty 2 uses starScores[2] and tile 1, so the difficulty must be at
            // least 1.
            indexBox.drawMainOverlay( state, game.getDifficulty() - 1 );

            // podgląd planszy:
            game.bindCell( items, game.player, 1 );

            final ItemInfo puzzle = ((BoardView) BaseApplication.instance.levelBoard).loadBoard( game.getLevel() );
            TileSheet gameIcons = RenderCache.getTileSheet( R.id.atlas_board_thumbnails );
            // Without the thumbnail atlas, the board image and label are cleared; here the label
            // goes in the first minor line, which the constructor titled with label_board.
            if ( gameIcons != null )
            {
                items.drawMainOverlay( gameIcons, puzzle.kind );
                items.setMinor1Text1( puzzle.label );
            }
            else
            {
                items.setMainImage( null );
                items.setMinor1Text1( null );
            }
        }
    }
}
