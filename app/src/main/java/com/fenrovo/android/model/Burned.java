/*
 * Holds one breakdown of calories burned: a total plus kcal and percent figures for bmr, activity,
 * exercise and surplus, all as doubles. It is built from a JSON object whose keys equal the field
 * names, or from a Parcel, and is otherwise read and changed through plain getters and setters.
 * Nothing here checks that the parts add up to the total or that the percents sum to 100.
 */
package com.fenrovo.android.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class Burned implements Parcelable {
	/**
	 * All nine values default to 0.0 when the empty constructor is used.
	 */
	private double total,
                   surplus_percent,
                   surplus_kcal,
                   activity_percent,
                   exercise_percent,
                   exercise_kcal,
                   bmr_kcal,
                   activity_kcal,
                   bmr_percent;

	public Burned() {
	}
	
	/**
	 * Every key is required: getDouble throws JSONException when one is missing or cannot be read
	 * as a number, so a partial object builds nothing.
	 */
	public Burned(JSONObject json)  throws JSONException {
		total  =json.getDouble("total");
		surplus_percent =json.getDouble("surplus_percent");
		surplus_kcal=json.getDouble("surplus_kcal");
		activity_percent =json.getDouble("activity_percent");
		exercise_percent =json.getDouble("exercise_percent");
		exercise_kcal =json.getDouble("exercise_kcal");
		bmr_kcal=json.getDouble("bmr_kcal");
		activity_kcal=json.getDouble("activity_kcal");
		bmr_percent=json.getDouble("bmr_percent");
	}

	/**
	 * Must read in the order writeToParcel writes: total, surplus_percent, surplus_kcal,
	 * activity_percent, exercise_percent, exercise_kcal, bmr_kcal, activity_kcal, bmr_percent.
	 */
	protected Burned(Parcel in) {
		this.total = in.readDouble();
		this.surplus_percent = in.readDouble();
		this.surplus_kcal = in.readDouble();
		this.activity_percent = in.readDouble();
		this.exercise_percent = in.readDouble();
		this.exercise_kcal = in.readDouble();
		this.bmr_kcal = in.readDouble();
		this.activity_kcal = in.readDouble();
		this.bmr_percent = in.readDouble();
	}

	/**
	 * All values are unlabelled doubles, so a change to this order that is not matched in the
	 * Parcel constructor still reads without error but swaps values.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeDouble(this.total);
		dest.writeDouble(this.surplus_percent);
		dest.writeDouble(this.surplus_kcal);
		dest.writeDouble(this.activity_percent);
		dest.writeDouble(this.exercise_percent);
		dest.writeDouble(this.exercise_kcal);
		dest.writeDouble(this.bmr_kcal);
		dest.writeDouble(this.activity_kcal);
		dest.writeDouble(this.bmr_percent);
	}

	public double getTotal() {
		return this.total;
	}

	public void setTotal(double total) {
		this.total = total;
	}

	public double getSurplus_percent() {
		return this.surplus_percent;
	}

	public void setSurplus_percent(double surplus_percent) {
		this.surplus_percent = surplus_percent;
	}

	public double getSurplus_kcal() {
		return this.surplus_kcal;
	}

	public void setSurplus_kcal(double surplus_kcal) {
		this.surplus_kcal = surplus_kcal;
	}

	public double getActivity_percent() {
		return this.activity_percent;
	}

	public void setActivity_percent(double activity_percent) {
		this.activity_percent = activity_percent;
	}

	public double getExercise_percent() {
		return this.exercise_percent;
	}

	public void setExercise_percent(double exercise_percent) {
		this.exercise_percent = exercise_percent;
	}

	public double getExercise_kcal() {
		return this.exercise_kcal;
	}

	public void setExercise_kcal(double exercise_kcal) {
		this.exercise_kcal = exercise_kcal;
	}

	public double getBmr_kcal() {
		return this.bmr_kcal;
	}

	public void setBmr_kcal(double bmr_kcal) {
		this.bmr_kcal = bmr_kcal;
	}

	public double getActivity_kcal() {
		return this.activity_kcal;
	}

	public void setActivity_kcal(double activity_kcal) {
		this.activity_kcal = activity_kcal;
	}

	public double getBmr_percent() {
		return this.bmr_percent;
	}

	public void setBmr_percent(double bmr_percent) {
		this.bmr_percent = bmr_percent;
	}

	/**
	 * Rebuilds an instance through the Parcel constructor.
	 */
	public static final Creator<Burned> CREATOR = new Creator<Burned>() {
		@Override
		public Burned createFromParcel(Parcel source) {
			return new Burned(source);
		}

		@Override
		public Burned[] newArray(int size) {
			return new Burned[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}
}
