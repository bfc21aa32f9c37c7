package com.fenrovo.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.fenrovo.android.model.Food;
import com.fenrovo.android.model.Ingredient;
import com.fenrovo.android.model.Measure;
import com.fenrovo.android.model.Serving;
import com.fenrovo.android.model.caches.FoodCache;
import com.fenrovo.android.model.caches.NutrientsCache;

import org.json.JSONArray;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The rules under the food jobs: nutrients per measure, amount and measure, recipe totals, net carbs. */
@RunWith(RobolectricTestRunner.class)
public class FoodRulesTest {

    private static Food food(int id, Measure measure, double kcalPer100, double carbs, double fiber) {
        Food food = new Food();
        food.setFoodId(id);
        measure.setID(id * 10 + 1);
        food.addMeasure(measure);
        food.setDefaultMeasure(measure.getID());
        food.setNutrientAmount(208, kcalPer100);
        food.setNutrientAmount(205, carbs);
        food.setNutrientAmount(291, fiber);
        return food;
    }

    @Test
    public void nutrientsScaleWithTheMeasure() {
        Food apple = food(1, new Measure(1, "medium", 182), 52, 13.8, 2.4);
        assertEquals(94.64, apple.getNutrientAmount(208, apple.getMeasure(11)), 1e-9);
        // a recipe measure divides the whole recipe's amount; a weight of 0 reads the stored amount
        assertEquals(13, apple.getNutrientAmount(208, new Measure(1, "serving", 4, Measure.Type.Recipe)), 1e-9);
        assertEquals(52, apple.getNutrientAmount(208, new Measure(1, "full recipe", 0)), 1e-9);

        // setting an amount for a number of measures stores it per 100 g: 20 for 2 of 250 g is 4
        apple.setNutrientAmount(203, 20.0, 2, new Measure(1, "bowl", 250));
        assertEquals(4, apple.getNutrientAmount(203), 1e-9);
        apple.setNutrientAmount(203, null, 2, new Measure(1, "bowl", 250));
        assertFalse(apple.hasNutrientValue(203));
    }

    @Test
    public void anAmountIsKeptInTheUnitsOfItsMeasure() {
        Food milk = food(2, new Measure(1, "cup", 244), 61, 4.8, 0);
        FoodCache.put(milk);
        Serving serving = new Serving();
        serving.setFoodId(2);
        serving.setMeasureId(21);
        serving.setAmount(2);
        assertEquals(488, serving.getGrams(), 1e-9);
        assertEquals(2, serving.getAmount(), 1e-9);
        assertEquals(297.68, serving.getNutrientAmount(208), 1e-9);

        // a recipe's own measures count servings of the recipe, not grams
        Food stew = food(3, new Measure(1, "serving", 4, Measure.Type.Recipe), 800, 0, 0);
        Ingredient portion = new Ingredient(3);
        portion.setMeasureId(31);
        portion.setAmount(1, stew.getMeasure(31));
        assertEquals(1, portion.getGrams(), 1e-9);
        // the given food's measure is used, even when the cache holds no copy of it
        assertEquals(200, portion.getNutrientAmount(208, stew), 1e-9);

        // a measure of no weight gives no amount instead of dividing by zero
        Food tea = food(4, new Measure(1, "cup", 0, Measure.Type.Atomic), 2, 0, 0);
        FoodCache.put(tea);
        Ingredient cup = new Ingredient(4);
        cup.setMeasureId(41);
        cup.setGrams(5);
        assertEquals(0, cup.getAmount(), 1e-9);
    }

    @Test
    public void aRecipeSumsItsIngredients() throws Exception {
        Food apple = food(5, new Measure(1, "medium", 182), 52, 13.8, 2.4);
        Food banana = food(6, new Measure(1, "medium", 118), 89, 22.8, 2.6);
        banana.setNutrientAmount(415, 0.37);
        FoodCache.put(apple);
        FoodCache.put(banana);
        NutrientsCache.loadNutrients(new JSONArray("[{id:208,name:Energy,unit:kcal,category:General},"
                + "{id:203,name:Protein,unit:g,category:Protein},{id:415,name:'Vitamin B6',unit:mg,category:Vitamins}]"));
        Food recipe = new Food();
        Ingredient a = new Ingredient(5);
        a.setMeasureId(51);
        a.setAmount(1);
        Ingredient b = new Ingredient(6);
        b.setMeasureId(61);
        b.setAmount(2);
        recipe.addIngredient(a);
        recipe.addIngredient(b);

        assertEquals(418, recipe.recomputeNutrients(), 1e-9);
        Measure whole = recipe.getMeasureByName(Food.FULL_RECIPE);
        assertTrue(whole.isRecipe());
        assertEquals(94.64 + 210.04, recipe.getNutrientAmount(208, whole), 1e-9);
        assertEquals((94.64 + 210.04) / 418, recipe.getNutrientAmount(208, recipe.getMeasureByName("g")), 1e-9);
        // a nutrient of one ingredient only still counts; one of none is left out
        assertEquals(0.37 * 2.36, recipe.getNutrientAmount(415, whole), 1e-9);
        assertFalse(recipe.hasNutrientValue(203));

        // an ingredient changed: the totals follow, and the full recipe measure is not added twice
        b.setAmount(1);
        assertEquals(300, recipe.recomputeNutrients(), 1e-9);
        assertEquals(94.64 + 105.02, recipe.getNutrientAmount(208, recipe.getMeasureByName(Food.FULL_RECIPE)), 1e-9);
        assertEquals(2, recipe.getMeasures().size());
    }

    @Test
    public void netCarbsAreCarbsLessFibreAndMaybeSugarAlcohol() {
        Food bar = food(7, new Measure(1, "bar", 40), 400, 60, 8);
        bar.setNetCarbs(true);
        assertEquals(52, bar.getNutrientAmount(-1205), 1e-9);

        bar.setNutrientAmount(10007, 12.0);
        bar.setNetCarbs(false);
        assertEquals(40, bar.getNutrientAmount(-1205), 1e-9);

        Food bran = food(8, new Measure(1, "cup", 60), 200, 5, 9);
        bran.setNetCarbs(true);
        assertEquals(0, bran.getNutrientAmount(-1205), 1e-9);
    }
}
