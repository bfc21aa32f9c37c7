/*
 * Parcelable holder of a timestamp and a list of ServiceValue entries, written to and read from a
 * Parcel in that order, with converters that copy entries by fixed list position into a DataPoint
 * keyed by ValueKey and carrying the same timestamp. None of the converters check the list length
 * before reading, so a list shorter than the positions a converter reads throws
 * IndexOutOfBoundsException. The ECG converter chooses by size: six entries fill six keys, two
 * fill two, and any other size fills ECG from entry zero only. The heart-rate converter stores its
 * third entry under both FLAG and STATUS.
 */
package com.samsung.android.service.health.tracking.data;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public final class ServiceDataPoint implements Parcelable {
    public static final Creator<ServiceDataPoint> CREATOR = new Creator() {

        @Override // android.os.Parcelable.Creator
        public Object createFromParcel(Parcel parcel) {
            return new ServiceDataPoint(parcel);
        }

        @Override // android.os.Parcelable.Creator
        public Object[] newArray(int size) {
            return new ServiceDataPoint[size];
        }
    };
    public long mTimeStamp;
    public List<ServiceValue> mValues;

    @Override // android.os.Parcelable
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.mTimeStamp);
        dest.writeList(this.mValues);
    }

    @Override // android.os.Parcelable
    public int describeContents() {
        return 0;
    }

    public ServiceDataPoint(Parcel candidate) {
        readFromParcel(candidate);
    }

    public final void readFromParcel(Parcel parcel) {
        this.mTimeStamp = parcel.readLong();
        ArrayList<ServiceValue> list = new ArrayList<>();
        parcel.readList(list, ServiceValue.class.getClassLoader());
        this.mValues = list;
    }

    public long getTimeStamp() {
        return this.mTimeStamp;
    }

    public final List<ServiceValue> getServiceValue() {
        return this.mValues;
    }

    public DataPoint convertHrToDataPoint() {
        HashMap<ValueKey, Value> map = new HashMap<>();
        List<ServiceValue> list = this.mValues;
        Value<Integer> hrScore = new Value<>(list.get(0).getIntegerValue());
        Value<Integer> hrIbi = new Value<>(list.get(1).getIntegerValue());
        Value<Integer> hrStatus = new Value<>(list.get(2).getIntegerValue());
        map.put(ValueKey.HeartRateSet.HEART_RATE, hrScore);
        map.put(ValueKey.HeartRateSet.HEART_RATE_IBI, hrIbi);
        map.put(ValueKey.HeartRateSet.FLAG, hrStatus);
        map.put(ValueKey.HeartRateSet.STATUS, hrStatus);
        DataPoint mDataPoint = new DataPoint(map);
        mDataPoint.timestamp = this.mTimeStamp;
        return mDataPoint;
    }

    public DataPoint convertEcgToDataPoint() {
        HashMap<ValueKey, Value> map = new HashMap<>();
        List<ServiceValue> list = this.mValues;
        if (list.size() == 6) {
            map.put(ValueKey.EcgSet.ECG, new Value<>(list.get(0).getIntegerValue()));
            map.put(ValueKey.EcgSet.PPG_GREEN, new Value<>(list.get(1).getIntegerValue()));
            map.put(ValueKey.EcgSet.LEAD_OFF, new Value<>(list.get(2).getIntegerValue()));
            map.put(ValueKey.EcgSet.SEQUENCE, new Value<>(list.get(3).getIntegerValue()));
            map.put(ValueKey.EcgSet.MAX_THRESHOLD, new Value<>(list.get(4).getIntegerValue()));
            map.put(ValueKey.EcgSet.MIN_THRESHOLD, new Value<>(list.get(5).getIntegerValue()));
        } else if (list.size() == 2) {
            map.put(ValueKey.EcgSet.ECG, new Value<>(list.get(0).getIntegerValue()));
            map.put(ValueKey.EcgSet.PPG_GREEN, new Value<>(list.get(1).getIntegerValue()));
        } else {
            map.put(ValueKey.EcgSet.ECG, new Value<>(list.get(0).getIntegerValue()));
        }
        DataPoint mDataPoint = new DataPoint(map);
        mDataPoint.timestamp = this.mTimeStamp;
        return mDataPoint;
    }

    public DataPoint convertPpgToDataPoint() {
        HashMap<ValueKey, Value> map = new HashMap<>();
        map.put(ValueKey.PpgRedSet.PPG_RED, new Value<>(this.mValues.get(0).getIntegerValue()));
        DataPoint mDataPoint = new DataPoint(map);
        mDataPoint.timestamp = this.mTimeStamp;
        return mDataPoint;
    }

    public DataPoint convertIrToDataPoint() {
        HashMap<ValueKey, Value> map = new HashMap<>();
        map.put(ValueKey.PpgIrSet.PPG_IR, new Value<>(this.mValues.get(0).getIntegerValue()));
        DataPoint mDataPoint = new DataPoint(map);
        mDataPoint.timestamp = this.mTimeStamp;
        return mDataPoint;
    }

    public DataPoint convertSpO2ToDataPoint() {
        HashMap<ValueKey, Value> map = new HashMap<>();
        List<ServiceValue> list = this.mValues;
        Value<Integer> spO2Status = new Value<>(list.get(0).getIntegerValue());
        Value<Integer> spO2 = new Value<>(list.get(1).getIntegerValue());
        Value<Integer> heartRate = new Value<>(list.get(2).getIntegerValue());
        map.put(ValueKey.SpO2Set.STATUS, spO2Status);
        map.put(ValueKey.SpO2Set.SPO2, spO2);
        map.put(ValueKey.SpO2Set.HEART_RATE, heartRate);
        DataPoint mDataPoint = new DataPoint(map);
        mDataPoint.timestamp = this.mTimeStamp;
        return mDataPoint;
    }

    public DataPoint convertSweatLossToDataPoint() {
        HashMap<ValueKey, Value> map = new HashMap<>();
        List<ServiceValue> list = this.mValues;
        Value<Float> sweatLoss = new Value<>(list.get(0).getFloatValue());
        Value<Integer> status = new Value<>(list.get(1).getIntegerValue());
        map.put(ValueKey.SweatLossSet.SWEAT_LOSS, sweatLoss);
        map.put(ValueKey.SweatLossSet.STATUS, status);
        DataPoint mDataPoint = new DataPoint(map);
        mDataPoint.timestamp = this.mTimeStamp;
        return mDataPoint;
    }

    public DataPoint convertPpgGreenToDataPoint() {
        HashMap<ValueKey, Value> map = new HashMap<>();
        map.put(ValueKey.PpgGreenSet.PPG_GREEN, new Value<>(this.mValues.get(0).getIntegerValue()));
        DataPoint mDataPoint = new DataPoint(map);
        mDataPoint.timestamp = this.mTimeStamp;
        return mDataPoint;
    }

    public DataPoint convertBiaToDataPoint() {
        HashMap<ValueKey, Value> map = new HashMap<>();
        List<ServiceValue> list = this.mValues;
        Value<Integer> status = new Value<>(list.get(0).getIntegerValue());
        Value<Float> bodyFatRatio = new Value<>(list.get(1).getFloatValue());
        Value<Float> bodyFatMass = new Value<>(list.get(2).getFloatValue());
        Value<Float> totalBodyWaterMass = new Value<>(list.get(3).getFloatValue());
        Value<Float> skeletalMuscleRatio = new Value<>(list.get(4).getFloatValue());
        Value<Float> skeletalMuscleMass = new Value<>(list.get(5).getFloatValue());
        Value<Float> basalMetabolicRate = new Value<>(list.get(6).getFloatValue());
        Value<Float> fatFreeRatio = new Value<>(list.get(7).getFloatValue());
        Value<Float> fatFreeMass = new Value<>(list.get(8).getFloatValue());
        Value<Float> progress = new Value<>(list.get(9).getFloatValue());
        map.put(ValueKey.BiaSet.STATUS, status);
        map.put(ValueKey.BiaSet.BODY_FAT_RATIO, bodyFatRatio);
        map.put(ValueKey.BiaSet.BODY_FAT_MASS, bodyFatMass);
        map.put(ValueKey.BiaSet.TOTAL_BODY_WATER, totalBodyWaterMass);
        map.put(ValueKey.BiaSet.SKELETAL_MUSCLE_RATIO, skeletalMuscleRatio);
        map.put(ValueKey.BiaSet.SKELETAL_MUSCLE_MASS, skeletalMuscleMass);
        map.put(ValueKey.BiaSet.BASAL_METABOLIC_RATE, basalMetabolicRate);
        map.put(ValueKey.BiaSet.FAT_FREE_RATIO, fatFreeRatio);
        map.put(ValueKey.BiaSet.FAT_FREE_MASS, fatFreeMass);
        map.put(ValueKey.BiaSet.PROGRESS, progress);
        DataPoint mDataPoint = new DataPoint(map);
        mDataPoint.timestamp = this.mTimeStamp;
        return mDataPoint;
    }

    public DataPoint convertAccToDataPoint() {
        HashMap<ValueKey, Value> map = new HashMap<>();
        List<ServiceValue> list = this.mValues;
        Value<Integer> accX = new Value<>(list.get(0).getIntegerValue());
        Value<Integer> accY = new Value<>(list.get(1).getIntegerValue());
        Value<Integer> accZ = new Value<>(list.get(2).getIntegerValue());
        map.put(ValueKey.AccelerometerSet.ACCELEROMETER_X, accX);
        map.put(ValueKey.AccelerometerSet.ACCELEROMETER_Y, accY);
        map.put(ValueKey.AccelerometerSet.ACCELEROMETER_Z, accZ);
        DataPoint mDataPoint = new DataPoint(map);
        mDataPoint.timestamp = this.mTimeStamp;
        return mDataPoint;
    }
}
