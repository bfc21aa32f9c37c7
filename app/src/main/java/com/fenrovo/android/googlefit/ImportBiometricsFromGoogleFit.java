/*
 * Reads one day's weight and height samples from the Google Fit history client and turns each into
 * a Biometric diary entry for onImportBiometricsListener. execute() sends a raw read for the day;
 * its success callback converts points with getWeightEntry or getHeightEntry. It then drops those
 * matching an app-entered diary value or one already collected, tags the rest with an external id
 * and passes the list on. Heart-rate points are requested but yield no entry.
 */
package com.fenrovo.android.googlefit;

import android.content.Context;
import android.support.annotation.NonNull;

import com.fenrovo.android.model.Biometric;
import com.fenrovo.android.model.Day;
import com.fenrovo.android.model.DiaryEntry;
import com.fenrovo.android.model.DiaryGroup;
import com.fenrovo.android.utils.FenrovoQuery;
import com.fenrovo.android.utils.Utils;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.fitness.Fitness;
import com.google.android.gms.fitness.data.Bucket;
import com.google.android.gms.fitness.data.DataPoint;
import com.google.android.gms.fitness.data.DataSet;
import com.google.android.gms.fitness.data.DataType;
import com.google.android.gms.fitness.data.Field;
import com.google.android.gms.fitness.request.DataReadRequest;
import com.google.android.gms.fitness.result.DataReadResponse;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class ImportBiometricsFromGoogleFit {

    static final String TAG = "ImportBiometricsFromGoogleFit";
    /**
     * Existing diary entries for the day; Biometrics here with a null source suppress matching
     * Google Fit points so a value isn't imported twice.
     */
    private ArrayList<DiaryEntry> diaryEntries;
    /**
     * Gets one call per completed read: (false, null) on failure, otherwise true with either null
     * or the collected list.
     */
    onImportBiometricsListener listener = null;
    private Day day = null;

    private Context _context;
    private String _dayInfo;

    public ImportBiometricsFromGoogleFit(Day day, onImportBiometricsListener listener, ArrayList<DiaryEntry> diaryEntries, Context context, String dayInfo){
        this.listener = listener;
        this.diaryEntries = diaryEntries;
        this.day = day;
        _context = context;
        _dayInfo = dayInfo;

    }

    /**
     * Starts an asynchronous read and returns at once; the listener is called later from the Task
     * callbacks.
     */
    protected void execute() {
        //####Fetch the day's Biometrics
        long endTime = GoogleFitManager.GetEndTimeFromDay(day);
        long startTime = day.getTime();

        // Reading types without aggregate() returns raw data sets rather than buckets, which sends
        // the success path to the non-aggregated branch; setLimit caps the number of data points
        // returned.
        DataReadRequest readRequest = new DataReadRequest.Builder()
                // The data request can specify multiple data types to return, effectively
                // combining multiple data queries into one call.
                .read(DataType.TYPE_HEIGHT)
                .read(DataType.TYPE_WEIGHT)
                .read(DataType.TYPE_HEART_RATE_BPM)
                .setTimeRange(startTime, endTime, TimeUnit.MILLISECONDS)
                .setLimit(100)
                .build();

        Fitness.getHistoryClient(this._context,
                GoogleSignIn.getLastSignedInAccount(this._context))
                .readData(readRequest).addOnSuccessListener(new OnSuccessListener<DataReadResponse>() {
            @Override
            public void onSuccess(DataReadResponse dataReadResponse) {

                // Used for aggregated data
                if (dataReadResponse.getBuckets().size() > 0) {
                    for (Bucket bucket : dataReadResponse.getBuckets()) {
                        List<DataSet> dataSets = bucket.getDataSets();
                        for (DataSet dataSet : dataSets) {
                            for (DataPoint dp : dataSet.getDataPoints()) {
                            }
                        }
                    }

                    listener.onImportBiometrics(true, null);
                }

                // Used for non-aggregated data
                else if (dataReadResponse.getDataSets().size() > 0) {
                    // Holds kept entries and also rejects a later point with the same metric and
                    // an amount within 0.01 of one already kept.
                    ArrayList<DiaryEntry> result = new ArrayList<>();

                    for (DataSet dataSet : dataReadResponse.getDataSets()) {
                        DataType dt = dataSet.getDataType();

                        for (DataPoint dp : dataSet.getDataPoints()) {

                            Biometric entry = null;
                            try {
                                // Only weight and height points become entries; other types, such
                                // as heart rate, leave entry null and are skipped.
                                if (dt.equals(DataType.TYPE_WEIGHT)) {
                                    entry = getWeightEntry(dp);
                                } else if (dt.equals(DataType.TYPE_HEIGHT)) {
                                    entry = getHeightEntry(dp);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            if (entry != null && entry.getSource() != null) {
                                //Check if the entry was added to Fenrovo
                                for (DiaryEntry e : diaryEntries) {
                                    //If 1 Fenrovo Entry and 1 GoogleFit Entry, uses only not-null source (gf)
                                    if(!(e instanceof Biometric)){
                                        continue;
                                    }
                                    Biometric biome = (Biometric) e;
                                    // A Fit point is discarded when the diary holds a source-less
                                    // Biometric with the same metric id and an amount within 0.01,
                                    // e.g. a diary value of 72.004 hides a Fit reading of 72.01.
                                    if (biome.getSource()==null && biome.getMetricId() == entry.getMetricId()
                                            && Math.abs(entry.getAmount() - e.getAmount())
                                            <= 0.01) {
                                        entry = null;
                                        break;
                                    }
                                }

                                //Check if the entry was added to the result (Dont allow identical biometrics)
                                for (DiaryEntry e : result) {
                                    // The cast holds because result only receives Biometrics; once
                                    // entry is nulled the remaining iterations change nothing.
                                    if (entry != null && ((Biometric) e).getMetricId() == entry.getMetricId()
                                            && Math.abs(entry.getAmount() - e.getAmount())
                                            <= 0.01) {
                                        entry = null;
                                    }
                                }
                                if(entry != null){
                                    // The id is the numeric sum of the point's start and end
                                    // times, then a type letter, then the metric id: a weight
                                    // point from 1000 to 2000 ms gives "3000w1", a height point
                                    // "3000h2". A null return drops the entry.
                                    entry = (Biometric) Utils.setGoogleFitExternalId(entry, "" + (
                                            dp.getStartTime(TimeUnit.MILLISECONDS) + dp.getEndTime(TimeUnit.MILLISECONDS)) + (
                                            dt.equals(DataType.TYPE_WEIGHT) ? "w" : "h") + entry.getMetricId(), _dayInfo);

                                }
                                if (entry != null) {
                                    // With the DG_ON preference set, the entry is ordered by
                                    // DiaryGroup.toOrder from the DIDEVIMP preference (default 0)
                                    // and 1.
                                    if (FenrovoQuery.getBooleanPref("DG_ON", false)) {
                                        entry.setOrder(DiaryGroup.toOrder(
                                                FenrovoQuery.getIntPref("DIDEVIMP", 0),
                                                1));
                                    }
                                    result.add(entry);
                                }
                            }
                        }
                    }
                    listener.onImportBiometrics(true, result);
                } else {
                    listener.onImportBiometrics(true, null);
                }
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                listener.onImportBiometrics(false, null);
            }
        });
    }

    /**
     * Builds a weight Biometric, metric id 1, taking the Fit value as kilograms: unit id 1 when
     * the preferred unit is Kilograms, otherwise unit id 2 with Utils.getAmountInPounds. Weight
     * points have one field, so the amount is set once. Returns null on a null point or any
     * exception.
     */
    private Biometric getWeightEntry(DataPoint dp) {
        if (dp != null) {
            try {
                Biometric b = new Biometric();
                b.setDay(day);
                b.setSource("Google Fit");
                b.setMetricId(1);
                for (Field field : dp.getDataType().getFields()) {
                    if (FenrovoQuery.getPreferredWeightUnit() == FenrovoQuery.PrefferedWeightUnit.Kilograms) {
                        b.setUnitId(1);
                        b.setAmount(dp.getValue(field).asFloat());
                    } else {
                        b.setUnitId(2);
                        b.setAmount(Utils.getAmountInPounds(dp.getValue(field).asFloat()));
                    }
                }
                
                return b;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Builds a height Biometric, metric id 2. Fit height is in metres, so it is multiplied by 100
     * first, e.g. 1.75 becomes 175.0. If the preferred height unit is 3 that value is kept with
     * unit id 3; otherwise it goes through Utils.getAmountInInches with unit id 4. Returns null on
     * a null point or any exception.
     */
    private Biometric getHeightEntry(DataPoint dp) {
        if (dp != null) {
            try {
                Biometric b = new Biometric();
                b.setDay(day);
                b.setSource("Google Fit");
                b.setUnitId(3);
                b.setMetricId(2);
                for (Field field : dp.getDataType().getFields()) {
                    if (FenrovoQuery.getPreferredHeightUnit() == 3) {
                        b.setUnitId(3);
                        b.setAmount(dp.getValue(field).asFloat() * 100);
                    } else {
                        b.setUnitId(4);
                        b.setAmount(Utils.getAmountInInches(dp.getValue(field).asFloat() * 100));
                    }
                }
                return b;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    public void describeDataPoint(DataPoint dp, DateFormat dateFormat) {
    }

    /**
     * success is false only on a failed read; myList is null then, on a bucketed response or with
     * no data sets, else the kept Biometrics, possibly none.
     */
    public interface onImportBiometricsListener {
        void onImportBiometrics(boolean success, ArrayList<DiaryEntry> myList);
    }
    
}
