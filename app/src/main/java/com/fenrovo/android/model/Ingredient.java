/*
 * Links a food id, a measure id and one stored amount, and converts that stored amount to and from
 * amounts in the chosen measure. The food and the measure are not kept as objects; they are looked
 * up through FoodCache on each call, so results depend on what the cache holds at that moment. For
 * ordinary measures the stored amount is the count multiplied by the measure's value, while for
 * recipe measures it is the raw count. getAmount, setAmount and getNutrientAmount all apply this
 * same split. Instances move through Parcel and copy.
 */
package com.fenrovo.android.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.fenrovo.android.model.caches.FoodCache;

public class Ingredient implements Parcelable
{
    private static final long serialVersionUID = 1L;
    private long id;
    private int foodId, measureId;
    private double amount;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeLong(id);
        parcel.writeInt(foodId);
        parcel.writeInt(measureId);
        parcel.writeDouble(amount);
    }

    protected Ingredient(Parcel in) {
        this.id = in.readLong();
        this.foodId = in.readInt();
        this.measureId = in.readInt();
        this.amount = in.readDouble();
    }

    public static final Parcelable.Creator<Ingredient> CREATOR = new Parcelable.Creator<Ingredient>() {
        @Override
        public Ingredient createFromParcel(Parcel in) {
            return new Ingredient(in);
        }

        @Override
        public Ingredient[] newArray(int size) {
            return new Ingredient[size];
        }
    };

    public Ingredient() {}

    public Ingredient(int foodId) {
        this.foodId = foodId;
    }

    /**
     * Field-by-field copy; only ids are held, so no food or measure object is shared between the
     * two instances.
     */
    public Ingredient copy() {
        Ingredient result = new Ingredient();
        result.id = id;
        result.foodId = foodId;
        result.measureId = measureId;
        result.amount = amount;
        return result;
    }

    public String getFoodName() {
        Food food = getFood();
        if (food != null)
            return food.getName();
        return "Food #" + foodId;
    }

    public String toString() {
        // Gives text such as "2 cup of Food #5", with getAmount converting the stored amount into
        // the measure's units.
        return ""+getAmount()+" "+(getMeasure() != null ? getMeasure() : "g")+" of "+getFoodName();
    }

    /**
     * Falls back first to the food's gram measure and then to a new 1 g measure, so the result is
     * never null.
     */
    public Measure getMeasure()
    {
        Measure measure = null;
        Food food = getFood();
        if(food != null) {
            measure = food.getMeasure(measureId);
            if (measure == null) {
                measure = food.getGrams(null);
            }
        }
        if (measure == null) {
            measure = new Measure(1.0, "g", 1.0);
        }
        return measure;
    }

    /**
     * Uses the same fallback chain as getMeasure(), but takes the food passed in instead of
     * looking it up in the cache.
     */
    public Measure getMeasure(Food food)
    {
        Measure measure = null;
        if(food != null) {
            measure = food.getMeasure(measureId);
            if (measure == null) {
                measure = food.getGrams(null);
            }
        }
        if (measure == null) {
            measure = new Measure(1.0, "g", 1.0);
        }
        return measure;
    }

    public Food getFood()
    {
        // Every call looks up the cache; on a miss it logs to stderr and returns null.
        Food food = FoodCache.get(foodId);
        if(food == null) {
            System.err.println("Could not find food "+foodId+" in cache");
        }
        return food;
    }

    @Deprecated
    public double getGrams()
    {
        return amount;
    }

    public double getWeight() {
        Food food = getFood();
        // For a recipe that is not gram-based and uses a non-weight measure, the stored amount is
        // a count of measures. Weight is then the recipe weight divided by the measure's value,
        // times that count: 800 / 4 * 2 = 400.
        if (food != null && food.isRecipe() && !food.isGramBased() && !this.getMeasure().isWeightBased()) {
            double recipeWeight = food.getRecipeWeight();
            return recipeWeight / this.getMeasure().getValue() * amount;
        }
        return amount;
    }

    public void setGrams(double grams)
    {
        this.amount = grams;
    }

    /**
     * Turns the stored amount back into measure units by dividing by the measure's value, except
     * for recipe measures, which return it unchanged. For example, 150 stored with a value of 30
     * gives 5.
     */
    public double getAmount() {
        Measure measure = this.getMeasure();
        if (measure != null) {
            // This check must come before the zero-value test below, which would otherwise return
            // 0 for a weight-based full-recipe measure with value 0.
            if (measure.isFullRecipe() && measure.isWeightBased() && measure.getValue() == 0.0)
                return measure.getValue() == 0.0 ? amount : measure.getValue();

            if (measure.getValue() == 0.0)
                return 0.0;

            if (measure.isRecipe())
                return amount;

            return amount / measure.getValue();
        }
        return amount;
    }

    /**
     * Inverse of getAmount: multiplies by the measure's value unless the measure is a recipe or a
     * zero-valued weight-based full recipe, where the count is stored as is. For example, 5 of a
     * measure valued 30 stores 150.
     */
    public void setAmount(double amount, Measure measure) {
        if (measure.isRecipe() || (measure.isFullRecipe() && measure.isWeightBased() && measure.getValue() == 0.0))
            this.amount = amount;
        else
            this.amount = amount * measure.getValue();
    }

    /**
     * Stores the amount with no measure conversion.
     */
    public void setAmountOveride(double amount) {
        this.amount = amount;
    }

    public void setAmount(double amount) {
        Measure measure = this.getMeasure();
        setAmount(amount, measure);
    }

    /**
     * Divides the wanted calories by the food's calorie amount for the current measure and stores
     * that many measures. This is skipped when that amount is 0, which avoids a division by zero.
     */
    public void setAmountForCalories(double calories) {
        Measure usingMeasure = this.getMeasure();
        // 208 is the energy nutrient id
        double calories100 = this.getFood().getNutrientAmount(NutrientInfo.CALORIES, usingMeasure);
        if(calories100 != 0) {
            setAmount(calories / calories100, usingMeasure);
        }
    }

    public void setFoodId(int foodId)
    {
        this.foodId = foodId;
    }

    public int getFoodId()
    {
        return foodId;
    }

    public void setMeasureId(int measureId)
    {
        this.measureId = measureId;
    }

    public int getMeasureId()
    {
        return measureId;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getId() {
        return id;
    }

    public double getCalories() {
        return getNutrientAmount(NutrientInfo.CALORIES);
    }

    public double getNutrientAmount(int nutrientID) {
        Food food = getFood();
        return getNutrientAmount(nutrientID, food);
    }

    public double getNutrientAmount(int nutrientID, Food food) {
        if(food == null)
            return 0.0;
        Measure measure = getMeasure(food);
        // Uses the same count-of-measures rule as getAmount, with zero-valued measures keeping the
        // stored amount, then scales by the food's nutrient amount for that measure.
        double amountInMeasures = (measure.isRecipe() || measure.getValue() == 0.0)?amount:(amount / measure.getValue());
        return amountInMeasures * food.getNutrientAmount(nutrientID, measure);
    }

    /**
     * Does no cache lookup and no measure fallback, so food and measure must both be non-null.
     */
    public double getNutrientAmount(int nutrientID, Food food, Measure measure) {
        double amountInMeasures = (measure.isRecipe() || measure.getValue() == 0.0)?amount:(amount / measure.getValue());
        return amountInMeasures * food.getNutrientAmount(nutrientID, measure);
    }

    public boolean hasAmount() { return true; }
    public boolean hasUnit() { return true; }
    public boolean hasCalories() { return true; }

    public String getDescription()
    {
        return this.getFoodName();
    }

    public String getUnits()
    {
        // The text comes from Measure.toString, such as "1/2 cup".
        Measure measure = getMeasure();
        if (measure != null)
            return measure.toString();
        return "?";
    }

}
