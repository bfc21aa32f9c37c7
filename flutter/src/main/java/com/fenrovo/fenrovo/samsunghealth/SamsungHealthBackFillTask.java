/*
 * Pool job for one backfill day. Each run builds an import-mode SamsungHealthManager for its day
 * and gives it a BackFillResultListener pointing back at this task. It registers that manager with
 * the filler so it can be cancelled, then starts it. The public fields hold what the listener
 * reads when the import ends: the filler's counters, the shared results map and the final
 * listener.
 */
package com.fenrovo.fenrovo.samsunghealth;

import android.content.Context;

import com.fenrovo.fenrovo.model.Day;
import com.samsung.android.sdk.healthdata.HealthDataStore;

import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.Callable;

public class SamsungHealthBackFillTask implements Runnable {
    public SamsungHealthManager.SamsungHealthBackFiller filler;
    public SamsungHealthManager.onImportSamsungHealthManagerListener onDone;

    public Day day;
    public String userId;
    public HealthDataStore healthDataStore;
    public Callable methodConnectSH;
    public Map results;
    public Context context;

    public SamsungHealthBackFillTask(SamsungHealthManager.SamsungHealthBackFiller filler,
                                     Day day,
                                     String userId, final HealthDataStore healthDataStore,
                                     final Callable methodConnectSH,
                                     Map results,
                                     SamsungHealthManager.onImportSamsungHealthManagerListener onDone,
                                     Context context) {
        this.filler = filler;
        this.day = day;
        this.userId = userId;
        this.healthDataStore = healthDataStore;
        this.methodConnectSH = methodConnectSH;
        this.results = results;
        this.onDone = onDone;
        this.context = context;
    }

    @Override
    public void run() {
        SamsungHealthManager manager = new SamsungHealthManager(day, userId, healthDataStore, methodConnectSH, new BackFillResultListener(this), context);
        // The manager is added before execute, so the filler's cancel() can reach it even while it
        // is running.
        filler.asyncTasks.add(manager);
        // doInBackground ignores its arguments, so an empty array is enough here.
        manager.execute(new ArrayList[0]);
    }


}
