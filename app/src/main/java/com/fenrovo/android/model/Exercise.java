/*
 * A diary row for one exercise session: minutes performed, calories, body weight, activity id and
 * an optional name, source and meta, plus the shared day, time, offset and order fields. It copies
 * itself, round-trips through Parcel and JSON, and resolves a display name through ActivityCache.
 * Diary reads its calories when summing rows and its order when placing it in a group.
 */
package com.fenrovo.android.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.fenrovo.android.model.caches.ActivityCache;
import com.fenrovo.android.utils.JSONUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class Exercise implements DiaryEntry {
	private static final long serialVersionUID = 1L;

	private long exerciseId;
    private int activityId;
    private int userId;
    private Day day;
    private String name;
    private double minutes;
    private double calories;
    private double weight;
    private String source;
	/**
	 * Packed group and sequence; see DiaryGroup.toOrder.
	 */
	private int order;
	private String meta;
	private Time time;
	/**
	 * Boxed so it can be null, which is why it is written with writeValue.
	 */
	private Short offset;
	
	/**
	 * Copy constructor: day gets its own Day copy, while time and the strings are shared
	 * references.
	 */
	public Exercise(Exercise e) {
		this.exerciseId = e.exerciseId;
		this.activityId = e.activityId;
		this.userId = e.userId;
		this.day = new Day(e.getDay());
		this.name = e.getName();
		this.source = e.getSource();
		this.minutes = e.minutes;
		this.calories = e.calories;
		this.weight = e.weight;
		this.order = e.order;
		this.meta = e.meta;
		this.time = e.time;
		this.offset = e.offset;
	}
	
	public double getWeight() {
        return weight;
    }

    public void setWeight(double weight) {
        this.weight = weight;
    }
    
    /**
     * The amount for an exercise is its minutes, reported in "Mins" units.
     */
    public double getAmount() {
    	return minutes;
    }
    
    public void setAmount(double amount) {
        minutes = amount;
    }

    public int getActivityId() {
        return activityId;
    }

    public void setActivityId(int activityId) {
        this.activityId = activityId;
    }

	public void setId(long id) {
		exerciseId = id;
	}

	public long getId() {
		return exerciseId;
	}

	public Day getDay() {
		return day;
	}

	public void setDay(Day day) {
		this.day = day;
	}

	public double getCalories() {
		return calories;
	}

	/**
	 * Name lookup order: a stored name wins when activityId is 0; otherwise the cached activity's
	 * name, then the stored name, then "Activity #" with the id. Example: activity 12 missing from
	 * the cache with no name gives "Activity #12".
	 */
	public String getDescription() {
		if (activityId == 0 && name != null) { 
			return name;
		}
		ExActivity act = ActivityCache.get(activityId);
		if (act == null && name != null) { 
			return name;
		}
		if (act == null) { 
			return "Activity #" + activityId;
		}
		return act.getName();
	}

    public void setUserId(int uid) {
        this.userId = uid;
    }

    public int getUserId() {
        return userId;
    }

    /**
     * Example: 30 minutes of a resolved "Running" reads "30.0 Mins of Running", since the double
     * prints with a decimal.
     */
    public String toString() {
        return getAmount() + " " + getUnits() + " of " + getDescription();
    }

    public void setName(String name) {
        this.name = name;
	}
	
	public String getName() {
		return name;
	}

    public void setCalories(double calories) {
        this.calories = calories;
    }

    public String getMeta() {
        return meta;
    }

    public void setMeta(String meta) {
        this.meta = meta;
    }

    public String getSource() {
        return source;
    }

	public void setSource(String source) {
		this.source = source;
	}

	public void setOrder(int order) {
		this.order = order;
	}

	public int getOrder() {
		return order;
	}

	public String getUnits() {
		return "Mins";
	}

	public boolean hasAmount() {
		return true;
	}

	public boolean hasCalories() {
		return true;
	}

	public boolean hasUnit() {
		return true;
	}

	public Exercise() {
	}

	public int describeContents() {
		return 0;
	}

	/**
	 * Field order here must match the Parcel constructor exactly; day and time go through
	 * writeParcelable, which also records null.
	 */
	public void writeToParcel(Parcel out, int flags) {
		out.writeLong(exerciseId);
		out.writeInt(activityId);
		out.writeInt(userId);
		out.writeParcelable(day, flags);
		out.writeString(name);
		out.writeDouble(minutes);
		out.writeDouble(calories);
		out.writeDouble(weight);
		out.writeInt(order);
		out.writeString(source);
		out.writeString(meta);
		out.writeParcelable(time, flags);
		out.writeValue(offset);
	}

	public static final Parcelable.Creator<Exercise> CREATOR = new Parcelable.Creator<Exercise>() {
		public Exercise createFromParcel(Parcel in) {
			return new Exercise(in);
		}

		public Exercise[] newArray(int size) {
			return new Exercise[size];
		}
	};

	protected Exercise(Parcel in) {
		this.exerciseId = in.readLong();
		this.activityId = in.readInt();
		this.userId = in.readInt();
		this.day = in.readParcelable(Day.class.getClassLoader());
		this.name = in.readString();
		this.minutes = in.readDouble();
		this.calories = in.readDouble();
		this.weight = in.readDouble();
		this.order = in.readInt();
		this.source = in.readString();
		this.meta = in.readString();
        this.time = in.readParcelable(Time.class.getClassLoader());
        this.offset = (Short) in.readValue(Short.class.getClassLoader());
	}

    /**
     * exerciseId, activityId, minutes, weight, userId and calories are required and throw
     * JSONException when absent; name, source and meta are optional. meta must be a JSON object
     * and is kept as its string form.
     */
    public Exercise(JSONObject obj) throws JSONException {
        setId(obj.getLong("exerciseId"));
        setActivityId(obj.getInt("activityId"));
        setAmount(obj.getDouble("minutes"));
        setWeight(obj.getDouble("weight"));
        if (obj.has("name")) {
            setName(obj.getString("name"));
        }
        if (obj.has("source")) {
            this.source = obj.getString("source");
        }
        if (obj.has("meta")) {
            this.meta = obj.getJSONObject("meta").toString();
        }
        this.userId = obj.getInt("userId");
        setCalories(obj.getDouble("calories"));
        JSONUtils.readCommonDiaryEntry(this, obj);
    }

    /**
     * In org.json, put with a null value removes the key, so a null source, name or meta is left
     * out; "type" marks the kind of row.
     */
    @Override
    public JSONObject toJSON() throws JSONException {
        JSONObject obj = new JSONObject();
        obj.put("exerciseId", exerciseId);
        obj.put("activityId", activityId);
        obj.put("userId", userId);
        obj.put("minutes", minutes);
        obj.put("weight", weight);
        obj.put("calories", getCalories());
        obj.put("source", source);
        obj.put("name", name);
        obj.put("meta", meta);
        obj.put("type", "Exercise");
        JSONUtils.writeCommonDiaryEntry(this, obj);
        return obj;
    }

	@Override
	public Time getTime() {
		return time;
	}

	@Override
	public void setTime(Time l) {
        this.time = l;
	}

	@Override
	public Short getOffset() {
		return offset;
	}
	
	@Override
	public void setOffset(Short value) {
		offset = value;
	}
}
