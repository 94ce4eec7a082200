/*
 * Click listener for RatingGameActivity's toggle items: it rebinds the clicked ItemView with
 * bindSwitch and true, using switchSidesKey for the activity's switchSidesItem and switchBoardsKey
 * for any other view.
 */
package eu.bl.hexxagon;

import android.view.View;

import eu.talrolor.common.graphics.ItemView;

/*
 * Przełącznik opcji.
 */
class RatingToggleListener
    implements View.OnClickListener
{

    /**
     * Aktywność będąca właścicielem tego nasłuchiwacza.
     */
    final RatingGameActivity activity;

    /**
     * Konstruktor.
     */
    RatingToggleListener( RatingGameActivity activity )
    {
        this.activity = activity;
    }

    /**
     * Obsługuje kliknięcie.
     */
    @Override
    public void onClick( View view )
    {
        // Any view other than switchSidesItem gets switchBoardsKey, so attaching this listener
        // elsewhere would toggle the boards key.
        RatingGameActivity.bindSwitch(
            (ItemView)view,
            ( view == activity.switchSidesItem ) ?
                activity.switchSidesKey
            :
                activity.switchBoardsKey,
            true );
    }

}
