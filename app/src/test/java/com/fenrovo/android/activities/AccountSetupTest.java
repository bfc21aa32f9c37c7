/*
 * Drives the account flows end to end in Robolectric: each test builds real activities, clicks
 * their views, and waits through the inherited waitFor, started and dialogMessage helpers for the
 * app's background server calls. It then checks both the screen reached and the records in the
 * server's Store. Sign-up walks the vitals, goal and account fragments, which share one container.
 * Email validation and the magic link both route through the splash. The wizard, log-out and
 * lost-session tests start from a user logged in through logIn or loginWith, and the last three
 * tests call FenrovoQuery, QueryException and Day directly, without screens.
 */
package com.fenrovo.android.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Parcel;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.fenrovo.android.Crondroid;
import com.fenrovo.android.FenrovoApplication;
import com.fenrovo.android.R;
import com.fenrovo.android.dialogs.GenderDialogFragment;
import com.fenrovo.android.dialogs.HeightDialogFragment;
import com.fenrovo.android.dialogs.WeightDialogFragment;
import com.fenrovo.android.exceptions.QueryException;
import com.fenrovo.android.exceptions.VersionException;
import com.fenrovo.android.model.Day;
import com.fenrovo.android.utils.FenrovoQuery;
import com.fenrovo.android.utils.SharePref;
import com.fenrovo.server.Store;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** Sign up, email validation, the targets wizard, log out and a lost session; the rules under them. */
@RunWith(RobolectricTestRunner.class)
public class AccountSetupTest extends AccountTestBase {

    /** The sign-up dialog the vitals step opened last, once its view is there. */
    private static View signupDialog(Fragment vitals, Class<? extends DialogFragment> type) {
        // Dialogs are looked up among the vitals fragment's child fragments, not the activity's.
        // The first instance of the wanted type whose view is already inflated wins, so a dialog
        // added but not yet laid out is skipped.
        for (Fragment f : vitals.getChildFragmentManager().getFragments()) {
            if (type.isInstance(f) && f.getView() != null) {
                return f.getView();
            }
        }
        // Reached when no matching dialog has a view, failing the test here instead of handing
        // null to a later findViewById.
        throw new AssertionError("no " + type.getSimpleName());
    }

    @Test
    public void signUpCreatesTheAccountLogsInAndAsksToValidateTheEmail() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Advances the main looper clock three seconds so the splash's posted work runs before its
        // sign-up button is tapped.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        splash.findViewById(R.id.splash_signup).performClick();
        // Robolectric does not launch the started activity, so the intent the splash recorded is
        // taken with started and used to build the sign-up screen by hand.
        CreateAccountActivityV2 signup = Robolectric.buildActivity(CreateAccountActivityV2.class, started(splash)).setup().get();
        // The three sign-up steps replace one another in the same container, so each step's view
        // is fetched again by container id after every Next.
        Fragment vitals = signup.getSupportFragmentManager().findFragmentById(R.id.create_account_fragment_container);

        // Each vitals icon opens an editor. Gender, weight and height are dialog fragments found
        // through signupDialog, while the birthday is a platform DatePickerDialog read from
        // ShadowDialog.
        vitals.getView().findViewById(R.id.signupSexIcon).performClick();
        View gender = signupDialog(vitals, GenderDialogFragment.class);
        gender.findViewById(R.id.femaleRadio).performClick();
        gender.findViewById(R.id.change_gender_button).performClick();

        vitals.getView().findViewById(R.id.signupWeightIcon).performClick();
        View weight = signupDialog(vitals, WeightDialogFragment.class);
        ((Spinner) weight.findViewById(R.id.weight_type_dropdown)).setSelection(0);
        ((EditText) weight.findViewById(R.id.weight_edt)).setText("64");
        weight.findViewById(R.id.change_weight_button).performClick();

        vitals.getView().findViewById(R.id.signupBdayIcon).performClick();
        DatePickerDialog birthday = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months are zero-based, so month 4 here becomes month 5 in the stored
        // birthdate checked below.
        birthday.updateDate(1990, 4, 12);
        birthday.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        vitals.getView().findViewById(R.id.signupHeightIcon).performClick();
        View height = signupDialog(vitals, HeightDialogFragment.class);
        // With metric chosen, the centimetre field is the one read, so 170 reaches the server as
        // 170 cm.
        height.findViewById(R.id.metric).performClick();
        ((EditText) height.findViewById(R.id.cm_edt)).setText("170");
        height.findViewById(R.id.change_height_button).performClick();
        // Lets the updates posted by the dialogs reach the vitals view before its gender text is
        // read.
        ShadowLooper.idleMainLooper();
        assertEquals("Female", ((TextView) vitals.getView().findViewById(R.id.sexText)).getText().toString());
        vitals.getView().findViewById(R.id.nextText).performClick();

        View goal = signup.getSupportFragmentManager().findFragmentById(R.id.create_account_fragment_container).getView();
        // Picking the lose option is what later appears as a weightGoal pref of -1.0 on the
        // created user.
        goal.findViewById(R.id.loseLayout).performClick();
        goal.findViewById(R.id.nextText).performClick();

        View account = signup.getSupportFragmentManager().findFragmentById(R.id.create_account_fragment_container).getView();
        ((EditText) account.findViewById(R.id.edtUserName)).setText("new@example.com");
        ((EditText) account.findViewById(R.id.edtPassword)).setText("new12345");
        ((EditText) account.findViewById(R.id.edtConfirmPassword)).setText("new1234");
        // The confirmation differs from the password by one character, so the next bar stays
        // hidden even with the licence box ticked. Making the two match is what shows the bar.
        account.findViewById(R.id.licenseCheck).performClick();
        assertEquals(View.GONE, account.findViewById(R.id.nextBar).getVisibility());
        ((EditText) account.findViewById(R.id.edtConfirmPassword)).setText("new12345");
        assertEquals(View.VISIBLE, account.findViewById(R.id.nextBar).getVisibility());
        account.findViewById(R.id.nextText).performClick();

        // dialogMessage waits for a showing dialog with non-empty message text, so this holds only
        // once the account is created and the configured-targets notice is up.
        assertTrue(dialogMessage().startsWith("All your personalized nutrition targets have been configured"));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Confirming the notice starts the email validation screen rather than the diary.
        assertEquals(ValidationActivity.class.getName(), started(signup).getComponent().getClassName());

        // The store record shows what the app sent: the gender, the birthdate in zero-padded
        // year-month-day form, and weight and height in metric units.
        Store.User created = server.store().user("new@example.com");
        assertEquals("Female", created.gender);
        assertEquals("1990-05-12", created.birthdate);
        assertEquals(64.0, created.weightKg(), 1e-9);
        assertEquals(170.0, created.heightCm(), 1e-9);
        assertEquals("-1.0", created.prefs.get("weightGoal"));
        // The new account ends up logged in: the current user holds the created id, and its
        // session key is the same token persisted under authtoken for the next start.
        assertEquals(created.id, FenrovoApplication.get().getCurrentUser().getUserId());
        assertEquals(FenrovoApplication.get().getCurrentUser().getSessionKey(), SharePref.getString(signup, "authtoken", null));
    }

    @Test
    public void emailValidationResendsToAnEditedAddressThenGoesOnWithTheLinksAction() throws Exception {
        // The weightInKG pref means, by the handleLogin test below, that this user will not need
        // the targets wizard after validating.
        Store.User late = server.store().newUser("late@exmaple.com", "late12345"); // mistyped at sign-up
        late.prefs.put("weightInKG", "70");
        String key = server.store().newSession(late);
        // A view intent carrying act, auth and id logs in through the link. Because this user's
        // address is not validated, the splash starts the validation screen instead of the diary.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, new Intent(Intent.ACTION_VIEW,
                Uri.parse("https://diary.example/?act=2&auth=" + key + "&id=" + late.id))).setup().get();
        Intent validation = started(splash);
        assertEquals(ValidationActivity.class.getName(), validation.getComponent().getClassName());
        splash.finish(); // the validation screen clears the task
        ActivityController<ValidationActivity> controller = Robolectric.buildActivity(ValidationActivity.class, validation).setup();
        ValidationActivity screen = controller.get();

        // Resend reveals the address field. Editing it and sending changes the user's email in the
        // store, as the check on late.email confirms.
        screen.findViewById(R.id.resendButton).performClick();
        ((EditText) screen.findViewById(R.id.edtUserName)).setText("late@example.com");
        screen.findViewById(R.id.sendLinkButton).performClick();
        // The link-sent label turns visible only after the send completes in the background, so
        // the test idles until then.
        waitFor(() -> screen.findViewById(R.id.tv_linksent).getVisibility() == View.VISIBLE);
        assertEquals("late@example.com", ((TextView) screen.findViewById(R.id.tv_email_to)).getText().toString());
        assertEquals("late@example.com", late.email);

        // Requests the server's validate address the way the emailed link would. After this, the
        // screen's poll can see the address as validated.
        HttpURLConnection link = (HttpURLConnection) new URL(server.url() + "validate?email=late@example.com").openConnection();
        assertEquals(200, link.getResponseCode());
        link.disconnect();
        Intent back = waitFor(() -> shadowOf(screen).getNextStartedActivity()); // the poll (3 s, then every 10 s) sees VALIDATED_EMAIL
        controller.pause().stop();
        screen.finish();
        assertEquals(SplashActivity.class.getName(), back.getComponent().getClassName());

        // The splash is rebuilt from the intent the validation screen sent, and it hands the
        // link's action 2 on to the diary.
        SplashActivity again = Robolectric.buildActivity(SplashActivity.class, back).setup().get();
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        Intent diary = started(again);
        assertEquals(MainActivity.class.getName(), diary.getComponent().getClassName());
        assertEquals("2", diary.getStringExtra("action"));

        // back on the validation screen logs out
        controller = Robolectric.buildActivity(ValidationActivity.class).setup();
        // A fresh validation screen, built with no intent, shows that its back button alone logs
        // the current user out and returns to the splash.
        controller.get().onBackPressed();
        assertEquals(SplashActivity.class.getName(), started(controller.get()).getComponent().getClassName());
        assertFalse(FenrovoApplication.get().getCurrentUser().isLoggedIn());
        controller.pause();
    }

    @Test
    public void theTargetsWizardStoresTheVitalsAndOpensTheDiary() {
        // The user is marked validated but has no weight pref, so logging in leads to the targets
        // wizard rather than the diary.
        Store.User first = server.store().newUser("wizard@example.com", "wizard123");
        first.prefs.put("email.validated", "true");
        LoginActivity login = loginWith("wizard@example.com", "wizard123");
        // Each Next below moves the wizard to a step whose view only appears after the click, so
        // every field is fetched through waitFor.
        SetTargetsActivity wizard = Robolectric.buildActivity(SetTargetsActivity.class, started(login)).setup().get();

        wizard.findViewById(R.id.btnNext).performClick();
        ((View) waitFor(() -> wizard.findViewById(R.id.rbFemale))).performClick();
        wizard.findViewById(R.id.btnNext).performClick();
        ((EditText) waitFor(() -> wizard.findViewById(R.id.edtCentimeters))).setText("165");
        wizard.findViewById(R.id.btnNext).performClick();
        ((EditText) waitFor(() -> wizard.findViewById(R.id.edtWeight))).setText("62.5");
        wizard.findViewById(R.id.btnNext).performClick();
        ViewGroup picker = waitFor(() -> wizard.findViewById(R.id.datePicker));
        ((android.widget.DatePicker) picker.getChildAt(0)).updateDate(1990, 4, 12);
        // The hint shows the age for the picked date. Stripping every non-digit leaves just that
        // number, which must equal Day's own age for the same one-based date.
        assertEquals(new Day(1990, 5, 12).getAge() + "", ((TextView) wizard.findViewById(R.id.tvHint)).getText().toString().replaceAll("\\D", ""));
        wizard.findViewById(R.id.btnNext).performClick();

        // The last Next saves the vitals and opens the diary. Afterwards the store holds them in
        // metric units, the wizard is no longer needed, and targets are cached for the current
        // user.
        assertEquals(MainActivity.class.getName(), started(wizard).getComponent().getClassName());
        assertEquals("Female", first.gender);
        assertEquals("1990-05-12", first.birthdate);
        assertEquals(165.0, first.heightCm(), 1e-9);
        assertEquals(62.5, first.weightKg(), 1e-9);
        assertFalse(FenrovoQuery.needsToSetTargets());
        assertFalse(FenrovoApplication.get().getCurrentUser().getTargetsCache().getAll().isEmpty());
    }

    @Test
    public void logOutEndsTheSessionOnTheServerToo() throws Exception {
        logIn("friend@example.com", "friend1234");
        // The key is kept before logging out so the server's session table can be checked
        // afterwards.
        String key = FenrovoApplication.get().getCurrentUser().getSessionKey();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The diary fragment appears asynchronously, so each attempt advances the looper 50 ms
        // before asking MainActivity for it.
        waitFor(() -> {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            return main.getDiaryFragment();
        });
        main.findViewById(R.id.menu_profile).performClick();
        ((View) waitFor(() -> main.findViewById(R.id.tv_logout_button))).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(LoginActivity.class.getName(), started(main).getComponent().getClassName());
        assertFalse(FenrovoApplication.get().getCurrentUser().isLoggedIn());
        // The server-side session is removed by a background call after the screen has already
        // moved to login, so the test waits for the key to disappear rather than checking at once.
        waitFor(() -> !server.store().sessions.containsKey(key));
    }

    @Test
    public void aLostOrMissingSessionLogsOutAndReturnsToTheSplash() throws Exception {
        logIn("friend@example.com", "friend1234");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Deleting the session on the server makes the next authenticated call fail while the app
        // still believes it is logged in.
        server.store().sessions.remove(FenrovoApplication.get().getCurrentUser().getSessionKey());
        try {
            FenrovoQuery.loadTargets();
        } catch (QueryException e) {
            // handleError receives the failure. For an authentication failure it shows a toast,
            // logs out and starts the splash, which the asserts below check.
            Crondroid.handleError(main, "", e);
        }
        assertEquals(SplashActivity.class.getName(), started(main).getComponent().getClassName());
        assertEquals("Authentication failed. Have to login again...", ShadowToast.getTextOfLatestToast());
        assertFalse(FenrovoApplication.get().getCurrentUser().isLoggedIn());

        // logged out, a call the app wraps again still reads as "Not Logged In"
        try {
            // This call runs with no user logged in, and handleError must still route its failure
            // to the splash the same way.
            FenrovoQuery.setPref("time.24hr", "true");
        } catch (QueryException e) {
            Crondroid.handleError(main, "", e);
        }
        assertEquals(SplashActivity.class.getName(), started(main).getComponent().getClassName());
    }

    @Test
    public void queryExceptionsAreClassifiedByTheServersText() {
        // Classification looks through nested causes: the exact server text still counts after one
        // or two wrappings, but extra words stop the authentication text from matching.
        assertTrue(new QueryException(new QueryException("Authentication Failed")).isAuthenticationError());
        assertTrue(new QueryException(new QueryException(new QueryException("Not Logged In"))).isAuthenticationError());
        assertFalse(new QueryException("Not Logged In yet?").isAuthenticationError());
        assertTrue(new QueryException(new QueryException("Login: Invalid username or password")).isPasswordError());
        // The message read through the wrapping loses the colon after Login but keeps the rest of
        // the server text.
        assertEquals("Login Invalid username or password", new QueryException(new QueryException("Login: Invalid username or password")).getMessage());
        assertTrue(new QueryException("Gold Subscription Required").isSubscriptionError());
        // A trailing word stops the subscription match, while a leading word, as in the line
        // above, does not.
        assertFalse(new QueryException("Subscription Required soon").isSubscriptionError());
        assertTrue(new QueryException("Invalid Rights: gold").isInvalidRights());
        // A VersionException does not count as an authentication error here.
        assertFalse(new VersionException().isAuthenticationError());
    }

    @Test
    public void handleLoginKeepsTheServersPrefsAndRoutesByThem() throws Exception {
        // The reply has the shape of a login response: version, user id and session key, profile
        // fields, sharing, a prefs array of key/val pairs, and an optional pro block.
        JSONObject reply = new JSONObject().put("version", 1).put("id", 7).put("sessionKey", "k7").put("age", 40)
                .put("gender", "Male").put("weight", "80").put("sharing", new JSONObject())
                .put("prefs", new JSONArray().put(new JSONObject().put("key", "gold").put("val", "true"))
                        .put(new JSONObject().put("key", "goldType").put("val", "pro")))
                .put("pro", new JSONObject().put("name", "Dr. Lee"));
        FenrovoQuery.handleLogin(reply);
        assertTrue(FenrovoQuery.needsToSetTargets()); // no weightInKG among the prefs: the wizard
        // The gold pref set to true turns ads off, and the pro block's name is read back through
        // getProName.
        assertFalse(FenrovoQuery.showAds());
        assertEquals("Dr. Lee", FenrovoQuery.getProName());

        // With the version raised to 2, handleLogin throws a VersionException, and the current
        // user keeps id 7. A mismatched reply is therefore rejected before the new id is stored.
        reply.put("version", 2).put("id", 8);
        try {
            FenrovoQuery.handleLogin(reply);
            throw new AssertionError("no VersionException");
        } catch (VersionException e) {
            assertEquals(7, FenrovoApplication.get().getCurrentUser().getUserId());
        }

        // The prefs array is replaced, so gold is gone and a weightInKG of 80 now means no wizard.
        // Dropping the pro block makes getProName return null.
        reply.put("version", 1).put("prefs", new JSONArray().put(new JSONObject().put("key", "weightInKG").put("val", "80")));
        reply.remove("pro");
        FenrovoQuery.handleLogin(reply);
        assertFalse(FenrovoQuery.needsToSetTargets());
        assertEquals(80.0, FenrovoQuery.getWeightInKg(), 1e-9);
        assertEquals(null, FenrovoQuery.getProName());
    }

    @Test
    public void daysRoundTripThroughTextAndParcels() {
        // The unpadded month in the input is accepted and printed back zero-padded.
        Day day = new Day("1990-5-12");
        assertEquals("1990-05-12", day.toString());
        assertEquals(day, new Day(day.toString()));
        // The Date form, the millisecond time form and the parcel form must each compare equal to
        // the original Day.
        assertEquals(day, new Day(day.toDate()));
        assertEquals(day, new Day(day.getTime()));
        Parcel p = Parcel.obtain();
        day.writeToParcel(p, 0);
        // Rewinding to position 0 is needed before reading, or CREATOR would start reading after
        // the written data.
        p.setDataPosition(0);
        assertEquals(day, Day.CREATOR.createFromParcel(p));
        // getMonth is one-based (5 for May), unlike the picker months used in the tests above.
        assertEquals(5, day.getMonth());
        assertEquals("5", day.getStringMonth());
        Day today = Day.today();
        // Taking 30 years off today's date, with month and day kept, must give an age of exactly
        // 30, so the birthday itself counts as already reached.
        assertEquals(30, new Day(today.getYear() - 30, today.getMonth(), today.getDay()).getAge());
    }
}
