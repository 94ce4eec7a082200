/*
 * Options dialog showing the outcome and rating of game mode 1. The constructor sets the fixed
 * parts: the mode icon and the board panel's labels. Each time the dialog gains focus,
 * onWindowFocusChanged rereads the game and fills in the result title, either a finished-game
 * breakdown or a running-game status, the rating, and the played board's thumbnail and label.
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

/**
 * Informacje o grze w trybie Rating Game.
 */
public class RatingInfoView
    extends OptionsDialog
{
    /**
     * Tworzy nowy widok.
     */
    public RatingInfoView( Context context, int tag )
    {
        // The mode number 1 given to the superclass is the same one findMode uses below.
        super( context, 1, tag );

        // ikona w przycisku:
        ItemView items;
        items = (ItemView)this.findViewById( R.id.game_new_game );
        items.setMainImage( RenderCache.getBitmap( R.drawable.pic_mode_rating ) );

        // teksty w polach tabel rankingowych:
        Resources res;

        res = context.getResources();

        items = (ItemView)this.findViewById( R.id.info_board );
        items.setMainText0( res.getString( R.string.info_board_title ) );
        items.setMinor1Text0( res.getString( R.string.label_rating ) );
        items.setMinor2Text0( res.getString( R.string.label_board ) );
    }

    @Override
    public void onWindowFocusChanged( boolean hasFocus )
    {
        super.onWindowFocusChanged( hasFocus );

        if ( hasFocus )
        {
            Resources res = getOwnerActivity().getResources();

            Game game = (Game)GameStateManager.instance.findMode( 1 );
            // player is the player's bit in the result mask: player 0 gives 1, so a mask of 1
            // reads won, 3 reads shared and 2 reads lost. A game that is not ready gets ~player,
            // which lacks that bit and reads lost.
            int player = 1 << game.player;
            int winner = ( game.isReady() ) ? game.getMask() : ~player;
            int header;
            String rating;
            String details;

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

            // stan rankingu:
            items = (ItemView)this.findViewById( R.id.info_score );
            // A finished game shows the undo summary, four detail lines and the adjusted rating; a
            // running one shows only a status line.
            if ( game.isFinished() )
            {
                header = R.string.rating_header_finished;
                int undosUsed   = game.undoCount;
                int oldRating  = game.getStarCount();
                // The smaller of 1 and undoCount: 5 undos give 1, 0 undos give 0.
                int freeUndos = ( 1 > undosUsed ) ? undosUsed : 1;

                items.setMinor1Text0( res.getString(
                    R.string.rating_result_format,
                    undosUsed, freeUndos ) );

                // The lines are the old star count, the step, the undos beyond the free one, and
                // the progress. %.1f follows the default locale, so the decimal separator can be a
                // comma. Example: undoCount 3 gives a third line of 2.
                details = String.format(
                    "%d\n%d\n%d\n%.1f"
                ,   oldRating
                ,   game.getStep()
                ,   undosUsed - freeUndos
                ,   game.getProgress()
                );
                // The new rating comes from adjustRating applied to the old star count, the step
                // and the progress.
                rating = ""
                    + GameMode.adjustRating( oldRating, game.getStep(), game.getProgress() );
            }
            else
            {
                // The text depends on whether the rating has reached the opponent's plus 400: an
                // opponent of 1500 needs 1900.
                items.setMinor1Text0( res.getString(
                    ( game.getStep() + 400 <= game.getStarCount() ) ?
                        R.string.rating_status_reached
                    :
                        R.string.rating_status_pending ) );
                // A running game passes a null rating and null details, so the header and status
                // line carry the text.
                rating = null;
                header = R.string.rating_header_running;
                details = null;
            }

            items.setMainText0( res.getString( header ) );
            items.setMainText1( rating );
            items.setMinor1Text1( details );

            // punkty i podgląd planszy:
            items = (ItemView)this.findViewById( R.id.info_board );
            // The board panel's first minor line gets the game's rating.
            items.setMinor1Text1( "" + game.getRating() );

            game.bindCell( items, game.player, 1 );

            final ItemInfo puzzle = ((BoardView) BaseApplication.instance.levelBoard).loadBoard( game.getLevel() );
            TileSheet gameIcons = RenderCache.getTileSheet( R.id.atlas_board_thumbnails );
            // Without the thumbnail atlas, the board image and label are cleared; the loaded board
            // is used only for its kind and label.
            if ( gameIcons != null )
            {
                items.drawMainOverlay( gameIcons, puzzle.kind );
                items.setMinor2Text1( puzzle.label );
            }
            else
            {
                items.setMainImage( null );
                items.setMinor2Text1( null );
            }
        }
    }
}
