/*
 * Holds an id, a name and an array of units, and looks metrics up by id, or all of them, through
 * the application's metrics cache. It can be passed between components as a Parcelable and is also
 * Serializable.
 */
package com.fenrovo.android.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.fenrovo.android.FenrovoApplication;

import java.io.Serializable;
import java.util.List;

/**
 * A biometric measure (weight, height...) with its units; the app's metrics live in MetricsCache.
 */
public class Metric implements Parcelable, Serializable {

    private String name;
    private int id;

    public static Metric getMetric(int id) {
        return FenrovoApplication.get().getMetricsCache().get(id);
    }

    public static List<Metric> getMetrics() {
        return FenrovoApplication.get().getMetricsCache().getAll();
    }

    public Unit[] getUnits() {
        return units;
    }

    /**
     * Called with no arguments, this stores an empty array rather than null, so getUnit then
     * returns null instead of failing.
     */
    public void setUnits(Unit... units) {
        this.units = units;
    }

    private Unit[] units;

    public Metric() {

    }

    public String getName() {
        return name;
    }

    /**
     * Returns the name, which is null until setName is called.
     */
    @Override
    public String toString() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The Parcel constructor reads back in this same order (id, name, units); changing one
        // side alone would misread the parcel.
        dest.writeInt(this.id);
        dest.writeString(this.name);
        dest.writeTypedArray(this.units, flags);
    }

    public Metric(Parcel in) {
        this.id = in.readInt();
        this.name = in.readString();
        this.units = in.createTypedArray(Unit.CREATOR);
    }

    public static final Parcelable.Creator<Metric> CREATOR = new Parcelable.Creator<Metric>() {
        @Override
        public Metric createFromParcel(Parcel source) {
            return new Metric(source);
        }

        @Override
        public Metric[] newArray(int size) {
            return new Metric[size];
        }
    };

    /**
     * Returns the first unit with a matching id, or null if none matches. Requires units to be
     * set: the no-arg constructor leaves it null.
     */
    public Unit getUnit(int unitId) {
        // The first match wins, so if two units share an id, the earlier one in the array is
        // returned.
        for (Unit unit : units) {
            if (unit.getId() == unitId) {
                return unit;
            }
        }
        return null;
    }
}
