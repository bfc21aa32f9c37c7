/*
 * Describes a kind of exercise activity, with an id, name, group label and stored calories value,
 * and converts it to and from JSON and Parcel. getCaloriesBurned turns the stored value into
 * energy for a given duration, using the user's BMR and weight from FenrovoQuery.
 */
package com.fenrovo.android.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.fenrovo.android.utils.FenrovoQuery;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ExActivity implements Parcelable {
	private static final long serialVersionUID = 1L;
	private int id;
	private String name;
	private String group;
	private double calories;

    public JSONObject toJSON() throws JSONException {
        JSONObject ret = new JSONObject();
        ret.put("id", id);
        ret.put("name", name);
        ret.put("group", group);
        ret.put("calories", calories);
        return ret;
    }

    public static JSONArray toJSON(ExActivity[] activities) throws JSONException {
        JSONArray arr = new JSONArray();
        for (int i = 0; i < activities.length; i++) {
            arr.put(activities[i].toJSON());
        }
        return arr;
    }

    /**
     * Missing keys keep the field defaults, and a null object yields an empty activity; a present
     * key of the wrong type throws JSONException.
     */
    public static ExActivity fromJSON(JSONObject jobj) throws JSONException {
        ExActivity e = new ExActivity();
        if (jobj != null) {
            if (jobj.has("id")) {
                e.setId(jobj.getInt("id"));
            }
            if (jobj.has("name")) {
                e.setName(jobj.getString("name"));
            }
            if (jobj.has("group")) {
                e.setGroup(jobj.getString("group"));
            }
            if (jobj.has("calories")) {
                e.setCalories(jobj.getDouble("calories"));
            }
        }
        return e;
    }

    /**
     * The array length fixes the result size; an element that is not a JSON object throws.
     */
    public static ExActivity[] fromJSON(JSONArray arr) throws JSONException {
        ExActivity[] res = new ExActivity[arr.length()];
        for (int i = 0; i < arr.length(); i++) {
            res[i] = fromJSON(arr.getJSONObject(i));
        }
        return res;
    }

    public void setName(String name) {
        this.name = name;
	}
	
	public String getName() {
		return name;
	}
	
	public void setGroup(String group) {
		this.group = group; 
	}
	
	public String getGroup() {
		return group;
	}
	
	public void setId(int id) {
		this.id = id;
	}
	
	public int getId() {
		return id;
	}
	
	public void setCalories(double calories) {
		this.calories = calories;
	}
	
	public double getCalories() {
		return calories;
	}

	/**
	 * Worked example: a stored value of 3 × 0.45359237038 gives met 2. With BMR 1440 and 100 lb
	 * (45.36 kg) the middle factor is 3.5 / (0.2 × 1000 / 45.36) ≈ 0.794 and bmr / 1440 is 1, so
	 * 30 minutes give about 47.6. A negative product is clamped to 0.
	 */
	public double getCaloriesBurned(double minutes) {
		double bmr = FenrovoQuery.getBMR();
		double kg = FenrovoQuery.getWeightInPounds() * 0.45359237038;
		// stored value is divided by the pound-to-kg factor and reduced by one
		double met = calories / 0.45359237038 - 1.0;
		double amount = met * (3.5 / (bmr / 7200.0 * 1000.0 / kg)) * (bmr / 1440.0) * minutes;
		if (amount < 0.0)
			return 0.0;
		return amount;

	}

	/**
	 * Tab-separated name and stored calories value.
	 */
	public String toString() {
		return name + "\t" + calories;
	}

	public ExActivity() {
	}

	public int describeContents() {
		return 0;
	}

	/**
	 * Parcel order is id, name, group, calories, matching the Parcel constructor.
	 */
	public void writeToParcel(Parcel out, int flags) {
		out.writeInt(id);
		out.writeString(name);
		out.writeString(group);
		out.writeDouble(calories);
	}

	public static final Parcelable.Creator<ExActivity> CREATOR = new Parcelable.Creator<ExActivity>() {
		public ExActivity createFromParcel(Parcel in) {
			return new ExActivity(in);
		}

		public ExActivity[] newArray(int size) {
			return new ExActivity[size];
		}
	};

	protected ExActivity(Parcel in) {
		id = in.readInt();
		name = in.readString();
		group = in.readString();
		calories = in.readDouble();
	}
}
