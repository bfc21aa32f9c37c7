/*
 * Syncs one day's nutrition from foodInfo into Samsung Health through a chain of asynchronous
 * calls. runExport switches to the UI thread and calls readDailyIntakeDetails, and the read
 * listener then chooses updateNutrition, deleteNutrition, insertNutrition or nothing. Both update
 * and insert build their record with getNutritionData, which reads each nutrient amount from
 * foodInfo through getAmountFromJson. startTime and offset are computed once in the constructor
 * and shared by the read range and the written record. The three listener fields only log the
 * outcome.
 */
package com.fenrovo.fenrovo.samsunghealth;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.util.Log;

import com.fenrovo.fenrovo.googlefit.GoogleFitManager;
import com.fenrovo.fenrovo.model.Day;
import com.samsung.android.sdk.healthdata.HealthData;
import com.samsung.android.sdk.healthdata.HealthDataResolver;
import com.samsung.android.sdk.healthdata.HealthDataStore;
import com.samsung.android.sdk.healthdata.HealthDevice;
import com.samsung.android.sdk.healthdata.HealthDeviceManager;
import com.samsung.android.sdk.healthdata.HealthResultHolder;

import java.util.Date;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

/**
 * Keeps a single nutrition record per day in Samsung Health, built from foodInfo. It reads first,
 * then inserts, updates or deletes that record. Records are told apart from others by meal_type
 * 100006 and title "FenrovoData".
 */
public class ExportNutritionFromFoodToSamsungHealth {

    private static final String APP_TAG = ExportNutritionFromFoodToSamsungHealth.class.getSimpleName();

    private final HealthDataStore mStore;
    private final Context mContext;

    /**
     * Each JSONObject is expected to carry an Integer "id" and a numeric "amount", and an empty
     * list sends the sync down the delete path.
     */
    private List<JSONObject> foodInfo;
    private long startTime;
    /**
     * Offset of the current moment, taken when the object is built rather than for the target day,
     * and used both for the read range and for the stored time_offset.
     */
    private long offset;

    private final Day day;

    private static final String healthDataType = "com.samsung.health.nutrition";

    // meal fields
    private static final int calorieId = 208;
    /**
     * Used both in the read filter and in the stored record, so changing it stops earlier records
     * from being found; it also selects the 22:00 intake time in getIntakeTimeByMealtype.
     */
    private static final int mealType = 100006;
    private static final String nutritionTitle = "FenrovoData";

    // nutrient ids looked up in the food info
    private static final int fatId = 204;
    private static final int saturatedFatId = 606;
    private static final int polyunsaturatedFatId = 646;
    private static final int monounsaturatedFatId = 645;
    private static final int transFatsId = 605;
    private static final int carbsId = 205;
    private static final int fiberId = 291;
    private static final int sugarsId = 269;
    private static final int proteinId = 203;
    private static final int cholesterolId = 601;
    private static final int sodiumId = 307;
    private static final int potassiumId = 306;
    private static final int vitaminAId = 318;
    private static final int vitaminCId = 401;
    private static final int calciumId = 301;
    private static final int ironId = 303;

    /**
     * Set to false by runExport when foodInfo is empty and never set back to true on this
     * instance.
     */
    private boolean availableNutrition = true;

    public ExportNutritionFromFoodToSamsungHealth(List<JSONObject> content, HealthDataStore samsungHealthStore, Context context, Day day) {
        this.foodInfo = content;
        this.mStore = samsungHealthStore;
        this.mContext = context;
        this.day = day;

        // Local start of the given day, which becomes both the start of the read range and the
        // base for the stored intake time.
        startTime = GoogleFitManager.getStartTimeLocal(day);
        offset = SamsungHealthManager.getTimeOffset(new Date().getTime());
    }

    /**
     * b is true when there is nutrition to write. An existing record is updated when b is true and
     * deleted when it is false. With no record, one is inserted when b is true, and nothing
     * happens otherwise.
     */
    private void readDailyIntakeDetails(boolean b) {

        // Atomic so that the anonymous listener can change a flag captured from this method, which
        // must be effectively final.
        AtomicBoolean isExisting = new AtomicBoolean(false);
        long endTime = SamsungHealthManager.GetEndOfDayFromDay(day);

        final HealthDataResolver resolver = new HealthDataResolver(mStore, null);

        // Time range from the start to the end of the given day

        HealthDataResolver.Filter filter;

        filter = HealthDataResolver.Filter.and(HealthDataResolver.Filter.eq("meal_type", mealType), HealthDataResolver.Filter.eq("title", nutritionTitle));

        // Reads records whose start_time lies from startTime + offset to endTime + offset,
        // adjusted by each record's time_offset.
        HealthDataResolver.ReadRequest request = new HealthDataResolver.ReadRequest.Builder()
                .setDataType(healthDataType)
                .setLocalTimeRange("start_time", "time_offset", startTime + offset, endTime + offset)
                .setFilter(filter)
                .build();

        // Prepares a Looper only on threads that lack one, because the result listener is
        // registered from this thread. runExport calls this on the UI thread, which already has
        // one.
        if (Looper.myLooper() == null) {
            Looper.prepare();
        }

        try {
            resolver.read(request).setResultListener(new HealthResultHolder.ResultListener<HealthDataResolver.ReadResult>() {
                // Overwritten for every record read, so with several matching records the last
                // one's datauuid is the one updated or deleted.
                String uuid = null;

                @Override
                public void onResult(HealthDataResolver.ReadResult readResult) {
                    try {
                        for (HealthData data : readResult) {
                            String title = data.getString("title");
                            uuid = data.getString("datauuid");
                            if (title.equals(nutritionTitle)) {
                                isExisting.set(true);
                            }
                        }
                        if (isExisting.get()) {
                            if (b) {
                                Log.e(APP_TAG, "existing entry found updating entry");

                                updateNutrition(uuid);
                            } else {
                                Log.e(APP_TAG, "existing entry found but no fenrovo data deleting SH crono data");

                                deleteNutrition(uuid);
                            }
                        } else {
                            if (b) {
                                Log.e(APP_TAG, "No data found inserting for the first time");

                                insertNutrition();
                            } else {
                                Log.e(APP_TAG, "No data found and no crono data returning");
                            }
                        }

                    } catch (Exception e) {
                        Log.e(APP_TAG, "A error occurred " + e.toString());
                    }
                    // Runs after the inner try, so the result is closed even when processing threw
                    // and was logged.
                    readResult.close();
                }
            });
        } catch (Exception e) {
            Log.e(APP_TAG, "Reading health data fails for reading in exported food " + e.toString());
        }
    }

    /**
     * Replaces the fields of the record with this datauuid with a freshly built record, so the
     * stored values are overwritten and not added to.
     */
    private void updateNutrition(String uuid) {
        HealthDataResolver resolver = new HealthDataResolver(mStore, null);

        HealthData data = getNutritionData();

        // and() is given a single filter, so this matches on datauuid alone.
        HealthDataResolver.Filter filter1 = HealthDataResolver.Filter.and(HealthDataResolver.Filter.eq("datauuid", uuid));

        HealthDataResolver.UpdateRequest request = new HealthDataResolver.UpdateRequest.Builder()
                .setDataType(healthDataType)
                .setHealthData(data)
                .setFilter(filter1)
                .build();

        if (request != null) {
            try {
                if (Looper.myLooper() == null) {
                    Looper.prepare();
                }
                Log.e(APP_TAG, "resolver.update(): " + request.toString());

                resolver.update(request).setResultListener(mUpdateResult);
            } catch (Exception e) {
                Log.e(APP_TAG, "resolver.update() fails for nutrition " + e.toString(), e);
            }
        }

    }

    /**
     * Logs the status on failure or the updated count on success and changes no state.
     */
    private final HealthResultHolder.ResultListener<HealthResultHolder.BaseResult> mUpdateResult = new HealthResultHolder.ResultListener<HealthResultHolder.BaseResult>() {

        @Override
        public void onResult(HealthResultHolder.BaseResult result) {

            if (result.getStatus() != HealthResultHolder.BaseResult.STATUS_SUCCESSFUL) {
                Log.e(APP_TAG, "Error inserting: " + result.getStatus());
            } else {
                Log.d(APP_TAG, "Count of updated data: " + result.getCount());
            }
        }
    };

    /**
     * Called only when no matching record exists for the day and foodInfo is not empty.
     */
    private void insertNutrition() {
        HealthDataResolver resolver = new HealthDataResolver(mStore, null);

        HealthDataResolver.InsertRequest request = new HealthDataResolver.InsertRequest.Builder()
                .setDataType(healthDataType)
                .build();

        HealthData dataObject = getNutritionData();
        request.addHealthData(dataObject);

        try {
            if (Looper.myLooper() == null) {
                Looper.prepare();
            }
            Log.e(APP_TAG, "resolver.insert(): " + request.toString());

            resolver.insert(request).setResultListener(mIstResult);
        } catch (Exception e) {
            Log.e(APP_TAG, "resolver.insert() fails for nutrition " + e.toString(), e);
        }
    }

    /**
     * Builds a record tagged with the local device's uuid, meal type 100006 and title FenrovoData.
     * Each nutrient value comes from getAmountFromJson, cast to float, so a missing nutrient is
     * stored as 0.
     */
    private HealthData getNutritionData() {
        HealthDeviceManager manager = new HealthDeviceManager(mStore);
        HealthDevice device = manager.getLocalDevice();
        HealthData data = new HealthData();
        data.setSourceDevice(device.getUuid());

        data.putFloat("calorie", (float) getAmountFromJson(calorieId));
        data.putInt("meal_type", mealType);
        // Example: with startTime at local midnight, meal type 100006 adds 79,200,000 ms, giving
        // 22:00 that day.
        data.putLong("start_time", getIntakeTimeByMealtype(startTime, mealType));
        data.putLong("time_offset", offset);
        data.putString("title", nutritionTitle);

        data.putFloat("total_fat", (float) getAmountFromJson(fatId));
        data.putFloat("saturated_fat", (float) getAmountFromJson(saturatedFatId));
        data.putFloat("polysaturated_fat", (float) getAmountFromJson(polyunsaturatedFatId));
        data.putFloat("monosaturated_fat", (float) getAmountFromJson(monounsaturatedFatId));
        data.putFloat("trans_fat", (float) getAmountFromJson(transFatsId));

        data.putFloat("carbohydrate", (float) getAmountFromJson(carbsId));
        data.putFloat("dietary_fiber", (float) getAmountFromJson(fiberId));
        data.putFloat("sugar", (float) getAmountFromJson(sugarsId));

        data.putFloat("protein", (float) getAmountFromJson(proteinId));

        data.putFloat("cholesterol", (float) getAmountFromJson(cholesterolId));
        data.putFloat("sodium", (float) getAmountFromJson(sodiumId));
        data.putFloat("potassium", (float) getAmountFromJson(potassiumId));

        data.putFloat("vitamin_a", (float) getAmountFromJson(vitaminAId));
        data.putFloat("vitamin_c", (float) getAmountFromJson(vitaminCId));

        data.putFloat("calcium", (float) getAmountFromJson(calciumId));
        data.putFloat("iron", (float) getAmountFromJson(ironId));

        return data;
    }

    /**
     * Maps meal types 100001 to 100006 to the hours 8, 12, 18, 10, 16 and 22 after startTime. Any
     * other type returns startTime unchanged. The trailing 60L makes each product long.
     */
    private long getIntakeTimeByMealtype(long startTime, int mealType) {
        long addedTime = 0;

        // sets the intake time corresponding to the mealType
        switch (mealType) {
            case 100001:
                addedTime = 8 * 1000 * 60 * 60L;
                break;

            case 100002:
                addedTime = 12 * 1000 * 60 * 60L;
                break;

            case 100003:
                addedTime = 18 * 1000 * 60 * 60L;
                break;

            case 100004:
                addedTime = 10 * 1000 * 60 * 60L;
                break;

            case 100005:
                addedTime = 16 * 1000 * 60 * 60L;
                break;

            case 100006:
                addedTime = 22 * 1000 * 60 * 60L;
                break;

            default:
                return startTime;

        }

        return startTime + addedTime;
    }

    /**
     * The first entry with a matching id wins. opt returns null for a missing key, and the casts
     * need an Integer id and a numeric amount. Example: an amount stored as Integer 5 is read
     * as 5.0. Entries that fail are logged and skipped. With no usable match, 0 is returned.
     */
    private double getAmountFromJson(int nutrientId) {
        // Scans the whole list on every call, and getNutritionData calls this once for each of its
        // 17 nutrient ids.
        for (int i = 0; i < foodInfo.size(); i++) {
            try {
                if ((int) foodInfo.get(i).opt("id") == nutrientId) {
                    return ((Number) foodInfo.get(i).opt("amount")).doubleValue();
                }
            } catch (Exception e) {
                Log.i("SH:unableToFindAmount", e.getLocalizedMessage());
                continue;
            }
        }
        // Reached when no entry matched or every matching entry failed, and the 0 returned is then
        // stored as that nutrient's amount.
        Log.e(APP_TAG, "The id " + nutrientId + " was not found");

        return 0;
    }

    /**
     * Logs the insert status on failure or the inserted count on success.
     */
    private final HealthResultHolder.ResultListener<HealthResultHolder.BaseResult> mIstResult = new HealthResultHolder.ResultListener<HealthResultHolder.BaseResult>() {

        @Override
        public void onResult(HealthResultHolder.BaseResult result) {

            if (result.getStatus() != HealthResultHolder.BaseResult.STATUS_SUCCESSFUL) {
                Log.e(APP_TAG, "Error inserting: " + result.getStatus());
            } else {
                Log.d(APP_TAG, "Count of inserted data: " + result.getCount());
            }
        }
    };

    /**
     * Returns right away after posting the work. mContext must be an Activity or the cast throws
     * ClassCastException.
     */
    public void runExport() {
        if (foodInfo.isEmpty()) {
            availableNutrition = false;
        }

        ((Activity) mContext).runOnUiThread(() -> {
            readDailyIntakeDetails(availableNutrition);
        });
    }

    /**
     * Removes the day's record with this datauuid when foodInfo is empty, and is called only from
     * the read listener.
     */
    private void deleteNutrition(String uuid) {
        HealthDataResolver resolver = new HealthDataResolver(mStore, null);

        HealthDataResolver.Filter filter = HealthDataResolver.Filter.and(HealthDataResolver.Filter.eq("datauuid", uuid));

        HealthDataResolver.DeleteRequest request = new HealthDataResolver.DeleteRequest.Builder()
                .setDataType(healthDataType)
                .setFilter(filter)
                .build();

        if (request != null) {

            try {
                resolver.delete(request).setResultListener(mDeleteResult);
            } catch (Exception e) {
                Log.e(APP_TAG, "resolver.delete() fails for " + healthDataType + e.toString(), e);
            }
        }
    }

    /**
     * Logs the delete status on failure or the deleted count on success.
     */
    private final HealthResultHolder.ResultListener<HealthResultHolder.BaseResult> mDeleteResult = new HealthResultHolder.ResultListener<HealthResultHolder.BaseResult>() {

        @Override
        public void onResult(HealthResultHolder.BaseResult result) {
            if (result.getStatus() != HealthResultHolder.BaseResult.STATUS_SUCCESSFUL) {
                Log.e(APP_TAG, "Error deleting: " + result.getStatus());
            } else {
                Log.d(APP_TAG, "Count of deleted data: " + result.getCount());
            }
        }
    };

}
