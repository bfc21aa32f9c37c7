/*
 * Covers the login paths other than typing an email and password. These are remembered
 * credentials, forgotten password, Facebook and Google sign-in, a pro's branding screen, the
 * first-run targets wizard or email validation, a gold-only server and an outdated protocol
 * version. Each test builds `LoginActivity`, acts on it, and checks the next activity started or
 * the dialog or toast shown, using the server store and helpers from `AccountTestBase`. Tests that
 * change shared state, such as store users, `goldOnly` or `PROTOCOL_VERSION`, put it back in a
 * `finally` so later tests see the defaults.
 */
package com.fenrovo.android.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.AccountManager;
import android.app.Activity;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.TextView;

import com.fenrovo.android.FenrovoApplication;
import com.fenrovo.android.R;
import com.fenrovo.android.utils.FenrovoQuery;
import com.fenrovo.android.utils.SharePref;
import com.fenrovo.server.Store;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** Log in: the paths besides plain email and password. */
@RunWith(RobolectricTestRunner.class)
public class AccountLoginTest extends AccountTestBase {

    @Test
    public void rememberedCredentialsAreFilledInAndKeptEncrypted() {
        SharePref.putString(RuntimeEnvironment.getApplication(), "username", "friend@example.com");
        // The password is stored in the encrypted form `LoginActivity.encrypt` produces, so the
        // screen has to decrypt it to fill the password field.
        SharePref.putString(RuntimeEnvironment.getApplication(), "pwd", LoginActivity.encrypt("friend1234"));
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals("friend@example.com", ((EditText) login.findViewById(R.id.edtUserName)).getText().toString());
        assertEquals("friend1234", ((EditText) login.findViewById(R.id.edtPassword)).getText().toString());

        login.findViewById(R.id.btnLogin).performClick();
        assertEquals(MainActivity.class.getName(), started(login).getComponent().getClassName());
        // After the login the stored value must still be the encrypted form, not the plain
        // password, yet decrypt back to it.
        String stored = SharePref.getString(login, "pwd", "");
        assertNotEquals("friend1234", stored);
        assertEquals("friend1234", LoginActivity.decrypt(stored));
        // The session key is saved as `authtoken` on a successful login.
        assertEquals(FenrovoApplication.get().getCurrentUser().getSessionKey(), SharePref.getString(login, "authtoken", null));
    }

    @Test
    public void forgotPasswordSendsTheLinkOrShowsTheServersError() {
        // Each pair is {address typed, toast expected}. A known address gets the reset message,
        // and an unknown one gets the server's error text shown as it was sent.
        for (String[] c : new String[][]{{"demo@example.com", "A reset link has been sent to your email"},
                {"nobody@example.com", "No account uses that email address"}}) {
            LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
            ((EditText) login.findViewById(R.id.edtUserName)).setText(c[0]);
            login.findViewById(R.id.tvForgotPassword).performClick();
            AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            assertEquals(c[0], ((EditText) dialog.findViewById(R.id.edtEmail)).getText().toString());
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // The lambda yields the text only once the latest toast matches it, so the wait ends
            // when that toast appears.
            assertEquals(c[1], waitFor(() -> c[1].equals(ShadowToast.getTextOfLatestToast()) ? c[1] : null));
        }
    }

    @Test
    public void facebookAndGoogleSignInLogIn() {
        // The server accepts a Facebook token only if it is in a user's `signInTokens`, so this
        // token logs in as demo.
        server.store().user("demo@example.com").signInTokens.add("facebook-token-of-demo");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.facebook_button).performClick();
        Intent facebook = shadowOf(login).getNextStartedActivityForResult().intent;
        shadowOf(login).getNextStartedActivity(); // the sign-in screen, which is not here
        shadowOf(login).receiveResult(facebook, Activity.RESULT_OK, new Intent().putExtra("access_token", "facebook-token-of-demo"));
        assertEquals(MainActivity.class.getName(), started(login).getComponent().getClassName());
        assertEquals(server.store().user("demo@example.com").id, FenrovoApplication.get().getCurrentUser().getUserId());

        // the Google stand-in's token names the account and scope: it logs in the account with that address
        login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.onClickGoogle(null);
        Intent google = shadowOf(login).getNextStartedActivityForResult().intent;
        shadowOf(login).getNextStartedActivity(); // the sign-in screen, which is not here
        shadowOf(login).receiveResult(google, Activity.RESULT_OK, new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, "friend@example.com"));
        assertEquals(MainActivity.class.getName(), started(login).getComponent().getClassName());
        assertEquals(server.store().user("friend@example.com").id, FenrovoApplication.get().getCurrentUser().getUserId());
    }

    @Test
    public void aProsClientSeesTheProsBrandingThenTheDiary() {
        Store.User demo = server.store().user("demo@example.com");
        demo.prefs.put("goldType", "client");
        demo.pros.put(1, true);
        // The `finally` restores demo's `goldType` and pro link, because the same store user is
        // used by other tests.
        try {
            LoginActivity login = loginWith("demo@example.com", "demo1234");
            DialogFragment brand = waitFor(() -> (DialogFragment) login.getFragmentManager().findFragmentByTag("PRO_LOGO"));
            ShadowLooper.idleMainLooper();
            assertEquals("Riverside Nutrition Clinic", ((TextView) brand.getView().findViewById(R.id.proName)).getText().toString());
            assertNull(shadowOf(login).getNextStartedActivity());

            // The branding stays up until the main looper's clock is moved on 6 seconds. Only then
            // is `MainActivity` started, and before that no activity starts, as the earlier
            // assertion checks.
            ShadowLooper.idleMainLooper(6, TimeUnit.SECONDS);
            assertEquals(MainActivity.class.getName(), started(login).getComponent().getClassName());
        } finally {
            demo.prefs.remove("goldType");
            demo.pros.put(1, false);
        }
    }

    @Test
    public void newAccountsGoToTheTargetsWizardOrEmailValidation() {
        // no weight yet: the first-run wizard
        server.store().newUser("first@example.com", "first1234");
        Intent next = started(loginWith("first@example.com", "first1234"));
        assertEquals(SetTargetsActivity.class.getName(), next.getComponent().getClassName());

        // targets set, email not validated yet: the validation screen
        server.store().newUser("unchecked@example.com", "unchecked1").prefs.put("weightInKG", "70");
        next = started(loginWith("unchecked@example.com", "unchecked1"));
        assertEquals(ValidationActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void subscriptionRequiredShowsTheGoldDialogWithTheStoreLink() {
        // With `goldOnly` set, the server refuses the login. The user stays logged out and the
        // dialog's button opens the store page.
        server.store().goldOnly = true;
        try {
            LoginActivity login = loginWith("demo@example.com", "demo1234");
            assertTrue(dialogMessage().startsWith("This app is for Fenrovo gold subscribers"));
            assertFalse(FenrovoApplication.get().getCurrentUser().isLoggedIn());
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            assertEquals("market://details?id=com.fenrovo.android", started(login).getDataString());
        } finally {
            server.store().goldOnly = false;
        }
    }

    @Test
    public void anOutdatedAppIsAskedToUpgrade() {
        // A protocol version of 2 makes the login answer with the upgrade message. The `finally`
        // sets it back to 1 so other tests log in normally.
        FenrovoQuery.PROTOCOL_VERSION = 2;
        try {
            LoginActivity login = loginWith("demo@example.com", "demo1234");
            assertEquals("A new version of this app is required", dialogMessage());
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            assertEquals("http://app.example/android/", started(login).getDataString());
        } finally {
            FenrovoQuery.PROTOCOL_VERSION = 1;
        }
    }
}
