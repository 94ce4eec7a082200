/*
 * Forwards every view click to GoogleGamesHelper.onClick with the view's id, no leaderboard id and
 * window 0.
 */
package unnamed;

import android.view.View;

public class ClickListener implements View.OnClickListener
{
    protected ClickListener() {
    }
    
    @Override
    public void onClick(final View v) {
        GoogleGamesHelper.onClick(v, v.getId(), null, 0);
    }
}
