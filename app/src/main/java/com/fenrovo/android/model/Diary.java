/*
 * Holds one day's diary: the real entries in diaryEntries, and a display list, entries, that
 * setEntries builds from them. When the "gold" and "DG_ON" preferences are both set, setEntries
 * places group header rows from diaryGroups between the entries of each group and totals a chosen
 * nutrient for each group; otherwise the display list is a plain copy. Add, replace and delete
 * keep both lists in step, and the indexes used by setEntry and deleteEntry refer to the display
 * list. The diary is passed around as a Parcelable, and its read order mirrors writeToParcel.
 */
package com.fenrovo.android.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.fenrovo.android.activities.MainActivity;
import com.fenrovo.android.utils.FenrovoQuery;
import com.fenrovo.android.utils.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

public class Diary implements Parcelable {
    public static final String[] GROUP_DEFAULTS = { "Uncategorized", "Breakfast", "Lunch", "Dinner", "Snacks", "Misc", "Misc2", "Misc3" };

    private Summary summary = new Summary();
    private boolean completed = false;
    private String dayInfo = null;
    private int activeGroupId = 0;
    /**
     * Index into entries, not diaryEntries; -1 means nothing is selected.
     */
    private int selectedDiaryEntryIndex = -1;
	/**
	 * Source list of real entries; volatile covers only the reference, not changes to the list's
	 * contents.
	 */
	private volatile ArrayList<DiaryEntry> diaryEntries = new ArrayList<DiaryEntry>();
	/**
	 * Display list rebuilt by setEntries; it may hold DiaryGroup header rows that setEntries does
	 * not put into diaryEntries.
	 */
	private ArrayList<DiaryEntry> entries = new ArrayList<DiaryEntry>();
    /**
     * One header for each default group name, indexes 0 to 7, created in both constructors.
     */
    private DiaryGroup[] diaryGroups = new DiaryGroup[DiaryGroup.GROUP_DEFAULTS.length];

    public Diary() {
        for (int i = 0; i < diaryGroups.length; i++) {
            diaryGroups[i] = new DiaryGroup(i);
        }
    }

    /**
     * Reads fields in the same order writeToParcel writes them; dayInfo is not in the parcel and
     * comes back null. Group headers are created fresh, and the setEntries call recomputes their
     * totals.
     */
    protected Diary(Parcel in) {
        summary = in.readParcelable(Summary.class.getClassLoader());
        completed = in.readByte() != 0;
        activeGroupId = in.readInt();
        selectedDiaryEntryIndex = in.readInt();

        int size = in.readInt();
        diaryEntries = new ArrayList<DiaryEntry>();
        for (int i = 0; i < size; i++) {
            diaryEntries.add(in.<DiaryEntry>readParcelable(DiaryEntry.class.getClassLoader()));
        }

        for (int i = 0; i < diaryGroups.length; i++) {
            diaryGroups[i] = new DiaryGroup(i);
        }

        setEntries(diaryEntries);
    }

	public Summary getSummary() {
		return summary;
	}

    public boolean getCompleted() {
        return completed;
    }

    public void setCompleted(boolean value){
        completed = value;
    }

	public void setSummary(Summary value) {
		summary = value;
	}

    public DiaryGroup[] getDiaryGroups() {
        return diaryGroups;
    }

	/**
	 * Returns the live list, so changes made through it reach entries only after setEntries runs.
	 */
	public ArrayList<DiaryEntry> getDiaryEntries() {
		return diaryEntries;
	}

	/**
	 * Copies into the existing list so the same list object stays in use, then rebuilds the
	 * display list.
	 */
	public void setDiaryEntries(List<DiaryEntry> entries) {
		diaryEntries.clear();
		diaryEntries.addAll(entries);
        setEntries(diaryEntries);
	}

    public void setActiveGroupId(int i) {
        activeGroupId = i;
    }

    public int getActiveGroupId() {
        return activeGroupId;
    }

    public void setSelectedDiaryEntryIndex(int value) {
        selectedDiaryEntryIndex = value;
    }

    public int getSelectedDiaryEntryIndex() {
        return selectedDiaryEntryIndex;
    }

    public ArrayList<DiaryEntry> getEntries() {
        return entries;
    }

    /**
     * Replaces the row at selectedDiaryEntryIndex in both lists, finding its match in diaryEntries
     * with indexOf, which compares by equals. Returns false when no valid row is selected or the
     * old row is not in diaryEntries. Only a change of order triggers a re-sort.
     */
    public boolean setEntry(DiaryEntry entry) {
        if (selectedDiaryEntryIndex == -1 || selectedDiaryEntryIndex < 0 || selectedDiaryEntryIndex >= entries.size()) {
            return false;
        }

        DiaryEntry old = entries.get(selectedDiaryEntryIndex);
        int i = diaryEntries.indexOf(old);
        if (i == -1) {
            return false;
        }
        diaryEntries.set(i, entry);
        entries.set(selectedDiaryEntryIndex, entry);
        if (old.getOrder() != entry.getOrder()) {
            sortEntries();
        }
        return true;
    }

    /**
     * index is a position in entries; the same object is then removed from diaryEntries by its
     * first equal match. Returns null for an out-of-range index.
     */
    public DiaryEntry deleteEntry(int index) {
        if (index < 0 || index >= entries.size()) {
            return null;
        }

        DiaryEntry entry = entries.get(index);
        entries.remove(index);
        diaryEntries.remove(entry);
        return entry;
    }

    public void deleteEntry(DiaryEntry entry) {
        if (entry == null) {
            return;
        }

        entries.remove(entry);
        diaryEntries.remove(entry);
    }

    /**
     * Appends to both lists and re-sorts the display list, so the new row lands after existing
     * rows that share its order value.
     */
    public boolean addEntry(DiaryEntry entry) {
        if (entry == null)
            return false;
        diaryEntries.add(entry);
        synchronized(entries) {
            entries.add(entry);
        }
        sortEntries();
        return true;
    }

    /**
     * Sorts ascending by the packed order value. On a tie a DiaryGroup header comes first, so the
     * group 1 header (order 65536) precedes a group 1 row with sequence 0 (also 65536). Ties
     * between rows of the same kind keep their order because Collections.sort is stable.
     */
    private void sortEntries() {
        Collections.sort(entries, new Comparator<DiaryEntry>() {
            @Override
            public int compare(DiaryEntry o1, DiaryEntry o2) {
                if (o1.getOrder() == o2.getOrder()) {
                    if ((o1 instanceof DiaryGroup) == (o2 instanceof DiaryGroup)) {
                        return 0;
                    }
                    return o1 instanceof DiaryGroup ? -1 : 1;
                }
                else if (o1.getOrder() > o2.getOrder()) {
                    return 1;
                }
                else {
                    return -1;
                }
            }
        });
    }

    /**
     * Walks entries through the iterator so rows can be removed mid-walk without a
     * ConcurrentModificationException.
     */
    public void deleteEntriesWithFood(int foodId) {
        if (entries == null)
            return;

        for (Iterator<DiaryEntry> iter = entries.iterator(); iter.hasNext();) {
            DiaryEntry entry = iter.next();
            if (!(entry instanceof Serving))
                continue;
            Serving serving = (Serving) entry;
            if (serving.getFoodId() == foodId) {
                iter.remove();
            }
        }
    }

    /**
     * In grouped mode each group g from 0 to 7 adds its header only if
     * FenrovoQuery.isDiaryGroupOn(g + 1). It then adds every entry whose packed group equals g,
     * with group -1 folded into 0; entries of any other group are not listed. Within a group, rows
     * keep the order of the given list.
     */
    public void setEntries(ArrayList<DiaryEntry> diaryEntries) {
        // Local copy shadowing the field; set to -1 below if the active group's header is hidden,
        // then written back at the end.
        int activeGroupId = getActiveGroupId();

        synchronized (entries) {
            entries.clear();
            boolean hasGroups = FenrovoQuery.getBooleanPref("gold", false)
                && FenrovoQuery.getBooleanPref("DG_ON", false);

            if (!hasGroups) {
                entries.addAll(diaryEntries);
            }
            else {
                for (int g = 0; g < diaryGroups.length; g++) {
                    // Nutrient to total, from the "DN" preference with calories as the default;
                    // for servings a null lookup also falls back to calories.
                    NutrientInfo zinfo = NutrientInfo.get(FenrovoQuery.getIntPref("DN", NutrientInfo.CALORIES));
                    if (FenrovoQuery.isDiaryGroupOn(g + 1)) {
                        entries.add(diaryGroups[g]);
                    }
                    else if (g == activeGroupId) {
                        activeGroupId = -1;
                    }
                    double totalNutrientAmount = 0;
                    for (int i = 0; i < diaryEntries.size(); i++) {
                        DiaryEntry entry = diaryEntries.get(i);
                        int group = DiaryGroup.getGroup(entry);
                        // Group -1 comes from a negative order, since >> keeps the sign: order -1
                        // gives group -1, which is shown under group 0.
                        if (group == g || group == -1 && g == 0) {
                            entries.add(entry);
                            if (entry instanceof Serving) {
                                totalNutrientAmount += ((Serving) entry).getNutrientAmount(zinfo == null ? NutrientInfo.CALORIES : zinfo.getId());
                            }
                            else if (entry.hasCalories() && zinfo != null && zinfo.getId() == NutrientInfo.CALORIES) {
                                totalNutrientAmount += entry.getCalories();
                            }
                        }
                    }
                    diaryGroups[g].setNutrientAmount(totalNutrientAmount);
                }
            }
        }
        setActiveGroupId(activeGroupId);
    }

    public String getDayInfoMeta() {
        return dayInfo;
    }

    public void setDayInfoMeta(String meta) {
        dayInfo = meta;
    }

    public int describeContents() {
        return 0;
    }

    /**
     * Writes in the order the Parcel constructor reads: summary, completed as one byte, active
     * group, selected index, entry count, then each entry. The closing setEntries call also
     * rebuilds the display list from the current preferences.
     */
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(summary, flags);
        dest.writeByte((byte) (completed ? 1 : 0));
        dest.writeInt(activeGroupId);
        dest.writeInt(selectedDiaryEntryIndex);

        dest.writeInt(diaryEntries.size());
        for (DiaryEntry entry: diaryEntries) {
            dest.writeParcelable(entry, flags);
        }
        setEntries(diaryEntries);
    }

    public static final Parcelable.Creator<Diary> CREATOR = new Parcelable.Creator<Diary>() {
        public Diary createFromParcel(Parcel source) {
            return new Diary(source);
        }

        public Diary[] newArray(int size) {
            return new Diary[size];
        }
    };

    /**
     * Totals the display list into the summary, skipping header rows. Serving rows with positive
     * calories count as food, and every other row's calories go to totalAmount. Carbohydrate grams
     * use net carbs when "targets.macros.netcarbs" is set.
     */
    @Deprecated
    private void updateSummary(Day day) {
		if (getSummary() != null) {
			ArrayList<DiaryEntry> diaryEntries = getEntries();

			double totalAmount = 0.0, foodAmount = 0.0;
			double purchaseEstimate = 0.0, totalSurplus = 0.0;

			double calories_protein = 0.0, calories_fat = 0.0, calories_carbs = 0.0, calories_alcohol = 0.0;
			double gram_carbs = 0.0, gram_fat = 0.0, gram_protein = 0.0, gram_alcohol = 0.0;
			double exerciseCalories = 0.0, exerciseAmount = 0.0;

			for (DiaryEntry diaryEntry : diaryEntries) {
				if (diaryEntry instanceof DiaryGroup) {
					continue;
				}
				double calories = diaryEntry.getCalories();
				if (calories > 0 && diaryEntry instanceof Serving) {
					foodAmount += calories;
				} else {
					totalAmount += calories;
				}

				if (diaryEntry instanceof Exercise) {
					Exercise exercise = ((Exercise) diaryEntry);
					exerciseAmount += exercise.getAmount();
					exerciseCalories += exercise.getCalories();
				}

				if (diaryEntry instanceof Serving) {
					Serving serving = (Serving) diaryEntry;
					calories_protein += serving.getNutrientAmount(NutrientInfo.CALORIES_FROM_PROTEIN);
					gram_protein += serving.getNutrientAmount(NutrientInfo.PROTEIN);

					calories_carbs += serving.getNutrientAmount(NutrientInfo.CALORIES_FROM_CARBOHYDRATES);
					if(FenrovoQuery
							.getBooleanPref("targets.macros.netcarbs", false)) {
						gram_carbs += serving.getNutrientAmount(NutrientInfo.NET_CARBS);
					} else {
						gram_carbs += serving.getNutrientAmount(NutrientInfo.CARBOHYDRATES);
					}
					
					calories_fat += serving.getNutrientAmount(NutrientInfo.CALORIES_FROM_LIPIDS);
					gram_fat += serving.getNutrientAmount(NutrientInfo.LIPIDS);

					calories_alcohol += serving.getNutrientAmount(NutrientInfo.CALORIES_FROM_ALCOHOL);
					gram_alcohol += serving.getNutrientAmount(NutrientInfo.ALCOHOL);

				}
			}

			double bmr = Utils.getActivityEstimate(day, diaryEntries, getSummary().getBurned().getBmr_kcal(),
					exerciseAmount);
			// Example: foodAmount 2000, totalAmount 0 and an activity estimate of 1500 give
			// totalSurplus -1500, a burned surplus of 3500 and a consumed deficit of -3500.
			totalSurplus = totalAmount - bmr - purchaseEstimate;

			getSummary().setTotal_percent(MainActivity.computeOverallTargetPercent(Utils.getServings(this)));
			getSummary().getBurned().setTotal(totalSurplus);
			getSummary().getBurned().setSurplus_kcal(foodAmount - totalSurplus);
			getSummary().getConsumed().setDeficit_kcal(totalSurplus - foodAmount);
			getSummary().getBurned().setExercise_kcal(exerciseCalories);
			getSummary().getBurned().setActivity_kcal(bmr);

			getSummary().getConsumed().setTotal(foodAmount);
			getSummary().getConsumed().setProtein_kcal(calories_protein);
			getSummary().getConsumed().setFat_kcal(calories_fat);
			getSummary().getConsumed().setAlcohol_kcal(calories_alcohol);
			getSummary().getConsumed().setCarbs_kcal(calories_carbs);

			getSummary().getConsumed().setCarbs_g(gram_carbs);
			getSummary().getConsumed().setAlcohol_g(gram_alcohol);
			getSummary().getConsumed().setFat_g(gram_fat);
			getSummary().getConsumed().setProtein_g(gram_protein);

		}
	}
}
