/*
 * Pairs one numeric value with a Day and can be passed through a Parcel. getValueOfChart returns
 * the value unchanged, with the same OfChart naming as CaloriesConsumed.
 */
package com.fenrovo.android.model;

import android.os.Parcel;
import android.os.Parcelable;

public class ChartData implements Parcelable {
    private double value = 0;
    private Day day = null;

    public ChartData() {
    }

    /**
     * Reads value then day, the order writeToParcel uses.
     */
    protected ChartData(Parcel in) {
        this.value = in.readDouble();
        this.day = in.readParcelable(Day.class.getClassLoader());
    }

    // Value
    public void setValue(double value) {
        this.value = value;
    }
    public double getValue() {
        return value;
    }
    public double getValueOfChart() {
        return value;
    }

    // Day
    public void setDay(Day day) {
        this.day = day;
    }
    public Day getDay() {
        return day;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeDouble(this.value);
        dest.writeParcelable(this.day, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ChartData> CREATOR = new Creator<ChartData>() {
        @Override
        public ChartData createFromParcel(Parcel source) {
            return new ChartData(source);
        }

        @Override
        public ChartData[] newArray(int size) {
            return new ChartData[size];
        }
    };
}
