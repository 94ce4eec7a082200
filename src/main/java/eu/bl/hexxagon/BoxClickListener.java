/*
 * Click handler that starts a Hexxagon game through GameManager, in the mode registered under id
 * 2, passing the clicked view.
 */
package eu.bl.hexxagon;

import android.view.View;

import unnamed.GameManager;
import unnamed.GameStateManager;

class BoxClickListener implements View.OnClickListener
{
  final BoardBoxListActivity activity;
  
  BoxClickListener(BoardBoxListActivity activity)
  {
    this.activity = activity;
  }
  
  public void onClick(View v)
  {
    GameManager.instance.startGame(v, R.id.action_hexxagon,
        GameStateManager.instance.findMode(2).getId(),
        0);
  }
}
