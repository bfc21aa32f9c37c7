/*
 * Renders a Diary's entries as list rows. getCount and getItem read the diary's own entry list
 * under a lock on that list, not the adapter's backing array, and getView builds either a group
 * header or an entry row for each position. Entry rows choose an icon and amount text by entry
 * subtype and fill the nutrient labels through setCalorieDisplay, which uses formatNutrient. A
 * serving whose food is not yet loaded fetches it on a worker thread and redraws the row on the UI
 * thread. A multi-select mode set by setMultiSelect adds checkboxes whose state lives in
 * entriesSelected and is read back through getMultiSelectedEntries.
 */
package com.fenrovo.android.ui.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenrovo.android.Crondroid;
import com.fenrovo.android.R;
import com.fenrovo.android.model.Biometric;
import com.fenrovo.android.model.Diary;
import com.fenrovo.android.model.DiaryEntry;
import com.fenrovo.android.model.DiaryGroup;
import com.fenrovo.android.model.Exercise;
import com.fenrovo.android.model.Note;
import com.fenrovo.android.model.NutrientInfo;
import com.fenrovo.android.model.Serving;
import com.fenrovo.android.model.Time;
import com.fenrovo.android.utils.FenrovoQuery;
import com.google.common.base.Strings;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONException;

/**
 * Adapter showing the diary's entries and group headers.
 */
public class DiaryEntryArrayAdapter extends ArrayAdapter<DiaryEntry> {

    /**
     * Source of every row: the adapter ignores ArrayAdapter's own storage and reads this diary's
     * entry list on every count and lookup.
     */
    private Diary diary;
    private Context context;
    /**
     * When true, getView adds a checkbox overlay to each non-group row; changing it through
     * setMultiSelect also empties the selection.
     */
    private boolean multiSelect;
    /**
     * Entries ticked in multi-select mode, held by DiaryEntry equals and hashCode, so an entry is
     * never held twice.
     */
    private Set<DiaryEntry> entriesSelected = new HashSet<>();

    public DiaryEntryArrayAdapter(Context context, int resource, Diary diary) {
        // No list is handed to the superclass, so count and items come only from the overridden
        // getCount and getItem.
        super(context, resource);
        this.context = context;
        this.diary = diary;
    }

    @Override
    public int getCount() {
        // Locks on the entry list object itself, so the size read cannot interleave with other
        // code that synchronizes on the same list.
        synchronized (diary.getEntries()) {
            return diary.getEntries().size();
        }

    }

    @Override
    public DiaryEntry getItem(int position) {
        ArrayList<DiaryEntry> entries = diary.getEntries();
        synchronized (entries) {
            // Out-of-range positions return null instead of throwing, e.g. position 5 in a 5-entry
            // list; getView then returns the view it was given unchanged.
            if (entries.size() <= position)
                return null;
            return entries.get(position);
        }
    }

    @Override
    public View getView(int position, View row, ViewGroup parent) {

        // A fresh row is inflated for every non-null entry; the recycled view passed in is
        // returned only when the entry is null.
        DiaryEntry entry = getItem(position);

        if (entry != null) {
            if (entry instanceof DiaryGroup) {
                row = LayoutInflater.from(context).inflate(R.layout.diary_group_item, parent, false);
                ImageView optionGearImage = (ImageView) row.findViewById(R.id.optionGearImageGroup);
                // Header gear margin is a third of entry_action_width, while entry rows use a
                // quarter.
                int padding = (int) context.getResources().getDimension(R.dimen.entry_action_width) / 3;
                ((ViewGroup.MarginLayoutParams) optionGearImage.getLayoutParams()).setMargins(padding, 0, 0, 0);
                TextView sectionText = (TextView) row.findViewById(R.id.list_item_section_text);
                TextView kcalText = (TextView) row.findViewById(R.id.kcal_total_text);

                if (sectionText != null) {
                    sectionText.setText(entry.getDescription());
                }
                if (kcalText != null) {
                    // The header total comes from the diary's group array indexed by this header's
                    // group number, not from the header entry itself.
                    double groupCal = diary.getDiaryGroups()[((DiaryGroup) entry).getGroup()].getNutrientAmount();
                    // Shown only when the DG_KCAL preference (default true) is on and the group
                    // total is non-zero; the hidden-nutrient check below can still hide it.
                    kcalText.setVisibility(FenrovoQuery.getBooleanPref("DG_KCAL", true) && groupCal != 0 ? View.VISIBLE : View.GONE);

                    NutrientInfo nutrient = NutrientInfo.get(FenrovoQuery.getIntPref("DN", NutrientInfo.CALORIES));
                    // The total is rounded to a whole number and labelled with the lower-cased
                    // unit of the nutrient chosen by the DN preference, or kcal when
                    // NutrientInfo.get returns null; e.g. 412.6 becomes "413 kcal".
                    kcalText.setText(Math.round(groupCal) + " " + (nutrient != null ? nutrient.getUnit().toLowerCase() : "kcal"));
                    kcalText.setTextColor(0xFF666666);
                    // Globally hidden nutrient information, or a DN preference of 0, hides the
                    // total whatever visibility was chosen above.
                    if (FenrovoQuery.isNutrientInformationHidden() || FenrovoQuery.getIntPref("DN", NutrientInfo.CALORIES) == 0) {
                        kcalText.setVisibility(View.GONE);
                    }
                }
                // highlight the active group
                if (diary.getActiveGroupId() == DiaryGroup.getGroup(entry)) {
                    // The active group gets white text on a green background, overriding the grey
                    // total colour set above.
                    sectionText.setTextColor(0xffffffff);
                    kcalText.setTextColor(0xffffffff);
                    row.findViewById(R.id.list_diary_entry_container).setBackgroundColor(Color.parseColor("#159152"));
                }
            } else {
                row = LayoutInflater.from(context).inflate(R.layout.diary_list_item, parent, false);
                ImageView optionGearImage = (ImageView) row.findViewById(R.id.optionGearImage);
                // Gear margin is a quarter of entry_action_width and the delete icon's right
                // margin half of that, e.g. 80px gives 20 and 10.
                int padding = (int) context.getResources().getDimension(R.dimen.entry_action_width) / 4;
                ((ViewGroup.MarginLayoutParams) optionGearImage.getLayoutParams()).setMargins(padding, 0, 0, 0);

                ImageView deleteEntryImage = (ImageView) row.findViewById(R.id.deleteEntryImage);
                ((ViewGroup.MarginLayoutParams) deleteEntryImage.getLayoutParams()).setMargins(0, 0, padding / 2, 0);
                // Backgrounds alternate by position parity; group headers count toward the parity
                // because position indexes the full list.
                if (position % 2 == 0) {
                    row.findViewById(R.id.list_diary_entry_container).setBackgroundResource(R.drawable.diary_entry_backcolor2);
                } else {
                    row.findViewById(R.id.list_diary_entry_container).setBackgroundResource(R.drawable.diary_entry_backcolor1);
                }
                final TextView nameLabel = ((TextView) row.findViewById(R.id.nameLabel));
                nameLabel.setText(entry.getDescription());
                // The time row appears only when the entry has a time and the time.on preference
                // (default true) is set; a ParseException while formatting hides it again.
                if (entry.getTime() != null && FenrovoQuery.getBooleanPref("time.on", true)) {
                    row.findViewById(R.id.timeEntryDisplayLayout).setVisibility(View.VISIBLE);
                    try {
                        ((TextView) row.findViewById(R.id.timeLabel)).setText(Time.toStringHoursMinutes(entry.getTime()));
                    } catch (ParseException e) {
                        row.findViewById(R.id.timeEntryDisplayLayout).setVisibility(View.GONE);
                    }
                }
                // Both detail areas start visible on every new row; notes then hide llAmount
                // below.
                row.findViewById(R.id.llAmount).setVisibility(View.VISIBLE);
                row.findViewById(R.id.llDetail).setVisibility(View.VISIBLE);

                if (entry instanceof Exercise) {
                    ((ImageView) row.findViewById(R.id.itemIcon)).setImageResource(R.drawable.ic_exercise);
                } else if (entry instanceof Biometric) {
                    ((ImageView) row.findViewById(R.id.itemIcon)).setImageResource(R.drawable.ic_biometric);
                } else if (entry instanceof Note) {
                    try {
                        // The photo badge shows when the note's metadata photo array is non-empty;
                        // unreadable metadata is reported through Crondroid.handleError, which
                        // needs the adapter context to be an Activity.
                        if (((Note) entry).getPhotosFromMeta().length() > 0) {
                            ImageView noteImage = (ImageView) row.findViewById(R.id.itemIcon2);
                            noteImage.setVisibility(View.VISIBLE);
                            noteImage.setImageResource(R.drawable.photo_attached);
                        }
                    } catch (JSONException e) {
                        Crondroid.handleError(((Activity) getContext()), "Error", "Error reading photos from note");
                    }

                    ((ImageView) row.findViewById(R.id.itemIcon)).setImageResource(R.drawable.ic_note);
                    row.findViewById(R.id.llAmount).setVisibility(View.GONE);
                } else if (entry instanceof Serving) {
                    final Serving serving = ((Serving) entry);
                    // With the food loaded, its translated name replaces the description set above
                    // and the icon is chosen by category 24, recipe, or plain food.
                    if (serving.getFood() != null) {
                        ((TextView) row.findViewById(R.id.nameLabel)).setText(serving.getFood().getName(serving.getTranslationId()));
                        if (serving.getFood().getCategory() == 24) {
                            ((ImageView) row.findViewById(R.id.itemIcon)).setImageResource(R.drawable.ic_pill);
                        } else {
                            if (serving.getFood().isRecipe()) {
                                ((ImageView) row.findViewById(R.id.itemIcon)).setImageResource(R.drawable.ic_recipe);
                            } else {
                                ((ImageView) row.findViewById(R.id.itemIcon)).setImageResource(R.drawable.ic_food);
                            }
                        }
                    } else {
                        // food not loaded yet: fetch it in the background, then refresh this row
                        final View finalRow = row;
                        // The worker calls FenrovoQuery.getFood and, if the Activity is still
                        // alive, posts the redraw; the Activity checks are repeated on the UI
                        // thread because it may finish in between. The redraw writes into the row
                        // captured at bind time and happens only if serving.getFood() is non-null
                        // by then. Errors in either step are only printed.
                        new Thread(new Runnable() {
                            public void run() {
                                try {
                                    FenrovoQuery.getFood(serving.getFoodId());
                                    if (getContext() != null && !((Activity) getContext()).isFinishing() && !((Activity) getContext()).isDestroyed())
                                        ((Activity) getContext()).runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                if (serving != null && serving.getFood() != null && finalRow != null && getContext() != null && !((Activity) getContext()).isFinishing() &&
                                                        !((Activity) getContext()).isDestroyed()) {
                                                    try {
                                                        if (serving.getFood().getCategory() == 24) {
                                                            ((ImageView) finalRow.findViewById(R.id.itemIcon)).setImageResource(R.drawable.ic_pill);
                                                        } else {
                                                            if (serving.getFood().isRecipe()) {
                                                                ((ImageView) finalRow.findViewById(R.id.itemIcon)).setImageResource(R.drawable.ic_recipe);
                                                            } else {
                                                                ((ImageView) finalRow.findViewById(R.id.itemIcon)).setImageResource(R.drawable.ic_food);
                                                            }
                                                        }
                                                        ((TextView) finalRow.findViewById(R.id.nameLabel)).setText(serving.getFood().getName(serving.getTranslationId()));
                                                        // Units starting with a digit get a multiplication
                                                        // sign, e.g. amount 1.5 of "100 g" reads "1.5 × 100
                                                        // g"; other units are simply appended, as "2.0 cup".
                                                        if (serving.getUnits().matches("\\d.*")) {
                                                            ((TextView) finalRow.findViewById(R.id.amountLabel)).setText(formatAmount(serving) + " × " + serving.getUnits());
                                                        } else {
                                                            ((TextView) finalRow.findViewById(R.id.amountLabel)).setText(formatAmount(serving) + " " + serving.getUnits());
                                                        }
                                                        setCalorieDisplay(serving, finalRow);
                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                    }
                                                }
                                            }
                                        });
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }).start();
                    }
                } else {
                    ((ImageView) row.findViewById(R.id.itemIcon)).setImageResource(R.drawable.ic_food);
                }
                // Same digit-prefix rule as the deferred redraw; for notes formatAmount is empty,
                // so the label begins with the separator.
                if (entry.getUnits().matches("\\d.*")) {
                    ((TextView) row.findViewById(R.id.amountLabel)).setText(formatAmount(entry) + " " + "×" + " " + entry.getUnits());
                } else {
                    ((TextView) row.findViewById(R.id.amountLabel)).setText(formatAmount(entry) + " " + entry.getUnits());
                }

                ((TextView) row.findViewById(R.id.unitLabel)).setVisibility(View.GONE);

                if (entry instanceof Biometric || entry instanceof Note) {
                    // biometrics and notes show their amount instead of calories
                    ((TextView) row.findViewById(R.id.caloriesLabel)).setText(formatAmount(entry));
                    ((TextView) row.findViewById(R.id.amountUnitLabel)).setText(entry.getUnits());
                    ((TextView) row.findViewById(R.id.caloriesLabel)).setTextColor(context.getResources().getColor(R.color.calorie_normal_color));
                    ((TextView) row.findViewById(R.id.amountUnitLabel)).setTextColor(context.getResources().getColor(R.color.calorie_normal_color));
                } else {
                    // Servings, exercises and other non-note, non-biometric entries get the
                    // nutrient value and a sign-based colour from setCalorieDisplay.
                    setCalorieDisplay(entry, row);
                }
            }
        }

        // The multi-select overlay applies to entry rows only; group headers never get a checkbox.
        if(entry != null && !(entry instanceof  DiaryGroup)){
            if (multiSelect) {
                row.findViewById(R.id.list_diary_entry_container).setVisibility(View.VISIBLE);
                row.findViewById(R.id.list_diary_entry_container).bringToFront();
                row.findViewById(R.id.list_diary_entry_container).requestLayout();

                if (position % 2 == 0)
                    row.findViewById(R.id.white_bg_select).setBackgroundResource(R.drawable.diary_entry_backcolor2);
                else
                    row.findViewById(R.id.white_bg_select).setBackgroundResource(R.drawable.diary_entry_backcolor1);
                row.findViewById(R.id.multiSelectLayout).setVisibility(View.VISIBLE);
                final View finalrow = row;
                // The click handler toggles membership in entriesSelected and swaps the check icon
                // in place, without notifying the adapter.
                row.findViewById(R.id.white_bg_select).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (entriesSelected.contains(entry)) {
                            ((ImageView) finalrow.findViewById(R.id.multiSelectItem)).setImageResource(R.drawable.icon_uncheck);
                            entriesSelected.remove(entry);
                        } else {
                            ((ImageView) finalrow.findViewById(R.id.multiSelectItem)).setImageResource(R.drawable.icon_multiselect);
                            entriesSelected.add(entry);
                        }
                    }
                });

                // The icon is restored from entriesSelected each time a row is built, so ticks
                // survive scrolling.
                if (entriesSelected.contains(entry)) {
                    ((ImageView) row.findViewById(R.id.multiSelectItem)).setImageResource(R.drawable.icon_multiselect);
                } else {
                    ((ImageView) row.findViewById(R.id.multiSelectItem)).setImageResource(R.drawable.icon_uncheck);
                }
            } else {
                row.findViewById(R.id.multiSelectLayout).setVisibility(View.GONE);
            }
        }

        return row;

    }

    /**
     * Fills caloriesLabel and amountUnitLabel for one entry row; called both at bind time and from
     * the deferred food load.
     */
    private void setCalorieDisplay(DiaryEntry entry, View row) {
        String calorie = formatNutrient(entry);
        if (Strings.isNullOrEmpty(calorie)) {
            row.findViewById(R.id.llAmount).setVisibility(View.VISIBLE);
        } else {
            ((TextView) row.findViewById(R.id.caloriesLabel)).setText(calorie);
            // Only servings take their unit label from the DN nutrient: "kcal" for calories,
            // otherwise the nutrient name followed by its unit in parentheses.
            if (entry instanceof Serving) {
                NutrientInfo nutrient = NutrientInfo.get(FenrovoQuery.getIntPref("DN", NutrientInfo.CALORIES));
                if (nutrient != null)
                    ((TextView) row.findViewById(R.id.amountUnitLabel)).setText(nutrient.getId() == NutrientInfo.CALORIES ? "kcal" : nutrient.getName() + " (" + nutrient.getUnit() + ")");
            }
            // Colour follows the entry's calories rounded to one decimal, not the displayed
            // nutrient: -0.04 rounds to 0.0 and gets the good colour, while -0.06 rounds to -0.1
            // and gets the bad one.
            double cal = ((double) Math.round(entry.getCalories() * 10)) / 10;
            if (cal >= 0) {
                ((TextView) row.findViewById(R.id.caloriesLabel)).setTextColor(context.getResources().getColor(R.color.calorie_good_color));
                ((TextView) row.findViewById(R.id.amountUnitLabel)).setTextColor(context.getResources().getColor(R.color.calorie_good_color));
            } else {
                ((TextView) row.findViewById(R.id.caloriesLabel)).setTextColor(context.getResources().getColor(R.color.calorie_bad_color));
                ((TextView) row.findViewById(R.id.amountUnitLabel)).setTextColor(context.getResources().getColor(R.color.calorie_bad_color));
            }
        }

        // Hidden nutrient information or a DN of 0 hides both labels after they were filled, for
        // servings and exercises only.
        if ((FenrovoQuery.isNutrientInformationHidden() || FenrovoQuery.getIntPref("DN", NutrientInfo.CALORIES) == 0) &&
                (entry instanceof Serving || entry instanceof Exercise)) {
            ((TextView) row.findViewById(R.id.amountUnitLabel)).setVisibility(View.GONE);
            ((TextView) row.findViewById(R.id.caloriesLabel)).setVisibility(View.GONE);
        }

    }

    /**
     * Amount of the desired nutrient for a serving (calories otherwise), rounded to 1 decimal place.
     */
    public String formatNutrient(DiaryEntry serving) {
        double calories;
        if (serving instanceof Serving) {
            // The DN preference picks the nutrient id, defaulting to NutrientInfo.CALORIES;
            // entries that are not servings use getCalories.
            int desNutrient = FenrovoQuery.getIntPref("DN", NutrientInfo.CALORIES);
            calories = ((Serving) serving).getNutrientAmount(desNutrient);
        } else {
            calories = serving.getCalories();
        }

        // Rounds half up to one decimal, e.g. 12.345 becomes 123.45, then 123, then "12.3", and 7
        // becomes "7.0", so the result is never empty.
        double newCalorie = ((double) Math.round(calories * 10)) / 10;
        return String.valueOf(newCalorie);
    }

    /**
     * Amount rounded to 1 decimal place; empty for notes.
     */
    public String formatAmount(DiaryEntry serving) {
        // Notes have no quantity, so their amount text is empty.
        if (serving instanceof Note)
            return "";
        double newAmount = ((double) Math.round(serving.getAmount() * 10)) / 10;
        return String.valueOf(newAmount);
    }

    public void setMultiSelect(boolean isSelect) {
        // Switching mode in either direction drops earlier selections; rows show the new mode only
        // when getView next builds them.
        multiSelect = isSelect;
        entriesSelected.clear();
    }

    public List<DiaryEntry> getMultiSelectedEntries() {
        // Returns a new list in HashSet iteration order, which is neither diary order nor the
        // order of ticking.
        List<DiaryEntry> listEntries = new ArrayList<>(entriesSelected);
        return listEntries;
    }
}
