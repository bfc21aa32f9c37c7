// Stand-in for the Facebook SDK's LoginManager. The Facebook login screen belongs to the Facebook
// app, which is not here: the intent it is started with resolves to nothing, and the result intent
// that comes back carries the granted token in the extra "access_token", so a test logs in by
// handing the activity that result.
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.Profile;

import java.util.ArrayList;
import java.util.Collection;

public class LoginManager {
    public static final int LOGIN_REQUEST_CODE = 0xface;
    public static final String ACTION_LOGIN = "com.facebook.LOGIN";

    private static final LoginManager INSTANCE = new LoginManager();

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        Intent intent = new Intent(ACTION_LOGIN).putStringArrayListExtra("permissions", new ArrayList<>(permissions));
        activity.startActivityForResult(intent, LOGIN_REQUEST_CODE);
    }

    public void logOut() {
        Profile.setCurrentProfile(null);
    }

    /** Reports the login screen's result to the callback; true as the result was handled. */
    public boolean onActivityResult(int resultCode, Intent data, FacebookCallback<LoginResult> callback) {
        if (resultCode == Activity.RESULT_CANCELED) {
            callback.onCancel();
        } else if (data == null || data.getStringExtra("access_token") == null) {
            callback.onError(new FacebookException("Login returned no access token"));
        } else {
            AccessToken token = new AccessToken(data.getStringExtra("access_token"));
            Profile.setCurrentProfile(new Profile());
            callback.onSuccess(new LoginResult(token));
        }
        return true;
    }
}
