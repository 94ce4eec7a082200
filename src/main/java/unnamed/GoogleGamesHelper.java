/*
 * Runs Google Play Games sign-in as a small state machine around a GoogleApiClient and gates
 * leaderboard and achievement calls on it. Sign-in starts from a button click or from connectOnce,
 * goes through startSignIn and onConnected, and the client's callbacks then move the state. When a
 * connection fails it may be resolved through an activity, whose result comes back in
 * onActivityResult. Score and achievement calls act only while signed in, and a throw from any of
 * them checks the client and may drop to signed out. Each state change can refresh the sign-in
 * button, and the helper's monitor guards the state and score map.
 */
package unnamed;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.IntentSender;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.Player;

import eu.bl.common.base.BaseActivity;
import eu.bl.common.base.BaseApplication;

import java.util.HashMap;

public class GoogleGamesHelper
implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener
{
    /**
     * State values also index the button labels in updateButton.
     */
    private static final int State_NotSignedIn = 0;
    private static final int State_SignedIn = 1;
    /**
     * Used for the silent sign-in from connectOnce; a failure there ends signed out without any
     * prompt.
     */
    private static final int State_ReconnectingMainSession = 2;
    private static final int State_SigningIn = 3;
    private static final int State_SigningOut = 4;
    
    /**
     * Request codes for started activities; only the sign-in code is handled in onActivityResult.
     */
    private static final int RequestCode_SignIn = 1;
    private static final int RequestCode_ShowAchievements = 2;
    private static final int RequestCode_ShowLeaderboard = 3;
    
    protected GoogleCallbacks callbacks;
    public GoogleApiClient apiClient;
    /**
     * Hash of the account name and player id, present only while signed in.
     */
    protected byte[] signature;
    protected int state, retries, lastErrorCode, pendingStep;
    /**
     * Lets connectOnce start the silent sign-in at most once.
     */
    protected boolean autoSignIn;
    /**
     * Leaderboard id mapped to the last score sent, so an identical resubmit is skipped; cleared
     * on sign-in and sign-out.
     */
    protected HashMap submittedScores;
    public ClickListener clickListener;
    
    public GoogleGamesHelper() {
        super();
        this.state = State_NotSignedIn;
        this.autoSignIn = true;
        this.clickListener = new ClickListener();
        final BaseApplication app = BaseApplication.instance;
        this.callbacks = new GoogleCallbacks(this);
        // The helper serves as both connection and failure listener for the client.
        final GoogleApiClient.Builder builder =
            new GoogleApiClient.Builder(app, this, this);
        this.apiClient = builder.addApi(Games.API).addScope(Games.SCOPE_GAMES)
            .setGravityForPopups(Gravity.TOP | Gravity.CENTER_HORIZONTAL).build();
        this.retries = 0;
        this.lastErrorCode = 0;
        this.submittedScores = new HashMap();
    }
    
    /**
     * Only a signed-in state is dropped, and only when the client is neither connecting nor
     * connected, so a call that throws during a reconnect changes nothing.
     */
    protected final synchronized void dropIfDisconnected() {
        final boolean connecting = this.apiClient.isConnecting();
        final boolean connected = this.apiClient.isConnected();
        if (this.state == State_SignedIn && !connecting && !connected) {
            this.setState(State_NotSignedIn);
        }
    }
    
    /**
     * Returns false when signed out or for a zero score. A score equal to the last one for the
     * same id returns true without a call, e.g. 120 then 120 sends once.
     */
    public final synchronized boolean submitScore(final String id, final long score, final String scoreTag) {
        if (this.state != State_SignedIn || score == 0L) {
            return false;
        }
        try {
            final Long oldScore = (Long)this.submittedScores.get(id);
            if (null != oldScore && oldScore == score) {
                return true;
            }
            Games.Leaderboards.submitScore(this.apiClient, id, score,
                (scoreTag != null) ? scoreTag : "");
            // The score is recorded only after the submit call returns without throwing.
            this.submittedScores.put(id, score);
        }
        catch (Throwable t) {
            // Connection problems
            this.dropIfDisconnected();
            return false;
        }
        return true;
    }
    
    /**
     * A zero count is rejected without calling the API.
     */
    public final synchronized boolean incrementAchievement(final String id, final int count) {
        if (this.state != State_SignedIn || count == 0) {
            return false;
        }
        try {
            Games.Achievements.increment(this.apiClient, id, count);
        }
        catch (Throwable t) {
            this.dropIfDisconnected();
            return false;
        }
        return true;
    }
    
    public final synchronized boolean unlockAchievement(final String id) {
        if (this.state != State_SignedIn) {
            return false;
        }
        try {
            Games.Achievements.unlock(this.apiClient, id);
            return true;
        }
        catch (Throwable t) {
            this.dropIfDisconnected();
            return false;
        }
    }
    
    /**
     * Entering signed in resets the counters and hashes the two ids joined by "/" into signature,
     * and every other state clears it. Buttons refresh only when the current activity has option
     * bit 2.
     */
    protected final synchronized void setState(final int newState) {
        // An unchanged state returns early, so counters are not reset and buttons are not
        // refreshed.
        if (this.state == newState) {
            return;
        }
        this.state = newState;
        if (newState == State_SignedIn) {
            this.submittedScores.clear();
            this.pendingStep = 0;
            this.retries = 0;
            this.lastErrorCode = 0;
            final String id = Games.getCurrentAccountName(this.apiClient) +
                "/" +
                Games.Players.getCurrentPlayerId(this.apiClient);
            this.signature = new ByteHasher().hash(id.getBytes());
        }
        else {
            this.signature = null;
        }
        // Signing in, signing out and reconnecting keep the score map and counters; only signed in
        // and not signed in reset them.
        if (newState == State_NotSignedIn) {
            this.submittedScores.clear();
            this.pendingStep = 0;
            this.retries = 0;
            this.lastErrorCode = 0;
        }
        final BaseActivity activity = BaseApplication.instance.getCurrentActivity();
        if (null != activity && 0 != (activity.options & 2)) {
            GameManager.instance.refreshButtons(activity);
        }
    }
    
    // Connected callback of the API client
    @Override
    public final synchronized void onConnected(final Bundle connectionHint) {
        // Also called directly with null to drive sign-in, and ignored unless signing in or
        // reconnecting. Only a connected client counts as signed in. Otherwise disconnect() then
        // connect() is tried, and a throw from connect() ends signed out.
        if (this.state != State_SigningIn &&
            this.state != State_ReconnectingMainSession) {
            return;
        }
        if (this.apiClient.isConnected()) {
            this.setState(State_SignedIn);
            final Player player = Games.Players.getCurrentPlayer(this.
                apiClient);
            if (player.hasHiResImage()) {
                player.getHiResImageUri();
            }
            else if (player.hasIconImage()) {
                player.getIconImageUri();
            }
        }
        else {
            try {
                this.apiClient.disconnect();
            }
            catch (Throwable t) {
            }
            try {
                this.apiClient.connect();
            }
            catch (Throwable t2) {
                this.setState(State_NotSignedIn);
            }
        }
    }
    
    // Connection suspended callback of the API client
    @Override
    public final synchronized void onConnectionSuspended(final int cause) {
        // Only cause 2 shows the internet toast, but every suspension ends signed out.
        if (cause == 2) {
            GameManager.instance.showToast(
                BaseApplication.instance.getString(StringResourceIds.social_google_signin_needed),
                BaseApplication.instance.getString(StringResourceIds.social_need_internet), null,
                ToastStyle.SocialImageAndLongTextToast, 0, false);
        }
        this.setState(State_NotSignedIn);
    }
    
    public final synchronized void onSignOutResult(final Status status) {
        // Ignored unless a sign-out is under way. signOut() calls this with null when starting the
        // sign-out throws.
        if (this.state == State_SigningOut) {
            try {
                this.apiClient.disconnect();
            }
            catch (Throwable t) {
            }
            this.setState(State_NotSignedIn);
        }
    }
    
    // Connection failed callback of the API client
    @Override
    public final synchronized void onConnectionFailed(final ConnectionResult result) {
        final BaseActivity activity = BaseApplication.instance.getCurrentActivity();
        // Only an interactive sign-in tries a resolution, which starts an activity whose result
        // comes back through onActivityResult with the sign-in code.
        if (this.state == State_SigningIn &&
            activity instanceof BaseActivity) {
            if (result.hasResolution()) {
                try {
                    result.startResolutionForResult(activity, RequestCode_SignIn);
                }
                catch (IntentSender.SendIntentException e) {
                    // The state is still signing in here, so onConnected retries with disconnect
                    // and connect.
                    this.onConnected(null);
                }
            }
            else {
                // With no resolution the interactive attempt ends signed out.
                this.cancelSignIn();
            }
        }
        else if (this.state == State_ReconnectingMainSession) {
            // A failed silent reconnect drops without prompting; failures in other states are
            // ignored.
            this.setState(State_NotSignedIn);
        }
    }
    
    /**
     * Not synchronized. The three buttons share one listener, so clicks on the leaderboard button
     * reach onClick with no leaderboard id and open the full list.
     */
    public final void bindButtons(final BaseActivity activity) {
        final View b = activity.findViewById(ViewResourceIds.google_sign);
        if (b != null) {
            if (b instanceof Button) {
                final Button btn = (Button)b;
                btn.setTextColor(BaseApplication.instance.getResources()
                    .getColorStateList(ColorResourceIds.common_signin_btn_text_dark));
                btn.setTypeface(Typeface.DEFAULT_BOLD);
            }
            b.setBackgroundResource(DrawableResourceIds.common_signin_btn_text_dark);
            b.setOnClickListener(this.clickListener);
        }
        final View achievements = activity.findViewById(ViewResourceIds.button_achievements);
        if (achievements != null) {
            achievements.setOnClickListener(this.clickListener);
        }
        final View leaderboards = activity.findViewById(ViewResourceIds.button_leaderboards);
        if (leaderboards != null) {
            leaderboards.setOnClickListener(this.clickListener);
        }
    }
    
    protected final synchronized void refreshButton(final BaseActivity activity) {
        this.updateButton(activity);
    }
    
    protected final synchronized void updateButton(final BaseActivity activity) {
        final BaseActivity newActivity = GameManager.instance.resolveActivity(activity);
        if (null != newActivity) {
            final View v = newActivity.findViewById(ViewResourceIds.google_sign);
            final Button btn = (Button)((v instanceof Button) ? v : null);
            if (null != btn) {
                // Indexed by state: states 0 and 2 read sign in, 1 sign out, 3 signing in and 4
                // signing out.
                final int[] labels = { StringResourceIds.social_google_signin,
                    StringResourceIds.social_google_signout,
                    StringResourceIds.social_google_signin,
                    StringResourceIds.social_google_signingin,
                    StringResourceIds.social_google_signingout };
                // Guards against a state past the label table.
                if (this.state < labels.length) {
                    btn.setText(labels[this.state]);
                }
            }
        }
    }
    
    protected final synchronized void onSignInClick(final View b) {
        // Clicks are ignored while a sign-in or sign-out is under way.
        if (this.state == State_SigningIn ||
            this.state == State_SigningOut) {
            return;
        }
        if (this.state == State_ReconnectingMainSession) {
            // A click during a silent reconnect makes it interactive without restarting the
            // connection, so a later failure can be resolved.
            this.setState(State_SigningIn);
        }
        else if (this.state == State_NotSignedIn) {
            this.startSignIn(b, true);
        }
        else {
            // Reached when signed in.
            this.signOut();
        }
    }
    
    public final synchronized void connectOnce() {
        if (this.autoSignIn) {
            this.autoSignIn = false;
            // Non-interactive, so the online check is skipped and a failure ends quietly.
            this.startSignIn(null, false);
        }
    }
    
    protected final synchronized void startSignIn(final View button, final boolean interactive) {
        final int errorCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(
            BaseApplication.instance);
        // A nonzero code means Play services are unusable; a dialog is preferred, and the toast
        // with the error string is used only when no dialog can be shown.
        if (errorCode != 0) {
            final BaseActivity activity = BaseApplication.instance.getCurrentActivity();
            if (activity != null) {
                final Dialog errorDialog = GooglePlayServicesUtil.getErrorDialog(errorCode, activity, -1);
                if (errorDialog != null) {
                    errorDialog.show();
                    return;
                }
            }
            final String status = GooglePlayServicesUtil.getErrorString(errorCode);
            GameManager.instance.showToast(
                BaseApplication.instance.getString(StringResourceIds.social_google_signin_needed),
                status,
                null,
                ToastStyle.SocialImageAndLongTextToast,
                0, true);
        }
        else if (interactive && !BaseApplication.instance.isOnline()) {
            GameManager.instance.showToast(
                BaseApplication.instance.getString(StringResourceIds.social_google_signin_needed),
                BaseApplication.instance.getString(StringResourceIds.social_need_internet), null,
                ToastStyle.SocialImageAndLongTextToast, 0, false);
        }
        else {
            // The state is set first so that onConnected accepts the call. With the client not yet
            // connected it disconnects and connects, and the connection callbacks finish the job.
            this.setState(interactive ? State_SigningIn : State_ReconnectingMainSession);
            this.onConnected(null);
        }
    }
    
    protected final synchronized void signOut() {
        this.setState(State_SigningOut);
        try {
            // The pending result is delivered to callbacks; a throw finishes the sign-out at once
            // through onSignOutResult(null).
            Games.signOut(this.apiClient).setResultCallback(this.callbacks);
        }
        catch (Throwable t) {
            this.onSignOutResult(null);
        }
    }
    
    protected final synchronized void cancelSignIn() {
        // Only in-progress sign-ins are cancelled; signed-in and signing-out states are left as
        // they are.
        if (this.state == State_ReconnectingMainSession ||
            this.state == State_SigningIn) {
            this.setState(State_NotSignedIn);
        }
    }
    
    public final boolean onActivityResult(final int requestCode, final int resultCode, final Intent intent) {
        // Returns true the event matches a Google-specific event
        if (requestCode == RequestCode_SignIn) {
            // On success onConnected runs again; the state is still signing in, so it checks the
            // client or reconnects.
            if (resultCode == Activity.RESULT_OK) {
                this.onConnected(null);
            }
            else {
                this.cancelSignIn();
                // The failed result code is formatted into the toast text.
                GameManager.instance.showToast(
                    String.format(
                        BaseApplication.instance.getString(
                        StringResourceIds.social_signin_failed),
                    String.valueOf(resultCode)),
                    null, null,
                    ToastStyle.SocialImageAndLongTextToast, 0, true);
            }
            return true;
        }
        return false;
    }
    
    /**
     * Only the signed-in check holds the lock. A throw while building or starting the intent,
     * including a context that isn't a BaseActivity, falls back to dropIfDisconnected.
     */
    public static void onClick(final View b, final int id, final String lid, final int window) {
        final GoogleGamesHelper helper = GameManager.instance.googleHelper;
        // The sign-in button is handled in any state; clicks from views other than the three
        // buttons are ignored.
        if (id == ViewResourceIds.google_sign) {
            helper.onSignInClick(b);
            return;
        }
        else if (id != ViewResourceIds.button_leaderboards &&
            id != ViewResourceIds.button_achievements) {
            return;
        }
        synchronized (helper) {
            if (helper.state != State_SignedIn) {
                GameManager.instance.showToast(
                    BaseApplication.instance.getString(
                    StringResourceIds.social_google_signin_needed),
                    BaseApplication.instance.getString((id == ViewResourceIds.button_leaderboards) ?
                        StringResourceIds.social_leaderboards_not_available :
                        StringResourceIds.social_achievements_not_available),
                    null,
                    ToastStyle.SocialImageAndLongTextToast,
                    0,
                    false);
                return;
            }
        }
        try {
            Intent intent;
            if (id == ViewResourceIds.button_leaderboards) {
                if (lid == null) {
                    intent = Games.Leaderboards.getAllLeaderboardsIntent(helper.apiClient);
                }
                else {
                    // A window of 1 maps to span 0, 7 to span 1 and any other value to 2, which
                    // the Games leaderboard intent reads as daily, weekly and all-time. For
                    // example, the window 0 passed by ClickListener gives all-time.
                    int timeSpan = 2;
                    switch (window) {
                        case 1: {
                            timeSpan = 0;
                            break;
                        }
                        case 7: {
                            timeSpan = 1;
                            break;
                        }
                    }
                    intent = Games.Leaderboards.getLeaderboardIntent(helper.apiClient, lid, timeSpan);
                }
            }
            else {
                intent = Games.Achievements.getAchievementsIntent(helper.apiClient);
            }
            ((BaseActivity)b.getContext()).startActivityForResult(intent,
                (id == ViewResourceIds.button_leaderboards) ? RequestCode_ShowLeaderboard :
                RequestCode_ShowAchievements);
        }
        catch (Throwable t) {
            helper.dropIfDisconnected();
        }
    }
}
