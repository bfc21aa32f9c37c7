/*
 * Serves a fixed four-page pager for the recipe editor, making a new fragment whenever
 * FragmentPagerAdapter asks for one at a position. getCount and the switch must agree, since any
 * position from 3 up falls to the summary page.
 */
package com.fenrovo.android.model.uimodel;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.fenrovo.android.fragments.IngredientFragment;
import com.fenrovo.android.fragments.MeasureLayoutFragment;
import com.fenrovo.android.fragments.NoteFragment;
import com.fenrovo.android.fragments.SummaryWithMeasureFragment;

/**
 * The recipe editor's pages: 0 ingredients, 1 measures, 2 note and category, 3 summary. Each page
 * reads the recipe from its host, AddRecipeActivityV2.
 */
public class AddRecipePagerAdapter extends FragmentPagerAdapter {

    public AddRecipePagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case 0:
                return new IngredientFragment();
            case 1:
                return new MeasureLayoutFragment();
            case 2:
                return new NoteFragment();
            // Catches 3 and anything higher, so getItem never returns null even for a position
            // outside the count.
            default:
                return new SummaryWithMeasureFragment();
        }
    }

    @Override
    public int getCount() {
        return 4;
    }
}
