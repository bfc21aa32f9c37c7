/*
 * Header row for a diary group, plus static helpers that pack a group number and a sequence number
 * into one int order. The high bits hold the group and the low 16 bits hold the sequence. Diary
 * uses these to place rows under headers and to sort them.
 */
package com.fenrovo.android.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.fenrovo.android.utils.FenrovoQuery;

import org.json.JSONException;
import org.json.JSONObject;

public class DiaryGroup implements DiaryEntry {
    private static final long serialVersionUID = 1L;
    public static final String[] GROUP_DEFAULTS = { "Uncategorized", "Breakfast", "Lunch", "Dinner", "Snacks", "Misc", "Misc2", "Misc3" };

    private int group;
    /**
     * Total of the chosen nutrient over the group's rows, set by Diary.setEntries.
     */
    private double nutrientAmount;

    public DiaryGroup(int group) {
        this.group = group;
    }

    public long getId() {
        return 0;
    }

    public void setId(long id) {
    }

    public Day getDay() {
        return null;
    }

    public void setDay(Day day) {
    }

    /**
     * Label comes from preference "DG0" plus the 1-based group, so group 0 reads "DG01"; the
     * default comes from GROUP_DEFAULTS, so group must be 0 to 7.
     */
    public String getDescription() {
        return FenrovoQuery.getPref("DG0" + (group + 1), GROUP_DEFAULTS[group]);
    }

    public double getCalories() {
        return 0;
    }

    public boolean hasCalories() {
        return false;
    }

    public int getGroup() {
        return group;
    }

    public double getAmount() {
        return 0;
    }

    public boolean hasAmount() {
        return false;
    }

    public String getUnits() {
        return null;
    }

    public boolean hasUnit() {
        return false;
    }

    public Time getTime() {
        return null;
    }

    public void setTime(Time t) {

    }

    public Short getOffset() {
        return null;
    }

    public void setOffset(Short value) {

    }

    public void setAmount(double amount) {
    }

    public double getNutrientAmount() {
        return nutrientAmount;
    }

    public String getSource() {
        return null;
    }

    /**
     * Keeps only the group part of order; the sequence is dropped, and getOrder always reports
     * sequence 0.
     */
    public void setOrder(int order) {
        this.group = getGroup(order);
    }

    public int getOrder() {
        return toOrder(group, 0);
    }

    public void setNutrientAmount(double nutrientAmount) {
        this.nutrientAmount = nutrientAmount;
    }

    /**
     * Arithmetic shift, so a negative order yields a negative group.
     */
    public static int getGroup(int order) {
        return order >> 16;
    }

    public static int getGroup(DiaryEntry entry) {
        return getGroup(entry.getOrder());
    }

    public static int getSeq(int order) {
        return order & 0xFFFF;
    }

    public static int getSeq(DiaryEntry entry) {
        return getSeq(entry.getOrder());
    }

    public static void setGroup(DiaryEntry entry, int group) {
        entry.setOrder(toOrder(group, getSeq(entry)));
    }

    public static void setSeq(DiaryEntry entry, int seq) {
        entry.setOrder(toOrder(getGroup(entry), seq));
    }

    /**
     * Example: group 2 with sequence 5 gives 131077; getGroup returns 2 and getSeq returns 5. A
     * sequence above 65535 is cut to its low 16 bits, so 65537 becomes 1.
     */
    public static int toOrder(int grp, int seq) {
        return (grp << 16) | (seq & 0xFFFF);
    }

    public int describeContents() {
        return 0;
    }

    /**
     * Parcel layout is group then nutrientAmount, matching the Parcel constructor.
     */
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.group);
        dest.writeDouble(this.nutrientAmount);
    }

    protected DiaryGroup(Parcel in) {
        this.group = in.readInt();
        this.nutrientAmount = in.readDouble();
    }

    public static final Parcelable.Creator<DiaryGroup> CREATOR = new Parcelable.Creator<DiaryGroup>() {
        public DiaryGroup createFromParcel(Parcel source) {
            return new DiaryGroup(source);
        }

        public DiaryGroup[] newArray(int size) {
            return new DiaryGroup[size];
        }
    };

    @Override
    public JSONObject toJSON() throws JSONException {
        return null;
    }
}
