// Stand-in for Google Fit's Fitness: the clients of the signed-in account's fitness data, which
// this stand-in keeps in memory (see HistoryClient).
package com.google.android.gms.fitness;

import android.content.Context;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public final class Fitness {
    private Fitness() {
    }

    public static HistoryClient getHistoryClient(Context context, GoogleSignInAccount account) {
        return new HistoryClient(account);
    }

    public static SessionsClient getSessionsClient(Context context, GoogleSignInAccount account) {
        return new SessionsClient(account);
    }

    public static ConfigClient getConfigClient(Context context, GoogleSignInAccount account) {
        return new ConfigClient(account);
    }

    /** Google Fit answers no call without a signed-in account. */
    static <T> Task<T> signInRequired() {
        return Tasks.forException(new IllegalStateException("4: The user must be signed in to make this API call."));
    }
}
