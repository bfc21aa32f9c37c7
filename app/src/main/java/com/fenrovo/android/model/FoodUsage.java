/*
 * Reads from JSON how widely a food is used: its serving and ingredient counts and whether other
 * users use it. getBoolean and getInt throw JSONException when a key is missing or has the wrong
 * type.
 */
package com.fenrovo.android.model;

import org.json.JSONException;
import org.json.JSONObject;

public class FoodUsage {
    public int servings;
    public int ingredients;
    public boolean usedByOthers;

    public FoodUsage(JSONObject json) throws JSONException {
        usedByOthers = json.getBoolean("used_by_others");
        ingredients = json.getInt("ingredients");
        servings = json.getInt("servings");
    }
}
