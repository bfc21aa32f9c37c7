/*
 * Holds the Trends screen's selected tab id and current page number as a Parcelable, so the pair
 * can be saved and restored through a Parcel. A new instance starts on the charts tab at page 0.
 */
package com.fenrovo.android.model.uimodel;

import android.os.Parcel;
import android.os.Parcelable;

import com.fenrovo.android.R;

public class TrendsUI implements Parcelable {

    public int selectedTabId = R.id.rb_charts;
    public int curPageNum = 0;

    public TrendsUI() {
        selectedTabId = R.id.rb_charts;
        curPageNum = 0;
    }

    /**
     * Reads the two ints in the order writeToParcel writes them, tab id first and then page
     * number. Changing the order on only one side would swap the two values.
     */
    protected TrendsUI(Parcel in) {
        selectedTabId = in.readInt();
        curPageNum = in.readInt();
    }

    public static final Creator<TrendsUI> CREATOR = new Creator<TrendsUI>() {
        @Override
        public TrendsUI createFromParcel(Parcel in) {
            return new TrendsUI(in);
        }

        @Override
        public TrendsUI[] newArray(int size) {
            return new TrendsUI[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(selectedTabId);
        dest.writeInt(curPageNum);
    }
}
