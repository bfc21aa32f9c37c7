/*
 * Defines the contract shared by diary records such as Biometric. A record is a Parcelable with a
 * day, order, optional time and offset, an amount, ids, capability flags and toJSON. JSONUtils
 * reads and writes the shared day, order, time and offset fields through these accessors.
 */
package com.fenrovo.fenrovo.model;

import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public interface DiaryEntry extends Parcelable {

    double getAmount();

    double getCalories();

    Day getDay();

    String getDescription();

    String getExternalId();

    long getId();

    String getName();

    Short getOffset();

    int getOrder();

    String getSource();

    Time getTime();

    String getUnits();

    boolean hasAmount();

    boolean hasCalories();

    boolean hasUnit();

    void setAmount(double amount);

    void setDay(Day day);

    void setExternalId(String externalId);

    void setId(long id);

    void setOffset(Short offset);

    void setOrder(int order);

    void setTime(Time time);

    JSONObject toJSON() throws JSONException;
}
