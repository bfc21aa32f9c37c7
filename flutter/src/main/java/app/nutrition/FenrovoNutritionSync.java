/*
 * Writes one daily nutrition summary record into the Samsung Health store from a list of JSON
 * nutrient entries, keeping a single record per day window up to date. sync() posts queryData to
 * the UI thread, and queryFenrovoEntries reads the records in the window that carry meal_type
 * 100006 and title "FenrovoData". handleReadResult then updates the found record, deletes it,
 * inserts a new one or does nothing, depending on whether a match exists and on syncEnabled.
 * Insert and update both build their record through buildHealthData, which looks up fixed nutrient
 * ids in foods. Outcomes are only logged by the three listeners.
 */
package app.nutrition;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.util.Log;

import app.health.FastingInfo;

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

import app.googlefit.DayBounds;

public class FenrovoNutritionSync{
    public static final String TAG = "n";
    public final HealthDataStore healthStore;
    /**
     * Decides between writing and removing: true makes a sync insert or update, false makes it
     * delete any existing record; sync() sets it false when foods is empty and nothing here sets
     * it back.
     */
    public boolean syncEnabled = true;
    /**
     * Elements are read as JSONObject with "id" and "amount" keys; any other element throws inside
     * getNutrientAmount, where it is logged and skipped.
     */
    public List foods;
    public final Context context;
    public final FastingInfo settings;
    /**
     * Both are computed once in the constructor, so the window, record start and offset stay fixed
     * for this instance's lifetime even if the day or time zone changes.
     */
    public long mealStartTime, timeOffset;

    public FenrovoNutritionSync(List foods, HealthDataStore store, Context context, FastingInfo sets) {
        this.foods = foods;
        healthStore = store;
        this.context = context;
        settings = sets;
        mealStartTime = DayBounds.startOfDayMillis(settings);
        timeOffset = TimeUtils.getTimeZoneOffset(new Date().getTime());
    }
    /**
     * Logs the outcome of updateEntry; an update that matches no record still counts as successful
     * with a count of zero.
     */
    public final HealthResultHolder.ResultListener<HealthResultHolder.BaseResult> updateListener = result -> {
        if (result.getStatus() == HealthResultHolder.BaseResult.STATUS_SUCCESSFUL)
            Log.d(TAG, "Count of updated data: " + result.getCount());
        else
            Log.e(TAG, "Error inserting: " + result.getStatus());
    };

    public final HealthResultHolder.ResultListener<HealthResultHolder.BaseResult> insertListener = result -> {
        if (result.getStatus() == HealthResultHolder.BaseResult.STATUS_SUCCESSFUL)
            Log.d(TAG, "Count of inserted data: " + result.getCount());
        else
            Log.e(TAG, "Error inserting: " + result.getStatus());
    };

    public final HealthResultHolder.ResultListener<HealthResultHolder.BaseResult> deleteListener = result -> {
        if (result.getStatus() == HealthResultHolder.BaseResult.STATUS_SUCCESSFUL)
            Log.d(TAG, "Count of deleted data: " + result.getCount());
        else
            Log.e(TAG, "Error deleting: " + result.getStatus());
    };

    /**
     * Removes the records whose datauuid equals the given one; the delete runs asynchronously and
     * only deleteListener learns the result.
     */
    public final void deleteEntry(String datauuid) {
        HealthDataResolver resolver = new HealthDataResolver(healthStore, null);
        HealthDataResolver.Filter filter1 = HealthDataResolver.Filter.and(HealthDataResolver.Filter.eq("datauuid", datauuid));
        String type = "com.samsung.health.nutrition";
        HealthDataResolver.DeleteRequest request = new HealthDataResolver.DeleteRequest.Builder().setDataType(type).setFilter(filter1).build();
        if (request != null) {
            try {
                resolver.delete(request).setResultListener(deleteListener);
            } catch (Exception e) {
                Log.e(TAG, "resolver.delete() fails for " + type + e.toString(), e);
            }
        }
    }

    /**
     * Scans foods linearly and returns the first match, so a duplicate id later in the list is
     * ignored; an id that never matches yields 0.0, so the record gets a zero for that nutrient.
     * Example: an entry {"id":208,"amount":350} gives 350.0, which buildHealthData writes as
     * calorie.
     */
    public final double getNutrientAmount(int id) {
        for (int i = 0; i < foods.size(); i++) {
            try {
                // Only entries whose "id" is an Integer and whose "amount" is a number can match.
                // Other types, or a missing key, throw, are logged, and the loop moves on to the
                // next entry.
                if ((int) ((JSONObject) foods.get(i)).opt("id") == id) {
                    return ((Number) ((JSONObject) foods.get(i)).opt("amount")).doubleValue();
                }
            } catch (Exception ie) {
                Log.i("SH:unableToFindAmount", ie.getLocalizedMessage());
            }
        }
        Log.e(TAG, "The id " + id + " was not found");
        return 0.0;
    }

    // Moves the day start to a typical hour for the given meal type.
    public final long applyMealOffset(long time, int mealType) {
        // Each offset is an int product, the largest being 22 * 3600000 = 79,200,000, which fits
        // in an int before being added to the long. Example: 100002 adds 43,200,000 ms, twelve
        // hours. Any other meal type leaves time unchanged.
        switch (mealType) {
            case 100001:
                return time + 8 * 3600000;
            case 100002:
                return time + 12 * 3600000;
            case 100003:
                return time + 18 * 3600000;
            case 100004:
                return time + 10 * 3600000;
            case 100005:
                return time + 16 * 3600000;
            case 100006:
                return time + 22 * 3600000;
        }
        return time;
    }

    public final HealthData buildHealthData(){
        HealthDeviceManager mHealthDeviceManager = new HealthDeviceManager(healthStore);
        // The local device's uuid is set as the source device of every record this class writes.
        HealthDevice mLocalDevice = mHealthDeviceManager.getLocalDevice();
        HealthData healthData = new HealthData();
        healthData.setSourceDevice(mLocalDevice.getUuid());
        // Each nutrient field costs one full scan of foods, and the double is narrowed to float.
        healthData.putFloat("calorie", (float) getNutrientAmount(208));
        healthData.putInt("meal_type", 100006);
        // The meal_type and title written here must match the filters in queryFenrovoEntries.
        // If they differ, the next sync will not find this record and will insert a second one.
        // The start is the day start plus 22 hours, so a midnight start gives 22:00.
        healthData.putLong("start_time", applyMealOffset(mealStartTime, 100006));
        healthData.putLong("time_offset", timeOffset);
        healthData.putString("title", "FenrovoData");
        healthData.putFloat("total_fat", (float) getNutrientAmount(204));
        healthData.putFloat("saturated_fat", (float) getNutrientAmount(606));
        healthData.putFloat("polysaturated_fat", (float) getNutrientAmount(646));
        healthData.putFloat("monosaturated_fat", (float) getNutrientAmount(645));
        healthData.putFloat("trans_fat", (float) getNutrientAmount(605));
        healthData.putFloat("carbohydrate", (float) getNutrientAmount(205));
        healthData.putFloat("dietary_fiber", (float) getNutrientAmount(291));
        healthData.putFloat("sugar", (float) getNutrientAmount(269));
        healthData.putFloat("protein", (float) getNutrientAmount(203));
        healthData.putFloat("cholesterol", (float) getNutrientAmount(601));
        healthData.putFloat("sodium", (float) getNutrientAmount(307));
        healthData.putFloat("potassium", (float) getNutrientAmount(306));
        healthData.putFloat("vitamin_a", (float) getNutrientAmount(318));
        healthData.putFloat("vitamin_c", (float) getNutrientAmount(401));
        healthData.putFloat("calcium", (float) getNutrientAmount(301));
        healthData.putFloat("iron", (float) getNutrientAmount(303));
        return healthData;
    }

    public final void insertEntry() {
        HealthDataResolver resolver = new HealthDataResolver(healthStore, null);
        String type = "com.samsung.health.nutrition";
        // The request carries exactly one record, built from foods as they are at this moment.
        HealthDataResolver.InsertRequest request = new HealthDataResolver.InsertRequest.Builder().setDataType(type).build();
        request.addHealthData(buildHealthData());
        try {
            // Looper.prepare throws if the thread already has a looper, so it is only called when
            // none exists.
            if (Looper.myLooper() == null) {
                Looper.prepare();
            }

            Log.e(TAG, "resolver.insert(): " + request.toString());

            resolver.insert(request).setResultListener(insertListener);
        } catch (Exception e) {
            Log.e(TAG, "resolver.insert() fails for nutrition " + e.toString(), e);
        }
    }

    /**
     * found is shared with the query that created it and starts false. datauuid ends up as the
     * uuid of the last record iterated. Since the read already filtered on title and meal_type,
     * every returned record should match, but only the last one is updated or deleted when several
     * exist. A record without a title throws here; the exception is logged and no write follows.
     */
    public final void handleReadResult(AtomicBoolean found, boolean insert, HealthDataResolver.ReadResult result) {
        String datauuid = null;
        try {
            for (HealthData data : result) {
                String title = data.getString("title");
                datauuid = data.getString("datauuid");
                if (title.equals("FenrovoData")) {
                    found.set(true);
                }
            }
            // Four outcomes: match and insert means update, match and no insert means delete, no
            // match and insert means a first insert, and no match and no insert means nothing to
            // do.
            if (found.get()){
                if (insert) {
                    Log.e(TAG, "existing entry found updating entry");
                    updateEntry(datauuid);
                }else{
                    Log.e(TAG, "existing entry found but no fenrovo data deleting SH crono data");
                    deleteEntry(datauuid);
                }
            }else{
                if(!insert){
                    Log.e(TAG, "No data found and no crono data returning");
                    return;
                }
                Log.e(TAG, "No data found inserting for the first time");
                insertEntry();
            }
        } catch (Exception e) {
            Log.e(TAG, "A error occurred " + e.toString());
        }
        // The read result is closed once it has been handled, after an error as well.
        result.close();
    }

    public final void queryData() {
        queryFenrovoEntries(syncEnabled);
    }

    public final void queryFenrovoEntries(boolean insert) {
        AtomicBoolean found = new AtomicBoolean(false);
        // A record is only found again if its start time, mealStartTime plus 22 hours, falls
        // before this end, so a clamped end earlier than that hides the record and causes a fresh
        // insert.
        long endTime = TimeUtils.clampedEndMillis(settings);
        HealthDataResolver resolver = new HealthDataResolver(healthStore, null);
        String dataType = "com.samsung.health.nutrition";
        HealthDataResolver.Filter filter1 = HealthDataResolver.Filter.eq("meal_type", 100006);
        HealthDataResolver.Filter filter2 = HealthDataResolver.Filter.eq("title", "FenrovoData");
        HealthDataResolver.Filter filter3 = HealthDataResolver.Filter.and(filter1, filter2);
        // Both bounds are shifted by the same timeOffset that insert and update store with the
        // record, so the window is compared in local time on start_time.
        HealthDataResolver.ReadRequest request = new HealthDataResolver.ReadRequest.Builder()
                .setDataType(dataType)
                .setLocalTimeRange("start_time", "time_offset", mealStartTime+timeOffset, endTime+timeOffset)
                .setFilter(filter3)
                .build();

        if (Looper.myLooper() == null) {
            Looper.prepare();
        }
        try {
            // The listener closes over found and insert, so each query decides using its own flag
            // and not shared state.
            resolver.read(request).setResultListener(result -> handleReadResult(found, insert, result));
        } catch (Exception e) {
            Log.e(TAG, "Reading health data fails for " + "reading in exported food " + e.toString());
        }
    }

    /**
     * context must be an Activity, or the cast throws. The emptiness check runs before the query
     * is posted, so an empty list leads to deleting the existing record and not to writing zeros.
     */
    public void sync() {
        if (foods.isEmpty()) {
            syncEnabled = false;
        }
        ((Activity) context).runOnUiThread(this::queryData);
    }

    public final void updateEntry(String datauuid) {
        HealthDataResolver resolver = new HealthDataResolver(healthStore, null);
        String dataType = "com.samsung.health.nutrition";
        // The new values are built from the current foods; the filter limits the update to the
        // record that handleReadResult found.
        HealthData healthData = buildHealthData();
        HealthDataResolver.Filter filter1 = HealthDataResolver.Filter.and(HealthDataResolver.Filter.eq("datauuid", datauuid));
        HealthDataResolver.UpdateRequest request = new HealthDataResolver.UpdateRequest.Builder().setDataType(dataType).setHealthData(healthData).setFilter(filter1).build();
        if (request != null) {
            try {
                if (Looper.myLooper() == null) {
                    Looper.prepare();
                }
                Log.e(TAG, "resolver.update(): " + request.toString());
                resolver.update(request).setResultListener(updateListener);
            } catch (Exception e) {
                Log.e(TAG, "resolver.update() fails for nutrition " + e.toString(), e);
            }
        }
    }
}
