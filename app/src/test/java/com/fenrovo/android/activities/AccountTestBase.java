package com.fenrovo.android.activities;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.fenrovo.android.R;
import com.fenrovo.android.ServerTestBase;

import java.util.function.Supplier;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** Waits for the app's background server calls the way a person waits for the screen. */
abstract class AccountTestBase extends ServerTestBase {

    /** Idles the main looper until the value is there (15 s at most). */
    static <T> T waitFor(Supplier<T> value) {
        for (int i = 0; i < 750; i++) {
            ShadowLooper.idleMainLooper();
            T v = value.get();
            if (v != null && !Boolean.FALSE.equals(v)) {
                return v;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        fail("waited 15 s in vain");
        return null;
    }

    /** Fills in the login form and taps Log in. */
    static LoginActivity loginWith(String email, String password) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.edtUserName)).setText(email);
        ((EditText) login.findViewById(R.id.edtPassword)).setText(password);
        login.findViewById(R.id.btnLogin).performClick();
        return login;
    }

    /** The next activity the given one starts. */
    static Intent started(Activity a) {
        return waitFor(() -> shadowOf(a).getNextStartedActivity());
    }

    /** The message of the dialog shown last, once one with a message is up. */
    static String dialogMessage() {
        return waitFor(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            TextView m = d == null ? null : d.findViewById(android.R.id.message);
            return m == null || !d.isShowing() || m.getText().length() == 0 ? null : m.getText().toString();
        });
    }
}
