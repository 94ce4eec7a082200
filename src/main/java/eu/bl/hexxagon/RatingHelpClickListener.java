/*
 * Click listener that asks GameManager to open the button_leaderboards action for the state index
 * of game mode 1, passing the clicked view and 0.
 */
package eu.bl.hexxagon;

import android.view.View;

import unnamed.GameManager;
import unnamed.GameStateManager;

class RatingHelpClickListener
    implements View.OnClickListener
{

    /**
     * Aktywność będąca właścicielem tego nasłuchiwacza.
     */
    final RatingGameActivity activity;

    /**
     * Konstruktor.
     */
    RatingHelpClickListener( RatingGameActivity activity )
    {
        this.activity = activity;
    }

    /**
     * Obsługuje kliknięcie.
     */
    @Override
    public void onClick( View view )
    {
        // findMode(1) must return a mode, since its stateIndex is read directly; RatingInfoView
        // shows the same mode.
        GameManager.instance.openAction(
            view, R.id.button_leaderboards, GameStateManager.instance.findMode( 1 ).stateIndex, 0 );
    }

}
