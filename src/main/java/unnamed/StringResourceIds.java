/*
 * Aliases string ids of the app's generated R class under the names the sign-in and score code of
 * this package uses, so those callers depend on this one class.
 */
package unnamed;

import eu.bl.hexxagon.R;

/**
 * String ids of the sign-in helper; social_signin_failed holds one %s for the result code.
 */
public final class StringResourceIds {
	/**
	 * Each field holds the same int as its R.string counterpart, so either name resolves the same
	 * string resource.
	 */
	public static final int social_google_signin = R.string.social_google_signin;
	public static final int social_google_signout = R.string.social_google_signout;
	public static final int social_google_signingin = R.string.social_google_signingin;
	public static final int social_google_signingout = R.string.social_google_signingout;
	public static final int social_google_signin_needed = R.string.social_google_signin_needed;
	public static final int social_need_internet = R.string.social_need_internet;
	public static final int social_signin_failed = R.string.social_signin_failed;
	public static final int social_leaderboards_not_available = R.string.social_leaderboards_not_available;
	public static final int social_achievements_not_available = R.string.social_achievements_not_available;
}
