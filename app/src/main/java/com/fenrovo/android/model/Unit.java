/*
 * Describes one unit of a Metric as an id, a display name and a conversion factor, and carries
 * them across a Parcel. toString returns the name, so a list of units shows their names wherever
 * toString is used for display, such as an ArrayAdapter.
 */
package com.fenrovo.android.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * A unit of a Metric; conversion is the factor to the metric's base unit.
 */
public class Unit implements Parcelable, Serializable {

    private int id;
    private String name;
    private double conversion;

    /**
     * Leaves id 0, name null and conversion 0 until the setters run.
     */
    public Unit() {

    }

    /**
     * Reads id, name and conversion in the same order writeToParcel writes them; Metric's Parcel
     * constructor rebuilds its units array through CREATOR, which lands here, so both orders must
     * change together.
     */
    public Unit(Parcel in) {
        this.id = in.readInt();
        this.name = in.readString();
        this.conversion = in.readDouble();
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setConversion(double conversion) {
        this.conversion = conversion;
    }

    @Override
    public String toString() {
        return name;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.id);
        dest.writeString(this.name);
        dest.writeDouble(this.conversion);
    }

    public static final Parcelable.Creator<Unit> CREATOR = new Parcelable.Creator<Unit>() {
        @Override
        public Unit createFromParcel(Parcel source) {
            return new Unit(source);
        }

        @Override
        public Unit[] newArray(int size) {
            return new Unit[size];
        }
    };
}
