package unnamed;

import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;

/**
 * Hands the result of a sign-out request to the helper.
 */
class GoogleCallbacks implements ResultCallback<Status> {
	final GoogleGamesHelper helper;

	GoogleCallbacks(GoogleGamesHelper helper) {
		this.helper=helper;
	}

	@Override
	public void onResult(Status status) {
		helper.onSignOutResult(status);
	}
}
