/*
 * Stores favourite foods as pairs of a food id and a translation id, and moves them between
 * objects, JSON and shared preferences. save writes the map's values as one JSON array string
 * under "fav_foods", and load reads it back through parse, so both depend on the same two field
 * names.
 */
package com.fenrovo.android.model;

import com.fenrovo.android.FenrovoApplication;
import com.fenrovo.android.utils.SharePref;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FavouriteFood {

	private int foodId;
	private int translationId;

	public FavouriteFood(int foodId, int translationId) {
		this.foodId = foodId;
		this.translationId = translationId;
	}

	public int getFoodId() {
		return foodId;
	}

	public int getTranslationId() {
		return translationId;
	}

	/**
	 * A null array yields an empty list, and an element missing either key makes getInt throw.
	 */
	public static List<FavouriteFood> parse(JSONArray json) throws JSONException {
		List<FavouriteFood> foods = new ArrayList<FavouriteFood>();
		if (json != null) {
			for (int x = 0; x < json.length(); x++) {
				JSONObject object = json.getJSONObject(x);
				FavouriteFood food = new FavouriteFood(object.getInt("foodId"), object.getInt("translationId"));
				foods.add(food);
			}
		}
		return foods;
	}

	public JSONObject toJSONObject() throws JSONException {
		JSONObject json = new JSONObject().put("foodId", foodId).put("translationId", translationId);
		return json;
	}

	/**
	 * Only the map's values are written; keys are dropped and the order follows the map's
	 * iteration.
	 */
	public static JSONArray toJSONArray(Map<Integer, FavouriteFood> foods) throws JSONException {
		JSONArray json = new JSONArray();
		for (FavouriteFood food : foods.values()) {
			json.put(food.toJSONObject());
		}
		return json;
	}

	public static void save(Map<Integer, FavouriteFood> foods) {
		if (foods != null) {
			try {
				SharePref.putString(FenrovoApplication.get(), "fav_foods", toJSONArray(foods).toString());
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Returns null, not an empty list, when nothing was saved; stored text that is not a JSON
	 * array throws.
	 */
	public static List<FavouriteFood> load() throws JSONException {
		String data = SharePref.getString(FenrovoApplication.get(), "fav_foods", null);
		if (data != null) {
			JSONArray json = new JSONArray(data);
			return parse(json);
		}
		return null;
	}

}
