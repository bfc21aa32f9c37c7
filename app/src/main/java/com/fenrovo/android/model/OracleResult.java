/*
 * Holds a name together with two values, one per gram and one per calorie, as public fields, and
 * writes them to a Parcel and reads them back in the same order.
 */
package com.fenrovo.android.model;

import android.os.Parcel;
import android.os.Parcelable;

public class OracleResult implements Parcelable {

    public String name;
    public double perGram;
    public double perCalorie;

    public OracleResult(String name, double perGram, double perCalorie) {
        this.name = name;
        this.perGram = perGram;
        this.perCalorie = perCalorie;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.name);
        dest.writeDouble(this.perGram);
        dest.writeDouble(this.perCalorie);
    }

    /**
     * The reads must follow the order in writeToParcel: the string first, then perGram, then
     * perCalorie.
     */
    protected OracleResult(Parcel in) {
        this.name = in.readString();
        this.perGram = in.readDouble();
        this.perCalorie = in.readDouble();
    }

    public static final Parcelable.Creator<OracleResult> CREATOR = new Parcelable.Creator<OracleResult>() {
        @Override
        public OracleResult createFromParcel(Parcel source) {
            return new OracleResult(source);
        }

        @Override
        public OracleResult[] newArray(int size) {
            return new OracleResult[size];
        }
    };
}
