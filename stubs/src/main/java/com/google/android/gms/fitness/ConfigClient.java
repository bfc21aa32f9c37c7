// Stand-in for Google Fit's ConfigClient: turning Google Fit off for the app keeps the stored data.
package com.google.android.gms.fitness;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class ConfigClient {
    private final GoogleSignInAccount account;

    ConfigClient(GoogleSignInAccount account) {
        this.account = account;
    }

    public Task<Void> disableFit() {
        if (account == null)
            return Fitness.signInRequired();
        return Tasks.forResult(null);
    }
}
