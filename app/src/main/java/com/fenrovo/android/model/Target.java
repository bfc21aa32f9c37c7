/*
 * A nutrient target with optional minimum and maximum, a visibility flag and a custom flag, kept
 * per user in the current user's targets cache. Static helpers read and write that cache, and
 * getTarget builds a fresh target when the cache has none. The same fields travel through JSON
 * with short keys (id, vis, custom, min, max) and through parcels, and both formats leave null
 * bounds unset.
 */
package com.fenrovo.android.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.fenrovo.android.FenrovoApplication;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class Target implements Parcelable {

	private static final long serialVersionUID = 1L;
	public static final Creator<Target> CREATOR= new Creator<Target>() {
        @Override
        public Target createFromParcel(Parcel source) {
            return new Target(source);
        }

        @Override
        public Target[] newArray(int size) {
            return new Target[size];
        }
    };

    private int nutrientId;
	private boolean visible;
	private Double min;
	private Double max;

    public boolean isDynamicMacroNutrient(){
        // True for calories, carbohydrates, net carbs, protein and lipids, the five nutrient ids
        // checked here.
        return (
                nutrientId==NutrientInfo.CALORIES || nutrientId==NutrientInfo.CARBOHYDRATES || nutrientId==NutrientInfo.NET_CARBS
                || nutrientId==NutrientInfo.PROTEIN || nutrientId==NutrientInfo.LIPIDS);
    }


    /**
     * Copies the cached targets into a new array; the Target objects themselves are shared with
     * the cache.
     */
    public static Target[] getTargets(){
        
        ArrayList<Target> targets = FenrovoApplication.get().getCurrentUser().getTargetsCache().getAll();
        return targets.toArray(new Target[targets.size()]);
        
    }


    public static void updateTarget(int index,Target target){
        if(null==target)
            return;
        // The target's own nutrient id is overwritten with index before it is cached, so the
        // stored target always carries the given index.
        target.setNutrientId(index);
        FenrovoApplication.get().getCurrentUser().getTargetsCache().put(target);
    }
	
	public static Target getTarget(int index){
		Target target = FenrovoApplication.get().getCurrentUser().getTargetsCache().get(index);
		// The fallback target is not put into the cache, so later calls build it again; its
		// visibility follows the nutrient's track flag, and min and max stay null.
		if(target == null){//couldn't get it from cache, so create
			target = new Target();
            target.setNutrientId(index);
			NutrientInfo nutrientInfo = FenrovoApplication.get().getNutrientsCache().get(index);
			if(nutrientInfo != null)
				target.setVisible(nutrientInfo.getTrack());
		}
		return target;
	}
	public Target(){
	}
	
    public Target(int nutId){
        this.nutrientId=nutId;
    }

    /**
     * id, vis and custom are required; min and max are read only when present, so a missing bound
     * stays null.
     */
    public Target(JSONObject jsonObject) throws JSONException {
        setNutrientId(jsonObject.getInt("id"));
        setVisible(jsonObject.getBoolean("vis"));
        setCustomTarget(jsonObject.getBoolean("custom"));
        if(jsonObject.has("min")){
            setMin(jsonObject.getDouble("min"));
        }
        if(jsonObject.has("max")){
            setMax(jsonObject.getDouble("max"));
        }

    }


	public int getNutrientId() {
		return nutrientId;
	}
	public void setNutrientId(int nutrientId) {
		this.nutrientId = nutrientId;
	}
	public Double getMin() {
		return min;
	}
	public void setMin(Double min) {
		this.min = min;
	}
	public Double getMax() {
		return max;
	}
	public void setMax(Double max) {
		this.max = max;
	}
	@Override
	public String toString() {
		return nutrientId+": {"+min+":"+max+"}";
	}
	public void setVisible(boolean visible) {
		this.visible = visible;
	}
	public boolean isVisible() {
		return visible;
	}


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(nutrientId);
        // Booleans are written as single bytes, 1 for true and 0 for false, and any non-zero byte
        // reads back as true.
        parcel.writeByte(visible ? (byte) 1 : 0);
        parcel.writeValue(min);
        parcel.writeValue(max);
        // The custom flag goes last, so the parcel constructor reads it after both bounds.
        parcel.writeByte((byte)(customTarget?1:0));
    }


    protected Target(Parcel parcel) {
        nutrientId= parcel.readInt();
        visible=parcel.readByte()!=0;
        min= (Double) parcel.readValue(Double.class.getClassLoader());
        max= (Double) parcel.readValue(Double.class.getClassLoader());
        customTarget= parcel.readByte()!=0;
    }
    private boolean customTarget;

    public boolean isCustomTarget() {
        return customTarget;
    }

    public void setCustomTarget(boolean customTarget) {
        this.customTarget = customTarget;
    }

    public JSONObject toJSON() throws JSONException {
        JSONObject jo= new JSONObject();
        jo.put("id",getNutrientId());
        jo.put("vis", isVisible());
        jo.put("custom",isCustomTarget());
        if(null!=getMin()) jo.put("min",getMin());
        if(null!=getMax()) jo.put("max",getMax());
        return jo;
    }
   
}
