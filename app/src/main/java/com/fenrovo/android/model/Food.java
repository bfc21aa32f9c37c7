/*
 * Models a food or recipe: its name and translations, measures, per-nutrient amounts and, for
 * recipes, an ingredient list. A Food is built from a JSON object, which also registers it and any
 * alternate food in FoodCache; it can also be copied deeply with copy or rebuilt from a Parcel.
 * toJSON and writeToParcel write the same data back out. Nutrient amounts are stored once and
 * scaled to a chosen measure by getNutrientAmount(int, Measure). recomputeNutrients rebuilds them
 * for a recipe by summing each ingredient's contribution.
 */
package com.fenrovo.android.model;

import android.annotation.SuppressLint;
import android.os.Parcel;
import android.os.Parcelable;

import com.fenrovo.android.exceptions.QueryException;
import com.fenrovo.android.model.Measure.Type;
import com.fenrovo.android.model.caches.FoodCache;
import com.fenrovo.android.utils.FenrovoQuery;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Food implements Parcelable {

	/**
	 * ID of the food in the database
	 */
	private int foodId;

	/**
	 * ID of the user that owns the food if it is not pre-defined
	 */
	private int userId;

	/**
	 * User-facing name of the food
	 */
	private String name = "";

	/**
	 * Translation array for name
	 */
	private List<Translation> translations = new ArrayList<Translation>();

	/**
	 * Where this food came from
	 */
	private String source = "";

	/**
	 * Comment to describe how an item tastes, nutritional provenance, etc
	 */
	private String comment = "";

	private String barcode = "";

	private int category;

	/**
	 * Null means the food is not a recipe; any non-null list, even an empty one, makes isRecipe
	 * true.
	 */
	private List<Ingredient> recipe;

	/**
	 * Description of the placeholder measure that recomputeNutrients finds or creates to stand for
	 * the whole recipe.
	 */
	public final static String FULL_RECIPE = "full recipe";

	private static final long serialVersionUID = 1L;

	/**
	 * Keyed by nutrient id; a missing key means the value is unknown, which getNutrientAmount
	 * reports as 0 but hasNutrientValue and getRecipeAmount treat as absent.
	 */
	@SuppressLint("UseSparseArrays")
	private final Map<Integer, Double> nutrientAmounts = new HashMap<Integer, Double>();

	private final List<Measure> measures = new ArrayList<Measure>();

	/**
	 * Zero means no linked food, and toJSON then leaves the key out.
	 */
	private int alternateId;

	private int defaultMeasureId = 0;

	public Food() {
	}
	
	/**
	 * Reads fields in exactly the order writeToParcel writes them; reordering either side shifts
	 * every later value.
	 */
	protected Food(Parcel in) {
        foodId = in.readInt();
        userId = in.readInt();
        name = in.readString();
        source = in.readString();
        category = in.readInt();
        comment = in.readString();
        barcode = in.readString();
        // A null recipe is written as a null list and read back as null, so a non-recipe food
        // stays a non-recipe.
        recipe = in.createTypedArrayList(Ingredient.CREATOR);
        defaultMeasureId = in.readInt();
        alternateId = in.readInt();
        List<Measure> measures = in.createTypedArrayList(Measure.CREATOR);
        int[] nutrientIds = in.createIntArray();
        double[] nutrientAmounts = in.createDoubleArray();
        
        this.measures.clear();
        for(Measure measure : measures){
        	this.measures.add(measure);
        }
        this.nutrientAmounts.clear();
        // Ids and amounts arrive as two parallel arrays filled from the same map, so position x in
        // one matches position x in the other.
        if(nutrientIds != null){
        	for(int x = 0; x < nutrientIds.length; x++){
        		this.nutrientAmounts.put(nutrientIds[x], nutrientAmounts[x]);
        	}
        }
        translations.clear();
        List<Translation> translations = in.createTypedArrayList(Translation.CREATOR);
        if(translations != null){
        	 for(Translation translation : translations){
        		 // Translations without a language code are dropped on the way in.
        		 if(translation.getLanguageCode() != null){
        			 addTranslation(translation);
        		 }
             }
        }
    }

	/**
	 * Keys id, name, category, defaultMeasureId, source, measures and nutrients are required and
	 * throw JSONException when absent; barcode, comments, owner, ingredients, translations and
	 * alternateId are optional.
	 */
	public Food(JSONObject json) throws JSONException, QueryException {
		setFoodId(json.getInt("id"));
		setName(json.getString("name"));
		setCategory(json.getInt("category"));
		setDefaultMeasure(json.getInt("defaultMeasureId"));
		setSource(json.getString("source"));
		if (json.has("barcode")) {
			setBarcode(json.getString("barcode"));
		}
		if (json.has("comments")) {
			setComments(json.getString("comments"));
		}
		if (json.has("owner")) {
			setOwner(json.getInt("owner"));
		}
		JSONArray measures = json.getJSONArray("measures");
		for (int x = 0; x < measures.length(); x++) {
			JSONObject object = measures.getJSONObject(x);
			Measure measure = new Measure();
			measure.setID(object.getInt("id"));
			measure.setDescription(object.getString("name"));
			measure.setValue(object.getDouble("value"));
			measure.setAmount(object.getDouble("amount"));
			// Data may name the measure type directly, and an unknown name makes valueOf throw
			// IllegalArgumentException; otherwise the vol flag decides, true meaning Atomic and
			// false meaning Weight.
			if(object.has("type")){
				measure.setType(Type.valueOf(object.getString("type")));
			}else{
				boolean vol = object.getBoolean("vol");
				measure.setType(vol ? Type.Atomic : Type.Weight);
			}
			addMeasure(measure);
		}
		JSONArray nutrients = json.getJSONArray("nutrients");
		for (int x = 0; x < nutrients.length(); x++) {
			JSONObject object = nutrients.getJSONObject(x);
			int id = object.getInt("id");
			setNutrientAmount(id, object.getDouble("amount"));
		}

		if (json.has("ingredients")) {
			// makeRecipe runs before the loop, so even an empty ingredients array marks the food
			// as a recipe.
			makeRecipe();
			JSONArray ingredients = json.getJSONArray("ingredients");
			for (int x = 0; x < ingredients.length(); x++) {
				JSONObject object = ingredients.getJSONObject(x);
				Ingredient ingredient = new Ingredient();
				ingredient.setFoodId(object.getInt("foodId"));
				ingredient.setMeasureId(object.getInt("measureId"));
				ingredient.setGrams(object.getDouble("grams"));
				addIngredient(ingredient);
			}
		}
		if (json.has("translations")) {
			JSONArray translations = json.getJSONArray("translations");
			for (int x = 0; x < translations.length(); x++) {
				JSONObject object = translations.getJSONObject(x);
				addTranslation(new Translation(object));
			}
		}
		// A linked alternate food is fetched by query and cached alongside this one, which is
		// where QueryException can come from.
		int alternateId = json.optInt("alternateId", 0);
		if (alternateId != 0) {
			setAlternateId(alternateId);
			FoodCache.put(FenrovoQuery.getFood(alternateId));
		}
		// Caching happens last, after every field has been set.
		FoodCache.put(this);
	}

	/**
	 * Measures, ingredients and translations are duplicated through their own copy methods and the
	 * nutrient map gets its own entries, so editing the copy's lists leaves this food untouched; a
	 * null recipe stays null.
	 */
	public Food copy() {
		Food food = new Food();
		food.foodId = foodId;
		food.userId = userId;
		food.name = name;
		food.source = source;
		food.comment = comment;
		food.category = category;
		food.barcode = barcode;
		food.alternateId = alternateId;
		for (int id : nutrientAmounts.keySet()) {
			food.nutrientAmounts.put(id, nutrientAmounts.get(id));
		}
		food.defaultMeasureId = defaultMeasureId;
		for (Measure measure : measures) {
			food.measures.add(measure.copy());
		}
		if (recipe != null) {
			food.makeRecipe();
			for (Ingredient ingredient : recipe) {
				food.recipe.add(ingredient.copy());
			}
		}
		if (translations != null) {
			for (Translation translation : translations) {
				food.addTranslation(translation.copy());
			}
		}
		return food;
	}

	public int getFoodId() {
		return foodId;
	}

	/**
	 * Returns a new list, so changing it does not change the nutrients held.
	 */
	public List<Integer> getNutrientList() {
		return new ArrayList<Integer>(nutrientAmounts.keySet());
	}

	public int getOwner() {
		return userId;
	}

	public void setOwner(int userId) {
		this.userId = userId;
	}

	public String getName() {

		return name;
	}

	/**
	 * Id 0, or an id with no matching translation, falls back to the base name.
	 */
	public String getName(int translationId) {
		if (translationId != 0) {
			for (Translation translation : translations) {
				if (translation.getTranslationId() == translationId) {
					return translation.getTranslation();
				}
			}
		}
		return name;
	}

	/**
	 * Id 0 stands for the base name and always counts as present.
	 */
	public boolean hasTranslation(int translationId) {
		if (translationId != 0) {
			for (Translation translation : translations) {
				if (translation.getTranslationId() == translationId) {
					return true;
				}
			}
		} else {
			return true;
		}
		return false;
	}

	public void setName(String name) {
		editName(name);
	}

	public void setSource(String source) {
		this.source = source;
	}

	public String getSource() {
		return source;
	}

	public void setCategory(int category) {
		this.category = category;
	}

	public int getCategory() {
		return category;
	}

	public void setBarcode(String barcode) {
		this.barcode = barcode;
	}

	public String getBarcode() {
		return barcode;
	}

	public void setComments(String comments) {
		comment = comments == null ? "" : comments;
	}

	public String getComments() {
		return comment;
	}

	public int getAlternateId() {
		return alternateId;
	}

	public void setAlternateId(int alternateId) {
		this.alternateId = alternateId;
	}

	public void setFoodId(int foodId) {
		this.foodId = foodId;
	}

	/**
	 * A null amount removes the nutrient instead of storing 0, keeping unknown apart from zero.
	 */
	public void setNutrientAmount(int nutrient, Double amount) {
		if (amount != null) {
			nutrientAmounts.put(nutrient, amount);
		} else {
			nutrientAmounts.remove(nutrient);
		}
	}

	public void addMeasure(Measure measure) {
		measures.add(measure);
	}

	/**
	 * Returns the live list; recomputeNutrients adds measures through it.
	 */
	public List<Measure> getMeasures() {
		return measures;
	}

	public double getNutrientAmount(Integer nutrient) {
		Double amount = nutrientAmounts.get(nutrient);
		return amount != null ? amount : 0;
	}

	public boolean hasNutrientValue(Integer nutrient) {
		return nutrientAmounts.get(nutrient) != null;
	}

	public Double getNutrientValue(Integer nutrient) {
		return nutrientAmounts.get(nutrient);
	}

	/**
	 * 
	 * @param nutrient
	 * @param measure
	 * @return Gets an amount for a particular measure
	 */
	public double getNutrientAmount(int nutrient, Measure measure) {
		// For an ordinary measure the stored amount is scaled against a value of 100: with 20
		// stored and a measure value of 50, the result is 20 * 50 / 100 = 10. A weight measure
		// with value 0 returns the stored amount unchanged, and a recipe measure divides it by its
		// value.
		if (measure.isWeightBased() && measure.getValue() == 0) {
			return getNutrientAmount(nutrient);
		} else if (measure.isRecipe()) {
			return getNutrientAmount(nutrient) / measure.getValue();
		} else {
			return getNutrientAmount(nutrient) * (measure.getValue() / 100);
		}
	}

	/**
	 * 
	 * @param nutrient
	 * @param nutrientAmount
	 * @param amount
	 * @param measure
	 *            Sets a nutrient value for an amount and for a particular
	 *            measure
	 */
	public void setNutrientAmount(int nutrient, Double nutrientAmount, double amount, Measure measure) {
		// Works backwards from an amount given for amount units of measure: 10 for 1 unit of a
		// measure with value 50 stores 10 / 1 / (50 / 100) = 20. For a recipe with a weight
		// measure of value 0 the amount is only divided by amount; otherwise a zero nutrient or a
		// measure value of 0 stores 0.
		if (nutrientAmount != null) {
			if (measure.isWeightBased() && measure.getValue() == 0 && isRecipe()) {
				nutrientAmounts.put(nutrient, nutrientAmount / amount);
			} else if (nutrientAmount == 0 || measure.getValue() == 0) {
				nutrientAmounts.put(nutrient, 0D);
			} else if (measure.isRecipe()) {
				nutrientAmounts.put(nutrient, (nutrientAmount / amount) / measure.getValue());
			} else {
				nutrientAmounts.put(nutrient, (nutrientAmount / amount) / (measure.getValue() / 100));
			}
		} else {
			nutrientAmounts.remove(nutrient);
		}
	}

	/**
	 * Returns the live map, not a copy.
	 */
	public Map<Integer, Double> getNutrients() {
		return nutrientAmounts;
	}

	/**
	 * Counts on a copy, so the derived entries (calories by source and net carbs) are left out
	 * without touching the stored map.
	 */
	public int nutrientCount() {
		Map<Integer, Double> nutrients = new HashMap<Integer, Double>(nutrientAmounts);
		nutrients.remove(NutrientInfo.CALORIES_FROM_PROTEIN);
		nutrients.remove(NutrientInfo.CALORIES_FROM_CARBOHYDRATES);
		nutrients.remove(NutrientInfo.CALORIES_FROM_LIPIDS);
		nutrients.remove(NutrientInfo.CALORIES_FROM_ALCOHOL);
		nutrients.remove(NutrientInfo.NET_CARBS);
		return nutrients.size();
	}

	public Measure getMeasure(long measureId) {
		// Ids of 0 or below never match.
		if (measureId > 0) {
			for (Measure measure : measures) {
				if (measure.getID() == measureId) {
					return measure;
				}
			}
		}
		return null;
	}

	public Measure getMeasureByName(String name) {
		// Compares against getName, not getDescription; a null or empty name returns null at once.
		if (name == null || name.isEmpty()) {
			return null;
		}
		for (Measure measure : measures) {
			if (measure.getName().equals(name)) {
				return measure;
			}
		}
		return null;
	}

	public Ingredient getIngredient(long id) {
		if (id > 0 && recipe != null) {
			for (Ingredient ingredient : recipe) {
				if (ingredient.getId() == id) {
					return ingredient;
				}
			}
		}
		return null;
	}

	/**
	 * 
	 * @return true if this food has a recipe (ingredient list)
	 */
	public boolean isRecipe() {
		return recipe != null;
	}

	public void makeRecipe() {
		if (recipe == null) {
			recipe = new ArrayList<Ingredient>();
		}
	}

	public List<Ingredient> getIngredients() {
		return recipe;
	}

	/**
	 * Iterates recipe directly, so isRecipe must be true; unlike getRecipeWeight it counts every
	 * ingredient.
	 */
	public double getIngredientWeight() {
		double weight = 0;
		for (Ingredient ingredient : recipe) {
			weight += ingredient.getWeight();
		}
		return weight;
	}

	public void addIngredient(Ingredient ingredient) {
		makeRecipe();
		recipe.add(ingredient);
	}
	
	public void removeIngredient(Ingredient ingredient){
		if(recipe != null){
			recipe.remove(ingredient);
		}
	}

	/**
	 * Recomputes the nutrient amounts for the food, if it is a recipe.
	 * 
	 * @return the recipe weight, or 0 if the food is not a recipe
	 */
	public double recomputeNutrients() {
		if (isRecipe()) {
			// Ingredients whose food is atomic are left out of this weight.
			double weight = getRecipeWeight();
			boolean gramBased = isGramBased();
			Measure recipeMeasure = null;
			// When all measures are weight-based, a single full-recipe measure has its grams kept
			// equal to the recipe weight. With no measures at all, or any other measure type, the
			// else branch builds Recipe-type measures instead.
			if (gramBased && measures != null && !measures.isEmpty()) {
				/*
				 * If it is gram based, updates the placeholder measure if
				 * there is one, or creates it if there isn't
				 */
				for (Measure measure : measures) {
					if (measure.getDescription().equals(FULL_RECIPE)) {
						recipeMeasure = measure;
						measure.setGrams(weight);
					}
				}
				if (recipeMeasure == null) {
					recipeMeasure = new Measure(1D, FULL_RECIPE, weight);
					// Index 0 makes the new placeholder the first measure.
					getMeasures().add(0, recipeMeasure);
				}
			} else {
				Measure gramsMeasure = null;
				for (Measure measure : measures) {
					if (measure.getDescription().equals(FULL_RECIPE)) {
						recipeMeasure = measure;
					} else if (measure.getDescription().equals("g") && measure.getAmount() == 1) {
						gramsMeasure = measure;
					}
				}
				if (recipeMeasure == null) {
					recipeMeasure = new Measure(1D, FULL_RECIPE, 1D, Type.Recipe);
					getMeasures().add(0, recipeMeasure);
				}
				/*
				 * The gram measure is only set when the recipe weight is known
				 */
				if (weight > 0) {
					// With weight 0 no grams measure is added or updated, so the food keeps only
					// its full-recipe measure.
					if (gramsMeasure == null) {
						gramsMeasure = new Measure(1D, "g", weight, Type.Recipe);
						// Index 0 puts it ahead of every measure already in the list, including a
						// full-recipe measure just added.
						getMeasures().add(0, gramsMeasure);
					} else {
						gramsMeasure.setValue(weight);
					}
				}
			}
			// Each nutrient is totalled over the ingredients for one unit of the full-recipe
			// measure; a nutrient that no ingredient reports comes back null and is removed rather
			// than set to 0.
			for (NutrientInfo nutrient : NutrientInfo.getNutrients()) {
				setNutrientAmount(nutrient.getId(), getRecipeAmount(nutrient.getId()), 1D, recipeMeasure);
			}
			// The four calories-by-source values are set by id here, in addition to the loop
			// above.
			setNutrientAmount(NutrientInfo.CALORIES_FROM_PROTEIN, getRecipeAmount(NutrientInfo.CALORIES_FROM_PROTEIN), 1D, recipeMeasure);
			setNutrientAmount(NutrientInfo.CALORIES_FROM_CARBOHYDRATES, getRecipeAmount(NutrientInfo.CALORIES_FROM_CARBOHYDRATES), 1D, recipeMeasure);
			setNutrientAmount(NutrientInfo.CALORIES_FROM_LIPIDS, getRecipeAmount(NutrientInfo.CALORIES_FROM_LIPIDS), 1D, recipeMeasure);
			setNutrientAmount(NutrientInfo.CALORIES_FROM_ALCOHOL, getRecipeAmount(NutrientInfo.CALORIES_FROM_ALCOHOL), 1D, recipeMeasure);
			return weight;
		}
		return 0;
	}

	/**
	 * Returns null when no ingredient has a food that knows this nutrient; otherwise it starts
	 * from 0 at the first hit and adds each such ingredient's amount for its own measure.
	 */
	private Double getRecipeAmount(int nutrientId) {
		Double amount = null;
		for (Ingredient ingredient : recipe) {
			Food food = ingredient.getFood();
			if (food != null && food.hasNutrientValue(nutrientId)) {
				if (amount == null) {
					amount = 0D;
				}
				amount += ingredient.getNutrientAmount(nutrientId, ingredient.getFood(), ingredient.getMeasure());
			}
		}
		return amount;
	}

	/**
	 * True when every measure is of type Weight, including when there are no measures.
	 */
	public boolean isGramBased() {
		for (Measure measure : measures) {
			if (measure.getType() != Type.Weight) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Ingredients with no food still count; only ingredients whose food is atomic are skipped.
	 * Needs a non-null recipe.
	 */
	public double getRecipeWeight() {
		double weight = 0;
		for (Ingredient ingredient : recipe) {
			if (ingredient.getFood() == null || !ingredient.getFood().isAtomic()) {
				weight += ingredient.getWeight();
			}
		}
		return weight;
	}

	/**
	 * True as soon as any one measure is atomic.
	 */
	public boolean isAtomic() {
		for (Measure measure : measures) {
			if (measure.isAtomic()) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Weights each ingredient's per-measure nutrient by its share of totalWeight: 50 grams of a
	 * 200 gram total adds a quarter of that ingredient's amount. A totalWeight of 0 gives an
	 * infinite or NaN result.
	 */
	private double getAmount(NutrientInfo nutrient, double totalWeight) {
		double amount = 0;
		for (Ingredient ingredient : recipe) {
			if (ingredient.getFood() != null) {
				amount += (ingredient.getGrams() / totalWeight)
						* ingredient.getFood().getNutrientAmount(nutrient.getId(), ingredient.getMeasure());
			}
		}
		return amount;
	}

	@Override
	public String toString() {
		return foodId + ":" + name;
	}

	/**
	 * Returns the last grams measure, in list order, whose id differs from the given measure's; a
	 * null measure lets every grams measure qualify, and null comes back when none does.
	 */
	public Measure getGrams(Measure measure) {
		Measure grams = null;
		for (Measure gram : getMeasures()) {
			if (measure == null || gram.getID() != measure.getID()) {
				if (gram.isGrams()) {
					grams = gram;
				}
			}
		}
		return grams;
	}

	public boolean removeMeasure(Measure measure) {
		return measures.remove(measure);
	}

	public void setDefaultMeasure(int defaultMeasure) {
		this.defaultMeasureId = defaultMeasure;
	}

	public int getDefaultMeasureId() {
		return defaultMeasureId;
	}

	/**
	 * Matches the exact, case-sensitive source string Custom.
	 */
	public boolean isCustom() {
		return "Custom".equals(source);
	}

	/**
	 * Always writes type, so reading the output back takes the type branch of the JSON constructor
	 * rather than the vol fallback. Comments are trimmed and left out when empty.
	 */
	public JSONObject toJSON() throws JSONException {
		JSONObject food = new JSONObject();
		food.put("id", getFoodId());
		food.put("name", getName());
		food.put("category", category);
		food.put("owner", userId);
		food.put("source", getSource());
		food.put("defaultMeasureId", defaultMeasureId);
		food.put("barcode", getBarcode());
		if (getComments() != null && !getComments().isEmpty()) {
			food.put("comments", getComments().trim());
		}
		if (alternateId != 0) {
			food.put("alternateId", alternateId);
		}
		JSONArray measures = new JSONArray();
		food.put("measures", measures);
		for (Measure measure : getMeasures()) {
			JSONObject object = new JSONObject();
			object.put("id", measure.getID());
			object.put("name", measure.getDescription());
			object.put("value", measure.getValue());
			object.put("amount", measure.getAmount());
			object.put("type", measure.getType().toString());
			measures.put(object);
		}
		JSONArray nutrients = new JSONArray();
		food.put("nutrients", nutrients);
		for (Integer nutrientId : nutrientAmounts.keySet()) {
			JSONObject object = new JSONObject();
			object.put("id", nutrientId);
			object.put("amount", getNutrientAmount(nutrientId));
			nutrients.put(object);
		}
		if (getIngredients() != null) {
			JSONArray ingredients = new JSONArray();
			food.put("ingredients", ingredients);
			for (Ingredient ingredient : getIngredients()) {
				JSONObject object = new JSONObject();
				object.put("foodId", ingredient.getFoodId());
				object.put("grams", ingredient.getGrams());
				// Ingredient grams are written under both grams and value; the JSON constructor
				// reads only grams.
				object.put("value", ingredient.getGrams());
				object.put("measureId", ingredient.getMeasureId());
				ingredients.put(object);
			}
		}

		if (translations != null && !translations.isEmpty()) {
			JSONArray arr = new JSONArray();
			for (Translation tran : translations) {
				arr.put(tran.toJSON());
			}
			food.put("translations", arr);
		}
		return food;
	}

	public static final Parcelable.Creator<Food> CREATOR = new Parcelable.Creator<Food>() {
		public Food createFromParcel(Parcel in) {
			return new Food(in);
		}

		public Food[] newArray(int size) {
			return new Food[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Field order here must match the Parcel constructor exactly.
		dest.writeInt(foodId);
		dest.writeInt(userId);
		dest.writeString(name);
		dest.writeString(source);
		dest.writeInt(category);
		dest.writeString(comment);
		dest.writeString(barcode);
		dest.writeTypedList(recipe);
		dest.writeInt(defaultMeasureId);
		dest.writeInt(alternateId);
		dest.writeTypedList(measures);
		Set<Integer> nutrientIds = nutrientAmounts.keySet();
		Collection<Double> amountsCollection = nutrientAmounts.values();
		// Keys and values come from the same unchanged map, so their iteration orders line up and
		// the two arrays pair by index; null keys become -1 and null amounts 0.
		int[] idsArr = new int[nutrientIds.size()];
		double[] amountsArr = new double[amountsCollection.size()];
		int cnt = 0;
		for(Integer id : nutrientIds){
			idsArr[cnt++] = id == null ? -1 : id;
		}
		cnt = 0;
		for(Double amount : amountsCollection){
			amountsArr[cnt++] = amount == null ? 0 : amount;
		}
		dest.writeIntArray(idsArr);
		dest.writeDoubleArray(amountsArr);
		dest.writeTypedList(translations);
	}

	/**
	 * With net carbs enabled, stores carbs minus fiber; when disabled, it also subtracts sugar
	 * alcohol, but only if some is present, and otherwise leaves NET_CARBS as it was. Carbs 30,
	 * fiber 5 and sugar alcohol 10 give 25 enabled and 15 disabled; results below 0 become 0.
	 */
	public void setNetCarbs(boolean netCarbsEnabled) {
		double carbs = getNutrientAmount(NutrientInfo.CARBOHYDRATES);
		double fiber = getNutrientAmount(NutrientInfo.FIBER);
		if (netCarbsEnabled) {
			setNutrientAmount(NutrientInfo.NET_CARBS, Math.max(0, carbs - fiber));
		} else if (getNutrientAmount(NutrientInfo.SUGAR_ALCOHOL) > 0) {
			setNutrientAmount(NutrientInfo.NET_CARBS, Math.max(0, carbs - fiber - getNutrientAmount(NutrientInfo.SUGAR_ALCOHOL)));
		}
	}

	public void addTranslation(Translation translation) {
		translations.add(translation);

	}

	/**
	 * Translations whose text equals the current name are renamed as well, so they keep mirroring
	 * the base name; this must run before the name field is overwritten.
	 */
	private void editName(String name) {
		if (translations != null) {
			for (Translation translation : translations) {
				if (translation.getTranslation() != null && translation.getTranslation().equals(this.name)) {
					translation.setTranslation(name);
				}
			}
		}
		this.name = name;

	}

	/**
	 * Looks only at the first measure; an empty list gives false.
	 */
	public boolean usesMeasureType(Type type) {
		if(measures.iterator().hasNext()){
			return measures.iterator().next().getType() == type ? true : false;
		}
		return false;
	}
	

}
