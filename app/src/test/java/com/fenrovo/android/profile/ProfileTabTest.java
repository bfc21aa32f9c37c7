/*
 * Checks the profile tab end to end: what it shows for a seeded account, and how each edit dialog
 * sends its change to the test server and redraws its row. Each dialog is a child fragment of the
 * profile with a fixed tag. A test taps a row, fills the dialog's view and clicks its button, then
 * waits for the row text and checks the server store. Failure paths are covered too: a save to a
 * stopped server, a missing current password, mismatched or taken emails, and a dialog closed
 * while its save runs.
 */
package com.fenrovo.android.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.fenrovo.android.R;
import com.fenrovo.android.activities.MainActivity;
import com.fenrovo.android.fragments.ProfileFragment;
import com.fenrovo.android.utils.FenrovoQuery;

import com.fenrovo.server.Store;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ProfileTabTest extends ProfileAreaTestBase {

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/**
	 * Waits until the email field has text, which marks the profile data as loaded, not just the
	 * view as created.
	 */
	private static ProfileFragment openProfile(MainActivity main) {
		tapTab(main, R.id.menu_profile);
		waitFor(() -> main.getProfileTab() != null && main.getProfileTab().getView() != null
				&& !text(main.getProfileTab().getView(), R.id.tv_email).isEmpty());
		return main.getProfileTab();
	}

	/**
	 * Dialogs sit in the profile's child fragment manager under their tags; a missing one fails
	 * with the tag as the message.
	 */
	private static DialogFragment dialog(ProfileFragment profile, String tag) {
		DialogFragment d = (DialogFragment) profile.getChildFragmentManager().findFragmentByTag(tag);
		assertNotNull(tag, d);
		return d;
	}

	@Test
	public void profileTabShowsTheAccountAndSavesANewWeight() throws Exception {
		logIn("demo@example.com", "demo1234");
		MainActivity main = startMain();
		ProfileFragment profile = openProfile(main);
		View v = profile.getView();

		assertEquals("demo@example.com", text(v, R.id.tv_email));
		// 68 kg / 0.4536 ≈ 149.9 lb; 168 cm / 2.54 ≈ 66.1 in, shown as 5' 6"; BMI 68 / 1.68² ≈
		// 24.1.
		assertEquals("68.0 kg / 149.9 lbs", text(v, R.id.tv_weight));
		assertEquals("168.0 cm / 5' 6\"", text(v, R.id.tv_height));
		assertEquals("24.1", text(v, R.id.tv_bmi));
		assertEquals("Female - Normal", text(v, R.id.tv_gender));
		assertEquals("Not Subscribed", text(v, R.id.tv_gold));

		click(v, R.id.weightLayout);
		View d = dialog(profile, "WEIGHT_CHANGE").getView();
		((EditText) d.findViewById(R.id.weight_edt)).setText("65");
		// The typed 65 is saved as kilograms on the server and redrawn as "65.0 kg", and the date
		// row then shows an update.
		click(d, R.id.change_weight_button);
		waitFor(() -> text(v, R.id.tv_weight).startsWith("65.0 kg"));
		assertEquals(65.0, server.store().user("demo@example.com").weightKg(), 0.01);
		assertTrue(text(v, R.id.weightDateText).startsWith("Last Updated on "));

		// a save the server never gets is reported
		click(v, R.id.weightLayout);
		View again = dialog(profile, "WEIGHT_CHANGE").getView();
		// The server is stopped only after the dialog is open, so just the save fails; finally
		// restarts it even when an assertion fails.
		server.stop();
		try {
			click(again, R.id.change_weight_button);
			waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && !(ShadowDialog.getLatestDialog() instanceof ProgressDialog));
			// After the failure an alert is shown and the save button is enabled again for a
			// retry.
			assertTrue(again.findViewById(R.id.change_weight_button).isEnabled());
		} finally {
			startServer();
		}
	}

	@Test
	public void profileDialogsSaveGenderActivityBmrBirthdateAndEmail() throws Exception {
		logIn("demo@example.com", "demo1234");
		MainActivity main = startMain();
		ProfileFragment profile = openProfile(main);
		View v = profile.getView();
		Store.User demo = server.store().user("demo@example.com");

		click(v, R.id.genderLayout);
		View d = dialog(profile, "GENDER_CHANGE").getView();
		((Spinner) d.findViewById(R.id.gender_type_dropdown)).setSelection(2);
		// Gender position 2 comes back as Lactating, stored as the user's status and shown after
		// the gender.
		click(d, R.id.change_gender_button);
		waitFor(() -> text(v, R.id.tv_gender).equals("Female - Lactating"));
		assertEquals("Lactating", demo.status);

		click(v, R.id.activity_layout);
		d = dialog(profile, "ACTIVITY_LEVEL").getView();
		((RadioButton) d.findViewById(R.id.activityModerateRadio)).setChecked(true);
		click(d, R.id.change_activity_button);
		waitFor(() -> text(v, R.id.tv_activityLevel).equals("Moderately Active"));
		// Moderately Active is stored as the calories.activity pref "0.5".
		assertEquals("0.5", demo.prefs.get("calories.activity"));

		click(v, R.id.bmr_layout);
		d = dialog(profile, "BMR_CHANGE").getView();
		((Spinner) d.findViewById(R.id.bmr_dropdown)).setSelection(1);
		((EditText) d.findViewById(R.id.bmr_edt)).setText("1500");
		// With position 1 chosen, the typed 1500 becomes the BMR shown as "1500 kcal".
		click(d, R.id.change_bmr_button);
		waitFor(() -> text(v, R.id.tv_bmr).equals("1500 kcal"));

		demo.prefs.put("birthdate", "1985-06-15"); // as the first-run wizard stores it
		click(v, R.id.ageLayout);
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePicker months count from 0, so month 2 is March: the stored date is 1990-03-20.
		picker.updateDate(1990, 2, 20);
		picker.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
		waitFor(() -> "1990-03-20".equals(demo.birthdate));
		// The age must match the new birthdate, not a value 5 years higher, which the 1985
		// birthdate would give.
		waitFor(() -> !text(v, R.id.tv_age).equals(String.valueOf(demo.age() + 5)) && text(v, R.id.tv_age).equals(String.valueOf(demo.age())));
		FenrovoQuery.getProfile(); // the profile's redraw keeps the new birthdate
		// After a fresh profile fetch the stored pref still holds the picked date.
		assertEquals("1990-03-20", FenrovoQuery.getPref("birthdate", null));

		click(v, R.id.emailLayout);
		d = dialog(profile, "EMAIL_CHANGE").getView();
		((EditText) d.findViewById(R.id.txt_new_email)).setText("demo2@example.com");
		((EditText) d.findViewById(R.id.txt_confirm_email)).setText("demo2@example.com");
		// Both fields match, so the change is sent; the row and the store then carry the new
		// address.
		click(d, R.id.change_email_button);
		waitFor(() -> text(v, R.id.tv_email).equals("demo2@example.com"));
		assertEquals("demo2@example.com", demo.email);
	}

	@Test
	public void heightInFeetAndInchesIsSavedRoundedLikeTheUnitToggle() throws Exception {
		// The second seeded account is used, so the earlier tests' demo user is not touched.
		logIn("friend@example.com", "friend1234");
		MainActivity main = startMain();
		ProfileFragment profile = openProfile(main);
		View v = profile.getView();

		click(v, R.id.heightLayout);
		View d = dialog(profile, "HEIGHT_CHANGE").getView();
		((RadioButton) d.findViewById(R.id.imperial)).setChecked(true);
		((Spinner) d.findViewById(R.id.feet_dropdown)).setSelection(4);
		((Spinner) d.findViewById(R.id.inch_dropdown)).setSelection(10);
		// Feet position 4 gives 5 ft and inch position 10 gives 10 in, per the expected text.
		click(d, R.id.change_height_button);
		// 5 ft 10 in = 70 in = 177.8 cm
		waitFor(() -> text(v, R.id.tv_height).equals("178.0 cm / 5' 10\""));
		// 177.8 cm is stored rounded to 178.0, the same value the row shows.
		assertEquals(178.0, server.store().user("friend@example.com").heightCm(), 0.001);
	}

	@Test
	public void passwordChangesWithTheOldPasswordAndForcedFromTheResetLinkWithout() throws Exception {
		logIn("friend@example.com", "friend1234");
		MainActivity main = startMain();
		ProfileFragment profile = openProfile(main);

		click(profile.getView(), R.id.tv_change_password);
		View d = dialog(profile, "PASS_CHANGE").getView();
		((EditText) d.findViewById(R.id.edt_new_password)).setText("secret99");
		((EditText) d.findViewById(R.id.edt_confirm_password)).setText("secret99");
		click(d, R.id.tv_change_password_button);
		// Without the current password the dialog shows an error and sends nothing.
		assertEquals("Please enter current password.", text(d, R.id.pwdError));
		((EditText) d.findViewById(R.id.edt_current_password)).setText("friend1234");
		click(d, R.id.tv_change_password_button);
		waitFor(() -> "secret99".equals(server.store().user("friend@example.com").password));

		// after a reset request, the link's action "2" opens the profile with the forced dialog
		FenrovoQuery.resetPassword("friend@example.com");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("action", "2");
		MainActivity reset = startMain(intent);
		// Action "2" in the intent opens the profile tab and the password dialog without a tap.
		waitFor(() -> reset.getProfileTab() != null && reset.getProfileTab().getChildFragmentManager().findFragmentByTag("PASS_CHANGE") != null);
		d = dialog(reset.getProfileTab(), "PASS_CHANGE").getView();
		// In this mode the current password field is hidden.
		assertEquals(View.GONE, d.findViewById(R.id.edt_current_password).getVisibility());
		((EditText) d.findViewById(R.id.edt_new_password)).setText("friend1234");
		((EditText) d.findViewById(R.id.edt_confirm_password)).setText("friend1234");
		click(d, R.id.tv_change_password_button);
		// Changing back to the old password shows the forced change reached the server.
		waitFor(() -> "friend1234".equals(server.store().user("friend@example.com").password));
	}

	@Test
	public void emailChangeNeedsMatchingFieldsAndAFreeAddress() throws Exception {
		logIn("demo@example.com", "demo1234");
		ProfileFragment profile = openProfile(startMain());
		click(profile.getView(), R.id.emailLayout);
		View d = dialog(profile, "EMAIL_CHANGE").getView();
		((EditText) d.findViewById(R.id.txt_new_email)).setText("friend@example.com");
		((EditText) d.findViewById(R.id.txt_confirm_email)).setText("friend@example.co");
		// Mismatched fields keep the save button disabled.
		assertFalse(d.findViewById(R.id.change_email_button).isEnabled());
		((EditText) d.findViewById(R.id.txt_confirm_email)).setText("friend@example.com");
		click(d, R.id.change_email_button);
		waitFor(() -> d.findViewById(R.id.tv_email_error).getVisibility() == View.VISIBLE);
		assertTrue(text(d, R.id.tv_email_error).contains("That email address is already in use"));
		// users.get(1) is the demo account in the store's list; its email is unchanged after the
		// rejected change.
		assertEquals("demo@example.com", server.store().users.get(1).email);

		// a change still running when the dialog closes ends without a crash and closes its progress
		((EditText) d.findViewById(R.id.txt_new_email)).setText("demo3@example.com");
		((EditText) d.findViewById(R.id.txt_confirm_email)).setText("demo3@example.com");
		// A one-slot array catches any exception that reaches the default handler on any thread
		// during the save; the old handler is restored in finally.
		Throwable[] crash = new Throwable[1];
		Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crash[0] = e);
		try {
			d.findViewById(R.id.change_email_button).performClick();
			// The latest dialog right after the click is taken as the save's progress dialog.
			android.app.Dialog loading = ShadowDialog.getLatestDialog();
			// Dismissing the dialog and running pending transactions removes its fragment while
			// the save is still running.
			dialog(profile, "EMAIL_CHANGE").dismiss();
			profile.getChildFragmentManager().executePendingTransactions();
			waitFor(() -> "demo3@example.com".equals(server.store().users.get(1).email) && !loading.isShowing());
			// A short sleep gives a late callback on another thread time to throw before the
			// handler is restored.
			Thread.sleep(300);
		} finally {
			Thread.setDefaultUncaughtExceptionHandler(handler);
		}
		assertNull(crash[0]);
	}
}
