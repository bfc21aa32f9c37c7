/*
 * Covers how SplashActivity chooses its route on start: a session saved in SharePref under uid and
 * authtoken, a view intent with act, auth and id, an install referrer broadcast received before
 * the first start, and a protocol version mismatch. Each test prepares that state, builds the
 * splash, waits with started or dialogMessage, then checks the intent it starts and what it
 * stored.
 */
package com.fenrovo.android.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.app.AlertDialog;

import com.fenrovo.android.FenrovoApplication;
import com.fenrovo.android.utils.FenrovoQuery;
import com.fenrovo.android.utils.SharePref;
import com.fenrovo.server.Store;

import java.net.URLEncoder;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** The splash's start paths: stored session, magic link, install referrer, upgrade. */
@RunWith(RobolectricTestRunner.class)
public class AccountSplashTest extends AccountTestBase {

    private static Store.User demo() {
        return server.store().user("demo@example.com");
    }

    /** The session a earlier run stored, as LoginActivity.savePrefs keeps it. */
    private static void storeSession() {
        // Writes through the application context, where the splash reads on start. The session key
        // comes from the server's store, so it is valid there.
        Context app = RuntimeEnvironment.getApplication();
        SharePref.putInt(app, "uid", demo().id);
        SharePref.putString(app, "authtoken", server.store().newSession(demo()));
    }

    @Test
    public void aStoredSessionLogsStraightIntoTheDiary() {
        storeSession();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Three seconds of looper time let the splash's posted start work run before its started
        // intent is read.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertEquals(MainActivity.class.getName(), started(splash).getComponent().getClassName());
        assertEquals(demo().id, FenrovoApplication.get().getCurrentUser().getUserId());
    }

    @Test
    public void aMagicLinkLogsInAndHandsItsActionToTheDiary() {
        String key = server.store().newSession(demo());
        // The link path needs no stored session. The splash logs in with auth and id from the
        // query, passes act to the diary as the action extra, and saves the key as authtoken.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("https://diary.example/login?act=2&auth=" + key + "&id=" + demo().id));
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, link).setup().get();
        Intent diary = started(splash);
        assertEquals(MainActivity.class.getName(), diary.getComponent().getClassName());
        assertEquals("2", diary.getStringExtra("action"));
        assertEquals(key, SharePref.getString(splash, "authtoken", null));
    }

    @Test
    public void theInstallReferrersMagicLoginRunsOnTheFirstStart() throws Exception {
        String referrer = "act=3&auth=" + server.store().newSession(demo()) + "&id=" + demo().id;
        // The referrer extra is URL-encoded. The receiver has to run, through idleMainLooper,
        // before the splash is built, so the saved action is already there on the first start.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER")
                .putExtra("referrer", URLEncoder.encode(referrer, "UTF-8")));
        ShadowLooper.idleMainLooper();

        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent diary = started(splash);
        assertEquals(MainActivity.class.getName(), diary.getComponent().getClassName());
        assertEquals("3", diary.getStringExtra("action"));
        // The splash records that the saved install action has been carried out.
        assertEquals("true", SharePref.getString(splash, "install_action_executed", null));
    }

    @Test
    public void aReferrerWithoutAUserIdSavesNoAction() throws Exception {
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER")
                .putExtra("referrer", "utm_source=newsletter&utm_campaign=auth_reminder"));
        ShadowLooper.idleMainLooper();
        assertNull(SharePref.getString(RuntimeEnvironment.getApplication(), "install_action_saved", null));
    }

    @Test
    public void anOutdatedAppIsAskedToUpgrade() {
        storeSession();
        // Raising the static protocol version makes the stored-session login reply mismatch. The
        // finally block puts it back to 1 so later tests in the same JVM are unaffected.
        FenrovoQuery.PROTOCOL_VERSION = 2;
        try {
            SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
            ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
            assertEquals("A new version of this app is required", dialogMessage());
            // The absent email pref shows that the mismatched reply's prefs were not stored.
            assertFalse(FenrovoApplication.get().getCurrentUser().getPrefs().containsKey("email"));
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // The dialog's positive button starts a view intent whose data is the upgrade page.
            assertEquals("http://app.example/android/", started(splash).getDataString());
        } finally {
            FenrovoQuery.PROTOCOL_VERSION = 1;
        }
    }
}
