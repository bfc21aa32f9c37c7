/*
 * Replaces the day's water and caffeine entries in Samsung Health with values from a list of JSON
 * items. The constructor counts items with id 262 or 255 into pendingCount. exportNutrients runs
 * deleteNutrients on the UI thread, so context must be an Activity, and it sends one date-range
 * delete for each such item. Each delete callback, or each delete that fails to send, counts down.
 * When the count reaches zero, insertNutrients writes one entry per item at the day's start time.
 */
package com.fenrovo.fenrovo.samsunghealth;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.fenrovo.fenrovo.googlefit.GoogleFitManager;
import com.fenrovo.fenrovo.model.Day;

import com.samsung.android.sdk.healthdata.HealthConstants;
import com.samsung.android.sdk.healthdata.HealthData;
import com.samsung.android.sdk.healthdata.HealthDataResolver;
import com.samsung.android.sdk.healthdata.HealthDataStore;
import com.samsung.android.sdk.healthdata.HealthDevice;
import com.samsung.android.sdk.healthdata.HealthDeviceManager;
import com.samsung.android.sdk.healthdata.HealthResultHolder;

import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

/**
 * Exports water and caffeine intake to Samsung Health. The existing entries in the
 * date range are deleted first; once every delete callback has arrived, the new
 * values are inserted.
 */
public class ExportNutrientsToSamsungHealth {

    /**
     * The day start used as START_TIME for inserts. It is not shifted by timeOffset, unlike the
     * constructor's local startTime, which only bounds the filter.
     */
    private long startTime;
    private long timeOffset;
    /**
     * Starts at the number of water and caffeine items, the ones that send a delete, and drops by
     * one per delete callback or per delete that fails to send. Inserts run only when it hits
     * exactly zero. A list without them
     * issues no deletes and never inserts.
     */
    private int  pendingCount;
    private final HealthDataStore store;
    /**
     * Stays null if the device lookup fails. In that case no delete or insert request is built,
     * and pendingCount never falls, so inserts never run.
     */
    private HealthDevice localDevice;
    private HealthDataResolver.Filter dateFilter;
    private List nutrientItems;
    private Context context;

    private final static String TAG = "h";

    public ExportNutrientsToSamsungHealth(HealthDataStore store, Day config, Context context, List nutrientItems) {
        this.store = store;
        try {
            HealthDeviceManager manager = new HealthDeviceManager(store);
            localDevice = manager.getLocalDevice();
        } catch(Exception ex) {
            Log.i("SH:ExportNutrientsToSH", ex.getLocalizedMessage());
        }

        this.context = context;
        this.nutrientItems = nutrientItems;
        for (Object item : nutrientItems) {
            Object id = ((JSONObject) item).opt("id");
            // Only ids boxed as Integer match here. This agrees with the (int) casts later, which
            // throw on any other boxed type.
            if (Integer.valueOf(262).equals(id) || Integer.valueOf(255).equals(id)) {
                pendingCount++;
            }
        }
        // This local startTime shadows the field and only feeds the filter bounds.
        long startTime = GoogleFitManager.getStartTimeLocal(config);
        long endTime = SamsungHealthManager.GetEndTimeFromDay(config);

        this.startTime = SamsungHealthManager.getStartTimeLocalWithCurrentHour(config);
        timeOffset = SamsungHealthManager.getTimeOffset(new Date().getTime());
        startTime = startTime + timeOffset;
        endTime = endTime + timeOffset;

        dateFilter = HealthDataResolver.Filter.and(
            HealthDataResolver.Filter.greaterThanEquals(HealthConstants.StepCount.START_TIME,
                startTime),
            HealthDataResolver.Filter.lessThan(HealthConstants.StepCount.START_TIME, endTime));
    }

    /**
     * Items with other ids reach insertNutrient, but its switch builds no request for them. An
     * item whose id or amount has the wrong type throws, is logged, and the loop continues.
     */
    private void insertNutrients() {
        for(int index = 0; index < nutrientItems.size(); index++) {
            try {
                // opt returns a boxed value. The id needs an Integer; the amount may be any Number,
                // so an amount stored as an integer, such as 2, is read as a double.
                Object what = ((JSONObject)nutrientItems.get(index)).opt("id");
                Object amount = ((JSONObject)nutrientItems.get(index)).opt("amount");

                if(what != null && amount != null) {
                    insertNutrient(((Number)amount).doubleValue(), (int)what);
                }
            } catch(Exception ex) {
                // This nutrient can't be inserted ignore
                Log.i("SH:runInsertAfterDelete", ex.getLocalizedMessage());
            }
        }
    }

    private final HealthResultHolder.ResultListener insertListener =
        (HealthResultHolder.BaseResult baseResult) -> {
            if (baseResult.getStatus() == HealthResultHolder.BaseResult.STATUS_SUCCESSFUL) {
                Log.d(TAG, "Count of inserted data: " + baseResult.getCount());
            } else {
                Log.e(TAG, "Error inserting: " + baseResult.getStatus());
            }
        };

    /**
     * The cast requires context to be an Activity; the deletes are issued from the UI thread.
     */
    public void exportNutrients() {
        ((Activity) context).runOnUiThread(() -> {
             deleteNutrients();
         });
    }

    private final HealthResultHolder.ResultListener deleteListener =
        new HealthResultHolder.ResultListener() {
            @Override
            public void onResult(HealthResultHolder.BaseResult baseResult) {
                // The count drops before the status is checked, so a failed delete still counts,
                // and inserts proceed even if some deletes failed.
                pendingCount--;

                if(pendingCount == 0) {
                    insertNutrients();
                }

                if (baseResult.getStatus() == HealthResultHolder.BaseResult.STATUS_SUCCESSFUL) {
                    Log.d(TAG, "Count of deleted data: " + baseResult.getCount());
                } else {
                    Log.e(TAG, "Error deleting: " + baseResult.getStatus());
                }
            }
        };

    /**
     * One delete is sent per item, even for duplicates. Two water items send two deletes over the
     * same range, and inserts wait for both.
     */
    private void deleteNutrients() {
        for(int index = 0; index < nutrientItems.size(); index++) {
            try {
                Object nutrientId = ((JSONObject)nutrientItems.get(index)).opt("id");
                if(nutrientId != null) {
                    deleteNutrient((int)nutrientId);
                }
            } catch(Exception e) {
                Log.d("ExportNutrientsToSH", "runExport: nutrientId is null can't delete");
            }
        }
    }

    private void deleteNutrient(int nutrientId) {
        try {
            HealthDataResolver.DeleteRequest request = null;

            switch(nutrientId) {
                case 262:
                    request = buildDeleteRequest("com.samsung.health.caffeine_intake");
                    break;
                case 255:
                    request = buildDeleteRequest("com.samsung.health.water_intake");
                    break;
            }

            HealthDataResolver resolver = new HealthDataResolver(this.store, null);

            if(null != request) {
                resolver.delete(request).setResultListener(this.deleteListener);
            }
        } catch (Exception e) {
            Log.e(TAG, "resolver.delete() fails for "+nutrientId+e.toString(), e);
            // No callback will arrive for this item, so count it here.
            if(nutrientId == 262 || nutrientId == 255) {
                pendingCount--;
                if(pendingCount == 0) {
                    insertNutrients();
                }
            }
        }
    }

    /**
     * The filter holds only the day range, with no DATA_UUID, so a delete removes every entry of
     * that type from the local device within the day.
     */
    private HealthDataResolver.DeleteRequest buildDeleteRequest(String dataType) {
        if(localDevice != null) {
            List<String> sourceDevices = Collections.singletonList(localDevice.getUuid());

            return new HealthDataResolver.DeleteRequest.Builder()
                .setDataType(dataType)
                .setSourceDevices(sourceDevices)
                .setFilter(dateFilter).build();
        }
        return null;
    }

    /**
     * Writes the amount under valueKey and a fixed unitAmount under unitKey into a single-entry
     * request.
     */
    private HealthDataResolver.InsertRequest buildInsertRequest(HealthData healthData, double amount, float unitAmount,
                                                                String dataType, String valueKey, String unitKey) {
        healthData.putFloat(valueKey, (float)amount);
        healthData.putFloat(unitKey, unitAmount);

        HealthDataResolver.InsertRequest request =
            new HealthDataResolver.InsertRequest.Builder()
                .setDataType(dataType)
                .build();

        request.addHealthData(healthData);
        return request;
    }

    private void insertNutrient(double amount, int nutrientId) {
        try {
            if(localDevice != null) {
                HealthData healthData = new HealthData();
                healthData.setSourceDevice(localDevice.getUuid());
                healthData.putLong(HealthConstants.StepCount.START_TIME, this.startTime);
                healthData.putLong(HealthConstants.StepCount.TIME_OFFSET, this.timeOffset);

                HealthDataResolver.InsertRequest request = null;

                switch (nutrientId) {
                case 262: // cafeine
                    Log.d(TAG, "create_time");
                    // The caffeine entry carries 80 under unit_amount, while the water entry below
                    // carries 250.
                    request = buildInsertRequest(healthData, amount, 80, "com.samsung.health.caffeine_intake",
                        "amount", "unit_amount");
                    break;
                case 255: // water
                    request = buildInsertRequest(healthData, amount, 250, "com.samsung.health.water_intake",
                        "amount", "unit_amount");
                    break;
                }

                HealthDataResolver resolver = new HealthDataResolver(this.store, null);

                if (null != request) {
                    resolver.insert(request).setResultListener(this.insertListener);
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "resolver.insert() fails for nutrientId: " +nutrientId+ e.toString(), e);
        }
    }
}
