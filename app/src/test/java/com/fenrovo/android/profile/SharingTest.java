/*
 * Robolectric tests that drive the sharing screens and check each change both on screen and in the
 * server store's user record. Each test logs in, opens SharingActivity through openSharing the way
 * the profile tab's sharing row does, and taps into one page of the select screen. current returns
 * the page now in the holder, and findText finds rows by their exact label. The third test seeds a
 * pending friend request before logging in, and the first test stops the shared server and
 * restarts it in a finally block.
 */
package com.fenrovo.android.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.fenrovo.android.R;
import com.fenrovo.android.activities.MainActivity;
import com.fenrovo.android.activities.SharingActivity;
import com.fenrovo.android.activities.WebLoginActivity;
import com.fenrovo.android.fragments.SharingFriendFragment;
import com.fenrovo.android.fragments.SharingProFragment;
import com.fenrovo.android.fragments.SharingSelectFragment;
import com.fenrovo.android.fragments.SharingStudyFragment;
import com.fenrovo.server.Store;
import com.rey.material.widget.Switch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SharingTest extends ProfileAreaTestBase {

	/** The first view under root showing exactly this text, or null. */
	static TextView findText(View root, String text) {
		// Matching is exact and case-sensitive, so "Accept" does not match "Accepted"; text must
		// not be null.
		if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
			return (TextView) root;
		}
		// Depth-first in child order, so the first match in pre-order wins and any later duplicate
		// is ignored.
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				TextView found = findText(((ViewGroup) root).getChildAt(i), text);
				if (found != null) return found;
			}
		}
		return null;
	}

	/** SharingActivity as the profile's sharing row starts it. */
	private static SharingActivity openSharing() {
		MainActivity main = startMain();
		tapTab(main, R.id.menu_profile);
		waitFor(() -> main.getProfileTab() != null && main.getProfileTab().getView() != null);
		click(main.getProfileTab().getView(), R.id.profile_sharing);
		// A one-element array lets the lambda keep what it found, since a captured local must be
		// effectively final.
		Intent[] started = new Intent[1];
		// getNextStartedActivity removes the intent from the queue, so the condition keeps the one
		// it took instead of asking again.
		waitFor(() -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
		// Robolectric records started activities without launching them; building from the
		// recorded intent gives SharingActivity the extras the row sent.
		SharingActivity sharing = Robolectric.buildActivity(SharingActivity.class, started[0]).setup().get();
		// Every test starts from the select page, so the helper returns only once that fragment
		// fills the holder.
		waitFor(() -> current(sharing) instanceof SharingSelectFragment);
		return sharing;
	}

	private static android.support.v4.app.Fragment current(SharingActivity sharing) {
		return sharing.getSupportFragmentManager().findFragmentById(R.id.oracleSearchHolder);
	}

	private static String title(SharingActivity sharing) {
		return ((TextView) sharing.findViewById(R.id.sharingtitle)).getText().toString();
	}

	@Test
	public void studiesEnrolThroughTheDialogAndTheWebSignUpAndCancel() throws Exception {
		logIn("demo@example.com", "demo1234");
		Store.User demo = server.store().user("demo@example.com");
		SharingActivity sharing = openSharing();
		click(sharing.getWindow().getDecorView(), R.id.sharing_select_study_layout);
		assertEquals("Studies", title(sharing));
		// The studies page's view is read once and later waits read labels from it, so that page
		// must stay in place for the whole test.
		View v = current(sharing).getView();

		click(v, R.id.grassTextState);
		Dialog grass = ShadowDialog.getLatestDialog();
		((Switch) grass.findViewById(R.id.grassSignupSwitch)).setChecked(true);
		((Switch) grass.findViewById(R.id.dactionSwitch)).setChecked(true);
		((EditText) grass.findViewById(R.id.dactionText)).setText("D-42");
		grass.findViewById(R.id.signupGrass).performClick();
		// The wait needs both the store flag and the redrawn label, proving the request reached
		// the server and the page updated.
		waitFor(() -> demo.enrollments.get("GRASSROOTS") && "Enrolled".equals(((TextView) v.findViewById(R.id.grassTextState)).getText().toString()));

		click(v, R.id.mercolaTextState);
		// The second study's label starts a web sign-up for a result instead of a dialog; its
		// intent is taken from the activity's shadow.
		Intent web = shadowOf(sharing).getNextStartedActivityForResult().intent;
		assertEquals(server.url() + "mercola_mobile?android", web.getDataString());
		WebLoginActivity login = Robolectric.buildActivity(WebLoginActivity.class, web).setup().get();
		assertEquals(web.getDataString(), shadowOf(firstWebView(login)).getLastLoadedUrl());
		((WebLoginActivity.WebViewJavaScriptInterface) shadowOf(firstWebView(login)).getJavascriptInterface("Android"))
				.getMercolaInput("{\"zip\":\"12345\"}");
		// The JavaScript bridge call above, made as the page would make it, is what ends the login
		// activity.
		assertTrue(login.isFinishing());
		// Feeds the login's result code and intent back to sharing as the result of the original
		// request.
		shadowOf(sharing).receiveResult(web, shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
		waitFor(() -> demo.enrollments.get("MERCOLA") && demo.mercola);

		click(v, R.id.mercola_cancel_button);
		waitFor(() -> !demo.enrollments.get("MERCOLA") && "Sign up".equals(((TextView) v.findViewById(R.id.mercolaTextState)).getText().toString()));
		// a web login that answers with a token and no data enrols nothing
		shadowOf(sharing).receiveResult(web, Activity.RESULT_OK, new Intent().putExtra("userId", "1").putExtra("token", "t"));
		waitFor(() -> true);
		assertFalse(demo.enrollments.get("MERCOLA"));

		// leaving while a change runs: the change is made and its progress dialog closes
		v.findViewById(R.id.grass_cancel_button).performClick();
		// The progress dialog is captured right after the tap and before back is pressed, so the
		// wait checks that same dialog.
		Dialog progress = ShadowDialog.getLatestDialog();
		sharing.onBackPressed();
		waitFor(() -> !demo.enrollments.get("GRASSROOTS") && !progress.isShowing());

		// share items that can't be loaded are reported
		int dialogs = ShadowDialog.getShownDialogs().size();
		server.stop();
		try {
			// A fresh SharingActivity loads its share items from the stopped server, which must
			// show up as one more dialog than were counted before.
			Robolectric.buildActivity(SharingActivity.class).setup();
			waitFor(() -> ShadowDialog.getShownDialogs().size() > dialogs);
		} finally {
			// Restarting in finally keeps the server up for later tests even when the wait fails.
			startServer();
		}
	}

	private static WebView firstWebView(Activity a) {
		View content = a.findViewById(android.R.id.content);
		// Assumes the WebView is the first child of the content frame; the cast fails if the
		// layout wraps it.
		return (WebView) ((ViewGroup) content).getChildAt(0);
	}

	@Test
	public void prosAreAcceptedStoppedAndFriendsDeclinedThenAddedAsGold() throws Exception {
		logIn("demo@example.com", "demo1234");
		Store.User demo = server.store().user("demo@example.com");
		SharingActivity sharing = openSharing();

		click(sharing.getWindow().getDecorView(), R.id.sharing_select_pro_layout);
		assertEquals("Professionals", title(sharing));
		View pros = current(sharing).getView();
		findText(pros, "Accept").performClick();
		waitFor(() -> demo.pros.get(1) && findText(pros, "Monitoring") != null);
		findText(pros, "Stop").performClick();
		waitFor(() -> !demo.pros.containsKey(1) && findText(pros, "Riverside Nutrition Clinic") == null);
		sharing.onBackPressed();
		assertEquals("Sharing", title(sharing));

		click(sharing.getWindow().getDecorView(), R.id.sharing_select_friend_layout);
		assertEquals(View.VISIBLE, sharing.findViewById(R.id.tv_add_friend).getVisibility());
		View friends = current(sharing).getView();
		assertNotNull(findText(friends, "You are friends"));
		click(sharing.getWindow().getDecorView(), R.id.tv_add_friend);
		// Without gold, tapping add shows the gate fragment rather than the add dialog.
		assertNotNull(sharing.getSupportFragmentManager().findFragmentByTag("gold_gate"));

		logInGold("demo@example.com", "demo1234");
		SharingActivity gold = openSharing();
		click(gold.getWindow().getDecorView(), R.id.sharing_select_friend_layout);
		SharingFriendFragment friendTab = (SharingFriendFragment) current(gold);
		View list = friendTab.getView();
		// the row's delete icon declines the friend
		ViewGroup decision = (ViewGroup) findText(list, "Accepted").getParent();
		// Child 1 of the "Accepted" label's parent is the delete icon, so this depends on the
		// order of views in the row layout.
		decision.getChildAt(1).performClick();
		waitFor(() -> "Declined".equals(demo.friends.get(2)) && findText(list, "You are friends") == null);

		click(gold.getWindow().getDecorView(), R.id.tv_add_friend);
		assertNull(gold.getSupportFragmentManager().findFragmentByTag("gold_gate"));
		Dialog add = ShadowDialog.getLatestDialog();
		((EditText) add.findViewById(R.id.txt_friend_email)).setText("friend@example.com");
		add.findViewById(R.id.add_friend_button).performClick();
		// Adding the friend's address turns friend 2 back to "Accepted" and brings the row back.
		waitFor(() -> "Accepted".equals(demo.friends.get(2)) && findText(list, "You are friends") != null);

		// an address without an account is refused with the server's message
		click(gold.getWindow().getDecorView(), R.id.tv_add_friend);
		Dialog refused = ShadowDialog.getLatestDialog();
		((EditText) refused.findViewById(R.id.txt_friend_email)).setText("nobody@example.com");
		refused.findViewById(R.id.add_friend_button).performClick();
		waitFor(() -> {
			// The latest dialog may have no message view, so a null counts as not yet shown.
			TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
			return message != null && message.getText().toString().contains("No such user");
		});
	}

	@Test
	public void pendingRequestsFromTheLoginAreAnsweredOneAfterAnother() throws Exception {
		Store.User demo = server.store().user("demo@example.com");
		demo.friends.put(2, "Pending");
		logIn("demo@example.com", "demo1234");
		MainActivity main = startMain();

		// Request dialogs live in the framework FragmentManager, not the support one, and share
		// the SHARE_REQUEST tag; the pro request comes first.
		DialogFragment pro = (DialogFragment) main.getFragmentManager().findFragmentByTag("SHARE_REQUEST");
		assertEquals("Riverside Nutrition Clinic would like to monitor your activity",
				((TextView) pro.getView().findViewById(R.id.share_request_label)).getText().toString());
		click(pro.getView(), R.id.tv_accept_share);
		waitFor(() -> demo.pros.get(1));

		// Looking the tag up again finds the next request, shown once the first one is answered.
		DialogFragment friend = (DialogFragment) main.getFragmentManager().findFragmentByTag("SHARE_REQUEST");
		assertEquals("friend@example.com would like add you as a friend",
				((TextView) friend.getView().findViewById(R.id.share_request_label)).getText().toString());
		click(friend.getView(), R.id.tv_reject_share);
		waitFor(() -> "Declined".equals(demo.friends.get(2)));
		assertNull(main.getFragmentManager().findFragmentByTag("SHARE_REQUEST"));
	}
}
