/*
 * Drives the app's own start in Robolectric against the in-process server that ServerTestBase
 * starts: the splash, the login form, and then either the diary or an error dialog.
 * logInFromSplash builds the splash, clicks its Log in view, follows the intent it started to
 * LoginActivity and sends the form. Login and the diary load finish later, so await idles the main
 * looper and polls a supplier until it gives a value. find searches a view tree for the text a
 * test waits for.
 */
package com.fenrovo.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.fenrovo.android.activities.LoginActivity;
import com.fenrovo.android.activities.MainActivity;
import com.fenrovo.android.activities.SplashActivity;
import com.fenrovo.android.fragments.DiaryFragmentV2;
import com.fenrovo.android.model.Day;
import com.fenrovo.android.model.Note;
import com.fenrovo.android.utils.FenrovoQuery;

import java.time.Duration;
import java.util.function.Supplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The app's own start: splash, Log in, the login form, the diary. */
@RunWith(RobolectricTestRunner.class)
public class StartLoginDiaryTest extends ServerTestBase {

    @Test
    public void loggingInFromTheSplashShowsTheUsersDiary() throws Exception {
        // the user's day on the server, put there by the app's own add call
        logIn("demo@example.com", "demo1234");
        // The note is added through the app's own call for today, so the diary opened after login
        // has a known line to look for.
        Note note = new Note("Porridge before the morning run");
        note.setDay(Day.today());
        FenrovoQuery.addNote(note);
        // Logging out again means the session used below is the one made by the login form, not by
        // the call above.
        FenrovoQuery.logoutSilent();

        LoginActivity login = logInFromSplash("demo@example.com", "demo1234");
        // getNextStartedActivity gives null until the login's answer has come in and started the
        // next screen, so it is polled.
        Intent diary = await(() -> shadowOf(login).getNextStartedActivity());
        assertEquals(MainActivity.class.getName(), diary.getComponent().getClassName());

        // Robolectric records the started intent without starting it, so the test builds
        // MainActivity from that intent itself.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, diary).setup().get();
        View shown = await(() -> find(main.getWindow().getDecorView(), "Porridge before the morning run"));
        assertTrue(shown.isShown());
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.realtabcontent) instanceof DiaryFragmentV2);
    }

    @Test
    public void aWrongPasswordShowsTheServersErrorAndStaysOnTheLoginScreen() throws Exception {
        LoginActivity login = logInFromSplash("demo@example.com", "wrong");
        // Null while no dialog is showing or the shown one lacks the server's message, which keeps
        // await polling.
        await(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            return d != null && d.isShowing() ? find(d.getWindow().getDecorView(), "Invalid username or password") : null;
        });
        assertNull(shadowOf(login).getNextStartedActivity());
        assertFalse(login.isFinishing());
    }

    /** Starts the splash, taps Log in, and sends the login form with these credentials. */
    private static LoginActivity logInFromSplash(String email, String password) {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Advancing the main looper's clock by 3 seconds runs the splash's delayed tasks before
        // its Log in view is clicked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        splash.findViewById(R.id.splash_login).performClick();
        Intent intent = shadowOf(splash).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), intent.getComponent().getClassName());

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
        ((EditText) login.findViewById(R.id.edtUserName)).setText(email);
        ((EditText) login.findViewById(R.id.edtPassword)).setText(password);
        login.findViewById(R.id.btnLogin).performClick();
        return login;
    }

    /** Idles the main looper until the value shows up, for up to 10 s. */
    private static <T> T await(Supplier<T> value) throws InterruptedException {
        // 200 rounds of 50 ms give the 10 s limit; each round idles the main looper to run posted
        // work and sleeps so background calls can finish.
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            T v = value.get();
            if (v != null) {
                return v;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("nothing came within 10 s");
    }

    /**
     * Depth first, in child order: the first TextView whose text contains the string wins, and
     * null means no match anywhere in the tree.
     */
    private static View find(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
