package com.fenrovo.android.model.caches;

import android.support.annotation.Nullable;

import com.fenrovo.android.FenrovoApplication;
import com.fenrovo.android.model.NutrientInfo;
import com.fenrovo.android.utils.SharePref;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NutrientsCache {

    private HashMap<Integer, NutrientInfo> nutrients = new HashMap<>();
    private HashMap<NutrientInfo.Category, List<NutrientInfo>> categorized = new HashMap<>();

    public @Nullable
    NutrientInfo get(int id) {
        return nutrients.get(id);
    }

    /**
     * A later put with the same id replaces the map entry and moves the new object into the
     * category list of its own category, dropping the earlier object from its earlier list.
     */
    public void put(NutrientInfo info) {
        remove(info.getId());
        if (!nutrients.containsKey(info.getId())) {
            List<NutrientInfo> byCategory = categorized.get(info.getCategory());
            if (byCategory == null) {
                byCategory = new ArrayList<>();
                categorized.put(info.getCategory(), byCategory);
            }
            byCategory.add(info);
        }
        nutrients.put(info.getId(), info);
    }

    /**
     * @param category
     * @return a list that can be trusted  to never be null. If there is no category, a new one
     * is created, then returned
     */
    public List<NutrientInfo> getCategorized(NutrientInfo.Category category) {
        // A missing category gets an empty list that is stored here. A later put for that category
        // appends to this same list object.
        List<NutrientInfo> list = categorized.get(category);
        if (list == null) {
            list = new ArrayList<>();
            categorized.put(category, list);
        }
        return list;
    }

    public Collection<NutrientInfo> getAll() {
        return Collections.unmodifiableCollection(nutrients.values());
    }

    /**
     * Returns the live map, not a copy. Changes made through it skip the category lists.
     */
    public HashMap<Integer, NutrientInfo> getAllAsMap() {
        return nutrients;
    }

    /**
     * Drops the id from the map and the entry from its category list.
     */
    public void remove(int id) {
        NutrientInfo old = nutrients.remove(id);
        if (old != null && categorized.get(old.getCategory()) != null) {
            categorized.get(old.getCategory()).remove(old);
        }
    }

    public void loadNutrients() {
        String nutrientStr = SharePref.getString(FenrovoApplication.get(), "nutrient_cache", null);
        loadNutrients(nutrientStr);
    }

    private void loadNutrients(String nutrientStr) {
        if (nutrientStr == null) { return; }

        try {
            JSONArray array = new JSONArray(nutrientStr);
            loadNutrients(array);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * @param array
     * @throws JSONException
     */
    public static void loadNutrients(JSONArray array) throws JSONException {
        if (array == null) { return; }
        if (FenrovoApplication.get().getNutrientsCache() != null) {
            FenrovoApplication.get().getNutrientsCache().nutrients.clear();
            FenrovoApplication.get().getNutrientsCache().categorized.clear();
        }

        int len = array.length();
        for (int i = 0; i < len; i++) {
            JSONObject json = array.getJSONObject(i);
            NutrientInfo info = new NutrientInfo();
            info.setId(json.getInt("id"));
            // "pid", "rdi" and "track" are optional. When absent, the NutrientInfo defaults stay.
            if (json.has("pid")) {
                info.setParentId(json.getInt("pid"));
            }
            info.setName(json.getString("name"));
            info.setUnit(json.getString("unit"));
            // valueOf needs an exact enum constant name. Any other text throws
            // IllegalArgumentException, not JSONException.
            try {
                info.setCategory(NutrientInfo.Category.valueOf(json.getString("category")));
            } catch (IllegalArgumentException e) {
                // A category this app does not know stays unset, as for the two derived entries.
            }
            if (json.has("rdi")) {
                info.setReferenceDailyIntake(json.getDouble("rdi"));
            }

            if (json.has("track")) {
                info.setTrack(json.getBoolean("track"));
            }
            FenrovoApplication.get().getNutrientsCache().put(info);
        }
        // These two derived entries are added after the server list and are not part of the saved
        // string, so they are added again on every load.
        FenrovoApplication.get().getNutrientsCache().put(NutrientInfo.makeCaloriesBurned());
        FenrovoApplication.get().getNutrientsCache().put(NutrientInfo.makeCaloriesNet());

        // save nutrients to local cache
        SharePref.putString(FenrovoApplication.get(), "nutrient_cache", array.toString());
    }

}
