/*
 * Holds a day's summary of burned and consumed totals, macro targets, an optional weight goal and
 * a targets percentage, built from JSON or restored from a parcel. The three nested objects are
 * parcelled in a fixed order, and the two Double values go through writeValue so that null
 * survives the trip.
 */
package com.fenrovo.android.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class Summary implements Parcelable{
	
	private Burned burned;
	private Consumed consumed;
	private MacroTargets macroTargets;
	private Double weight_goal;
	private Double targets_percent;


	/**
	 * Starts with empty nested objects and no weight goal; targets_percent is also null, which
	 * getTotal_percent reports as 0.
	 */
	public Summary(){
		this.burned = new Burned();
		this.consumed = new Consumed();
		this.macroTargets = new MacroTargets();
		this.weight_goal = null;
	}

    /**
     * Requires the burned, consumed, macros and targets_percent keys, throwing JSONException
     * otherwise; weight_goal is optional and stays null when absent.
     */
    public Summary(JSONObject jsonObject) throws JSONException {
        burned= new Burned(jsonObject.getJSONObject("burned"));
        consumed= new Consumed(jsonObject.getJSONObject("consumed"));
        macroTargets= new MacroTargets(jsonObject.getJSONObject("macros"));
        if (jsonObject.has("weight_goal")) weight_goal= jsonObject.getDouble("weight_goal");
        targets_percent= jsonObject.getDouble("targets_percent");
    }
	
	public void setBurned(Burned burned){
		this.burned = burned;
	}
	
	public Burned getBurned(){
		return burned;
	}
	
	public void setConsumed(Consumed consumed){
		this.consumed = consumed;
	}

	public Consumed getConsumed(){
		return this.consumed;
	}
	
	public void setMacroTargets(MacroTargets targets){
		this.macroTargets = targets;
	}

	public MacroTargets getMacroTargets(){
		return this.macroTargets;
	}
	
	public Double getWeight_goal(){
		return this.weight_goal;
	}
	
	public void setWeight_goal(Double weight_goal){
		this.weight_goal = weight_goal;
	}

    /**
     * Reads the same field as getTargets_percent, but maps null to 0 so callers can do arithmetic
     * without a null check.
     */
    public Double getTotal_percent(){
        return null==this.targets_percent?0d:this.targets_percent;
    }

    public void setTotal_percent(Double targets_percent){
        this.targets_percent = targets_percent ;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeParcelable(burned, i);
        parcel.writeParcelable(consumed, i);
        parcel.writeParcelable(macroTargets, i);
        parcel.writeValue(weight_goal);
        parcel.writeValue(targets_percent);
    }

    public static final Creator<Summary> CREATOR= new Creator<Summary>() {
        @Override
        public Summary createFromParcel(Parcel parcel) {
            return new Summary(parcel);
        }

        @Override
        public Summary[] newArray(int i) {
            return new Summary[i];
        }
    };
    /**
     * Must read in the order writeToParcel writes: burned, consumed, macros, weight goal, percent.
     */
    protected Summary(Parcel parcel) {
        this.burned= (Burned) parcel.readParcelable(Burned.class.getClassLoader());
        this.consumed= (Consumed) parcel.readParcelable(Consumed.class.getClassLoader());
        this.macroTargets=(MacroTargets) parcel.readParcelable(MacroTargets.class.getClassLoader());
        // readValue gives back null for a value written as null, so an absent weight goal stays
        // absent.
        this.weight_goal=(Double) parcel.readValue(Double.class.getClassLoader());
        this.targets_percent= (Double) parcel.readValue(Double.class.getClassLoader());
    }

    public Double getTargets_percent() {
        return targets_percent;
    }

    public void setTargets_percent(Double targets_percent) {
        this.targets_percent = targets_percent;
    }
}
