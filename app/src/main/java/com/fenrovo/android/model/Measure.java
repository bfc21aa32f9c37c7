/*
 * Describes a serving unit for a food: a display amount and name such as "1/2 cup", a value that
 * ingredient code multiplies counts by, and a kind from Type. toString builds the label from
 * amount and name, and the other toString variants put a quantity in front of it.
 * toStringWithGrams appends a gram figure for weight and recipe measures. Predicates such as
 * isGrams, isOz and isFullRecipe test combinations of amount, value, type and name. Instances move
 * through Parcel, with the type sent as its ordinal.
 */
package com.fenrovo.android.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.text.DecimalFormat;

public class Measure implements Parcelable
{
	private static final long serialVersionUID = 1L;

	/**
	 * isOz compares value against this exact constant.
	 */
	public static final double GRAMS_PER_OZ = 28.3495231;
	
	public	enum Type{ Weight, Volume, Atomic, Recipe };

	private double amount;
	private String name;
	private double value;
	/**
	 * Defaults to Weight, so the no-argument and three-argument constructors create weight
	 * measures.
	 */
	private Type type = Type.Weight;
	private int id;
	private int foodId;

	/**
	 * One gram of weight type, which meets every condition of isGrams.
	 */
	public static final Measure GRAM = new Measure(1.0, "g", 1.0);

	public Measure() {
	}
	public Measure(double amount, String description, double value)
	{
		this.amount = amount;
		this.name = description;
		this.value = value;
	}

	public Measure(double amount, String description, double value, Type type)
	{
		this.amount = amount;
		this.name = description;
		this.value = value;
		this.type = type;
	}

	public Measure copy()
	{
		Measure result = new Measure();
		result.amount = amount;
		result.foodId = foodId;
		result.value = value;
		result.id = id;
		result.name = name;
		result.type = type;
		return result;
	}
	public double getAmount()
	{
		return amount;
	}
	public void setGrams(double grams) {
		this.value = grams;
	}
	public void setAmount(double amount) {
		this.amount = amount;
	}
	public String getDescription()
	{
		return name;
	}
	public void setDescription(String description)
	{
		this.name = description;
	}
	public double getValue()
	{
		return value;
	}
	public void setValue(double value)
	{
		this.value = value;
	}
	
	public String toString() {
		
		String displayValue = name;
		
		// An amount of 1 shows the bare name. The comparisons are exact, so 3.0 gives "3 cup" and
		// 1.5 gives "1.500 x cup".
		if (amount != 1) {
		
			if (amount == 1.0/3) {
				displayValue = "1/3 " + displayValue;
			} else if (amount == 2.0/3) {
				displayValue = "2/3 " + displayValue;
			} else if(amount == 0.5)  {
				displayValue = "1/2 " + this.name;
			} else if(amount == 0.25)  {
				displayValue = "1/4 " + this.name;
			} else if(amount == (int)amount)  {
				displayValue = ((int)amount) + " " + displayValue;
			} else { 
				displayValue = String.format("%.3f", amount) + " x " + displayValue;
			}
		}

		return displayValue;

	}
	
	public String toString(double displayAmount) {
		String baseResult = toString();
		if(amount != 1.0) {
			return String.format("%.2f "+'\u00D7'+" %s", displayAmount, baseResult);
		} else {
			return String.format("%.2f %s", displayAmount, baseResult);
		}
	}
	
	public String toString(double displayAmount, DecimalFormat format) {
		String baseResult = toString();
		if(amount != 1.0) {
			return format.format(displayAmount)+" x "+baseResult;
		} else {
			return format.format(displayAmount)+" "+baseResult;
		}
	}
	
	public String toStringWithGrams(Food food, double amount) {
		String baseResult = toString();
		// && binds tighter than ||, so grams are shown for non-gram weight measures, and for
		// recipe measures other than recipe grams when a food is given.
		if(!isGrams() && type == Type.Weight || food !=null && getType() == Type.Recipe && !isRecipeGrams()) {
			double grams = value*amount;
			// For recipes the figure is the recipe weight divided by value and ignores the amount
			// argument: a weight of 600 with value 4 gives 150.
			if(type == Type.Recipe) {
				double recipeWeight = food.getRecipeWeight();
				grams = recipeWeight / value;
			}
			// Values under 2 round the grams to one decimal, so 12.34 shows "12.3g"; larger values
			// round to whole grams.
			if(value < 2) {
				baseResult += "  \u2014 "+((int) Math.round(grams*10) / 10.0)+"g ";
			} else {
				baseResult += "  \u2014 "+(int) Math.round(grams)+"g ";
			}
		}
		
		return baseResult;
	}
	
	public String toStringWithGrams(Food food) {
		return toStringWithGrams(food, amount);
	}
	
	/**
	 * Takes a Measure rather than Object, so it overloads equals instead of overriding it, and
	 * collections still compare instances by identity.
	 */
	public boolean equals(Measure other)
	{
		if(this.amount != other.amount) return false;
		if(this.value != other.value) return false;
		if(this.type != other.type) return false;

		String thisDescription = this.getDescription();
		String otherDescription = other.getDescription();
		
		return thisDescription.equals(otherDescription);
	}
	public int getID()
	{
		return id;
	}
	public void setID(int ID)
	{
		id=ID;
	}

	public void setFoodId(int foodID) {this.foodId = foodID;}

	public int getFoodId() {return foodId;}

	public boolean isGrams() {return type == Type.Weight && amount == 1.0 && value == 1.0 && name.equals("g");}

	public String getName() {return name;}

	public boolean isAtomic() { return type == Type.Atomic; }

	public boolean isRecipe() { return type == Type.Recipe; }

	public void setType(Type t) { type = t; }
	public Type getType() { return type; }
	public boolean isRecipeGrams() { return type == Type.Recipe && amount == 1.0 && name.equals("g"); }

	public boolean isOz() {
		return amount == 1.0 && value == GRAMS_PER_OZ && name.equals("oz");
	}

	public boolean isFullRecipe() {
		return name.equals("full recipe");
	}

	public boolean isWeightBased() { return type == Type.Weight;}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel parcel, int flags) {
		parcel.writeInt(id);
		parcel.writeInt(foodId);
		parcel.writeString(name);
		parcel.writeDouble(value);
		parcel.writeDouble(amount);
		// Must match the Parcel constructor's read order: id, foodId, name, value, amount, type.
		parcel.writeInt(type.ordinal());
	}

	protected Measure(Parcel in) {
		id = in.readInt();
		foodId = in.readInt();
		name = in.readString();
		value = in.readDouble();
		amount = in.readDouble();
		// The type is restored from its ordinal, so reordering the Type constants changes how
		// stored parcels read back.
		type = Type.values()[in.readInt()];
	}

	public static final Parcelable.Creator<Measure> CREATOR = new Parcelable.Creator<Measure>() {
		@Override
		public Measure createFromParcel(Parcel in) {
			return new Measure(in);
		}

		@Override
		public Measure[] newArray(int size) {
			return new Measure[size];
		}
	};
}
