/*
 * Writes a day's biometric diary entries to the Google Fit history as single-instant data points.
 * The constructor keeps only Biometric entries whose source is not the Google Fit source. execute
 * sorts their amounts by metric id into four float lists, and hands each list to a save method
 * that calls createDataForRequest once per value. All points share one timestamp one millisecond
 * after the day's time, and the listener is called once, after the insert requests have been
 * issued.
 */
package com.fenrovo.android.googlefit;

import android.content.Context;
import android.util.Log;

import com.fenrovo.android.Crondroid;
import com.fenrovo.android.model.Biometric;
import com.fenrovo.android.model.Day;
import com.fenrovo.android.model.DiaryEntry;
import com.fenrovo.android.utils.Utils;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.fitness.Fitness;
import com.google.android.gms.fitness.data.DataPoint;
import com.google.android.gms.fitness.data.DataSet;
import com.google.android.gms.fitness.data.DataSource;
import com.google.android.gms.fitness.data.DataType;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

public class ExportBiometricsToGoogleFit
{
    static final String TAG = ExportBiometricsToGoogleFit.class.getSimpleName();

    /**
     * Called once at the end of execute; GoogleFitManager passes a listener that counts down its
     * own task total.
     */
    onExportBiometricsListener listener = null;
    private Day day = null;
    private ArrayList<DiaryEntry> diaryEntries = null;
    private Context context = null;

    public ExportBiometricsToGoogleFit(Day day, ArrayList<DiaryEntry> diaryEntries, onExportBiometricsListener listener, Context context)
    {
        this.listener = listener;
        this.day = day;
        this.context = context;

        // Builds a private list rather than keeping the caller's, so the later cast to Biometric
        // in execute holds for every element. Entries with a null source are kept; only those
        // whose source equals SOURCE_GOOGLEFIT are dropped, so values read from Google Fit are not
        // sent back to it.
        this.diaryEntries = new ArrayList<DiaryEntry>();
        for (DiaryEntry diaryEntry : diaryEntries)
        {
            if (diaryEntry instanceof Biometric)
            {
                Biometric biometric = (Biometric) diaryEntry;
                if (biometric.getSource() == null || !biometric.getSource().equals(GoogleFitManager.SOURCE_GOOGLEFIT))
                    this.diaryEntries.add(diaryEntry);
            }
        }
    }

    protected void execute()
    {
        // Adding one millisecond places every point just after day.getTime(): a day time of
        // 1,000,000 ms gives points stamped 1,000,001 ms, used as both start and end of each
        // interval.
        long createTime = day.getTime() + 1;

        SimpleDateFormat sdf = new SimpleDateFormat("MM.dd h:mm a");
        Log.i(TAG, "Export Time: " + sdf.format(createTime));

        // One list per Google Fit data type; a metric logged several times in the day yields
        // several points with the same timestamp.
        ArrayList<Float> googleFitWeights = new ArrayList<Float>();
        ArrayList<Float> googleFitHeights = new ArrayList<Float>();
        ArrayList<Float> googleFitHeartRates = new ArrayList<Float>();
        ArrayList<Float> googleFitBodyFats = new ArrayList<Float>();

        // Only weights, heights, heart rates and body fat are collected; the other metrics are skipped
        for (DiaryEntry diaryEntry : this.diaryEntries)
        {
            // The cast holds because the constructor kept only Biometric instances.
            Biometric biometric = (Biometric) diaryEntry;
            // Weights go through Utils.getAmountInKilograms and heights through
            // Utils.getAmountInCM before the float cast. Metric id 3 amounts pass unchanged, and
            // metric id 8 amounts are divided by 100, so a logged 22 is saved as 0.22.
            if(biometric.getMetricId() == Biometric.METRIC_WEIGHT_KG)
                googleFitWeights.add((float) Utils.getAmountInKilograms(biometric));
            else if (biometric.getMetricId() == Biometric.METRIC_HEIGHT_CM)
                googleFitHeights.add((float) Utils.getAmountInCM(biometric));
            else if (biometric.getMetricId() == 3)
                googleFitHeartRates.add((float) biometric.getAmount());
            else if (biometric.getMetricId() == 4)
                continue;
            else if (biometric.getMetricId() == 5)
                biometric.getAmount();
            else if (biometric.getMetricId() == 6)
            {
                biometric.getAmount();
                if(biometric.getUnitId() == 8)
                {
                }
                else
                {
                    biometric.getUnitId();
                }
            }
            else if(biometric.getMetricId() == 7)
                biometric.getUnitId();
            else if (biometric.getMetricId() == 8)
                googleFitBodyFats.add((float)biometric.getAmount()/ 100);
        }

        // Each point is an independent insert, so an empty list simply issues nothing for its data
        // type.
        saveWeightsIntoGoogleFit(googleFitWeights, createTime);
        saveHeightsIntoGoogleFit(googleFitHeights, createTime);
        saveHeartRatesIntoGoogleFit(googleFitHeartRates, createTime);
        saveBodyFatPercentagesIntoGoogleFit(googleFitBodyFats, createTime);

        // Always reports isCancelled false once the values are written. GoogleFitManager ignores
        // the flag and counts the call as one finished task.
        this.listener.onExportBiometrics(false, null);
    }


    void saveWeightsIntoGoogleFit(ArrayList<Float> weights, long createTime)
    {
        for (Float weight : weights)
        {
            saveWeightIntoGoogleFit(weight, createTime);
        }
    }

    /**
     * Sends the float as TYPE_WEIGHT with start and end both set to createTime; the value arrives
     * already converted by Utils.getAmountInKilograms in execute.
     */
    void saveWeightIntoGoogleFit(float lbsValue, long createTime)
    {
        createDataForRequest(DataType.TYPE_WEIGHT, DataSource.TYPE_RAW, lbsValue, createTime, createTime, TimeUnit.MILLISECONDS);
    }


    void saveHeightsIntoGoogleFit(ArrayList<Float> heights, long createTime)
    {
        for (Float height : heights)
        {
            saveHeightIntoGoogleFit(height, createTime);
        }
    }

    /**
     * Divides the Utils.getAmountInCM value by 100 before sending TYPE_HEIGHT, so 180 is written
     * as 1.8.
     */
    void saveHeightIntoGoogleFit(float inchesValue, long createTime)
    {
        createDataForRequest(DataType.TYPE_HEIGHT, DataSource.TYPE_RAW, inchesValue / 100, createTime, createTime, TimeUnit.MILLISECONDS);

    }

    void saveHeartRatesIntoGoogleFit(ArrayList<Float> heartRates, long createTime)
    {
        for (Float heartRate : heartRates)
        {
            saveHeartRateIntoGoogleFit(heartRate, createTime);
        }
    }

    void saveHeartRateIntoGoogleFit(float heartRate, long createTime)
    {
        createDataForRequest(DataType.TYPE_HEART_RATE_BPM, DataSource.TYPE_RAW, heartRate, createTime, createTime, TimeUnit.MILLISECONDS);
    }

    void saveBodyFatPercentagesIntoGoogleFit(ArrayList<Float> bodyFatPercentages, long createTime)
    {
        for (Float bodyFatPercentage : bodyFatPercentages)
        {
            saveBodyFatPercentageIntoGoogleFit(bodyFatPercentage, createTime);
        }
    }

    /**
     * Receives the amount already divided by 100 in execute and sends it without further scaling.
     */
    void saveBodyFatPercentageIntoGoogleFit(float bodyFatPercentage, long createTime)
    {
        createDataForRequest(DataType.TYPE_BODY_FAT_PERCENTAGE, DataSource.TYPE_RAW, bodyFatPercentage, createTime, createTime, TimeUnit.MILLISECONDS);
    }

    /**
     * Create a {@link DataSet} holding a single {@link DataPoint} of the given {@link DataType},
     * specifying a start and end time for the point, and insert it into Google Fit.
     * <p>
     * An Integer value is stored as an int value, any other value is expected to be a Float.
     * If the point can't be added, the data set is returned without it.
     */
    private DataSet createDataForRequest(DataType dataType,
                                         int dataSourceType,     // raw or derived
                                         Object values,         // Integer or Float, depending on the DataType.
                                         long startTime,         // Start time
                                         long endTime,           // End time
                                         TimeUnit timeUnit      // Time Unit
    )
    {
        // A new raw data source tagged with the app package name is built for every point, so each
        // insert carries its own one-point data set.
        DataSource dataSource =
                new DataSource.Builder()
                        .setAppPackageName(Crondroid.PACKAGE_NAME)
                        .setDataType(dataType)
                        .setType(dataSourceType)
                        .build();

        DataSet dataSet =
                DataSet
                        .create(dataSource);

        DataPoint dataPoint =
                dataSet
                        .createDataPoint()
                        .setTimeInterval(startTime, endTime, timeUnit);

        // Each save method in this class passes a boxed Float, so the setFloatValues branch is the
        // one taken; an Integer would be stored with setIntValues.
        DataPoint dp;
        if (values instanceof Integer)
            dp = dataPoint.setIntValues((((Integer) values).intValue()));
        else
            dp = dataPoint.setFloatValues(((Float) values).floatValue());

        try
        {
            dataSet.add(dp);
            // getLastSignedInAccount returns null when no account is signed in. insertData returns
            // a task whose outcome is not observed here, so only exceptions thrown while building
            // or issuing the request reach the catch block.
            Fitness.getHistoryClient(context, GoogleSignIn.getLastSignedInAccount(context)).insertData(dataSet);
        } catch (Exception e)
        {
            // The point was rejected; the data set is returned without it
            Log.e(TAG, "Failed to insert " + dataType.getName() + " into Google Fit", e);
        }

        // The save methods in this class ignore the returned set.
        return dataSet;
    }

    /**
     * GoogleFitManager implements this and ignores both arguments.
     */
    public interface onExportBiometricsListener
    {
        void onExportBiometrics(boolean isCancelled, ArrayList<DiaryEntry> onExportBiometrics);
    }
}
