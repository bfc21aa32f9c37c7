/*
 * Holds four macronutrient targets (energy, protein, carbs and fat), read from JSON or a Parcel
 * and exposed through getters and setters. The JSON constructor uses optDouble, so a missing or
 * non-numeric key becomes 0 instead of throwing.
 */
package com.fenrovo.android.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class MacroTargets implements Parcelable {
    private double energy;
    private double protein;
    private double carbs;
    private double fat;

    public MacroTargets() {

    }

    public MacroTargets(JSONObject json) throws JSONException {
        energy = json.optDouble("energy", 0);
        protein = json.optDouble("protein", 0);
        carbs = json.optDouble("carbs", 0);
        fat = json.optDouble("fat", 0);
    }

    protected MacroTargets(Parcel in) {
        // Parcel fields are read by position, so this order must mirror writeToParcel exactly:
        // energy, protein, carbs, fat.
        energy = in.readDouble();
        protein = in.readDouble();
        carbs = in.readDouble();
        fat = in.readDouble();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Any field added here must also be read in the same position in the Parcel constructor.
        dest.writeDouble(energy);
        dest.writeDouble(protein);
        dest.writeDouble(carbs);
        dest.writeDouble(fat);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<MacroTargets> CREATOR = new Creator<MacroTargets>() {
        @Override
        public MacroTargets createFromParcel(Parcel in) {
            return new MacroTargets(in);
        }

        @Override
        public MacroTargets[] newArray(int size) {
            return new MacroTargets[size];
        }
    };

    public double getEnergy() {
        return energy;
    }

    public void setEnergy(double energy) {
        this.energy = energy;
    }

    public double getProtein() {
        return protein;
    }

    public void setProtein(double protein) {
        this.protein = protein;
    }

    public double getCarbs() {
        return carbs;
    }

    public void setCarbs(double carbs) {
        this.carbs = carbs;
    }

    public double getFat() {
        return fat;
    }

    public void setFat(double fat) {
        this.fat = fat;
    }
}
