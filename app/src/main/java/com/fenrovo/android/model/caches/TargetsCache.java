/*
 * Holds Target settings keyed by nutrient id and persists them to shared preferences under
 * "target_cache" as a JSON object with a "targets" array. initTargets replaces the whole map from
 * such an object and stores it; the object comes from the caller or from loadTargets reading the
 * stored string. put and remove change one entry, then call updateCache, which writes a snapshot
 * on a background thread. clear empties only the map and writes nothing.
 */
package com.fenrovo.android.model.caches;

import android.support.annotation.Nullable;
import android.util.SparseArray;

import com.fenrovo.android.FenrovoApplication;
import com.fenrovo.android.exceptions.QueryException;
import com.fenrovo.android.model.Target;
import com.fenrovo.android.utils.SharePref;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class TargetsCache {

    private SparseArray<Target> targetMap = new SparseArray<>();
    private int saveSequence;
    private int savedSequence;

    public @Nullable
    Target get(int nutrientId) {
        return targetMap.get(nutrientId);
    }

    public ArrayList<Target> getAll() {
        ArrayList<Target> list = new ArrayList<>();
        for (int i = 0; i < targetMap.size(); i++) {
            list.add(targetMap.valueAt(i));
        }
        return list;
    }

    public void put(Target target) {
        targetMap.put(target.getNutrientId(), target);
        updateCache();
    }

    public void remove(int nutrientId) {
        targetMap.remove(nutrientId);
        updateCache();
    }

    public void clear() {
        targetMap.clear();
    }

    /**
     * getTargets runs before the clear, so a parse failure throws QueryException and leaves both
     * the map and the stored string unchanged.
     */
    public void initTargets(JSONObject json) throws QueryException {
            Target[] targets = getTargets(json);
            targetMap.clear();
            for (Target target: targets) {
                targetMap.put(target.getNutrientId(), target);
            }

        SharePref.putString(FenrovoApplication.get(), "target_cache", json.toString());
    }

    /**
     * Each entry needs "id", "vis" and "custom". "min" and "max" are optional and stay at Target's
     * defaults when absent. Any failure, including a missing "targets" key, is wrapped in
     * QueryException.
     */
    private Target[] getTargets(JSONObject json) throws QueryException {
        List<Target> targets = new LinkedList<>();
        try {
            JSONArray array = json.getJSONArray("targets");
            for (int i = 0; i < array.length(); i++) {
                JSONObject targetJSON = array.getJSONObject(i);
                Target target = new Target();

                target.setNutrientId(targetJSON.getInt("id"));
                target.setVisible(targetJSON.getBoolean("vis"));
                target.setCustomTarget(targetJSON.getBoolean("custom"));
                if (targetJSON.has("min")) {
                    target.setMin(targetJSON.getDouble("min"));
                }
                if (targetJSON.has("max")) {
                    target.setMax(targetJSON.getDouble("max"));
                }
                targets.add(target);
            }
            return targets.toArray(new Target[0]);
        } catch(Exception e) {
            throw new QueryException(e);
        }
    }

    public void loadTargets() {
        String target = SharePref.getString(FenrovoApplication.get(), "target_cache", null);
        loadTargets(target);
    }

    /**
     * A stored string that fails to parse is only logged, and the map keeps its current entries.
     */
    private void loadTargets(String target) {
        if (target == null) { return; }
        try {
            JSONObject jsonObject = new JSONObject(target);
            initTargets(jsonObject);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * save is synchronized, so two of these threads never write at once. A snapshot older than the
     * last one written is skipped.
     */
    private void updateCache() {
        // The snapshot list is built on the calling thread, so puts and removes made after this
        // call do not change which targets this thread writes.
        final List<Target> snapshot = getAll();
        // Each call takes a number higher than the last. Example: if calls 1 and 2 finish in the
        // order 2 then 1, snapshot 2 is written and savedSequence becomes 2. Snapshot 1 is then
        // skipped because 1 is not above 2.
        final int sequence = ++saveSequence;
        new Thread(new Runnable() {
           @Override
           public void run() {
               try {
                   JSONObject jsonObject = new JSONObject();
                   JSONArray targetArray = new JSONArray();
                   for (Target target: snapshot) {
                       targetArray.put(target.toJSON());
                   }
                   jsonObject.put("targets", targetArray);
                   synchronized (TargetsCache.this) {
                       if (sequence > savedSequence) {
                           savedSequence = sequence;
                           save(jsonObject.toString());
                       }
                   }
               } catch (Exception e) {
                   // A failure while building the JSON is only logged. Nothing is written for that
                   // snapshot, and a later snapshot can still be saved.
                   e.printStackTrace();
               }
           }
        }).start();
    }

    private synchronized void save(String string) {
        if (string == null) { return; }
        SharePref.putString(FenrovoApplication.get(), "target_cache", string);
    }

}
