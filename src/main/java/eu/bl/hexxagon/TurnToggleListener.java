/*
 * Flips the activity's lastSelection between two values that add up to five, such as 2 and 3, and
 * then refreshes the activity.
 */
package eu.bl.hexxagon;

import android.view.View;

class TurnToggleListener implements View.OnClickListener {
	final HumanGameActivity activity;

	TurnToggleListener (HumanGameActivity hga) {
		activity = hga;
	}

	@Override
	public void onClick (View v) {
		activity.lastSelection = 5 - activity.lastSelection;
		activity.refresh();
	}
}
