/*
 * Keeps Metric definitions, each with its Unit array, in a SparseArray keyed by metric id, and
 * mirrors them to shared preferences under "metric_cache". loadMetrics() reads that stored string
 * and passes it to the static loadMetrics(JSONArray). That method clears the application's cache,
 * rebuilds each Metric and its units from the array, then stores the array again. A freshly
 * received array and the offline copy therefore take the same path.
 */
package com.fenrovo.android.model.caches;

import android.support.annotation.Nullable;
import android.util.SparseArray;

import com.fenrovo.android.FenrovoApplication;
import com.fenrovo.android.model.Metric;
import com.fenrovo.android.model.Unit;
import com.fenrovo.android.utils.SharePref;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MetricsCache {

    private SparseArray<Metric> metrics = new SparseArray<>();

    public @Nullable Metric get(int id) {
        return metrics.get(id, null);
    }

    /**
     * Walks the keys in index order, which SparseArray keeps ascending, so the list comes out
     * sorted by metric id; an empty cache gives an empty list.
     */
    public ArrayList<Metric> getAll() {
        ArrayList<Metric> list = new ArrayList<>();
        int len = metrics.size();
        for (int i = 0; i < len; i++) {
            list.add(metrics.get(metrics.keyAt(i)));
        }
        return list;
    }

    public void put(Metric metric) {
        metrics.put(metric.getId(), metric);
    }

    public void loadMetrics() {
        loadMetrics(SharePref.getString(FenrovoApplication.get(), "metric_cache", null));
    }

    private void loadMetrics( String jsonData) {
        // With no stored copy yet, as on a first start, the cache is left untouched.
        if (jsonData == null) { return; }

        try {
            JSONArray array = new JSONArray(jsonData);
            loadMetrics(array);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * @param array
     * @throws JSONException
     */
    public static void loadMetrics(JSONArray array) throws JSONException {
        if (array == null) { return; }

        // Clear the current metrics before loading the new ones
        FenrovoApplication.get().getMetricsCache().metrics.clear();

        int len = array.length();
        for (int i = 0; i < len; i++) {
            JSONObject json = array.getJSONObject(i);
            Metric metric = new Metric();
            metric.setId(json.getInt("id"));
            metric.setName(json.getString("name"));

            JSONArray unitJSONArray = json.getJSONArray("units");
            List<Unit> units = new ArrayList<>();
            for (int iUnit = 0; iUnit < unitJSONArray.length(); iUnit++) {
                JSONObject unitJson = unitJSONArray.getJSONObject(iUnit);
                Unit unit = new Unit();
                unit.setId(unitJson.getInt("id"));
                unit.setName(unitJson.getString("name"));
                unit.setConversion(unitJson.getDouble("conversion"));
                units.add(unit);
            }

            // A metric whose "units" array is empty gets a zero-length Unit array.
            metric.setUnits(units.toArray(new Unit[0]));
            FenrovoApplication.get().getMetricsCache().put(metric);
        }

        // Save the metrics to the offline cache
        SharePref.putString(FenrovoApplication.get(), "metric_cache", array.toString());
    }

}
