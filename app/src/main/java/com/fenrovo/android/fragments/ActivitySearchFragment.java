/*
 * Lets the user search exercise activities and pick one to open the exercise form. The list first
 * shows a top-activities list cached in a file. A background thread then refreshes that list from
 * the server at most once an hour and saves it back. Typing at least three non-space characters
 * starts a SearchActivityTask, and its results fill the list only if the box still holds that
 * query. A shared pending counter keeps the progress bar visible until every started search has
 * ended, and tapping a row hands the chosen activity, day and order to the parent container.
 */
package com.fenrovo.android.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.SearchEvent;
import com.fenrovo.android.Crondroid;
import com.fenrovo.android.R;
import com.fenrovo.android.activities.ActivitiesActivity;
import com.fenrovo.android.model.Day;
import com.fenrovo.android.model.ExActivity;
import com.fenrovo.android.model.caches.ActivityCache;
import com.fenrovo.android.utils.FenrovoQuery;
import com.fenrovo.android.utils.Utils;
import com.google.android.gms.ads.AdView;
import com.google.common.base.Strings;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import org.json.JSONArray;
import org.json.JSONException;

public class ActivitySearchFragment extends BaseFragment {
    public static final String TAG = "CRONDROID";
    public static final String TOPACTIVITIES_FILE = "topactivities.dat";
    private EditText searchBox;
    private ListView listBox;
    private Day day;
    private int order;
    /**
     * Counts searches started but not yet finished; it is static, so every instance of this
     * fragment shares one count.
     */
    private static int pending = 0;

    /**
     * Time of the last successful top-list fetch in milliseconds; static, so the one-hour limit
     * spans fragment instances, and 0 makes the first refresh always run.
     */
    static long tmLastRefresh = 0;
    private ProgressBar progressIndicator;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_activity_search, container, false);
        Utils.initAd((AdView) view.findViewById(R.id.ad_activity_search));
        // day and order come from the host activity and are later put in the Bundle that opens
        // AddExerciseFragment.
        day = getHomeActivity().getDay();
        order = getHomeActivity().getOrder();
        setupViews(view);
        return view;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    void setupViews(View rootView) {
        searchBox = (EditText) rootView.findViewById(R.id.searchBox);
        searchBox.addTextChangedListener(new TextWatcher() {

            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
            }

            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            public void afterTextChanged(Editable s) {
                String query = s.toString();
                // The trimmed length decides but the untrimmed text is sent: "  ru " has trimmed
                // length 2 and starts nothing, while "run " searches for "run ". Each qualifying
                // keystroke starts its own task.
                if (query.trim().length() >= 3)
                    new SearchActivityTask().execute(query);
            }
        });
        listBox = (ListView) rootView.findViewById(R.id.resultList);
        listBox.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> adapter, View view,
                                    int position, long id) {
                try {
                    startAddExerciseFragment((ExActivity) listBox.getItemAtPosition(position));
                } catch (Exception ex) {
                    Log.e(TAG, ex.getLocalizedMessage());
                }
            }
        });
        progressIndicator = (ProgressBar) rootView.findViewById(R.id.progressIndicator);
        // The cached list is shown first so the screen has content while the refresh below runs.
        load(TOPACTIVITIES_FILE);
        refreshTopActivities();
    }

    /**
     * Reads the single serialized String that save wrote, parses it as a JSON array of activities
     * and sets the adapter. A missing file does nothing; any read or parse failure is printed and
     * leaves the list as it was.
     */
    private void load(String file) {
        File inputFile = new File(getHomeActivity().getCacheDir(), file);
        if (inputFile.exists()) {
            FileInputStream fip = null;
            try {
                fip = new FileInputStream(inputFile);
                ObjectInputStream oip = new ObjectInputStream(fip);
                // The file holds a serialized String object rather than raw JSON text, so it must
                // be read back through ObjectInputStream to match save.
                String json = (String) oip.readObject();
                ExActivity[] obj = ExActivity.fromJSON(new JSONArray(json));
                listBox.setAdapter(new ExActivityArrayAdapter(getHomeActivity(), obj));
                oip.close();
            } catch (Exception ex) {
                ex.printStackTrace();
            } finally {
                if (fip != null) {
                    try {
                        fip.close();
                    } catch (IOException ignored) {
                    }
                }
            }
        }
    }

    /**
     * Writes the list as one serialized JSON string. Failures are only printed, and a partly
     * written file is then removed.
     */
    private void save(ExActivity[] obj, String file) {
        File outputFile = new File(getHomeActivity().getCacheDir(), file);
        FileOutputStream fop = null;
        boolean saved = false;
        try {
            fop = new FileOutputStream(outputFile);
            ObjectOutputStream oop = new ObjectOutputStream(fop);
            oop.writeObject(ExActivity.toJSON(obj).toString());
            oop.close();
            // Set only after the object stream closed without error; the finally block relies on
            // it to choose cleanup.
            saved = true;
        } catch (JSONException e) {
            e.printStackTrace();
        }catch (IOException eix) {
            eix.printStackTrace();
        } finally {
            // On success oop.close has already closed fop, so nothing more is done; on failure the
            // raw stream is closed before the partial file is deleted.
            if (fop != null && !saved) {
                try {
                    fop.close();
                } catch (IOException ignored) {
                }
                outputFile.delete();
            }
        }
    }

    /**
     * Runs one search off the UI thread. onPreExecute and onPostExecute run on the UI thread and
     * raise and lower the shared pending count. doInBackground reports any failure to the shared
     * handler and returns null.
     */
    class SearchActivityTask extends AsyncTask<String, Void, ExActivity[]> {
        private String query;

        @Override
        protected void onPreExecute() {
            ActivitySearchFragment.pending++;
            progressIndicator.setVisibility(View.VISIBLE);
        }

        @Override
        protected ExActivity[] doInBackground(String... query) {
            // Kept so onPostExecute can log it and compare it with the text then in the search
            // box.
            this.query = query[0];
            try {
                return FenrovoQuery.searchActivities(this.query);
            } catch (Exception ex) {
                Crondroid.handleError(getHomeActivity(),"",ex);
                return null;
            }
        }

        @Override
        protected void onPostExecute(ExActivity[] result) {
            super.onPostExecute(result);
            try {
                if (result != null) {
                    Answers.getInstance().logSearch(new SearchEvent()
                            .putQuery(this.query)
                            .putCustomAttribute("type", "exercise"));
                    // Every returned activity is put in ActivityCache, even when the list below is
                    // not updated.
                    for (ExActivity ex : result)
                        ActivityCache.put(ex);

                    // Stale results are dropped. If "runn" and then "runni" start two tasks and
                    // the "runn" task ends while the box reads "runni", its results only fill the
                    // cache.
                    if (searchBox.getText().toString().equals(this.query)) {
                        listBox.setAdapter(new ExActivityArrayAdapter(getHomeActivity(), result));
                    }
                }
                // Lowered for null results too, so a failed search still counts as finished; the
                // bar hides only when the count reaches 0.
                if (--ActivitySearchFragment.pending == 0)
                    progressIndicator.setVisibility(View.GONE);
            } catch (Exception ex) {
                if (ex.getMessage() != null)
                    Log.e(TAG, ex.getMessage());
                else
                    ex.printStackTrace();
            }
        }
    }

    /**
     * Serves the count and the rows from its own array reference, and gives rows two alternating
     * backgrounds.
     */
    public class ExActivityArrayAdapter extends ArrayAdapter<ExActivity> {
        ExActivity[] items;

        public ExActivityArrayAdapter(Context context, ExActivity[] values) {
            super(context, R.layout.activities_list_item, values);
            items = values;
        }

        @Override
        public int getCount() {
            return items.length;
        }

        @Override
        public ExActivity getItem(int position) {
            return items[position];
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                // If there's no view to re-use, inflate a brand new view for row
                convertView = getHomeActivity().getLayoutInflater().inflate(R.layout.activities_list_item, parent, false);
            }

            // Even positions such as 0 and 2 get backcolor1, and odd ones such as 1 and 3 get
            // backcolor2. Setting it on every call matters because a recycled view keeps the
            // background of its previous row.
            if (position % 2 == 0) {
                convertView.findViewById(R.id.root_view).setBackgroundResource(
                        R.drawable.diary_entry_backcolor1);
            } else {
                convertView.findViewById(R.id.root_view).setBackgroundResource(
                        R.drawable.diary_entry_backcolor2);
            }

            ExActivity item = getItem(position);
            if (item != null) {
                ((TextView) convertView.findViewById(R.id.nameLabel)).setText(item.getName());
                ((TextView) convertView.findViewById(R.id.sourceLabel)).setText(Strings.isNullOrEmpty(item.getGroup()) ? "" : item.getGroup());
            }

            // Return the completed view to render on screen
            return convertView;
        }
    }

    private void startAddExerciseFragment(ExActivity activity){
        // A null item opens nothing.
        if(activity == null)
            return;

        AddExerciseFragment f = new AddExerciseFragment();
        Bundle b = new Bundle();
        b.putParcelable("day", day);
        b.putInt("order", order);
        b.putParcelable("activity", activity);
        // ADD_EXERCISE makes the form build a new Exercise from this day, order and activity id.
        b.putInt("FromWhere", Crondroid.ADD_EXERCISE);
        f.setArguments(b);

        ((ActivitiesContainerFragment)getParentFragment()).replaceFragment(f, true);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    protected ActivitiesActivity getHomeActivity() {
        return (ActivitiesActivity) super.getHomeActivity();
    }

    private void refreshTopActivities() {
        // 3600000 ms is one hour. Within an hour of the last successful fetch, only the cached
        // list from load is shown.
        if (System.currentTimeMillis() - tmLastRefresh > 3600000) {
            Log.i("CRONODROID", "Refreshing Top Activity List");
            new Thread(new Runnable() {
                public void run() {
                    try {
                        final ExActivity[] hits = FenrovoQuery.getTopActivities();
                        // Updated only after the fetch returns, so a failed fetch lets the next
                        // opening of the screen try again.
                        tmLastRefresh = System.currentTimeMillis();
                        // The file is written on this background thread before the list is shown
                        // on the UI thread.
                        save(hits, TOPACTIVITIES_FILE);
                        getHomeActivity().runOnUiThread(new Runnable() {
                            public void run() {
                                try {
                                    // The fetched list replaces the adapter only while the search
                                    // box is empty.
                                    if (searchBox.getText().toString().length() == 0)
                                        listBox.setAdapter(new ExActivityArrayAdapter(getHomeActivity(), hits));
                                } catch (Exception e) {
                                    Log.e(TAG, e.getLocalizedMessage());
                                }
                            }
                        });
                    } catch (Exception ex) {
                        Crondroid.handleError(getHomeActivity(),"",ex);
                    }
                }
            }).start();
        }
    }

}
