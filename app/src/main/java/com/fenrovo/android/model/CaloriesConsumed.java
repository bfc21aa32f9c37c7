/*
 * Holds the amounts of protein, carbs, fat and alcohol for one Day and can be passed through a
 * Parcel. Besides the plain getters, each macro has an OfChart getter that returns a running total
 * in the fixed order protein, carbs, fat, alcohol, so each value marks the top of that macro's
 * layer when the four are stacked.
 */
package com.fenrovo.android.model;

import android.os.Parcel;
import android.os.Parcelable;

public class CaloriesConsumed implements Parcelable {
    /**
     * Amounts start at zero and day at null, so an instance built with the empty constructor
     * reports all-zero totals until set.
     */
    private double protein = 0;
    private double carbs = 0;
    private double fat = 0;
    private double alcohol = 0;
    private Day day = null;

    public CaloriesConsumed() {
    }

    /**
     * Reads in the same order writeToParcel writes: protein, carbs, fat, alcohol, then day.
     */
    protected CaloriesConsumed(Parcel in) {
        this.protein = in.readDouble();
        this.carbs = in.readDouble();
        this.fat = in.readDouble();
        this.alcohol = in.readDouble();
        this.day = in.readParcelable(Day.class.getClassLoader());
    }

    // Protein
    public void setProtein(double protein) {
        this.protein = protein;
    }
    public double getProtein() {
        return protein;
    }
    /**
     * The bottom layer, so its chart value equals the amount itself.
     */
    public double getProteinOfChart() {
        return protein;
    }

    // Carbs
    public void setCarbs(double carbs) {
        this.carbs = carbs;
    }
    public double getCarbs() {
        return carbs;
    }
    /**
     * Example: protein 20 and carbs 30 give 50.
     */
    public double getCarbsOfChart() {
        return carbs + protein;
    }

    // Fat
    public void setFat(double fat) {
        this.fat = fat;
    }
    public double getFat() {
        return fat;
    }
    /**
     * Continuing the example, fat 10 gives 60.
     */
    public double getFatOfChart() {
        return fat + carbs + protein;
    }

    // Alcohol
    public void setAlcohol(double alcohol) {
        this.alcohol = alcohol;
    }
    public double getAlcohol() {
        return alcohol;
    }
    /**
     * Top layer, equal to the sum of all four; with alcohol 5 the example reaches 65.
     */
    public double getAlcoholOfChart() {
        return alcohol + fat + carbs + protein;
    }

    // Day
    public void setDay(Day day) {
        this.day = day;
    }
    public Day getDay() {
        return day;
    }

    /**
     * A null day is written as null and read back as null by the Parcel constructor.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeDouble(this.protein);
        dest.writeDouble(this.carbs);
        dest.writeDouble(this.fat);
        dest.writeDouble(this.alcohol);
        dest.writeParcelable(this.day, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<CaloriesConsumed> CREATOR = new Creator<CaloriesConsumed>() {
        @Override
        public CaloriesConsumed createFromParcel(Parcel source) {
            return new CaloriesConsumed(source);
        }

        @Override
        public CaloriesConsumed[] newArray(int size) {
            return new CaloriesConsumed[size];
        }
    };
}
