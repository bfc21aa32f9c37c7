/*
 * Synchronizes one day's biometrics and blood pressures from the app into Samsung Health.
 * exportBiometrics loads the day's existing entries through ImportFromSamsungHealth, and its
 * callback stores them in maps keyed by uuid. applyChanges then compares the app's lists against
 * those maps and sorts each entry into a delete, insert or update list. Each list is sent as one
 * request per entry and cleared afterwards. The diff removes every matched key from the loaded
 * maps, so whatever is left afterwards is what gets deleted, and each diff must run before the
 * steps that read its lists. Listeners only log results, and deletes and updates are confined to
 * the day range and the local device.
 */
package com.fenrovo.fenrovo.samsunghealth;

import android.content.Context;
import android.util.Log;

import com.fenrovo.fenrovo.googlefit.GoogleFitManager;
import com.fenrovo.fenrovo.model.Biometric;
import com.fenrovo.fenrovo.model.BloodPressure;
import com.fenrovo.fenrovo.model.Day;
import com.fenrovo.fenrovo.model.HealthDataCustomField;
import com.fenrovo.fenrovo.model.Metric;
import com.fenrovo.fenrovo.model.Time;

import com.samsung.android.sdk.healthdata.HealthConstants;
import com.samsung.android.sdk.healthdata.HealthData;
import com.samsung.android.sdk.healthdata.HealthDataResolver;
import com.samsung.android.sdk.healthdata.HealthDataStore;
import com.samsung.android.sdk.healthdata.HealthDevice;
import com.samsung.android.sdk.healthdata.HealthDeviceManager;
import com.samsung.android.sdk.healthdata.HealthResultHolder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * This class synchronizes biometrics with SH. It does this
 * by processing the update in a numbers of steps. Entries that are in Samsung Health
 * but should not be synchronized are deleted. New entries get inserted. Changed entries
 * are updated.
 */
public class ExportBiometricsToSamsungHealth {

    private final static String TAG = "e";

    private String appId;
    /**
     * Half-open range on START_TIME, from the shifted day start up to but not including the
     * shifted day end. It is ANDed into every delete and update filter, so entries outside the
     * configured day are never matched.
     */
    private HealthDataResolver.Filter dateFilter;
    private List<Biometric> flutterBiometrics;
    private HealthDataStore store;
    private Day config;
    private Context context;
    /**
     * Computed once at construction. It shifts the filter bounds and is written as TIME_OFFSET on
     * every entry this class inserts or updates.
     */
    private long timeOffset;
    /**
     * START_TIME for entries without a time of day, and for every update.
     */
    private long defaultStartTime;

    /**
     * Accumulates each non-null entry list handed to onDataLoaded.
     */
    private List syncedResults = new ArrayList();
    /**
     * Replaced by the import callback's map, keyed by external id. diffBiometrics removes each key
     * it matches, so the keys left over are the entries to delete.
     */
    private HashMap biometricsByUuid = new HashMap();
    /**
     * Same role as biometricsByUuid, but holding blood pressures keyed by their systolic external
     * id.
     */
    private HashMap bloodPressuresByUuid = new HashMap();

    /**
     * Initialize ExportBiometricsToSamsungHealth with the list of biometrics.
     *
     * @param store              - HealthDataStore
     * @param config             - import config
     * @param flutterBiometrics  - the list of biometrics
     * @param flutterBloodPressures - the list of blood pressures
     * @param context            - context
     * @param appId              - unique appId
     */
    public ExportBiometricsToSamsungHealth(HealthDataStore store, Day config,
                         List flutterBiometrics, List flutterBloodPressures, Context context, String appId) {
        this.store = store;
        this.config = config;
        this.flutterBiometrics = flutterBiometrics;
        this.flutterBloodPressures = flutterBloodPressures;
        this.context = context;
        this.appId = appId;

        // Both ends of the day are moved by the same timeOffset.
        long startTime = GoogleFitManager.getStartTimeLocal(config);
        long endTime = SamsungHealthManager.GetEndTimeFromDay(config);
        // The offset is taken for the current instant, not for the configured day.
        timeOffset = SamsungHealthManager.getTimeOffset(new Date().getTime());
        startTime = startTime + timeOffset;
        endTime = endTime + timeOffset;

        // Unlike the filter bounds, this value is not shifted by timeOffset; the offset is stored
        // next to it as TIME_OFFSET instead.
        defaultStartTime = SamsungHealthManager.getStartTimeLocalWithCurrentHour(config);
        // The StepCount START_TIME key is used for every data type in this class, not only for
        // steps.
        dateFilter = HealthDataResolver.Filter.and(
            HealthDataResolver.Filter.greaterThanEquals(HealthConstants.StepCount.START_TIME, startTime),
            HealthDataResolver.Filter.lessThan(HealthConstants.StepCount.START_TIME, endTime));
    }

    /**
     * Synchronizes biometrics with Samsung Health. First, it loads all existing biometrics from
     * Samsung Health, then it applies the biometrdics that are in flutter.
     */
    public void exportBiometrics() {
        // All diffing and writing happens inside the callback given to the import, through
        // onDataLoaded.
        try {
            (new ImportFromSamsungHealth(this.config, "0",
                this.store, (success, entries, biometricsByUuid, bloodPressuresByUuid) -> {
                    onDataLoaded(success, entries, biometricsByUuid, bloodPressuresByUuid);
                    },this.context, true))
                .startImport();
        } catch (Exception e) {
            String message = e.getMessage();
            Log.e(TAG, message, e);
            // With false, applyChanges does nothing, so a failure to start the load leaves Samsung
            // Health untouched.
            applyChanges(false);
        }
    }

    /*
     * Stores the entries loaded from Samsung Health and applies the changes
     */
    private void onDataLoaded(boolean completed, ArrayList<?> results, HashMap biometricsByUuid,
                              HashMap bloodPressuresByUuid) {
        // If results is null, the maps keep their previous contents, which start out empty. A
        // completed load then diffs against empty maps: every app entry is inserted and none is
        // deleted.
        if(results != null) {
            if(results.size() >= 0) {
                syncedResults.addAll(results);
                // The callback's own map objects are kept by reference, and the diff later removes
                // keys from them.
                this.biometricsByUuid = biometricsByUuid;
                this.bloodPressuresByUuid = bloodPressuresByUuid;
            }
        }

        // applyChanges only diffs and writes when the load completed.
        applyChanges(completed);
    }

    /**
     * Work lists filled by the diff methods. Each delete, insert or update step clears its list
     * after sending, so a second applyChanges does not resend anything.
     */
    List<Biometric> biometricsToDelete = new ArrayList<>();
    List<Biometric> biometricsToInsert = new ArrayList<>();
    List<Biometric> biometricsToUpdate = new ArrayList<>();

    List<BloodPressure> bloodPressuresToDelete = new ArrayList<>();
    List<BloodPressure> bloodPressuresToInsert = new ArrayList<>();
    List<BloodPressure> bloodPressuresToUpdate = new ArrayList<>();

    /**
     * Each diff must run before its delete, insert and update calls, because those only read the
     * lists the diff filled. The calls only issue requests; their results arrive later in the
     * listeners.
     */
    private void applyChanges(boolean completed) {
        if(completed) {
            diffBiometrics();
            deleteBiometrics();
            insertBiometrics();
            updateBiometrics();

            diffBloodPressures();
            deleteBloodPressures();
            insertBloodPressures();
            updateBloodPressures();
        }
    }

    /**
     * Compares after rounding both values to four decimals. For example, 70.00001 and 70.0 both
     * become 70.0 and count as equal, while 70.0002 stays 70.0002 and differs from 70.0.
     */
    private Boolean amountsEqual(double amount1, double amount2) {
        double dAmount1 = Math.round(amount1 * 10000.0) / 10000.0;
        double dAmount2 = Math.round(amount2 * 10000.0) / 10000.0;
        return dAmount1 == dAmount2;
    }

    /**
     * Matches app biometrics to loaded entries by external id. An equal amount only logs; a
     * different amount queues an update and records which Samsung Health uuid to target. Either
     * way the key is removed, so if two app biometrics share an id, the second one finds no key
     * and is queued for insert.
     */
    private void diffBiometrics() {
        // Diff biometrics that are in Samsung Health with biometrics from the app
            for (Biometric biometricInFlutter : flutterBiometrics) {
                // A missing id is only logged; the entry still goes through the lookup below.
                if(biometricInFlutter.getExternalId() == null || biometricInFlutter.getExternalId().isEmpty()) {
                    Log.e(TAG, "illegal state, flutter biometrics must have an externalId");
                }

                if (this.biometricsByUuid.containsKey(biometricInFlutter.getExternalId())) {
                    Biometric biometricInSH = (Biometric)this.biometricsByUuid.get(biometricInFlutter.getExternalId());
                    if (amountsEqual(biometricInFlutter.getAmount(), biometricInSH.getAmount())) {
                        Log.i(TAG, "biometricInFlutter.getAmount(): " + biometricInFlutter.getAmount() +
                          ", biometricInSH.getAmount()" + biometricInSH.getAmount());
                    } else {
                        biometricsToUpdate.add(biometricInFlutter);
                        // updateBiometrics later reads this map to find the DATA_UUID of the
                        // Samsung Health entry to overwrite.
                        biometricUuids.put(biometricInFlutter.getExternalId(), biometricInSH.getExternalId());
                    }
                    this.biometricsByUuid.remove(biometricInFlutter.getExternalId());
                } else {
                    // Not in Samsung Health, insert
                    biometricsToInsert.add(biometricInFlutter);
                }
            }

        // the biometrics that are left in biometricsByUuid are not synced, delete
        biometricsToDelete.addAll(this.biometricsByUuid.values());
    }

    /**
     * Maps a metric id to its Samsung Health data type. For ids not listed, request stays null and
     * nothing is sent. Blood pressures reach this method through the systolic case.
     */
    private void deleteEntry(int metricId, String externalId) {
        HealthDataResolver.DeleteRequest request = null;

        switch (metricId) {
            case Metric.METRIC_WEIGHT:
                request = buildDeleteRequest("com.samsung.health.weight", externalId); break;
            case Metric.METRIC_HEIGHT:
                request = buildDeleteRequest("com.samsung.health.height", externalId); break;
            case Metric.METRIC_PULSE:
                request = buildDeleteRequest("com.samsung.health.heart_rate", externalId); break;
            case Metric.METRIC_SYSTOLIC_BLOOD_PRESSURE:
                request = buildDeleteRequest("com.samsung.health.blood_pressure", externalId); break;
            case Metric.METRIC_BLOOD_GLUCOSE:
                request = buildDeleteRequest("com.samsung.health.blood_glucose", externalId); break;
            case Metric.METRIC_BODY_TEMP:
                request = buildDeleteRequest("com.samsung.health.body_temperature", externalId); break;
            case Metric.METRIC_BODY_FAT:
                request = buildDeleteRequest("com.samsung.health.body_fat", externalId); break;
            case Metric.METRIC_WAIST_SIZE:
                request = buildDeleteRequest("com.samsung.health.waist_circum", externalId); break;
            case Metric.METRIC_CHOLESTEROL_TOTAL:
                request = buildDeleteRequest("com.samsung.health.total_cholesterol", externalId); break;
            case Metric.METRIC_TRYGLYCERIDES:
                request = buildDeleteRequest("com.samsung.health.triglyceride", externalId); break;
        }

        HealthDataResolver resolver = new HealthDataResolver(this.store, null);
        try {
            if (null != request) {
                // The delete runs asynchronously and its outcome is only logged by deleteListener.
                // An exception while sending is caught below and logged.
                resolver.delete(request).setResultListener(this.deleteListener);
            }
        } catch (Exception e) {
            Log.e(ExportBiometricsToSamsungHealth.TAG, "resolver.delete() fails for "+metricId+e.toString(), e);
        }
    }

    private void deleteBiometrics() {
        for (Biometric biometric : this.biometricsToDelete) {
            deleteEntry(biometric.getMetricId(), biometric.getExternalId());
        }

        // Cleared so that a later applyChanges does not send the same deletes again.
        this.biometricsToDelete.clear();
    }

    private void deleteBloodPressures() {
        for (BloodPressure bloodPressure : this.bloodPressuresToDelete) {
            // The systolic external id is the uuid under which the whole blood pressure entry was
            // written.
            deleteEntry(Metric.METRIC_SYSTOLIC_BLOOD_PRESSURE, bloodPressure.getSystolicExternalId());
        }

        this.bloodPressuresToDelete.clear();
    }

    /**
     * The filter requires both the day range and an exact DATA_UUID match, and the request is
     * limited to the local device as source. An entry with that uuid but from another device or
     * another day is therefore not deleted.
     */
    private HealthDataResolver.DeleteRequest buildDeleteRequest(String dataType, String externalId) {
        HealthDeviceManager manager = new HealthDeviceManager(this.store);
        HealthDevice localDevice = manager.getLocalDevice();
        List<String> sourceDevices = Collections.singletonList(localDevice.getUuid());

        HealthDataResolver.Filter filter = HealthDataResolver.Filter.and(
            dateFilter,
            HealthDataResolver.Filter.eq(HealthConstants.Common.DATA_UUID, externalId));

        return new HealthDataResolver.DeleteRequest.Builder()
            .setDataType(dataType)
            .setSourceDevices(sourceDevices)
            .setFilter(filter).build();
    }

    /**
     * Builds a single-entry insert for one biometric. The app's external id is written into the
     * entry through HealthDataCustomField.
     */
    private void insertBiometric(double amount, int metricId, String externalId, Time time) {
        HealthDeviceManager manager = new HealthDeviceManager(store);
        HealthDevice localDevice = manager.getLocalDevice();
        HealthData healthData = new HealthData();
        healthData.setSourceDevice(localDevice.getUuid());
        // Takes the biometric's own time of day, or defaultStartTime when it has none.
        putStartTime(healthData, this.config, time);

        // The external id is written into the same HealthData before the type-specific value is
        // added.
        HealthDataCustomField customData = new HealthDataCustomField(externalId);
        customData.putBlob(healthData);

        HealthDataResolver.InsertRequest request = null;

        // METRIC_SYSTOLIC_BLOOD_PRESSURE has no case here, so a biometric with that id leaves
        // request null and is not inserted.
        switch(metricId) {
            case Metric.METRIC_WEIGHT: // bodyWeight
                request = buildInsertRequest(healthData, amount, "com.samsung.health.weight", "weight");
                break;
            case Metric.METRIC_HEIGHT: // bodyHeight
                request = buildInsertRequest(healthData, amount, "com.samsung.health.height", "height");
                break;
            case Metric.METRIC_PULSE: // heartbeat
                request = buildHeartRateRequest(healthData, amount);
                break;
            case Metric.METRIC_BLOOD_GLUCOSE: // bloodGlucose
                // Only glucose entries carry a MEASUREMENT_TYPE in addition to the value, and it
                // is a fixed number.
                healthData.putInt(HealthConstants.BloodGlucose.MEASUREMENT_TYPE, 90001);
                request = buildInsertRequest(healthData, amount, "com.samsung.health.blood_glucose", "glucose");
                break;
            case Metric.METRIC_BODY_TEMP: // bodyTemperature
                request = buildInsertRequest(healthData, amount, "com.samsung.health.body_temperature", "temperature");
                break;
            case Metric.METRIC_BODY_FAT: // bodyFat
                request = buildInsertRequest(healthData, amount, "com.samsung.health.body_fat", "body_fat");
                break;
            case Metric.METRIC_WAIST_SIZE: // waistCircumference
                request = buildInsertRequest(healthData, amount, "com.samsung.health.waist_circum", "waist_circum");
                break;
            case Metric.METRIC_CHOLESTEROL_TOTAL: // total cholesterol
                request = buildInsertRequest(healthData, amount, "com.samsung.health.total_cholesterol", "total_cholesterol");
                break;
            case Metric.METRIC_TRYGLYCERIDES: // triglyceride
                request = buildInsertRequest(healthData, amount, "com.samsung.health.triglyceride", "triglyceride");
                break;
        }

        HealthDataResolver resolver = new HealthDataResolver(store, null);
        // the listener logs the result
        try {
            if(null != request) {
                resolver.insert(request).setResultListener(this.insertListener);
            }
        } catch (Exception e) {
            // Insert failures are logged at debug level only; the loop in insertBiometrics goes on
            // with the next entry.
            Log.d(TAG, "resolver.insert() fails for " + metricId + e.toString());
        }
    }

    private void insertBiometrics() {
        for (Biometric biometric : this.biometricsToInsert) {
            insertBiometric(biometric.getAmount(), biometric.getMetricId(),
                biometric.getExternalId(), biometric.getTime());
        }

        this.biometricsToInsert.clear();
    }

    /**
     * Builds one blood pressure entry. Both pressures are cast to float and MEAN is written as 0.
     * Because the data type is fixed, a request is always built, unlike insertBiometric.
     */
    private void insertBloodPressure(BloodPressure bloodPressure) {
        HealthDeviceManager manager = new HealthDeviceManager(store);
        HealthDevice localDevice = manager.getLocalDevice();
        HealthData healthData = new HealthData();
        healthData.setSourceDevice(localDevice.getUuid());
        // A null timestamp falls back to defaultStartTime through putStartTime.
        putStartTime(healthData, this.config, bloodPressure.getTimeStamp());
        healthData.putFloat(HealthConstants.BloodPressure.SYSTOLIC, (float)bloodPressure.getSystolicPressure());
        healthData.putFloat(HealthConstants.BloodPressure.DIASTOLIC, (float)bloodPressure.getDiastolicPressure());
        healthData.putFloat(HealthConstants.BloodPressure.MEAN, 0);

        // The entry is tagged with the systolic external id, which is the id diffBloodPressures
        // matches on.
        HealthDataCustomField customData = new HealthDataCustomField(bloodPressure.getSystolicExternalId());
        customData.putBlob(healthData);

        HealthDataResolver.InsertRequest request =
            new HealthDataResolver.InsertRequest.Builder()
                .setDataType("com.samsung.health.blood_pressure")
                .build();

        request.addHealthData(healthData);
        HealthDataResolver resolver = new HealthDataResolver(this.store, null);
        // the listener logs the result
        try {
            resolver.insert(request).setResultListener(this.insertListener);
        } catch (Exception e) {
            Log.d(ExportBiometricsToSamsungHealth.TAG, "resolver.insert() fails."+e.toString());
        }
    }

    private void insertBloodPressures() {
        for (BloodPressure bloodPressure : this.bloodPressuresToInsert) {
            insertBloodPressure(bloodPressure);
        }

        // Cleared so that a later applyChanges does not insert the same entries twice.
        this.bloodPressuresToInsert.clear();
    }

    /**
     * END_TIME is the entry's START_TIME plus 60000 ms, one minute. The beat count is the amount
     * truncated, so 72.9 gives 72.
     */
    private HealthDataResolver.InsertRequest buildHeartRateRequest(HealthData healthData, double amount) {
        // START_TIME is read back from healthData, so putStartTime must already have run, as it
        // does in insertBiometric. A START_TIME of 1000 gives an END_TIME of 61000.
        healthData.putLong(HealthConstants.HeartRate.END_TIME,
            healthData.getLong(HealthConstants.StepCount.START_TIME) + 60000);
        healthData.putFloat(HealthConstants.HeartRate.HEART_RATE, (float)amount);
        healthData.putInt(HealthConstants.HeartRate.HEART_BEAT_COUNT, (int)amount);

        HealthDataResolver.InsertRequest request =
            new HealthDataResolver.InsertRequest.Builder()
                .setDataType("com.samsung.health.heart_rate")
                .build();

        request.addHealthData(healthData);
        return request;
    }

    /**
     * Writes the amount as a float under valueKey and wraps the single HealthData in a request for
     * dataType.
     */
    private HealthDataResolver.InsertRequest buildInsertRequest(HealthData healthData, double amount,
                                                                String dataType, String valueKey) {
        healthData.putFloat(valueKey, (float)amount);

        HealthDataResolver.InsertRequest request =
            new HealthDataResolver.InsertRequest.Builder()
                .setDataType(dataType)
                .build();

        request.addHealthData(healthData);
        return request;
    }

    /**
     * Maps an app external id to the Samsung Health uuid to update. It is filled by diffBiometrics
     * and read and cleared by updateBiometrics.
     */
    private HashMap<String, String> biometricUuids = new HashMap<>();

    /**
     * Same role as biometricUuids for blood pressures, keyed by the systolic external id.
     */
    private HashMap<String, String> bloodPressureUuids = new HashMap<>();

    /**
     * Matches on the systolic external id. An entry is left alone only if both systolic and
     * diastolic are equal to four decimals; otherwise it is queued for update. Matched keys are
     * removed, so leftovers become deletes.
     */
    private void diffBloodPressures() {
        // Diff blood pressures that are in Samsung Health with blood pressures from the app
        for (BloodPressure bloodPressureInFlutter : flutterBloodPressures) {
            if (bloodPressureInFlutter.getSystolicExternalId() == null || bloodPressureInFlutter.getSystolicExternalId().isEmpty()) {
                Log.e(TAG, "illegal state, flutter biometrics must have an externalId");
            }

            if (this.bloodPressuresByUuid.containsKey(bloodPressureInFlutter.getSystolicExternalId())) {
                BloodPressure bpInSH = (BloodPressure) this.bloodPressuresByUuid.get(bloodPressureInFlutter.getSystolicExternalId());
                if (amountsEqual(bloodPressureInFlutter.getSystolicPressure(), bpInSH.getSystolicPressure()) &&
                    amountsEqual(bloodPressureInFlutter.getDiastolicPressure(), bpInSH.getDiastolicPressure())) {
                    Log.i(TAG, "bloodPressureInFlutter.getAmount(): " + bloodPressureInFlutter.getSystolicPressure() +
                        ", bpInSH.getAmount()" + bpInSH.getSystolicPressure());
                } else {
                    bloodPressuresToUpdate.add(bloodPressureInFlutter);
                    // updateBloodPressures reads this map to target the existing entry by
                    // DATA_UUID.
                    this.bloodPressureUuids.put(bloodPressureInFlutter.getSystolicExternalId(), bpInSH.getSystolicExternalId());
                }
                this.bloodPressuresByUuid.remove(bloodPressureInFlutter.getSystolicExternalId());
            } else {
                // Not in Samsung Health, insert
                this.bloodPressuresToInsert.add(bloodPressureInFlutter);
            }
        }

        // the blood pressures that are left in bloodPressuresByUuid are not synced, delete
        this.bloodPressuresToDelete.addAll(this.bloodPressuresByUuid.values());
    }

    // ********************** Update biometrics

    private void updateBiometric(double amount, int metricId,
                                 final String uuid ) {
        // Overwrites the matched entry's value. START_TIME is set to defaultStartTime rather than
        // the biometric's own time.
        HealthDeviceManager manager = new HealthDeviceManager(store);
        HealthDevice localDevice = manager.getLocalDevice();
        HealthData healthData = new HealthData();
        healthData.setSourceDevice(localDevice.getUuid());
        healthData.putLong(HealthConstants.StepCount.START_TIME, this.defaultStartTime);
        healthData.putLong(HealthConstants.StepCount.TIME_OFFSET, this.timeOffset);

        HealthDataResolver.UpdateRequest request = null;

        // Pulse goes through the generic builder under the heart_rate key, so an update writes no
        // END_TIME and no beat count. METRIC_SYSTOLIC_BLOOD_PRESSURE again has no case and is
        // skipped.
        switch(metricId) {
            case Metric.METRIC_WEIGHT: // bodyWeight
                request = buildUpdateRequest(healthData, amount, "com.samsung.health.weight", "weight", uuid); break;
            case Metric.METRIC_HEIGHT: // bodyHeight
                request = buildUpdateRequest(healthData, amount, "com.samsung.health.height", "height", uuid); break;
            case Metric.METRIC_PULSE: // heartbeat
                request = buildUpdateRequest(healthData, amount, "com.samsung.health.heart_rate", "heart_rate", uuid); break;
            case Metric.METRIC_BLOOD_GLUCOSE: // bloodGlucose
                request = buildUpdateRequest(healthData, amount, "com.samsung.health.blood_glucose", "glucose", uuid); break;
            case Metric.METRIC_BODY_TEMP: // bodyTemperature
                request = buildUpdateRequest(healthData, amount, "com.samsung.health.body_temperature", "temperature", uuid); break;
            case Metric.METRIC_BODY_FAT: // bodyFat
                request = buildUpdateRequest(healthData, amount, "com.samsung.health.body_fat", "body_fat", uuid); break;
            case Metric.METRIC_WAIST_SIZE: // waistCircumference
                request = buildUpdateRequest(healthData, amount, "com.samsung.health.waist_circum", "waist_circum", uuid); break;
            case Metric.METRIC_CHOLESTEROL_TOTAL: // total cholesterol
                request = buildUpdateRequest(healthData, amount, "com.samsung.health.total_cholesterol", "total_cholesterol", uuid); break;
            case Metric.METRIC_TRYGLYCERIDES: // triglyceride
                request = buildUpdateRequest(healthData, amount, "com.samsung.health.triglyceride", "triglyceride", uuid); break;
        }

        HealthDataResolver resolver = new HealthDataResolver(store, null);
        // the listener logs the result
        try {
            if(null != request) {
                resolver.update(request).setResultListener(this.updateListener);
            }
        } catch (Exception e) {
            Log.e(ExportBiometricsToSamsungHealth.TAG, "resolver.update() fails for " + metricId + e.toString(), e);
        }
    }

    /**
     * Each queued biometric needs the uuid recorded during the diff. A null or empty uuid, which
     * happens when the Samsung Health entry's id was empty, is logged and that entry is skipped.
     */
    private void updateBiometrics() {
        for (Biometric metricInFlutter : this.biometricsToUpdate) {
            String uuid = this.biometricUuids.get(metricInFlutter.getExternalId());
            if(uuid != null && !uuid.isEmpty()) {
                updateBiometric(metricInFlutter.getAmount(), metricInFlutter.getMetricId(), uuid);
            } else {
                Log.e(ExportBiometricsToSamsungHealth.TAG, "illegal state: biometric: null/empty UUID for Samsung Health entry");
            }
        }

        this.biometricsToUpdate.clear();
        // Both the list and the uuid map are cleared together, keeping them in step for the next
        // run.
        this.biometricUuids.clear();
    }

    /**
     * Builds the blood pressure update inline with the same DATA_UUID and day filter as
     * buildUpdateRequest. MEAN is written as 0 and START_TIME is defaultStartTime.
     */
    private void updateBloodPressure(double systolic, double diastolic,
                                     String uuid) {
        HealthDeviceManager manager = new HealthDeviceManager(store);
        HealthDevice localDevice = manager.getLocalDevice();
        List<String> sourceDevices = Collections.singletonList(localDevice.getUuid());
        HealthData healthData = new HealthData();
        healthData.setSourceDevice(localDevice.getUuid());
        healthData.putLong(HealthConstants.StepCount.START_TIME, this.defaultStartTime);
        healthData.putLong(HealthConstants.StepCount.TIME_OFFSET, this.timeOffset);
        healthData.putFloat(HealthConstants.BloodPressure.SYSTOLIC, (float)systolic);
        healthData.putFloat(HealthConstants.BloodPressure.DIASTOLIC, (float)diastolic);
        healthData.putFloat(HealthConstants.BloodPressure.MEAN, 0);

        HealthDataResolver.Filter filter = HealthDataResolver.Filter.and(dateFilter,
            HealthDataResolver.Filter.eq(HealthConstants.Common.DATA_UUID, uuid));

        HealthDataResolver.UpdateRequest request =
            new HealthDataResolver.UpdateRequest.Builder()
                .setDataType("com.samsung.health.blood_pressure")
                .setHealthData(healthData)
                .setSourceDevices(sourceDevices)
                .setFilter(filter)
                .build();

        HealthDataResolver resolver = new HealthDataResolver(this.store, null);
        // the listener logs the result
        try {
            resolver.update(request).setResultListener(this.updateListener);
        } catch (Exception e) {
            Log.e(ExportBiometricsToSamsungHealth.TAG, "resolver.insert() fails." + e.toString(), e);
        }
    }

    /**
     * A null or empty uuid is logged and that entry is skipped; the others are still updated.
     */
    private void updateBloodPressures() {
        for (BloodPressure bpInFlutter : this.bloodPressuresToUpdate) {
            String uuid = this.bloodPressureUuids.get(bpInFlutter.getSystolicExternalId());
            if (uuid != null && !uuid.isEmpty()) {
                updateBloodPressure(bpInFlutter.getSystolicPressure(), bpInFlutter.getDiastolicPressure(), uuid);
            } else {
                Log.e(ExportBiometricsToSamsungHealth.TAG, "illegal state: blood pressure: null/empty UUID for Samsung Health entry");
            }
        }

        this.bloodPressuresToUpdate.clear();
        this.bloodPressureUuids.clear();
    }

    /**
     * The update targets only the entry whose DATA_UUID equals uuid, within the day range and from
     * the local device. The amount is written as a float under valueKey.
     */
    private HealthDataResolver.UpdateRequest buildUpdateRequest(HealthData healthData, double amount,
                                                          String dataType, String valueKey, String uuid) {
        HealthDeviceManager manager = new HealthDeviceManager(store);
        HealthDevice localDevice = manager.getLocalDevice();
        List<String> sourceDevices = Collections.singletonList(localDevice.getUuid());
        healthData.putFloat(valueKey, (float)amount);

        HealthDataResolver.Filter filter = HealthDataResolver.Filter.and(dateFilter,
            HealthDataResolver.Filter.eq(HealthConstants.Common.DATA_UUID, uuid));

        return new HealthDataResolver.UpdateRequest.Builder()
            .setDataType(dataType)
            .setHealthData(healthData)
            .setSourceDevices(sourceDevices)
            .setFilter(filter)
            .build();
    }

    /**
     * Logs the inserted count on success and the status code otherwise; nothing is retried.
     */
    private final HealthResultHolder.ResultListener insertListener =
        (HealthResultHolder.BaseResult baseResult) -> {
            if (baseResult.getStatus() == HealthResultHolder.BaseResult.STATUS_SUCCESSFUL) {
                Log.d(ExportBiometricsToSamsungHealth.TAG, "Count of inserted data: " + baseResult.getCount());
            } else {
                Log.e(ExportBiometricsToSamsungHealth.TAG, "Error inserting: " + baseResult.getStatus());
            }
        };

    /**
     * Logs the updated count on success and the status code otherwise; nothing is retried.
     */
    private final HealthResultHolder.ResultListener updateListener =
        (HealthResultHolder.BaseResult baseResult) -> {
            if (baseResult.getStatus() == HealthResultHolder.BaseResult.STATUS_SUCCESSFUL) {
                Log.d(ExportBiometricsToSamsungHealth.TAG, "Count of updated data: " + baseResult.getCount());
            } else {
                Log.e(ExportBiometricsToSamsungHealth.TAG, "Error inserting: " + baseResult.getStatus());
            }
        };

    /**
     * Logs the deleted count on success and the status code otherwise; nothing is retried.
     */
    private final HealthResultHolder.ResultListener deleteListener =
        (HealthResultHolder.BaseResult baseResult) -> {
            if (baseResult.getStatus() == HealthResultHolder.BaseResult.STATUS_SUCCESSFUL) {
                Log.d(ExportBiometricsToSamsungHealth.TAG, "Count of deleted data: " + baseResult.getCount());
            } else {
                Log.e(ExportBiometricsToSamsungHealth.TAG, "Error deleting: " + baseResult.getStatus());
            }
        };

    /**
     * Uses SamsungHealthManager.getTime for the given day and time when timeOfDay is present, else
     * defaultStartTime. TIME_OFFSET is written in both cases.
     */
    private void putStartTime(HealthData healthData, Day config, Time timeOfDay) {
        long startTMillis = defaultStartTime;
        if(timeOfDay != null) {
            startTMillis = SamsungHealthManager.getTime(config, timeOfDay);
        }

        healthData.putLong(HealthConstants.StepCount.START_TIME, startTMillis);
        healthData.putLong(HealthConstants.StepCount.TIME_OFFSET, this.timeOffset);
    }

    /**
     * Set in the constructor and read only by diffBloodPressures.
     */
    private List<BloodPressure> flutterBloodPressures;
}
