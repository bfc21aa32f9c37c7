/*
 * Keeps ExActivity objects in a static SparseArray keyed by id and shared by all callers in the
 * process. A put with an existing id replaces the earlier entry. get and remove return quietly
 * when the array is null, and put creates it again.
 */
package com.fenrovo.android.model.caches;

import android.support.annotation.Nullable;
import android.util.SparseArray;

import com.fenrovo.android.model.ExActivity;

public class ActivityCache {

    private static SparseArray<ExActivity> activities = new SparseArray<>();

    public static @Nullable ExActivity get(int id) {
        if (activities == null) return null;
        return activities.get(id);
    }

    public static void put(ExActivity activity) {
        if (activities == null) activities  = new SparseArray<>();
        activities.put(activity.getId(), activity);
    }

    public static void remove(int id) {
        if (activities == null) return;
        activities.remove(id);
    }

    public static void sync() {
    }

}
