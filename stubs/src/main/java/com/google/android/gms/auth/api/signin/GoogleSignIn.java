// Stand-in for Google Play services' GoogleSignIn: reports the account signed in through
// GoogleSignInApi's result (none until then); granting more access goes through the same screen.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public final class GoogleSignIn {
    static volatile GoogleSignInAccount signedIn;

    private GoogleSignIn() {
    }

    public static GoogleSignInAccount getLastSignedInAccount(Context context) {
        return signedIn;
    }

    public static boolean hasPermissions(GoogleSignInAccount account, GoogleSignInOptionsExtension... extensions) {
        return account != null;
    }

    public static void requestPermissions(Activity activity, int requestCode, GoogleSignInAccount account, GoogleSignInOptionsExtension... extensions) {
        activity.startActivityForResult(new Intent(GoogleSignInApi.ACTION_SIGN_IN), requestCode);
    }
}
