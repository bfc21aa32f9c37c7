/*
 * Metric is a Parcelable value type holding a display name, a numeric id and an array of Unit,
 * with fixed int constants for the known metric ids. writeToParcel and the Parcel constructor use
 * the same field order, and CREATOR rebuilds instances through that constructor. getUnit and
 * findUnitByName both scan the units array set by setUnits or read from a parcel.
 */
package com.fenrovo.fenrovo.model;

import android.os.Parcel;
import android.os.Parcelable;

public class Metric implements Parcelable {

    public static final int METRIC_WEIGHT = 1;

    public static final int METRIC_HEIGHT = 2;

    public static final int METRIC_PULSE = 3;

    public static final int METRIC_SYSTOLIC_BLOOD_PRESSURE = 4;

    public static final int METRIC_DIASTOLIC_BLOOD_PRESSURE = 5;

    public static final int METRIC_BLOOD_GLUCOSE = 6;

    public static final int METRIC_BODY_TEMP = 7;

    public static final int METRIC_BODY_FAT = 8;

    public static final int METRIC_WAIST_SIZE = 9;

    public static final int METRIC_CHOLESTEROL_TOTAL = 10;

    public static final int METRIC_TRYGLYCERIDES = 13;

    public static final int METRIC_SLEEP = 764;

    private String name;
    private int id;

    /**
     * Returns the stored array reference itself, so a caller changing its elements changes this
     * Metric.
     */
    public Unit[] getUnits() {
        return units;
    }

    /**
     * Varargs, so setUnits(a, b) stores a new two-element array, and a call with no arguments
     * stores an empty array.
     */
    public void setUnits(Unit... units) {
        this.units = units;
    }

    private Unit[] units;

    public Metric() {

    }

    public Metric(String name, int id) {
        this.name = name;
        this.id = id;
    }

    public String getName() {
        return name;
    }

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
        dest.writeInt(this.id);
        dest.writeString(this.name);
        dest.writeTypedArray(this.units, flags);
    }

    /**
     * Reads id, name, then units, the exact order writeToParcel writes them, and a mismatch would
     * misread the parcel.
     */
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
     * Linear scan where the first unit with a matching id wins and null means no match; units must
     * already be set.
     */
    public Unit getUnit(int unitId) {
        for (Unit unit : units) {
            if (unit.getId() == unitId) {
                return unit;
            }
        }
        return null;
    }

    /**
     * Finds a Unit within the Metric, by its name.
     *
     * @param name The name of the unit
     */
    public Unit findUnitByName(String name) {
        // Matches the name exactly and case-sensitively with equals, and the first match wins.
        for (Unit unit : units) {
            if (unit.getName().equals(name)) {
                return unit;
            }
        }
        return null;
    }
}
