// Stand-in for Google Play services' GoogleSignInApi. The sign-in screen belongs to the Play
// services app, which is not here: the intent it is started with resolves to nothing, and the
// result intent that comes back names the chosen account in the extra "authAccount"
// (AccountManager.KEY_ACCOUNT_NAME). Reading such a result signs that account in, so a test signs
// one in by handing the activity that result, or by reading one here.
package com.google.android.gms.auth.api.signin;

import android.accounts.AccountManager;
import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Status;

public class GoogleSignInApi {
    public static final String ACTION_SIGN_IN = "com.google.android.gms.auth.GOOGLE_SIGN_IN";

    public Intent getSignInIntent(GoogleApiClient client) {
        return new Intent(ACTION_SIGN_IN);
    }

    public GoogleSignInResult getSignInResultFromIntent(Intent data) {
        String email = data == null ? null : data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
        if (email == null)
            return new GoogleSignInResult(null, new Status(12501, "Sign in cancelled"));
        GoogleSignInAccount account = new GoogleSignInAccount(email);
        GoogleSignIn.signedIn = account;
        return new GoogleSignInResult(account, Status.RESULT_SUCCESS);
    }
}
