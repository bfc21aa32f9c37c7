/*
 * Common contract for diary rows, implemented here by Exercise and DiaryGroup: identity, day,
 * amount, time, order, parcelling and JSON output.
 */
package com.fenrovo.android.model;

import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public interface DiaryEntry extends Parcelable {
    long getId();

    void setId(long id);
    
    Day getDay();
    
    void setDay(Day day);
    
    String getDescription();

    double getCalories();
    
    boolean hasCalories();
    
    double getAmount();
    
    boolean hasAmount();
        
    String getUnits();
    
    boolean hasUnit();

    Time getTime();

    void setTime(Time time);

    Short getOffset();
    
    void setOffset(Short offset);

    void setAmount(double amount);
    
    String getSource();

    /**
     * order packs a group and a sequence, as encoded by DiaryGroup.toOrder.
     */
    void setOrder(int order);

    int getOrder();
    
    JSONObject toJSON() throws JSONException;
}
