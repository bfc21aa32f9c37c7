/*
 * Pairs a numeric id with a display name for a unit and lets it pass through an Android Parcel.
 * The Parcel constructor reads the id and then the name, the same order in which writeToParcel
 * writes them, and CREATOR rebuilds instances in that order.
 */
package com.fenrovo.fenrovo.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A unit a Metric can be measured in, such as kg for weight.
 */
public class Unit implements Parcelable {

    private int id;
    private String name;

    public Unit(int id, String name) {
        this.id = id;
        this.name = name;
    }

    public Unit(Parcel in) {
        this.id = in.readInt();
        this.name = in.readString();
    }

    public int getId() {
        return id;
    }

    public String getName() {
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
    }

    /**
     * Android looks up this field by its name to recreate Unit objects from a Parcel.
     */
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
