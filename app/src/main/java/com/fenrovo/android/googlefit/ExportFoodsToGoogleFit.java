/*
 * Writes a day's food servings to Google Fit as one nutrition data point holding the summed
 * calories, protein, carbohydrates and fat. The constructor keeps every Serving entry. execute
 * adds up their nutrient amounts and calories, then passes the totals and a timestamp one
 * millisecond after the day's time to saveNutrition. saveNutrition inserts the point and calls the
 * listener from the insert task's callbacks or from its catch block.
 */
package com.fenrovo.android.googlefit;

import android.content.Context;
import android.support.annotation.NonNull;
import android.util.Log;

import com.fenrovo.android.Crondroid;
import com.fenrovo.android.model.Day;
import com.fenrovo.android.model.DiaryEntry;
import com.fenrovo.android.model.NutrientInfo;
import com.fenrovo.android.model.Serving;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.fitness.Fitness;
import com.google.android.gms.fitness.data.DataPoint;
import com.google.android.gms.fitness.data.DataSet;
import com.google.android.gms.fitness.data.DataSource;
import com.google.android.gms.fitness.data.DataType;
import com.google.android.gms.fitness.data.Field;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

public class ExportFoodsToGoogleFit {

    onExportFoodsListener listener = null;
    static final String TAG = ExportFoodsToGoogleFit.class.getSimpleName();

    private Day day = null;
    private ArrayList<DiaryEntry> diaryEntries = null;
    private Context context = null;

    public ExportFoodsToGoogleFit(Day day, ArrayList<DiaryEntry> diaryEntries, onExportFoodsListener listener, Context context) {
        this.listener = listener;
        this.day = day;

        // Unlike the exercise and biometric exporters, servings are not filtered by source, so
        // every Serving in the list is counted.
        this.diaryEntries = new ArrayList<DiaryEntry>();
        for (DiaryEntry diaryEntry : diaryEntries)
        {
            if (diaryEntry instanceof Serving)
            {
                this.diaryEntries.add(diaryEntry);
            }
        }
        this.context = context;
    }

    protected void execute()
    {
        // The point's single timestamp is day.getTime() plus one, so 1,000,000 gives 1,000,001.
        long createTime = this.day.getTime() + 1;

        SimpleDateFormat sdf = new SimpleDateFormat("MM.dd h:mm a");
        Log.i(TAG, "Export Time: " + sdf.format(createTime));

        double protein = 0;
        double carbs = 0;
        double fat = 0;
        double calories = 0;

        // Nutrient ids: 203 protein, 204 fat, 205 carbohydrates
        for (DiaryEntry diaryEntry : this.diaryEntries)
        {
            // The cast holds because only Serving entries were kept; totals accumulate as doubles,
            // so servings of 400 and 250 calories give 650.
            Serving serving = (Serving) diaryEntry;

            carbs += serving.getNutrientAmount(NutrientInfo.CARBOHYDRATES);
            protein += serving.getNutrientAmount(NutrientInfo.PROTEIN);
            fat += (serving.getNutrientAmount(NutrientInfo.LIPIDS));
            calories += (serving.getCalories());
        }

        saveNutrition(createTime, protein, carbs, fat, calories);

    }


    public void saveNutrition(long time, double protein, double carbs, double fat, double calories) {
        try {

            DataSource dataSource = new DataSource.Builder()
                    .setAppPackageName(Crondroid.PACKAGE_NAME)
                    .setDataType(DataType.TYPE_NUTRITION)
                    .setType(DataSource.TYPE_RAW)
                    .build();

            DataSet dataSet = DataSet.create(dataSource);

            // A nutrition point marks an instant, so it gets a timestamp instead of the start and
            // end interval used by the exercise session.
            DataPoint point = DataPoint.create(dataSource);
            point.setTimestamp(time, TimeUnit.MILLISECONDS);

            // All of the day's servings go into this one entry under a fixed food name; the
            // nutrient map carries the four totals narrowed from double to float.
            point.getValue(Field.FIELD_FOOD_ITEM).setString("Fenrovo Food");
            point.getValue(Field.FIELD_MEAL_TYPE).setInt(0);
            point.getValue(Field.FIELD_NUTRIENTS).setKeyValue(Field.NUTRIENT_CALORIES, (float) calories);
            point.getValue(Field.FIELD_NUTRIENTS).setKeyValue(Field.NUTRIENT_PROTEIN, (float) protein);
            point.getValue(Field.FIELD_NUTRIENTS).setKeyValue(Field.NUTRIENT_TOTAL_CARBS, (float) carbs);
            point.getValue(Field.FIELD_NUTRIENTS).setKeyValue(Field.NUTRIENT_TOTAL_FAT, (float) fat);

            dataSet.add(point);

            // Success reports true and failure false. An exception thrown before the task exists
            // goes to the catch below, which also reports false, so each outcome reaches the
            // listener once.
            Fitness.getHistoryClient(context, GoogleSignIn.getLastSignedInAccount(context))
                    .insertData(dataSet)
                    .addOnSuccessListener(new OnSuccessListener<Void>() {
                        @Override
                        public void onSuccess(Void aVoid) {
                            listener.onExportFoods(true, null);
                        }
                    })
                    .addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(@NonNull Exception e) {
                            listener.onExportFoods(false, null);
                        }
                    });
        } catch (Exception ex) {
            listener.onExportFoods(false, null);
        }
    }

    public interface onExportFoodsListener
    {
        void onExportFoods(boolean isCancelled, ArrayList<DiaryEntry> onExportFoods);
    }
}
