// Stand-in for Google Fit's SessionsClient: a session's data sets go into the fitness history.
package com.google.android.gms.fitness;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.fitness.data.DataSet;
import com.google.android.gms.fitness.request.SessionInsertRequest;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class SessionsClient {
    private final GoogleSignInAccount account;

    SessionsClient(GoogleSignInAccount account) {
        this.account = account;
    }

    public Task<Void> insertSession(SessionInsertRequest request) {
        if (account == null)
            return Fitness.signInRequired();
        // Unlike Google Fit, only the data sets are kept; the session itself is dropped.
        for (DataSet dataSet : request.getDataSets())
            HistoryClient.insert(dataSet);
        return Tasks.forResult(null);
    }
}
