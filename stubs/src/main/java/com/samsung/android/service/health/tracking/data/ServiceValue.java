/*
 * Parcelable holding an int, a float and a long, written and read back in that order; only the int
 * and float have getters.
 */
package com.samsung.android.service.health.tracking.data;

import android.os.Parcel;
import android.os.Parcelable;

public final class ServiceValue implements Parcelable {
    public static final Creator<ServiceValue> CREATOR = new Creator() {

        @Override // android.os.Parcelable.Creator
        public final ServiceValue createFromParcel(Parcel parcel) {
            return new ServiceValue(parcel);
        }

        @Override // android.os.Parcelable.Creator
        public final ServiceValue[] newArray(int i) {
            return new ServiceValue[i];
        }
    };
    public float floatValue;
    public int integerValue;
    public long longValue;

    @Override // android.os.Parcelable
    public int describeContents() {
        return 0;
    }

    public ServiceValue() {
    }

    public ServiceValue(Parcel parcel) {
        readFromParcel(parcel);
    }

    @Override // android.os.Parcelable
    public void writeToParcel(Parcel parcel, int i) {
        if (parcel != null) {
            parcel.writeInt(this.integerValue);
        }
        if (parcel != null) {
            parcel.writeFloat(this.floatValue);
        }
        if (parcel != null) {
            parcel.writeLong(this.longValue);
        }
    }

    public final void readFromParcel(Parcel parcel) {
        this.integerValue = parcel.readInt();
        this.floatValue = parcel.readFloat();
        this.longValue = parcel.readLong();
    }

    public final int getIntegerValue() {
        return this.integerValue;
    }

    public final float getFloatValue() {
        return this.floatValue;
    }
}
