/*
 * A food serving recorded in a day's diary, built from JSON, copied, or restored from a parcel,
 * and written back to JSON. Amount and food data live in Ingredient, while this class adds the
 * day, display order, translation id, time and offset. The fields shared by diary entries are read
 * and written through JSONUtils, so the JSON constructor and toJSON share that format with other
 * DiaryEntry types.
 */
package com.fenrovo.android.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.fenrovo.android.FenrovoApplication;
import com.fenrovo.android.utils.JSONUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A serving of food, logged as a diary entry of a Day.
 */
public class Serving extends Ingredient implements DiaryEntry {
    private static final long serialVersionUID = 1L;
    public static final Parcelable.Creator<Serving> CREATOR= new Parcelable.Creator<Serving>() {
        @Override
        public Serving createFromParcel(Parcel source) {
            return new Serving(source);
        }

        @Override
        public Serving[] newArray(int size) {
            return new Serving[size];
        }
    };

    public Serving(){}

    /**
     * The copy gets its own Day object through the Day copy constructor, while the Time reference
     * is shared with the original.
     */
    public Serving(Serving other) {
        this.setId(other.getId());
        this.setFoodId(other.getFoodId());
        this.setMeasureId(other.getMeasureId());
        this.setAmount(other.getAmount());
        this.day= new Day(other.getDay());
        this.order= other.order;
        this.translationId= other.translationId;
        this.time= other.time;
        this.offset= other.offset;
    }

    /**
     * Requires servingId, foodId, measureId and grams, throwing JSONException when one is missing;
     * translationId defaults to 0.
     */
    public Serving(JSONObject json) throws JSONException {
        setId(json.getLong("servingId"));
        setFoodId(json.getInt("foodId"));
        setMeasureId(json.getInt("measureId"));
        setGrams(json.getDouble("grams"));
        setTranslationId(json.optInt("translationId",0));

        JSONUtils.readCommonDiaryEntry(Serving.this,json);
    }

    @Override
    public JSONObject toJSON() throws JSONException {
        JSONObject jo= new JSONObject();

        jo.put("servingId", getId());
        jo.put("foodId", getFoodId());
        jo.put("measureId", getMeasureId());
        jo.put("grams", getGrams());
        // Needs a current user on the application, since the user id is read from it on every
        // call.
        jo.put("userId", FenrovoApplication.get().getCurrentUser().getUserId());
        jo.put("type", "Serving");
        // A translation id of 0 is left out of the JSON because putOpt ignores null.
        jo.putOpt("translationId",0==translationId?null:translationId);
        JSONUtils.writeCommonDiaryEntry(Serving.this,jo);
        return jo;
    }

    private Day day;

    public Day getDay() {
        return day;
    }

    public void setDay(Day day) {
        this.day = day;
    }

    private int order;

    public void setOrder(int order) {
        this.order = order;
    }



    private int translationId;
    public int getTranslationId() {
        return translationId;
    }
    public void setTranslationId(int translationId) {
        this.translationId = translationId;
    }

    @Override
    public int getOrder() {
        return order;
    }

    //Time of the serving
	private Time time;
	
    private Short offset;


    //Time and offset getter/setter
    public Time getTime() {
        return this.time;
    }

    public void setTime(Time time) {
        this.time= time;
    }

    public Short getOffset() {
        return this.offset;
    }

    public void setOffset(Short offset) {
        this.offset= offset;
    }
    //Time and offset getter/setter end

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // The parent's fields go first, and the parcel constructor reads them back through
        // super(parcel) in the same order before the fields here.
        super.writeToParcel(parcel,i);
        parcel.writeParcelable(day,i);
        parcel.writeInt(order);
        parcel.writeInt(translationId);
        parcel.writeParcelable(time,i);
        // writeValue keeps a null offset distinct from zero, which a plain writeInt could not.
        parcel.writeValue(offset);
    }


    protected Serving(Parcel parcel) {
        super(parcel);
        day= parcel.readParcelable(Day.class.getClassLoader());
        order=parcel.readInt();
        translationId= parcel.readInt();
        time= parcel.readParcelable(Time.class.getClassLoader());
        offset= (Short)parcel.readValue(Short.class.getClassLoader());
    }

    @Override
    public String getSource() {
        return null;
    }
}
