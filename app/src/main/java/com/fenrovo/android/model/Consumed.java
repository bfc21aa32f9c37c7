/*
 * Holds one breakdown of calories consumed: a total, kcal and percent figures for protein, carbs,
 * fat and alcohol, gram amounts for each of these, and a deficit in kcal and percent, all doubles.
 * It is built from a JSON object whose fifteen keys equal the field names, or from a Parcel, and
 * is otherwise a plain holder with getters and setters. No value is derived from another here;
 * totals and percents are kept exactly as supplied.
 */
package com.fenrovo.android.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class Consumed implements Parcelable {
	/**
	 * All fifteen values default to 0.0 when the empty constructor is used.
	 */
	private double total,
            fat_kcal,
            protein_percent,
            carbs_percent,
            fat_percent,
            deficit_percent,
            alcohol_kcal,
		    alcohol_percent,
            carbs_kcal,
            deficit_kcal,
            protein_kcal,
            protein_g,
            alcohol_g,
		    fat_g,
            carbs_g;

	public Consumed() {
	}
	
	/**
	 * Every key is required: getDouble throws JSONException when one is missing or cannot be read
	 * as a number, so an object without the gram keys, for example, builds nothing.
	 */
	public Consumed(JSONObject json)  throws JSONException {
		total                      =json.getDouble("total");
		fat_kcal                   =json.getDouble("fat_kcal");
		protein_percent            =json.getDouble("protein_percent");
		carbs_percent              =json.getDouble("carbs_percent");
		fat_percent                =json.getDouble("fat_percent");
		deficit_percent            =json.getDouble("deficit_percent");
		alcohol_kcal               =json.getDouble("alcohol_kcal");
		alcohol_percent            =json.getDouble("alcohol_percent");
		carbs_kcal                 =json.getDouble("carbs_kcal");
		deficit_kcal               =json.getDouble("deficit_kcal");
		protein_kcal               =json.getDouble("protein_kcal");
		protein_g                  =json.getDouble("protein_g");
		alcohol_g                  =json.getDouble("alcohol_g");
		fat_g                      =json.getDouble("fat_g");
		carbs_g                    =json.getDouble("carbs_g");
	}

	/**
	 * Must read the fifteen doubles in the order writeToParcel writes them; both follow the order
	 * of the JSON constructor.
	 */
	protected Consumed(Parcel in) {
		this.total = in.readDouble();
		this.fat_kcal = in.readDouble();
		this.protein_percent = in.readDouble();
		this.carbs_percent = in.readDouble();
		this.fat_percent = in.readDouble();
		this.deficit_percent = in.readDouble();
		this.alcohol_kcal = in.readDouble();
		this.alcohol_percent = in.readDouble();
		this.carbs_kcal = in.readDouble();
		this.deficit_kcal = in.readDouble();
		this.protein_kcal = in.readDouble();
		this.protein_g = in.readDouble();
		this.alcohol_g = in.readDouble();
		this.fat_g = in.readDouble();
		this.carbs_g = in.readDouble();
	}

	/**
	 * Values carry no labels in the Parcel, so a change to this order that is not matched in the
	 * Parcel constructor still reads without error but puts values into the wrong fields.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeDouble(this.total);
		dest.writeDouble(this.fat_kcal);
		dest.writeDouble(this.protein_percent);
		dest.writeDouble(this.carbs_percent);
		dest.writeDouble(this.fat_percent);
		dest.writeDouble(this.deficit_percent);
		dest.writeDouble(this.alcohol_kcal);
		dest.writeDouble(this.alcohol_percent);
		dest.writeDouble(this.carbs_kcal);
		dest.writeDouble(this.deficit_kcal);
		dest.writeDouble(this.protein_kcal);
		dest.writeDouble(this.protein_g);
		dest.writeDouble(this.alcohol_g);
		dest.writeDouble(this.fat_g);
		dest.writeDouble(this.carbs_g);
	}

	public double getTotal() {
		return this.total;
	}

	public void setTotal(double total) {
		this.total = total;
	}

	public double getFat_kcal() {
		return this.fat_kcal;
	}

	public void setFat_kcal(double fat_kcal) {
		this.fat_kcal = fat_kcal;
	}

	public double getProtein_percent() {
		return this.protein_percent;
	}

	public void setProtein_percent(double protein_percent) {
		this.protein_percent = protein_percent;
	}

	public double getCarbs_percent() {
		return this.carbs_percent;
	}

	public void setCarbs_percent(double carbs_percent) {
		this.carbs_percent = carbs_percent;
	}

	public double getFat_percent() {
		return this.fat_percent;
	}

	public void setFat_percent(double fat_percent) {
		this.fat_percent = fat_percent;
	}

	public double getDeficit_percent() {
		return this.deficit_percent;
	}

	public void setDeficit_percent(double deficit_percent) {
		this.deficit_percent = deficit_percent;
	}

	public double getAlcohol_kcal() {
		return this.alcohol_kcal;
	}

	public void setAlcohol_kcal(double alcohol_kcal) {
		this.alcohol_kcal = alcohol_kcal;
	}

	public double getAlcohol_percent() {
		return this.alcohol_percent;
	}

	public void setAlcohol_percent(double alcohol_percent) {
		this.alcohol_percent = alcohol_percent;
	}

	public double getCarbs_kcal() {
		return this.carbs_kcal;
	}

	public void setCarbs_kcal(double carbs_kcal) {
		this.carbs_kcal = carbs_kcal;
	}

	public double getDeficit_kcal() {
		return this.deficit_kcal;
	}

	public void setDeficit_kcal(double deficit_kcal) {
		this.deficit_kcal = deficit_kcal;
	}

	public double getProtein_kcal() {
		return this.protein_kcal;
	}

	public void setProtein_kcal(double protein_kcal) {
		this.protein_kcal = protein_kcal;
	}

	/**
	 * Gram amounts are stored apart from the kcal fields and are not converted from them.
	 */
	public double getProtein_g() {
		return this.protein_g;
	}

	public double getAlcohol_g() {
		return this.alcohol_g;
	}

	public double getFat_g() {
		return this.fat_g;
	}

	public double getCarbs_g() {
		return this.carbs_g;
	}

	public void setProtein_g(double protein_g) {
		this.protein_g = protein_g;
	}

	public void setAlcohol_g(double alcohol_g) {
		this.alcohol_g = alcohol_g;
	}

	public void setFat_g(double fat_g) {
		this.fat_g = fat_g;
	}

	public void setCarbs_g(double carbs_g) {
		this.carbs_g = carbs_g;
	}

	/**
	 * Rebuilds an instance through the Parcel constructor.
	 */
	public static final Creator<Consumed> CREATOR = new Creator<Consumed>() {
		@Override
		public Consumed createFromParcel(Parcel source) {
			return new Consumed(source);
		}

		@Override
		public Consumed[] newArray(int size) {
			return new Consumed[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}
}
