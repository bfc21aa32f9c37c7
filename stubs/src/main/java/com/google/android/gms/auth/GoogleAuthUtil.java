// Stand-in for Google Play services' GoogleAuthUtil: Google's token servers can't be reached, so
// the token handed out names the account and scope it was asked for.
package com.google.android.gms.auth;

import android.accounts.Account;
import android.content.Context;

import java.io.IOException;

public final class GoogleAuthUtil {
    private GoogleAuthUtil() {
    }

    public static String getToken(Context context, Account account, String scope) throws IOException, UserRecoverableAuthException {
        if (account == null)
            throw new IllegalArgumentException("Account cannot be null");
        return "standin:" + account.name + ":" + scope;
    }
}
