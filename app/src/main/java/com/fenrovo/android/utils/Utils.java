/*
 * Gathers static helpers the screens call: guards for running work on a live activity, view and
 * spinner setup, number and unit formatting, diary edits, food saving, photo loading, connectivity
 * and site status, ads and store subscriptions. Diary and food operations start a plain Thread
 * that calls FenrovoQuery, sends failures to Crondroid.handleError and then runs the callback,
 * some through safeRunOnUIThread and some straight on the worker thread. Diary placement rests on
 * DiaryGroup's order encoding, where a group and a sequence combine into one order value; pasting
 * and recipe splitting pick the next sequences in a group.
 */
package com.fenrovo.android.utils;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.PorterDuff;
import android.media.ExifInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.util.SparseArray;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.android.vending.billing.IInAppBillingService;
import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.answers.Answers;
import com.fenrovo.android.Crondroid;
import com.fenrovo.android.FenrovoApplication;
import com.fenrovo.android.R;
import com.fenrovo.android.AsyncTasks.SearchFoodByBarcodeTask;
import com.fenrovo.android.activities.AddRecipeActivityV2;
import com.fenrovo.android.activities.MainActivity;
import com.fenrovo.android.activities.SummaryActivity;
import com.fenrovo.android.barcodescanner.ScannerActivity;
import com.fenrovo.android.callbacks.LazyCatchAllCallback;
import com.fenrovo.android.dialogs.ActivityLevelDialogFragment;
import com.fenrovo.android.dialogs.UploadLabelDialog;
import com.fenrovo.android.exceptions.QueryException;
import com.fenrovo.android.googlefit.GoogleFitManager;
import com.fenrovo.android.helpers.ScreenHelper;
import com.fenrovo.android.helpers.UIHelper;
import com.fenrovo.android.model.Biometric;
import com.fenrovo.android.model.Day;
import com.fenrovo.android.model.Diary;
import com.fenrovo.android.model.DiaryEntry;
import com.fenrovo.android.model.DiaryGroup;
import com.fenrovo.android.model.Exercise;
import com.fenrovo.android.model.Food;
import com.fenrovo.android.model.FoodUsage;
import com.fenrovo.android.model.Ingredient;
import com.fenrovo.android.model.Note;
import com.fenrovo.android.model.NutrientInfo;
import com.fenrovo.android.model.Serving;
import com.fenrovo.android.model.Target;
import com.fenrovo.android.model.interfaces.LabelUploader;
import com.fenrovo.android.widget.NutrientTarget;
import com.fenrovo.android.widget.NutrientTargetChart;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import io.fabric.sdk.android.Fabric;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Static helpers shared by the screens. Work that talks to the server runs on a worker thread and
 * reports back through the callbacks.
 */
public class Utils {

	public interface GeneralCallback {
		void onFinished();
	}

	public interface GeneralCallbackTyped<T> {
		void onFinished(T result);
	}

	public static final DateFormat monthOnlyFormat = new SimpleDateFormat("MMM", Locale.getDefault());

	/**
	 * Flat pairs of nutrient id and kilocalories per gram; deriveMacroCalories steps through it
	 * two at a time and casts each even entry back to an int id.
	 */
	private static final double[] MACRO_KCAL_PER_GRAM = {NutrientInfo.PROTEIN, 4, NutrientInfo.CARBOHYDRATES, 4, NutrientInfo.LIPIDS, 9, NutrientInfo.ALCOHOL, 7};

	// ---------------------------------------------------------------- activities and threads

	public static boolean isValidActivity(Activity activity) {
		// A finishing or destroyed activity fails the check, so UI work posted after the screen
		// closes is dropped instead of touching its views.
		return activity != null && !activity.isFinishing() && !activity.isDestroyed();
	}

	public static void safeRunOnUIThread(Activity activity, Runnable runnable) {
		if (isValidActivity(activity)) {
			activity.runOnUiThread(runnable);
		}
	}

	public static void safeRunOnUiThread(Fragment fragment, Runnable runnable) {
		// A detached fragment is skipped; the host activity then goes through the same live check
		// before the runnable is posted.
		if (fragment != null && fragment.isAdded()) {
			safeRunOnUIThread(fragment.getActivity(), runnable);
		}
	}

	public static ProgressDialog safeStartProgressDialog(Activity activity) {
		if (!isValidActivity(activity)) {
			return null;
		}
		// Shows an indeterminate dialog with an empty title; returns null for a dead activity, so
		// callers must handle a null dialog.
		return ProgressDialog.show(activity, "", "Loading...", true);
	}

	public static boolean checkPermissions(Activity activity, String[] permissions, int requestCode) {
		// Stops at the first missing permission and requests the whole set at once; the answer
		// arrives later in the activity's permission result under requestCode, so false here means
		// the request is pending, not that it was refused.
		for (String permission : permissions) {
			if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
				ActivityCompat.requestPermissions(activity, permissions, requestCode);
				return false;
			}
		}
		return true;
	}

	// ---------------------------------------------------------------- views

	public static float convertDpToPixel(float dp, Context context) {
		return ScreenHelper.dpToPx(context, dp);
	}

	public static int getScreenHeight(Activity activity) {
		return activity.getResources().getDisplayMetrics().heightPixels;
	}

	public static void hideKeyboard(Context context, View view) {
		UIHelper.hideSoftKeyboard(context, view);
	}

	public static void startBrowser(String url, Context context) {
		UIHelper.openBrowser(context, url);
	}

	public static void webLaunch(Activity activity, String url) {
		UIHelper.openBrowser(activity, url);
	}

	public static void setTextAppearance(Context context, TextView textView, int style) {
		// The Context-free overload exists from API 23; older devices need the one that takes a
		// Context.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			textView.setTextAppearance(style);
		} else {
			textView.setTextAppearance(context, style);
		}
	}

	public static void setSpinnerDropDownColor(Context context, Spinner spinner) {
		setSpinnerDropDownColor(context, spinner, R.color.options_blue);
	}

	/**
	 * Tints the spinner's background, and so its drop-down arrow.
	 */
	public static void setSpinnerDropDownColor(Context context, Spinner spinner, int colorRes) {
		if (spinner != null && spinner.getBackground() != null) {
			spinner.getBackground().setColorFilter(ContextCompat.getColor(context, colorRes), PorterDuff.Mode.SRC_ATOP);
		}
	}

	public static void initStringSpinner(Context context, List<String> items, Spinner spinner, int selected) {
		ArrayAdapter<String> adapter = new ArrayAdapter<>(context, android.R.layout.simple_spinner_item, items);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(adapter);
		spinner.setSelection(selected);
	}

	/**
	 * Fills the spinner with the diary groups that are switched on; the spinner's tag keeps the
	 * group index of each position for getDiaryEntryDiaryGroupSelection.
	 */
	private static void initGroupSpinner(Spinner spinner, Context context, int selectedGroup) {
		List<String> names = new ArrayList<>();
		List<Integer> groups = new ArrayList<>();
		// isDiaryGroupOn and the name prefs count groups from 1 while the indexes kept in the tag
		// count from 0: group 0 checks group 1 and reads "DG01", falling back to
		// GROUP_DEFAULTS[0].
		for (int group = 0; group < Diary.GROUP_DEFAULTS.length; group++) {
			if (FenrovoQuery.isDiaryGroupOn(group + 1)) {
				groups.add(group);
				names.add(FenrovoQuery.getPref("DG0" + (group + 1), Diary.GROUP_DEFAULTS[group]));
			}
		}
		spinner.setTag(groups);
		// indexOf gives -1 when the wanted group is switched off, and Math.max turns that into the
		// first shown group. Example: groups shown 0, 2, 3 and selectedGroup 1 gives position 0,
		// group 0.
		initStringSpinner(context, names, spinner, Math.max(0, groups.indexOf(selectedGroup)));
	}

	public static void initDiaryGroupSpinner(Spinner spinner, Context context, boolean isNew, DiaryEntry entry) {
		// A new entry starts in the diary's active group; an existing one keeps the group its
		// order encodes.
		initGroupSpinner(spinner, context, isNew ? FenrovoApplication.getDiary().getActiveGroupId() : DiaryGroup.getGroup(entry));
	}

	/**
	 * The group that imported device entries go to: pref DIDEVIMP.
	 */
	public static void initDiaryGroupSpinnerForDeviceImport(Spinner spinner, Context context) {
		initGroupSpinner(spinner, context, FenrovoQuery.getIntPref("DIDEVIMP", 0));
	}

	/**
	 * The group index of the spinner's selection, or -1 when there is none.
	 */
	@SuppressWarnings("unchecked")
	public static int getDiaryEntryDiaryGroupSelection(Spinner spinner) {
		List<Integer> groups = (List<Integer>) spinner.getTag();
		int position = spinner.getSelectedItemPosition();
		// The tag is set only by initGroupSpinner, so a spinner filled elsewhere, or one with no
		// selection (position -1), gives -1. Example: tag [0, 2, 3] at position 1 gives group 2.
		if (groups == null || position < 0 || position >= groups.size()) {
			return -1;
		}
		return groups.get(position);
	}

	/**
	 * Two rows of target circles: the overall target percent, then the highlighted nutrients
	 * (SummaryFragment.DEFAULTS). With openSummary, tapping a circle opens the nutrition summary.
	 */
	public static void setNurientTargetsDisplay(final Activity activity, final LinearLayout row1, LinearLayout row2,
			SparseArray<Double> amounts, int targetPercent, NutrientTargetChart.SIZE size, boolean openSummary) {
		row1.removeAllViews();
		row2.removeAllViews();
		int[] nutrients = com.fenrovo.android.fragments.SummaryFragment.DEFAULTS;
		// perRow is half the circles rounded up, counting the extra overall circle: with 4
		// nutrients there are 5 circles and perRow is 3, so i = -1, 0, 1 go to row1 and i = 2, 3
		// go to row2.
		int perRow = (nutrients.length + 2) / 2;
		// Starting at -1 puts the overall target percent first, ahead of the nutrient circles.
		for (int i = -1; i < nutrients.length; i++) {
			NutrientTarget view = new NutrientTarget(activity, size);
			if (i < 0) {
				view.setData(targetPercent, "Targets");
			} else {
				// A nutrient with no amount counts as 0, so its circle still shows against its
				// target; a missing name shows as empty.
				double amount = amounts != null ? amounts.get(nutrients[i], 0d) : 0;
				Target target = Target.getTarget(nutrients[i]);
				NutrientInfo info = FenrovoApplication.get().getNutrientsCache().get(nutrients[i]);
				view.setData(getPercentOfTarget(amount, target), amount, info != null ? info.getName() : "", target);
			}
			if (openSummary) {
				view.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Every circle opens the same whole-day summary; row1 only supplies the
						// context that starts SummaryActivity.
						showNutritionSummary(row1, null);
					}
				});
			}
			(i + 1 < perRow ? row1 : row2).addView(view, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		}
	}

	// ---------------------------------------------------------------- formatting

	public static CharSequence fromHtml(String html) {
		return Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY);
	}

	public static String formatAmount(double amount) {
		// Locale.US keeps a dot as the decimal separator on any device; "0.##" drops trailing
		// zeros: 2.50 gives "2.5", 3.0 gives "3", 1.236 gives "1.24".
		return new DecimalFormat("0.##", DecimalFormatSymbols.getInstance(Locale.US)).format(amount);
	}

	public static String formatAmountMacro(double amount) {
		// One decimal at most: 12.34 gives "12.3" and 12.0 gives "12".
		return new DecimalFormat("0.#", DecimalFormatSymbols.getInstance(Locale.US)).format(amount);
	}

	/**
	 * The percent of the target's minimum, else of its maximum; -1 (n/a) without a target.
	 */
	public static int getPercentOfTarget(double amount, Target target) {
		// The minimum wins when set and positive; null or zero limits are passed over so there is
		// no division by zero. Example: 45 against a minimum of 60 gives round(75.0) = 75; 2500
		// against only a maximum of 2000 gives 125.
		if (target != null && target.getMin() != null && target.getMin() > 0) {
			return (int) Math.round(amount / target.getMin() * 100);
		}
		if (target != null && target.getMax() != null && target.getMax() > 0) {
			return (int) Math.round(amount / target.getMax() * 100);
		}
		return -1;
	}

	public static String getImperialHeightDisplay(int cm) {
		// Rounds to whole inches before splitting: 180 cm is 70.87 in, rounded to 71, shown as 5'
		// 11".
		int inches = (int) Math.round(cm / 2.54);
		return (inches / 12) + "' " + (inches % 12) + "\"";
	}

	public static String usageString(FoodUsage usage) {
		String text = "This food is used in " + usage.servings + " diary servings and " + usage.ingredients + " recipes.";
		if (usage.usedByOthers) {
			text += " Other users use it too.";
		}
		return text;
	}

	/**
	 * Name of the activity level pref "calories.activity" (see ActivityLevelDialogFragment).
	 */
	public static String getStringActivityLevel() {
		double level = FenrovoQuery.getDoublePref("calories.activity", 0.2);
		// names is indexed in step with ActivityLevelDialogFragment.activityValues, so both must
		// keep the same order. Levels match by exact double equality; any other value, such as the
		// negative one getActivityEstimate treats as custom, falls through to the custom text.
		String[] names = {"None", "Sedentary", "Lightly Active", "Moderately Active", "Very Active"};
		for (int i = 0; i < names.length; i++) {
			if (ActivityLevelDialogFragment.activityValues[i] == level) {
				return names[i];
			}
		}
		return "Custom (" + formatAmount(FenrovoQuery.getDoublePref("calories.activity.custom", 0)) + ")";
	}

	// ---------------------------------------------------------------- units

	public static double getAmountInKilograms(Biometric biometric) {
		// Unit id 2 is converted as pounds; every other unit is returned as if already in
		// kilograms. getAmountInCM does the same with unit 4 as inches.
		return biometric.getUnitId() == 2 ? FenrovoQuery.poundsToKg(biometric.getAmount()) : biometric.getAmount();
	}

	public static double getAmountInCM(Biometric biometric) {
		return biometric.getUnitId() == 4 ? biometric.getAmount() * 2.54 : biometric.getAmount();
	}

	public static double getAmountInPounds(float kilograms) {
		// poundsToKg(1) is the kilograms in one pound, so dividing by it turns kilograms into
		// pounds.
		return kilograms / FenrovoQuery.poundsToKg(1);
	}

	public static double getAmountInInches(float centimeters) {
		return centimeters / 2.54;
	}

	// ---------------------------------------------------------------- diary

	public static Serving[] getServings(Diary diary) {
		List<Serving> servings = new ArrayList<>();
		for (DiaryEntry entry : diary.getDiaryEntries()) {
			if (entry instanceof Serving) {
				servings.add((Serving) entry);
			}
		}
		return servings.toArray(new Serving[0]);
	}

	/**
	 * The order after the last entry of the diary's active group.
	 */
	public static int getCurrentOrderForGroup(Diary diary) {
		// The next sequence is one past the highest seq in the group, not the entry count: seqs 0,
		// 1, 5 give 6, and an empty group gives 0, before being combined with the group into an
		// order.
		int group = diary.getActiveGroupId();
		int seq = 0;
		for (DiaryEntry entry : diary.getDiaryEntries()) {
			if (DiaryGroup.getGroup(entry) == group) {
				seq = Math.max(seq, DiaryGroup.getSeq(entry) + 1);
			}
		}
		return DiaryGroup.toOrder(group, seq);
	}

	/**
	 * The sequence after the last entry of the given group in the diary.
	 */
	private static int getNextSeqForGroup(Diary diary, int group) {
		// Same scan as getCurrentOrderForGroup for any group, but returns the bare sequence so a
		// caller can hand out several in a row.
		int seq = 0;
		for (DiaryEntry entry : diary.getDiaryEntries()) {
			if (DiaryGroup.getGroup(entry) == group) {
				seq = Math.max(seq, DiaryGroup.getSeq(entry) + 1);
			}
		}
		return seq;
	}

	/**
	 * Calories of daily activity over the BMR, at the user's activity level. None when activity
	 * from a device is to be ignored and the day has device exercise.
	 */
	public static double getActivityEstimate(Day day, ArrayList<DiaryEntry> entries, double bmr, double exercise) {
		// With the pref on, one Exercise with any non-null source is enough to zero the estimate
		// for the whole day.
		if (FenrovoQuery.getBooleanPref(FenrovoQuery.IGNORE_ACTIVITY_IF_DEVICE_PREF, false)) {
			for (DiaryEntry entry : entries) {
				if (entry instanceof Exercise && entry.getSource() != null) {
					return 0;
				}
			}
		}
		// level is a fraction of BMR: the default 0.2 with a BMR of 1500 gives 300; a negative
		// level switches to the custom pref.
		double level = FenrovoQuery.getDoublePref("calories.activity", 0.2);
		if (level < 0) {
			level = FenrovoQuery.getDoublePref("calories.activity.custom", 0);
		}
		return bmr * level;
	}

	public static boolean isGoogleFitEntry(DiaryEntry entry) {
		return entry != null && GoogleFitManager.SOURCE_GOOGLEFIT.equals(entry.getSource());
	}

	/**
	 * Marks an imported Exercise or Biometric as Google Fit's, with its external id in the meta.
	 * Returns null when the day's info (dayInfo) lists the id as deleted by the user.
	 */
	public static DiaryEntry setGoogleFitExternalId(DiaryEntry entry, String id, String dayInfo) {
		try {
			if (dayInfo != null) {
				// The key must stay exactly as written, since it is matched against the day info
				// JSON.
				JSONArray suppressed = new JSONObject(dayInfo).optJSONArray("supressedEntries");
				// A missing array ends the loop at once; each suppressed id is compared as a
				// string through optString.
				for (int i = 0; suppressed != null && i < suppressed.length(); i++) {
					if (id.equals(suppressed.optString(i))) {
						return null;
					}
				}
			}
			if (entry instanceof Exercise) {
				Exercise exercise = (Exercise) entry;
				exercise.setSource(GoogleFitManager.SOURCE_GOOGLEFIT);
				exercise.setMeta(withExternalId(exercise.getMeta(), id));
			} else if (entry instanceof Biometric) {
				Biometric biometric = (Biometric) entry;
				biometric.setSource(GoogleFitManager.SOURCE_GOOGLEFIT);
				biometric.setMeta(withExternalId(biometric.getMeta(), id));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return entry;
	}

	private static String withExternalId(String meta, String id) throws org.json.JSONException {
		// A null or empty meta starts a new object; other keys of an existing meta are kept and
		// any earlier externalId is replaced.
		JSONObject json = meta != null && !meta.isEmpty() ? new JSONObject(meta) : new JSONObject();
		return json.put("externalId", id).toString();
	}

	public static void markDayCompleted(final boolean completed, final Day day, final Activity activity, final LazyCatchAllCallback callback) {
		// The query runs off the UI thread; the callback runs even after a failure, but only while
		// the activity is alive, since it goes through safeRunOnUIThread.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					FenrovoQuery.markDayCompleted(day, completed);
				} catch (Exception e) {
					Crondroid.handleError(activity, "", e);
				}
				safeRunOnUIThread(activity, new Runnable() {
					@Override
					public void run() {
						callback.execute();
					}
				});
			}
		}).start();
	}

	public static void showMarkCompleteConfirmationDialogWithCallback(Context context, DialogInterface.OnClickListener listener) {
		UIHelper.showMessageDialogWithCallback(context, "This day is marked as complete. Mark it incomplete to add to it?",
				"Yes", "No", listener, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
	}

	public static void deleteEntries(List<DiaryEntry> entries, final Activity activity, final GeneralCallback callback) {
		// The list is copied before the thread starts, so later changes to the caller's list don't
		// reach the loop.
		final List<DiaryEntry> toDelete = new ArrayList<>(entries);
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					for (DiaryEntry entry : toDelete) {
						// DiaryGroup rows are skipped; only the other entries are sent for
						// deletion. The first failure stops the remaining deletes.
						if (!(entry instanceof DiaryGroup)) {
							FenrovoQuery.deleteEntry(entry);
						}
					}
				} catch (Exception e) {
					Crondroid.handleError(activity, "", e);
				}
				// Runs on the worker thread after success or failure, so a callback that touches
				// views must post to the UI thread itself.
				callback.onFinished();
			}
		}).start();
	}

	/**
	 * Copies the entries into the day: into group after the selected entry (or at the group's
	 * end), or, for a whole day, each into its own group.
	 */
	public static void pasteEntries(List<DiaryEntry> entries, final Day day, final int group, final GeneralCallback callback,
			final DiaryEntry selected, final boolean wholeDay) {
		final List<DiaryEntry> toPaste = new ArrayList<>(entries);
		new Thread(new Runnable() {
			@Override
			public void run() {
				// The sequence comes from the diary in memory when the thread runs. With a
				// selected entry the copies follow it directly: selected seq 3 gives copies 4, 5,
				// 6, while entries already there keep their orders.
				int seq = selected != null ? DiaryGroup.getSeq(selected) + 1
						: getNextSeqForGroup(FenrovoApplication.getDiary(), group);
				try {
					for (DiaryEntry entry : toPaste) {
						DiaryEntry copy = copyEntry(entry);
						// Types with no copy constructor here, such as DiaryGroup rows, are
						// skipped.
						if (copy == null) {
							continue;
						}
						// The copy's id is cleared and it gets its own Day built from the target
						// day, so no two copies share one Day object.
						copy.setId(0);
						copy.setDay(new Day(day));
						// For a whole day each copy keeps its source order, and so lands in its
						// original group at its original place.
						if (!wholeDay) {
							copy.setOrder(DiaryGroup.toOrder(group, seq++));
						}
						addEntry(copy);
					}
				} catch (Exception e) {
					// A failure stops the rest of the paste; with no activity passed in, errors go
					// to whatever activity is active.
					Crondroid.handleError(FenrovoApplication.get().getActiveActivity(), "", e);
				}
				callback.onFinished();
			}
		}).start();
	}

	private static DiaryEntry copyEntry(DiaryEntry entry) {
		if (entry instanceof Serving) return new Serving((Serving) entry);
		if (entry instanceof Exercise) return new Exercise((Exercise) entry);
		if (entry instanceof Biometric) return new Biometric((Biometric) entry);
		if (entry instanceof Note) return new Note((Note) entry);
		return null;
	}

	private static void addEntry(DiaryEntry entry) throws Exception {
		if (entry instanceof Serving) FenrovoQuery.addServing((Serving) entry);
		else if (entry instanceof Exercise) FenrovoQuery.addExercise((Exercise) entry);
		else if (entry instanceof Biometric) FenrovoQuery.addBiometric((Biometric) entry);
		else if (entry instanceof Note) FenrovoQuery.addNote((Note) entry);
	}

	/**
	 * Replaces a recipe serving by servings of its ingredients, in their share of its weight.
	 */
	public static void explodeRecipe(final Serving serving, final Activity activity, final GeneralCallback callback) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					Food recipe = FenrovoQuery.getFood(serving.getFoodId());
					// share is the part of the recipe weight this serving holds: 150 g of a 600 g
					// recipe gives 0.25, so a 200 g ingredient becomes a 50 g serving. A recipe
					// with no weight gives 0 g parts.
					double share = recipe.getRecipeWeight() > 0 ? serving.getGrams() / recipe.getRecipeWeight() : 0;
					// The parts take the recipe serving's own sequence onward in its group: from
					// seq 2 they get 2, 3, 4. The recipe serving is deleted only after every part
					// is added, so a failure midway leaves it alongside the parts added so far.
					int seq = DiaryGroup.getSeq(serving);
					for (Ingredient ingredient : recipe.getIngredients()) {
						Serving part = new Serving();
						part.setFoodId(ingredient.getFoodId());
						part.setMeasureId(ingredient.getMeasureId());
						part.setGrams(ingredient.getGrams() * share);
						part.setDay(new Day(serving.getDay()));
						part.setOrder(DiaryGroup.toOrder(DiaryGroup.getGroup(serving), seq++));
						FenrovoQuery.addServing(part);
					}
					FenrovoQuery.deleteEntry(serving);
				} catch (Exception e) {
					Crondroid.handleError(activity, "", e);
				}
				callback.onFinished();
			}
		}).start();
	}

	public static void createRecipeFromItems(List<DiaryEntry> entries, Activity activity) {
		// Only Serving entries become ingredients; the editor's result comes back under
		// CREATE_RECIPE_FROM_SERVINGS.
		ArrayList<Serving> servings = new ArrayList<>();
		for (DiaryEntry entry : entries) {
			if (entry instanceof Serving) {
				servings.add((Serving) entry);
			}
		}
		Intent intent = new Intent(activity, AddRecipeActivityV2.class);
		intent.putParcelableArrayListExtra("ingredientServings", servings);
		activity.startActivityForResult(intent, Crondroid.CREATE_RECIPE_FROM_SERVINGS);
	}

	/**
	 * The diary's nutrition summary, from a view on one of the diary's pages.
	 */
	public static void showNutritionSummary(View view, ProgressDialog dialog) {
		Crondroid.dismiss(dialog);
		Diary diary = FenrovoApplication.getDiary();
		// With no summary loaded nothing opens; the dialog has already been dismissed either way.
		if (diary.getSummary() == null) {
			return;
		}
		Intent intent = new Intent(view.getContext(), SummaryActivity.class);
		intent.putExtra("summary", diary.getSummary());
		intent.putExtra("servings", getServings(diary));
		// The overall percent is rounded to a whole number for the target circle.
		intent.putExtra("target", (int) Math.round(diary.getSummary().getTotal_percent()));
		intent.putExtra("day", FenrovoApplication.getCurDay());
		view.getContext().startActivity(intent);
	}

	/**
	 * The nutrition summary of the selected servings, titled by the group name when given.
	 */
	public static void showNutritionSummary(List<DiaryEntry> entries, Context context, String groupName) {
		Serving[] servings = new Serving[0];
		List<Serving> list = new ArrayList<>();
		for (DiaryEntry entry : entries) {
			if (entry instanceof Serving) {
				list.add((Serving) entry);
			}
		}
		Intent intent = new Intent(context, SummaryActivity.class);
		// Unlike the whole-day overload, this passes only the chosen servings with a food summary
		// type, plus the day's summary and an optional group title.
		intent.putExtra("summary_type", com.fenrovo.android.fragments.SummaryFragment.SUMMARY_FOOD);
		intent.putExtra("servings", list.toArray(servings));
		intent.putExtra("summary", FenrovoApplication.getDiary().getSummary());
		intent.putExtra("groupName", groupName);
		intent.putExtra("day", FenrovoApplication.getCurDay());
		context.startActivity(intent);
	}

	// ---------------------------------------------------------------- foods

	/**
	 * Puts the foods of the recipe's ingredients in the food cache.
	 */
	public static void loadRecipeIngredients(Food food, Activity activity) {
		if (food == null || !food.isRecipe()) {
			return;
		}
		// A set, so each ingredient food is fetched once even when it appears in several
		// ingredients; the query runs on the calling thread.
		Set<Integer> ids = new HashSet<>();
		for (Ingredient ingredient : food.getIngredients()) {
			ids.add(ingredient.getFoodId());
		}
		try {
			if (!ids.isEmpty()) {
				FenrovoQuery.getFoods(ids);
			}
		} catch (Exception e) {
			Crondroid.handleError(activity, "", e);
		}
	}

	/**
	 * Saves the food (a new one gets its id here, before this returns), then closes the activity
	 * with the food (and barcode) as its result. Runs on a worker thread.
	 */
	public static void addOrEditFood(final Food food, boolean isNew, final Activity activity, final Dialog dialog, final String barcode)
			throws QueryException {
		// A new food is sent with id 0, and addFood sets the id that the result intent reads
		// below.
		if (isNew) {
			food.setFoodId(0);
		}
		if (barcode != null) {
			food.setBarcode(barcode);
		}
		// A QueryException leaves here before any UI step, so on failure the dialog stays up and
		// the activity stays open.
		FenrovoQuery.addFood(food);
		safeRunOnUIThread(activity, new Runnable() {
			@Override
			public void run() {
				Crondroid.dismiss(dialog);
				Intent result = new Intent();
				result.putExtra("food", food);
				result.putExtra("barcode", barcode);
				// read by the screens that opened the editor (requests 19 and 20)
				result.putExtra("type", "edit");
				result.putExtra("foodid", food.getFoodId());
				activity.setResult(Activity.RESULT_OK, result);
				activity.finish();
			}
		});
	}

	/**
	 * A food that belongs to another user may not be changed; the user is told so.
	 */
	public static boolean invalidRights(Food food, Context context) {
		// Id 0 means the food isn't saved yet, so anyone may edit it; a saved food must belong to
		// the current user.
		if (food != null && food.getFoodId() != 0 && food.getOwner() != FenrovoApplication.get().getCurrentUser().getUserId()) {
			UIHelper.showMessageDialog(context, "You can only change foods that you created.");
			return true;
		}
		return false;
	}

	/**
	 * Calories from protein, carbs, fat and alcohol (ids -203, -205, -204, -221) from their grams.
	 */
	public static void deriveMacroCalories(Food food) {
		// Steps over id and kcal pairs and stores the result under the negated id: 30 g of protein
		// times 4 gives 120 at -PROTEIN.
		for (int i = 0; i < MACRO_KCAL_PER_GRAM.length; i += 2) {
			int id = (int) MACRO_KCAL_PER_GRAM[i];
			food.setNutrientAmount(-id, food.getNutrientAmount(id) * MACRO_KCAL_PER_GRAM[i + 1]);
		}
	}

	// ---------------------------------------------------------------- barcode and photos

	/**
	 * Opens the barcode scan screen for result 1000, after asking for the camera (request 50).
	 */
	public static void onClickBarcode(Activity activity) {
		// On false the permission request is pending, and the scan starts only when this is called
		// again after the camera is granted.
		if (checkPermissions(activity, new String[]{Manifest.permission.CAMERA}, Crondroid.PERMISSION_REQUEST_CAMERA)) {
			activity.startActivityForResult(new Intent(activity, ScannerActivity.class), 1000);
		}
	}

	public static void processBarCodeScanResult(Intent data, Activity activity, LabelUploader uploader,
			SearchFoodByBarcodeTask.LoadFoodFoundCallback callback) {
		String barcode = data != null ? data.getStringExtra(ScannerActivity.EXTRA_BARCODE) : null;
		// A missing or empty barcode, as from a cancelled scan, starts no search.
		if (barcode != null && !barcode.isEmpty()) {
			new SearchFoodByBarcodeTask(barcode, activity, uploader, callback).execute();
		}
	}

	public static UploadLabelDialog.UploadLabelInfoContainer handleLabelUploadRestoreState(Bundle state, Activity activity) {
		// instanceof is false for null, so a bundle without the key returns null; a restored
		// container gets a new dialog bound to the current activity and shown at once.
		if (state == null || !(state.getSerializable("uploadInfoContainer") instanceof UploadLabelDialog.UploadLabelInfoContainer)) {
			return null;
		}
		UploadLabelDialog.UploadLabelInfoContainer container = (UploadLabelDialog.UploadLabelInfoContainer) state.getSerializable("uploadInfoContainer");
		container.dialog = new UploadLabelDialog(activity, container);
		container.dialog.show();
		return container;
	}

	public static String buildSaveUri(Intent takePictureIntent, ContentResolver resolver) {
		return UploadLabelDialog.buildSaveUri(takePictureIntent, resolver);
	}

	public static byte[] getPhotoByteArray(String uri, ContentResolver resolver) {
		if (uri == null) {
			return null;
		}
		try (InputStream in = resolver.openInputStream(Uri.parse(uri))) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			// read returns -1 at the end of the stream, and the loop stops at any count not above
			// zero. An unopenable uri ends in the catch and gives null.
			for (int n; (n = in.read(buffer)) > 0; ) {
				out.write(buffer, 0, n);
			}
			return out.toByteArray();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	public static boolean processPhotoAddThumbnailToImageView(Activity activity, String uri, ImageView imageView) {
		try (InputStream in = activity.getContentResolver().openInputStream(Uri.parse(uri))) {
			Bitmap bitmap = BitmapFactory.decodeStream(in);
			if (bitmap == null) {
				return false;
			}
			// The bitmap is resized before it is turned; the uri is opened again for EXIF because
			// decoding used up the first stream.
			imageView.setImageBitmap(imageOreintationValidator(activity.getContentResolver(), resize(bitmap), uri));
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * Scales the bitmap down to at most 1024 pixels on its longer side.
	 */
	public static Bitmap resize(Bitmap bitmap) {
		int longer = Math.max(bitmap.getWidth(), bitmap.getHeight());
		if (longer <= 1024) {
			return bitmap;
		}
		// Example: 4032 by 3024 gives scale 1024 / 4032, about 0.254, and so 1024 by 768.
		float scale = 1024f / longer;
		return Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * scale), Math.round(bitmap.getHeight() * scale), true);
	}

	/**
	 * Turns the bitmap upright as the photo's EXIF orientation says.
	 */
	public static Bitmap imageOreintationValidator(ContentResolver resolver, Bitmap bitmap, String uri) {
		try (InputStream in = resolver.openInputStream(Uri.parse(uri))) {
			int orientation = new ExifInterface(in).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
			// Only the three plain rotations are handled; mirrored orientations get 0 and the
			// bitmap is returned as is, as it is when EXIF can't be read.
			int degrees = orientation == ExifInterface.ORIENTATION_ROTATE_90 ? 90
					: orientation == ExifInterface.ORIENTATION_ROTATE_180 ? 180
					: orientation == ExifInterface.ORIENTATION_ROTATE_270 ? 270 : 0;
			if (degrees == 0) {
				return bitmap;
			}
			Matrix matrix = new Matrix();
			matrix.postRotate(degrees);
			return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
		} catch (Exception e) {
			return bitmap;
		}
	}

	public static Bitmap getBitmapFromURL(String url) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		// A body that isn't an image decodes to null; the connection is closed in finally even
		// when reading throws.
		try (InputStream in = connection.getInputStream()) {
			return BitmapFactory.decodeStream(in);
		} finally {
			connection.disconnect();
		}
	}

	// ---------------------------------------------------------------- network and site

	/**
	 * null when the device is online, else the message to show.
	 */
	public static String isInternetConnection(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = manager != null ? manager.getActiveNetworkInfo() : null;
		// A network that is still connecting counts as offline, as does a missing
		// ConnectivityManager.
		if (network != null && network.isConnected()) {
			return null;
		}
		return "No internet connection. Please check your connection and try again.";
	}

	/**
	 * The site's status page: 0 when the service is up (or the page can't be read).
	 */
	public static int getSiteStatus() {
		return readSiteStatus().optInt("status", 0);
	}

	public static String getSiteErrorMessage() {
		return readSiteStatus().optString("message", "The service is unavailable. Please try again later.");
	}

	private static JSONObject readSiteStatus() {
		try {
			// Each call makes its own request, so getSiteStatus followed by getSiteErrorMessage
			// reads the page twice; any failure gives an empty object, and both fall back to their
			// defaults.
			return new JSONObject(HttpCaller.getURLContents(FenrovoQuery.server(FenrovoQuery.STATUS)).run());
		} catch (Exception e) {
			return new JSONObject();
		}
	}

	public static void reportGeneralError(String message, Exception e) {
		// Nothing is logged until intializeFabric has run.
		if (Fabric.isInitialized()) {
			Crashlytics.getInstance().core.log(message);
			Crashlytics.getInstance().core.logException(e);
		}
	}

	public static void intializeFabric(Activity activity) {
		if (!Fabric.isInitialized()) {
			Fabric.with(activity, new Crashlytics(), new Answers());
		}
	}

	// ---------------------------------------------------------------- ads and store

	public static void initAd(AdView adView) {
		if (adView == null) {
			return;
		}
		// GONE rather than hidden, so the ad takes no space when ads are off.
		if (FenrovoQuery.showAds()) {
			adView.setVisibility(View.VISIBLE);
			adView.loadAd(new AdRequest.Builder().build());
		} else {
			adView.setVisibility(View.GONE);
		}
	}

	public static void loadInterstitialAd(MainActivity activity) {
		if (!FenrovoQuery.showAds()) {
			return;
		}
		final InterstitialAd ad = new InterstitialAd(activity);
		ad.setAdUnitId(activity.getString(R.string.admob_app_id));
		// After each close a fresh ad is loaded, so the one kept on the activity is ready to show
		// again.
		ad.setAdListener(new AdListener() {
			@Override
			public void onAdClosed() {
				ad.loadAd(new AdRequest.Builder().build());
			}
		});
		ad.loadAd(new AdRequest.Builder().build());
		activity.interstitialAd = ad;
	}

	/**
	 * The purchase data of the first active store subscription of the package, or null.
	 */
	private static JSONObject getActiveSubscriptionData(String packageName) {
		IInAppBillingService service = FenrovoApplication.get().getBillingService();
		if (service == null) {
			return null;
		}
		try {
			// Billing API version 3 for subscriptions; RESPONSE_CODE 0 is success, and only the
			// first purchase in the list is used.
			Bundle purchases = service.getPurchases(3, packageName, "subs", null);
			ArrayList<String> data = purchases.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
			if (purchases.getInt("RESPONSE_CODE") == 0 && data != null && !data.isEmpty()) {
				return new JSONObject(data.get(0));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * The sku of the active store subscription, or null.
	 */
	public static String getActiveSubscription(String packageName) {
		JSONObject data = getActiveSubscriptionData(packageName);
		return data != null ? data.optString("productId", null) : null;
	}

	/**
	 * The user id the active subscription was bought for (its developer payload), or 0.
	 */
	public static int getActiveSubscriptionOwner(String packageName) {
		JSONObject data = getActiveSubscriptionData(packageName);
		// The payload is read as an int; a missing or non-numeric payload gives 0.
		return data != null ? data.optInt("developerPayload", 0) : 0;
	}

	public static String getPrice(String sku, String packageName) {
		IInAppBillingService service = FenrovoApplication.get().getBillingService();
		if (service == null) {
			return null;
		}
		try {
			ArrayList<String> skus = new ArrayList<>();
			skus.add(sku);
			Bundle query = new Bundle();
			query.putStringArrayList("ITEM_ID_LIST", skus);
			// Asks about a single sku; "price" is the store's formatted price string. An
			// unavailable service, an empty list or any failure gives null.
			ArrayList<String> details = service.getSkuDetails(3, packageName, "subs", query).getStringArrayList("DETAILS_LIST");
			if (details != null && !details.isEmpty()) {
				return new JSONObject(details.get(0)).optString("price", null);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
}
