/*
 * Pairs one Measure with its Food so serving sizes can be listed as text; toString delegates to
 * Measure.toStringWithGrams with a quantity of 1.0.
 */
package com.fenrovo.android.ui.adapters;

import com.fenrovo.android.model.Food;
import com.fenrovo.android.model.Measure;

import java.util.ArrayList;
import java.util.List;

/**
 * Measure displays the food + serv descriptor (i.e. "1 cup")
 *
 */
public class MeasureFoodAdapter {
    private Measure measure;
    private Food food;
    public MeasureFoodAdapter(Measure measure, Food food){
        this.measure = measure;
        this.food = food;
    }

    public Measure getMeasure() {
        return measure;
    }

    public Food getFood() {
        return food;
    }

    @Override
    public String toString() {
        return this.measure.toStringWithGrams(food,1.0);
    }

    /**
     * Builds one wrapper per measure of the food, in the order getMeasures returns them; a food
     * with no measures gives an empty list.
     */
    public static List<MeasureFoodAdapter> makeAdapterList(Food food){
        List<MeasureFoodAdapter> measAdapters = new ArrayList<>();
        for(Measure measure : food.getMeasures()){
            measAdapters.add(new MeasureFoodAdapter(measure,food));
        }
        return measAdapters;
    }


}
