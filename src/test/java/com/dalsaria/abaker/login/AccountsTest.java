/*
 * Drives the account features through the shelf activity against a stub backend that the tests
 * stop, start again or replace. Each test opens the login dialog from the shelf and then submits
 * credentials, social sign-in results or the registration form. The outcome is checked through the
 * toast shown, the LoginDataHolder singleton, the refresher kept in TokenRefresherHolder and the
 * title of the login menu item. Restarts reset the process state and start the shelf again, so
 * only what was written to preferences carries over. Services started by the code under test are
 * run explicitly through runStartedService.
 */
package com.dalsaria.abaker.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.ReflectionHelpers.callStaticMethod;
import static org.robolectric.util.ReflectionHelpers.getField;
import static org.robolectric.util.ReflectionHelpers.ClassParameter.from;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Parcelable;
import android.text.Spanned;
import android.text.style.BulletSpan;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;

import com.dalsaria.abaker.AppTest;
import com.dalsaria.abaker.gind.GindActivity;
import com.dalsaria.abaker.login.facebook.FacebookLoginHelper;
import com.dalsaria.abaker.login.google.GoogleLoginHelper;
import com.dalsaria.abaker.login.model.LoginData;
import com.dalsaria.abaker.prefs.ApplicationPreferences;
import com.dalsaria.abaker.prefs.PreferenceKey;
import com.dalsaria.abaker.register.RegisterActivity;
import com.dalsaria.abaker.register.service.RegisterIntentService;
import com.dalsaria.abaker.views.magazine.MagazineThumb;
import com.facebook.AccessToken;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import pl.calvofen.R;
import standin.backend.BackendServer;

/** Login, logout, token refresh, password reset, registration and social logins, from the shelf screen. */
public class AccountsTest extends AppTest {

    /**
     * Reads the private tokenRefresher field by reflection; the assertions below expect it
     * non-null while a session exists and null after logout.
     */
    private static TokenRefresher refresher() throws Exception {
        return (TokenRefresher) getField(TokenRefresherHolder.INSTANCE, "tokenRefresher");
    }

    /**
     * Takes the login item the activity keeps in a private field; its title flips between the log
     * in and log out strings with the session.
     */
    private String menuTitle(GindActivity gind) throws Exception {
        return ((MenuItem) getField(gind, "loginMenuItem")).getTitle().toString();
    }

    /** Logged in as the login task handler shows it, once the shelf it refreshes is loaded. */
    private void assertLoggedIn(GindActivity gind) throws Exception {
        assertTrue(LoginDataHolder.INSTANCE.isUserLoggedIn());
        assertNotNull(refresher());
        assertEquals(app.getString(R.string.logOut), menuTitle(gind));
        // Waits until the most recent dialog, the one the shelf refresh shows, has closed, so
        // later steps do not see the shelf from before the login.
        waitFor("the shelf refreshed", () -> !ShadowDialog.getLatestDialog().isShowing());
    }

    /** The backend restarted: it no longer knows the tokens it gave. */
    private void restartBackend() {
        // A new server over the same data directory has none of the tokens the old one gave, so
        // refreshing with a saved token is refused; it must listen on the same port, 8107.
        backend.stop();
        backend = new BackendServer(new java.io.File("stubs/backend/data"));
        backend.start(8107);
    }

    /**
     * The counterpart of assertLoggedIn: no session, no refresher, and the menu offers to log in
     * again.
     */
    private void assertLoggedOut(GindActivity gind) throws Exception {
        assertFalse(LoginDataHolder.INSTANCE.isUserLoggedIn());
        assertNull(refresher());
        assertEquals(app.getString(R.string.logIn), menuTitle(gind));
    }

    /** A new process: nothing in memory but what remember me saved. */
    private GindActivity restart() throws Exception {
        // Only in-memory state is dropped; preferences survive, so a saved refresh token is the
        // only way back into a session.
        resetProcessState();
        return startShelf();
    }

    @Test
    public void loginRefreshesShelfAndLogoutEndsSession() throws Exception {
        GindActivity gind = startShelf();
        assertEquals(app.getString(R.string.logIn), menuTitle(gind));
        AlertDialog dialog = loginDialog(gind);
        // Empty fields get their own message, distinct from the one for a refused password.
        login(dialog, "", "", R.string.enter_username_and_password);
        // A refused login keeps the same dialog usable, so every later call here reuses it.
        login(dialog, "reader@example.com", "wrong", R.string.logFailed);
        assertFalse(LoginDataHolder.INSTANCE.isUserLoggedIn());
        // The list instance before login, used to prove that login replaced the shelf with a new
        // list rather than changing it.
        List<MagazineThumb> shelf = app.getMagazinesThumbList();
        login(dialog, "reader@example.com", "secret1", R.string.logSuccess);
        assertFalse(dialog.isShowing());
        assertLoggedIn(gind);
        assertNotSame(shelf, app.getMagazinesThumbList());

        // Logout refreshes the shelf too, detected by the list instance changing, so the current
        // instance is captured first.
        final List<MagazineThumb> loggedInShelf = app.getMagazinesThumbList();
        // With a session open, the same menu item logs out.
        shadowOf(gind).clickMenuItem(R.id.action_login);
        assertLoggedOut(gind);
        waitFor("the shelf refreshed", () -> app.getMagazinesThumbList() != loggedInShelf);

        // an account with no name on record
        login(loginDialog(gind), "noname@example.com", "secret3", R.string.logSuccess);
        // The missing name is held as null, not as an empty string.
        assertNull(LoginDataHolder.INSTANCE.getLoginData().getSurname());
    }

    @Test
    public void aGatewayErrorPageShowsTheUnknownServerError() throws Exception {
        AlertDialog dialog = loginDialog(startShelf());
        // After gatewayErrorPage the login ends with the unknown server error message and no
        // session.
        gatewayErrorPage();
        login(dialog, "reader@example.com", "secret1", R.string.unknown_server_error);
        assertFalse(LoginDataHolder.INSTANCE.isUserLoggedIn());
    }

    @Test
    public void termsMustBeAcceptedToLogIn() throws Exception {
        GindActivity gind = startShelf();
        AlertDialog dialog = loginDialog(gind);
        View terms = dialog.findViewById(R.id.ll_acceptTos);
        // The terms row starts hidden; only a login refused for unaccepted terms reveals it.
        assertEquals(View.GONE, terms.getVisibility());
        login(dialog, "newcomer@example.com", "secret2", R.string.rules_have_to);
        assertEquals(View.VISIBLE, terms.getVisibility());
        ((CheckBox) dialog.findViewById(R.id.rulesBox)).setChecked(true);
        login(dialog, "newcomer@example.com", "secret2", R.string.logSuccess);
        assertLoggedIn(gind);
    }

    @Test
    public void rememberMeKeepsLoginAcrossRestart() throws Exception {
        AlertDialog dialog = loginDialog(startShelf());
        login(dialog, "reader@example.com", "secret1", R.string.logSuccess);
        // Without remember me, a restart loses the session.
        restart();
        assertFalse(LoginDataHolder.INSTANCE.isUserLoggedIn());

        // The restart created a new shelf activity, so the dialog must be opened on the one the
        // app now holds.
        dialog = loginDialog(app.getGind());
        ((CheckBox) dialog.findViewById(R.id.rememberMeBox)).setChecked(true);
        login(dialog, "reader@example.com", "secret1", R.string.logSuccess);
        // The refresh token remember me stored, compared after the next restart.
        String saved = ApplicationPreferences.INSTANCE.getString(PreferenceKey.USER_REFRESH_TOKEN);
        GindActivity gind = restart();
        // refreshed at start with the saved token, which the backend then replaces
        waitFor("the token refreshed", () -> refresher() != null);
        assertNotEquals(saved, LoginDataHolder.INSTANCE.getLoginData().getRefreshToken());
        // The replaced token is written back to preferences, so the next start refreshes with the
        // new token, not the spent one.
        assertEquals(LoginDataHolder.INSTANCE.getLoginData().getRefreshToken(),
                ApplicationPreferences.INSTANCE.getString(PreferenceKey.USER_REFRESH_TOKEN));
        assertTrue(LoginDataHolder.INSTANCE.isUserLoggedIn());
        assertEquals(app.getString(R.string.logOut), menuTitle(gind));

        // a backend that no longer knows the token: logged out at start
        restartBackend();
        GindActivity refused = restart();
        // A refused start-up refresh shows the connection message, ends the session and removes
        // the saved token, so later starts do not retry it.
        toast(R.string.connection_problem);
        assertLoggedOut(refused);
        assertNull(ApplicationPreferences.INSTANCE.getString(PreferenceKey.USER_REFRESH_TOKEN));
    }

    @Test
    public void periodicRefreshKeepsFreshTokensAndARefusedOneLogsOut() throws Exception {
        GindActivity gind = startShelf();
        AlertDialog dialog = loginDialog(gind);
        ((CheckBox) dialog.findViewById(R.id.rememberMeBox)).setChecked(true);
        login(dialog, "reader@example.com", "secret1", R.string.logSuccess);
        assertLoggedIn(gind);
        // The refresher's task is read by reflection and run on the test thread, so exactly one
        // refresh happens at each call.
        Runnable task = (Runnable) getField(refresher(), "tokenRefresherTask");
        LoginData before = LoginDataHolder.INSTANCE.getLoginData();
        task.run();
        LoginData after = LoginDataHolder.INSTANCE.getLoginData();
        // Both tokens change on each refresh, and because remember me was ticked the stored
        // refresh token follows the new one.
        assertNotEquals(before.getAccessToken(), after.getAccessToken());
        assertNotEquals(before.getRefreshToken(), after.getRefreshToken());
        assertEquals(after.getRefreshToken(), ApplicationPreferences.INSTANCE.getString(PreferenceKey.USER_REFRESH_TOKEN));

        // After the backend restart the current refresh token is unknown, so the next run is
        // refused and ends the session while the shelf stays open.
        restartBackend();
        task.run();
        toast(R.string.connection_problem);
        assertLoggedOut(gind);
    }

    @Test
    public void passwordReset() throws Exception {
        AlertDialog dialog = loginDialog(startShelf());
        // With the user name field empty, the reset is refused with the e-mail error.
        dialog.findViewById(R.id.btnRenewPassword).performClick();
        toast(R.string.renew_email_error);
        ((EditText) dialog.findViewById(R.id.txtUsername)).setText("reader@example.com");
        dialog.findViewById(R.id.btnRenewPassword).performClick();
        toast(R.string.reseting_pasword_ok);
        // The stub backend records each reset request; the first one carries the typed address.
        assertEquals("reader@example.com", backend.passwordResets().get(0));
    }

    /**
     * Fills in the registration form and submits it; a false rules unticks allBox and then
     * rulesBox explicitly, so the rules box is unticked whatever allBox does to it.
     */
    private void register(RegisterActivity activity, String mail, String password, String repeated, boolean rules) {
        ((EditText) activity.findViewById(R.id.emailField)).setText(mail);
        ((EditText) activity.findViewById(R.id.passwordField)).setText(password);
        ((EditText) activity.findViewById(R.id.repasswordField)).setText(repeated);
        ((CheckBox) activity.findViewById(R.id.allBox)).setChecked(rules);
        if (!rules) {
            ((CheckBox) activity.findViewById(R.id.rulesBox)).setChecked(false);
        }
        activity.findViewById(R.id.registerButton).performClick();
    }

    /** The text the rules dialog opened by this link loads from the backend. */
    private String rules(RegisterActivity activity, int link) throws Exception {
        // The link opens a dialog whose web view gets its text later, so the test polls for the
        // last loadData call the shadow records.
        activity.findViewById(link).performClick();
        final WebView text = (WebView) ShadowDialog.getLatestDialog().findViewById(R.id.wv_rules);
        waitFor("the rules", () -> shadowOf(text).getLastLoadData() != null);
        return shadowOf(text).getLastLoadData().data;
    }

    @Test
    public void registration() throws Exception {
        final GindActivity gind = startShelf();
        // Create account only records an intent to start RegisterActivity, so the test builds the
        // activity from that intent itself.
        loginDialog(gind).findViewById(R.id.btnCreateAccount).performClick();
        Intent intent = shadowOf(gind).getNextStartedActivity();
        RegisterActivity activity = Robolectric.buildActivity(RegisterActivity.class, intent).setup().get();
        // Services started before this point are cleared, so the null check below sees only
        // services started by the invalid forms.
        shadowOf(app).clearStartedServices();

        // Each of the next four forms has exactly one fault and gets its own message.
        register(activity, "not a mail", "secret9", "secret9", true);
        toast(R.string.mail_is_not_valid);
        register(activity, "new@example.com", "secret9", "secret9", false);
        toast(R.string.rules_have_to);
        register(activity, "new@example.com", "short", "short", true);
        toast(R.string.to_short_password);
        register(activity, "new@example.com", "secret9", "secret8", true);
        toast(R.string.e_passwords_not_match_valid);
        assertNull(shadowOf(app).getNextStartedService());

        // The two links load different documents, told apart by their opening heading.
        assertTrue(rules(activity, R.id.rulesText).startsWith("<h1>Terms of use</h1>"));
        assertTrue(rules(activity, R.id.dataProcesingText2).startsWith("<h1>Privacy policy</h1>"));

        // With the backend stopped, the registration request fails with the connection message and
        // no session, and the server then starts again on the same port.
        backend.stop();
        register(activity, "new@example.com", "secret9", "secret9", true);
        runStartedService(RegisterIntentService.class);
        toast(R.string.connection_problem);
        assertFalse(LoginDataHolder.INSTANCE.isUserLoggedIn());
        backend.start(8107);

        register(activity, "new@example.com", "secret9", "secret9", true);
        runStartedService(RegisterIntentService.class);
        waitFor("the success dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null
                && app.getString(R.string.register_success).equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()));
        assertTrue(LoginDataHolder.INSTANCE.isUserLoggedIn());
        // back on the shelf screen, its menu offers to log out
        shelfController.pause().resume();
        waitFor("the menu rebuilt", () -> app.getString(R.string.logOut).equals(menuTitle(gind)));

        // An address that already has an account gets the already-used message and a dialog
        // listing editions as bullets.
        register(activity, "reader@example.com", "secret9", "secret9", true);
        runStartedService(RegisterIntentService.class);
        toast(R.string.account_already_used_title);
        Spanned info = (Spanned) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage();
        int at = info.toString().indexOf("Main edition");
        // getSpans(at, at) returns the spans covering the position where the edition name starts,
        // and exactly one bullet must cover it.
        assertEquals(1, info.getSpans(at, at, BulletSpan.class).length);
    }

    /** The dialog's button starts the host's sign-in screen, whose result is handed back. */
    private ShadowActivity.IntentForResult signIn(AlertDialog dialog, int button, int requestCode) {
        // The request code must match the helper's, so the result is routed back to that helper;
        // the started intent is returned for receiveResult.
        dialog.findViewById(button).performClick();
        ShadowActivity.IntentForResult started = shadowOf(app.getGind()).getNextStartedActivityForResult();
        assertEquals(requestCode, started.requestCode);
        return started;
    }

    /** Facebook's login activity answers with this token; the SDK already holds its profile. */
    private void facebook(AlertDialog dialog, String token, int expectedToast) throws Exception {
        ShadowActivity.IntentForResult started = signIn(dialog, R.id.btnFacebookLogin, FacebookLoginHelper.FACEBOOK_REQUEST_CODE);
        // The login request the Facebook SDK put in the intent, needed to build a result that
        // matches it.
        Parcelable request = started.intent.getBundleExtra("com.facebook.LoginFragment:Request").getParcelable("request");
        callStaticMethod(Class.forName("com.facebook.internal.ProfileInformationCache"), "putProfileInformation",
                from(String.class, token), from(JSONObject.class, new JSONObject("{id:f1}")));
        AccessToken accessToken = new AccessToken(token, app.getString(R.string.facebook_app_id), "f1",
                Arrays.asList("public_profile", "email"), null, null, null, null);
        // The result parcel Facebook's login activity would return is built by reflection from the
        // request and the token.
        Parcelable result = callStaticMethod(Class.forName("com.facebook.login.LoginClient$Result"), "createTokenResult",
                from((Class) request.getClass(), request), from(AccessToken.class, accessToken));
        // Delivered under the result key the Facebook login fragment reads.
        shadowOf(app.getGind()).receiveResult(started.intent, Activity.RESULT_OK,
                new Intent().putExtra("com.facebook.LoginFragment:Result", result));
        toast(expectedToast);
    }

    /** Google's sign-in answers with an account carrying this id token. */
    private void google(AlertDialog dialog, String idToken, int expectedToast) throws Exception {
        ShadowActivity.IntentForResult started = signIn(dialog, R.id.btnGoogleLogin, GoogleLoginHelper.GOOGLE_REQUEST_CODE);
        // Only the id token changes between calls; the other account fields are fixed sample
        // values.
        GoogleSignInAccount account = GoogleSignInAccount.create("g1", idToken, "g@example.com",
                "G", "G", "Reader", null, 4102444800L, "g1", new HashSet<>());
        shadowOf(app.getGind()).receiveResult(started.intent, Activity.RESULT_OK, new Intent().putExtra("googleSignInAccount", account));
        toast(expectedToast);
    }

    @Test
    public void facebookAndGoogleLoginsFromTheDialog() throws Exception {
        GindActivity gind = startShelf();
        AlertDialog dialog = loginDialog(gind);
        // cancelled: the loading dialog shown for it goes, the login dialog stays
        shadowOf(gind).receiveResult(signIn(dialog, R.id.btnFacebookLogin, FacebookLoginHelper.FACEBOOK_REQUEST_CODE).intent,
                Activity.RESULT_CANCELED, null);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(dialog.isShowing());

        // tokens the backend refuses: its message, and still logged out
        google(dialog, null, R.string.logFailed);
        facebook(dialog, " ", R.string.logFailed);
        assertFalse(LoginDataHolder.INSTANCE.isUserLoggedIn());

        facebook(dialog, "facebook-token", R.string.logSuccess);
        assertLoggedIn(gind);
        // Kept to show that the Google login below gives a different user than this Facebook one.
        String facebookUser = LoginDataHolder.INSTANCE.getLoginData().getUserId();
        // Logs out, so the next login starts from no session.
        shadowOf(gind).clickMenuItem(R.id.action_login);

        google(loginDialog(gind), "google-token", R.string.logSuccess);
        assertLoggedIn(gind);
        assertNotEquals(facebookUser, LoginDataHolder.INSTANCE.getLoginData().getUserId());
    }
}
