/*
 * Makes two bottom navigation bars, a left and a right, act as one four-tab bar. The constructor
 * loads a tint ColorStateList from resources, turns off label shifting on both bars and registers
 * this helper as the selection listener of both. Taps arrive through onNavigationItemSelected and
 * code-driven selections through checkItem with manualFire true. Both paths end in checkItem. It
 * records the id, moves the checked mark if needed, gives the owning bar the loaded tint and
 * paints the other bar flat gray. It then calls the matching callback.
 */
package com.fenrovo.android.helpers;

import android.annotation.SuppressLint;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.design.internal.BottomNavigationItemView;
import android.support.design.internal.BottomNavigationMenuView;
import android.support.design.widget.BottomNavigationView;
import android.util.Log;
import android.view.MenuItem;

import com.fenrovo.android.R;
import com.fenrovo.android.callbacks.TabSelectionCallback;

import java.lang.reflect.Field;

public class BottomNavigationViewHelper implements BottomNavigationView.OnNavigationItemSelectedListener {

    private BottomNavigationView leftMenu;
    private BottomNavigationView rightMenu;
    private int selectedMenuItem;
    /**
     * Stays null if parsing the tint resource fails; setMenuItemColorDefault then passes null to
     * both setters.
     */
    private ColorStateList colorStateList;
    private TabSelectionCallback callback;

    public BottomNavigationViewHelper(BottomNavigationView leftMenu, BottomNavigationView rightMenu, Resources resources, TabSelectionCallback callback) {
        this.leftMenu = leftMenu;
        this.rightMenu = rightMenu;

        // The parser is closed in the finally block even when createFromXml throws.
        XmlResourceParser xrp = resources.getXml(R.color.nav_menu_item_tint);
        try {
            ColorStateList csl = ColorStateList.createFromXml(resources, xrp);
            colorStateList = csl;

        } catch (Exception e) {
            // Failure is only printed; construction continues without a tint.
            e.printStackTrace();
        } finally {
            xrp.close();
        }

        disableShiftMode(leftMenu);
        disableShiftMode(rightMenu);

        // Both bars share this listener, so a tap on either one routes into checkItem.
        leftMenu.setOnNavigationItemSelectedListener(this);
        rightMenu.setOnNavigationItemSelectedListener(this);

        this.callback = callback;
    }

    @SuppressLint("RestrictedApi")
    public static void disableShiftMode(BottomNavigationView view) {
        BottomNavigationMenuView menuView = (BottomNavigationMenuView) view.getChildAt(0);
        try {
            Field shiftingMode = menuView.getClass().getDeclaredField("labelVisibilityMode");
            shiftingMode.setAccessible(true);
            shiftingMode.setInt(menuView, 1); // LabelVisibilityMode.LABEL_VISIBILITY_LABELED: no shifting
            shiftingMode.setAccessible(false);
            for (int i = 0; i < menuView.getChildCount(); i++) {
                BottomNavigationItemView item = (BottomNavigationItemView) menuView.getChildAt(i);
                //noinspection RestrictedApi
                item.setShifting(false);
                // set once again checked value, so view will be updated
                //noinspection RestrictedApi
                item.setChecked(item.getItemData().isChecked());
            }
        } catch (NoSuchFieldException e) {
            Log.e("BNVHelper", "Unable to get shift mode field", e);
        } catch (IllegalAccessException e) {
            Log.e("BNVHelper", "Unable to change value of shift mode", e);
        }
    }

    /**
     * Pass manualFire true when calling from code, so the bar's checked item is moved too. The
     * listener passes false because the tapped bar already moved it. An id outside the four cases
     * only updates selectedMenuItem.
     */
    public void checkItem(int itemId, boolean manualFire) {
        selectedMenuItem = itemId;
        switch (itemId) {
            // Diary and My Foods belong to the left bar, and Trends and Profile to the right. The
            // other bar is painted one gray for all states, so the item it still marks as checked
            // shows no highlight.
            case R.id.menu_diary:
                onManualFire(manualFire, leftMenu, itemId);
                setMenuItemColorDefault(leftMenu);
                setMenuItemColor(rightMenu, Color.parseColor("#929292"));
                callback.onDiarySelected();
                break;
            case R.id.menu_trends:
                onManualFire(manualFire, rightMenu, itemId);
                setMenuItemColorDefault(rightMenu);
                setMenuItemColor(leftMenu, Color.parseColor("#929292"));
                callback.onTrendsSelected();
                break;
            case R.id.menu_myfoods:
                onManualFire(manualFire, leftMenu, itemId);
                setMenuItemColorDefault(leftMenu);
                setMenuItemColor(rightMenu,  Color.parseColor("#929292"));
                callback.onMyFoodsSelected();
                break;
            case R.id.menu_profile:
                onManualFire(manualFire, rightMenu, itemId);
                setMenuItemColorDefault(rightMenu);
                setMenuItemColor(leftMenu,  Color.parseColor("#929292"));
                callback.onProfileSelected();
                break;
        }
    }

    private void onManualFire(boolean manualFire, BottomNavigationView menu, int itemId) {
        if(manualFire) {
            // Detaching first stops setSelectedItemId from calling onNavigationItemSelected, which
            // would re-enter checkItem and fire the callback a second time.
            menu.setOnNavigationItemSelectedListener(null);
            menu.setSelectedItemId(itemId);
            menu.setOnNavigationItemSelectedListener(this);
        }
    }

    public int getSelectedMenuItem() {
        return selectedMenuItem;
    }

    /**
     * Only stores the id; no bar, color or callback is touched.
     */
    public void setSelectedMenuItem(int selectedMenuItem) {
        this.selectedMenuItem = selectedMenuItem;
    }

    private void setMenuItemColor(BottomNavigationView view, int darkColor) {
        // valueOf yields a single color for every state, so checked and unchecked items look
        // alike.
        view.setItemTextColor(ColorStateList.valueOf(darkColor));
        view.setItemIconTintList(ColorStateList.valueOf(darkColor));
    }

    private void setMenuItemColorDefault(BottomNavigationView view) {
        view.setItemTextColor(colorStateList);
        view.setItemIconTintList(colorStateList);
    }


    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        checkItem(item.getItemId(), false);
        // Returning true lets the bar show the tapped item as selected.
        return true;
    }
}
