/*
 * Click listener that opens dialog 0 on its LobbyActivity, which builds the item picker.
 */
package eu.bl.hexxagon;

import android.view.View;

class ShowDialogListener implements View.OnClickListener {
  final LobbyActivity activity;

  ShowDialogListener(LobbyActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onClick(View view) {
    this.activity.showDialog(0);
  }
}
