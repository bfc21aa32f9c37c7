/*
 * Parses one food recommendation from a JSON object: food id, name, source, overall percent
 * increase, a serving measure, the top nutrient increases and the food's macro values. getHits
 * turns the "hits" array of a response into a list in array order, and returns an empty list when
 * the key is absent. Nothing is sent back to JSON or a Parcel, and the setters only replace
 * fields.
 */
package com.fenrovo.android.model;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RecommendationHit {

    private int foodId;
    private SearchHit.Source source;
    private String name;
    /**
     * Maps a nutrient id to its increase amount, both taken as ints from "nutrient_increases".
     */
    private Map<Integer, Integer> topNutrientIncreases;
    private int percentIncrease;
    private Double amount;
    private String measureName;
    private int measureId;

    private double protein;
    private double carbs;
    private double fat;
    private double alcohol;


    public RecommendationHit(JSONObject jsonObject) throws JSONException {
        this.foodId = jsonObject.getInt("id");
        this.name = jsonObject.getString("name");
        // SearchHit.Source.find maps the source string; what an unknown string gives depends on
        // that method.
        this.source = SearchHit.Source.find(jsonObject.getString("source"));
        this.percentIncrease = jsonObject.getInt("percent_increase");
        this.measureName = jsonObject.getString("measure_name");
        this.measureId = jsonObject.getInt("measure_id");
        // optDouble with no fallback returns NaN when "measure_amount" is missing or is not a
        // number, so this constructor never leaves amount null.
        this.amount = jsonObject.optDouble("measure_amount");

        this.topNutrientIncreases = new HashMap<Integer, Integer>();
        // A repeated nutrient id keeps the amount of its last occurrence, because HashMap.put
        // overwrites earlier values.
        JSONArray array = jsonObject.getJSONArray("nutrient_increases");
        for (int i = 0; i < array.length(); i++) {
            JSONObject node = array.getJSONObject(i);
            topNutrientIncreases.put(node.getInt("id"), node.getInt("amount"));
        }

        // "food_macro_values" and all four of its keys are required; a missing one throws
        // JSONException.
        JSONObject macroValues = jsonObject.getJSONObject("food_macro_values");
        this.protein = macroValues.getDouble("protein");
        this.carbs = macroValues.getDouble("carbs");
        this.fat = macroValues.getDouble("fat");
        this.alcohol = macroValues.getDouble("alcohol");
    }

    /**
     * Any hit that fails to parse throws out of the loop, so getHits returns no partial list.
     */
    public static LinkedList<RecommendationHit> getHits(JSONObject jsonObject) throws JSONException {
        LinkedList<RecommendationHit> hits = new LinkedList<RecommendationHit>();

        if (jsonObject.has("hits")) {
            JSONArray array = jsonObject.getJSONArray("hits");

            for (int i = 0; i < array.length(); i++)
                hits.add(new RecommendationHit(array.getJSONObject(i)));
        }

        return hits;
    }

    public String getMeasureName() {
        return measureName;
    }

    public void setMeasureName(String measureName) {
        this.measureName = measureName;
    }

    public int getFoodId() {
        return foodId;
    }

    public void setFoodId(int foodId) {
        this.foodId = foodId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public SearchHit.Source getSource() {
        return source;
    }

    public void setSource(SearchHit.Source source) {
        this.source = source;
    }

    public int getPercentIncrease() {
        return percentIncrease;
    }

    public void setPercentIncrease(int percentIncrease) {
        this.percentIncrease = percentIncrease;
    }

    public Map<Integer, Integer> getTopNutrientIncreases() {
        return topNutrientIncreases;
    }

    public void setTopNutrientIncreases(Map<Integer, Integer> topNutrientIncreases) {
        this.topNutrientIncreases = topNutrientIncreases;
    }

    public int getMeasureId() {
        return measureId;
    }

    public void setMeasureId(int measureId) {
        this.measureId = measureId;
    }

    public Double getAmount() {
        return amount;
    }

    public void setAmount(Double amount) {
        this.amount = amount;
    }

    public double getProtein() {
        return protein;
    }

    public double getFat() {
        return fat;
    }

    public double getCarbs() {
        return carbs;
    }

    public double getAlcohol() {
        return alcohol;
    }
}
