package com.fenrovo.android.callbacks;

/**
 * Told which tab of the bottom navigation was chosen.
 */
public interface TabSelectionCallback {
    void onDiarySelected();

    void onMyFoodsSelected();

    void onTrendsSelected();

    void onProfileSelected();
}
