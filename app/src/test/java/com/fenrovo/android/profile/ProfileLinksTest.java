/*
 * Checks where the profile tab's rows, the help page and the main screen's start-up lead. This
 * covers started activities and their intents, fragments that replace the tab, notice and confirm
 * dialogs, interstitial timing, the Google Fit permission flow and logout. Each test logs in and
 * starts MainActivity through the base class. Activity starts are read from the application's
 * shadow, waiting because some happen after background work. Dialog checks take the last
 * AlertDialog shown, which skips the diary's progress dialogs.
 */
package com.fenrovo.android.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.TextView;

import com.fenrovo.android.FenrovoApplication;
import com.fenrovo.android.R;
import com.fenrovo.android.activities.DeviceActivity;
import com.fenrovo.android.activities.LoginActivity;
import com.fenrovo.android.activities.MainActivity;
import com.fenrovo.android.activities.WebLoginActivity;
import com.fenrovo.android.activities.GoldActivity;
import com.fenrovo.android.fragments.DiaryGroupEditFragment;
import com.fenrovo.android.fragments.DietSettingsFragment;
import com.fenrovo.android.fragments.HelpFragment;
import com.fenrovo.android.fragments.NutrientTargetCategorySelectionFragment;
import com.fenrovo.android.fragments.ProfileFragment;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ProfileLinksTest extends ProfileAreaTestBase {

	/**
	 * Polls the application's started-activity queue until an intent comes out; the one-slot array
	 * lets the lambda hand back what it pulled. Each call takes one intent off the queue, so calls
	 * must follow the order of the starts.
	 */
	private static Intent nextStarted() {
		Intent[] started = new Intent[1];
		waitFor(() -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
		return started[0];
	}

	/**
	 * The fragment now in the tab content area, which row taps replace.
	 */
	private static android.support.v4.app.Fragment tab(MainActivity main) {
		return main.getSupportFragmentManager().findFragmentById(R.id.realtabcontent);
	}

	/** The last app dialog shown, past the diary's progress dialogs. */
	private static AlertDialog alert() {
		// Scans every dialog shown so far and keeps the last AlertDialog; null when none was
		// shown.
		AlertDialog last = null;
		for (android.app.Dialog d : ShadowDialog.getShownDialogs()) {
			if (d instanceof AlertDialog) last = (AlertDialog) d;
		}
		return last;
	}

	/**
	 * The profile fragment and its view appear only after the tab tap is processed, hence the
	 * wait.
	 */
	private static View openProfile(MainActivity main) {
		tapTab(main, R.id.menu_profile);
		waitFor(() -> main.getProfileTab() != null && main.getProfileTab().getView() != null);
		return main.getProfileTab().getView();
	}

	@Test
	public void devicePageCarriesTheSessionAndHelpOpensItsPages() throws Exception {
		logIn("demo@example.com", "demo1234");
		MainActivity main = startMain();
		View profile = openProfile(main);

		click(profile, R.id.profile_fitness_devices);
		// The started activity is only recorded, so DeviceActivity is built here from the recorded
		// intent.
		Intent devices = nextStarted();
		DeviceActivity device = Robolectric.buildActivity(DeviceActivity.class, devices).setup().get();
		WebView web = device.findViewById(R.id.deviceWebView);
		String page = shadowOf(web).getLastLoadedUrl();
		// The page comes from the test server.
		assertEquals(server.url() + "mobileDeviceIntegrations.html", page);
		HttpURLConnection c = (HttpURLConnection) new URL(page).openConnection();
		// The WebView's cookie for the server is sent on a plain connection; a page naming the
		// user shows the app's session was carried over.
		c.setRequestProperty("Cookie", CookieManager.getInstance().getCookie(server.url()));
		try (InputStream in = c.getInputStream()) {
			assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("demo@example.com"));
		}
		// A link off the server's site is handled by the client (true) and opened through a
		// started activity carrying that URL; a server page stays in the WebView (false).
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://amzn.to/scale"));
		assertEquals("https://amzn.to/scale", nextStarted().getDataString());
		assertFalse(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, server.url() + "other.html"));

		// The profile view captured earlier is still the tab's content, since the started
		// activities did not change the tab.
		click(profile, R.id.goldLayout);
		assertEquals(GoldActivity.class.getName(), nextStarted().getComponent().getClassName());
		click(profile, R.id.tvTOS);
		assertEquals(main.getString(R.string.tos_url), nextStarted().getDataString());

		// Each of these rows replaces the tab content with its own fragment; back returns to the
		// profile, checked after the third.
		click(profile, R.id.profile_nutrient_targets);
		assertTrue(tab(main) instanceof NutrientTargetCategorySelectionFragment);
		main.onBackPressed();
		click(profile, R.id.profile_edit_macro_targets);
		assertTrue(tab(main) instanceof DietSettingsFragment);
		main.onBackPressed();
		click(profile, R.id.profile_layout_edit_diary_groups);
		assertTrue(tab(main) instanceof DiaryGroupEditFragment);
		main.onBackPressed();
		assertTrue(tab(main) instanceof ProfileFragment);
		click(profile, R.id.profile_layout_get_help);
		View help = main.getSupportFragmentManager().findFragmentById(R.id.realtabcontent).getView();
		assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.realtabcontent) instanceof HelpFragment);
		// The manual row opens its URL, support starts an intent whose EXTRA_INTENT holds the mail
		// intent with the address, and the forum goes through WebLoginActivity to the server's
		// forum path.
		click(help, R.id.user_manual_layout);
		assertEquals("https://foodtracker.example/help/", nextStarted().getDataString());
		click(help, R.id.support_layout);
		Intent mail = nextStarted().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("support@foodtracker.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		click(help, R.id.forum_layout);
		Intent forum = nextStarted();
		assertEquals(WebLoginActivity.class.getName(), forum.getComponent().getClassName());
		assertEquals(server.url() + "vanilla?mobileForum", forum.getDataString());
	}

	@Test
	public void privacyNoticeIsAcknowledgedOnceAndOpensThePolicy() throws Exception {
		// A privacy notice version the user's ppv pref doesn't hold makes the main screen show the
		// notice on start.
		server.store().privacyNotice = "7";
		logIn("demo@example.com", "demo1234");
		MainActivity main = startMain();
		AlertDialog notice = alert();
		assertTrue(((TextView) notice.findViewById(android.R.id.message)).getText().toString().startsWith("Our Privacy Policy has been recently updated"));
		notice.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Accepting stores the version as the user's ppv pref on the server and then opens the
		// policy.
		waitFor(() -> "7".equals(server.store().user("demo@example.com").prefs.get("ppv")));
		Intent policy = nextStarted();
		assertEquals(WebLoginActivity.class.getName(), policy.getComponent().getClassName());
		WebLoginActivity web = Robolectric.buildActivity(WebLoginActivity.class, policy).setup().get();
		// The web login activity's WebView is the first child of its content view and loads the
		// intent's URL.
		assertEquals(policy.getDataString(), shadowOf((WebView) ((android.view.ViewGroup) web.findViewById(android.R.id.content)).getChildAt(0)).getLastLoadedUrl());
		main.finish();

		// The dialog record is cleared so alert() sees only the second start; with ppv now "7", no
		// notice appears.
		ShadowDialog.reset();
		logIn("demo@example.com", "demo1234");
		startMain();
		assertNull(alert());
	}

	@Test
	public void adsLoadOnlyWithoutGoldAndFollowTheInterval() throws Exception {
		logIn("demo@example.com", "demo1234");
		MainActivity main = startMain();
		// A non-gold start creates the interstitial and stamps lastInterstitialAd; a tab change
		// within the interval leaves the stamp.
		assertNotNull(main.interstitialAd);
		long created = main.lastInterstitialAd;
		tapTab(main, R.id.menu_trends);
		assertEquals(created, main.lastInterstitialAd);
		// past 10 minutes the clock is set back to 250 s ago instead of showing an ad
		main.lastInterstitialAd = System.currentTimeMillis() - 601000;
		tapTab(main, R.id.menu_profile);
		long expected = System.currentTimeMillis() - 250000;
		// The expected stamp is now minus 250000 ms; the 5000 ms margin absorbs the time between
		// the tab tap and reading the clock here.
		assertTrue(Math.abs(main.lastInterstitialAd - expected) < 5000);
		main.finish();

		logInGold("demo@example.com", "demo1234");
		MainActivity gold = startMain();
		// A gold user's start creates no interstitial.
		assertNull(gold.interstitialAd);
	}

	@Test
	public void googleFitConnectsAfterBothPermissionsDisconnectsAndIsResetWhenOneIsRevoked() throws Exception {
		logIn("demo@example.com", "demo1234");
		MainActivity main = startMain();
		View profile = openProfile(main);
		TextView label = profile.findViewById(R.id.profile_connect_google_fit);
		Application app = RuntimeEnvironment.getApplication();

		click(profile, R.id.profile_layout_connect_googlefit);
		// The first tap asks for fine location only; the result for request code 1 leads to the
		// body sensors request, and the grant for code 2 starts the sign-in for a result.
		assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, shadowOf(main).getLastRequestedPermission().requestedPermissions[0]);
		// The permission is set as held on the shadow, then the result callback is invoked
		// directly as the system would deliver it.
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		main.onRequestPermissionsResult(1, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, new int[]{PackageManager.PERMISSION_GRANTED});
		assertEquals(Manifest.permission.BODY_SENSORS, shadowOf(main).getLastRequestedPermission().requestedPermissions[0]);
		shadowOf(app).grantPermissions(Manifest.permission.BODY_SENSORS);
		main.onRequestPermissionsResult(2, new String[]{Manifest.permission.BODY_SENSORS}, new int[]{PackageManager.PERMISSION_GRANTED});
		Intent signIn = shadowOf(main).getNextStartedActivityForResult().intent;
		// RESULT_OK with the account name under authAccount marks the user connected and relabels
		// the row.
		shadowOf(main).receiveResult(signIn, android.app.Activity.RESULT_OK, new Intent().putExtra("authAccount", "demo@example.com"));
		assertTrue(FenrovoApplication.get().getCurrentUser().isConnectedToGoogleFit());
		assertEquals("Disconnect Google Fit", label.getText().toString());
		// A tap while connected disconnects at once, with no dialog, and the label flips back.
		click(profile, R.id.profile_layout_connect_googlefit);
		assertFalse(FenrovoApplication.get().getCurrentUser().isConnectedToGoogleFit());
		assertEquals("Connect Google Fit", label.getText().toString());
		// with both permissions held, a tap goes straight to the sign-in
		click(profile, R.id.profile_layout_connect_googlefit);
		signIn = shadowOf(main).getNextStartedActivityForResult().intent;
		shadowOf(main).receiveResult(signIn, android.app.Activity.RESULT_OK, new Intent().putExtra("authAccount", "demo@example.com"));
		assertTrue(FenrovoApplication.get().getCurrentUser().isConnectedToGoogleFit());

		// location revoked: the next start resets the connection
		shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		// A new main screen runs the start-up check that sees the revoked permission, clears the
		// connection and shows the toast.
		main.finish();
		startMain();
		assertFalse(FenrovoApplication.get().getCurrentUser().isConnectedToGoogleFit());
		assertEquals("Permissions revoked for googlefit, re-enable", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void logOutAsksFirstThenReturnsToTheLogin() throws Exception {
		logIn("demo@example.com", "demo1234");
		MainActivity main = startMain();
		// Logout asks first; the positive button then starts the login screen and logs the user
		// out.
		click(openProfile(main), R.id.tv_logout_button);
		AlertDialog confirm = alert();
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
		assertFalse(FenrovoApplication.get().getCurrentUser().isLoggedIn());
	}
}
