/*
 * Shows the user's custom foods and recipes in one sticky-header list with three sections: an
 * oracle section, custom foods and custom recipes. Each resume refetches both lists on a
 * background thread, sorts the current user's lists, and copies them into two fragment lists that
 * the adapter reads by reference, so those lists are cleared and refilled in place rather than
 * replaced. Tapping a row loads the full food and the current day's summary, then opens an editor
 * or the servings screen. A row's delete button fetches usage stats and asks whether to delete or
 * retire, then removes the row locally and refetches.
 */
package com.fenrovo.android.fragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenrovo.android.Crondroid;
import com.fenrovo.android.FenrovoApplication;
import com.fenrovo.android.R;
import com.fenrovo.android.activities.AddRecipeActivityV2;
import com.fenrovo.android.activities.MainActivity;
import com.fenrovo.android.activities.NewFoodActivity;
import com.fenrovo.android.activities.OracleQueryActivity;
import com.fenrovo.android.activities.ServingsActivity;
import com.fenrovo.android.helpers.UIHelper;
import com.fenrovo.android.model.Food;
import com.fenrovo.android.model.MyFood;
import com.fenrovo.android.model.NutrientInfo;
import com.fenrovo.android.model.Summary;
import com.fenrovo.android.utils.FenrovoQuery;
import com.fenrovo.android.utils.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;
import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class MyFoodsFragment extends BaseFragment {
    private StickyListHeadersListView lvMyFoods = null;
    private MyFoodsListAdapter myFoodsAdapter;
    /**
     * These two lists are shared with MyFoodsListAdapter. Every change to them in this class runs
     * on the main thread, either directly or through runOnUiThread.
     */
    private List<MyFood> myFoodsList = new ArrayList<MyFood>();
    private List<MyFood> myRecipesList = new ArrayList<MyFood>();

    @Override
    public void onResume() {
        super.onResume();
        // The list is refreshed here, not in onActivityResult, so foods added, edited or deleted
        // in the activities started from this list show up when the fragment resumes after they
        // finish.
        showData();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_myfoods, container, false);
        setupViews(view);
        // New lists are made before the adapter is built, so the adapter and the fragment hold the
        // same two instances; showData and DelFoodTask depend on this because they change these
        // lists in place.
        myFoodsList = new ArrayList<>();
        myRecipesList = new ArrayList<>();
        myFoodsAdapter = new MyFoodsListAdapter(getHomeActivity(), myFoodsList, myRecipesList);
        lvMyFoods.setAdapter(myFoodsAdapter);
        lvMyFoods.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // getItemAtPosition returns the adapter's getItem, which is null for the three
                // hidden placeholder rows, so clicks on those rows are ignored.
                MyFood food = (MyFood) parent.getItemAtPosition(position);
                if (food != null)
                    new LoadFoodTask().execute(food.getFoodId());
            }
        });
        return view;
    }

    /**
     * Runs FenrovoQuery.getMyCustomFoods off the main thread, then reads the food and recipe lists
     * held by the current user on the UI thread.
     */
    void showData() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    FenrovoQuery.getMyCustomFoods();
                    getHomeActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // A null source list leaves the matching fragment list as it was, so
                            // its old rows stay on screen. The adapter is notified only if at
                            // least one source list exists.
                            if (FenrovoApplication.get().getCurrentUser().getMyFoods() != null) {
                                myFoodsList.clear();
                                // The user's own list is sorted in place, so later reads of it
                                // also see the sorted order. MyFood must be Comparable for this
                                // call to work.
                                Collections.sort(FenrovoApplication.get().getCurrentUser().getMyFoods());
                                myFoodsList.addAll(FenrovoApplication.get().getCurrentUser().getMyFoods());
                            }
                            if (FenrovoApplication.get().getCurrentUser().getMyRecipes() != null) {
                                myRecipesList.clear();
                                Collections.sort(FenrovoApplication.get().getCurrentUser().getMyRecipes());
                                myRecipesList.addAll(FenrovoApplication.get().getCurrentUser().getMyRecipes());
                            }
                            if (FenrovoApplication.get().getCurrentUser().getMyFoods() != null || FenrovoApplication.get().getCurrentUser().getMyRecipes() != null)
                                myFoodsAdapter.notifyDataSetChanged();
                        }
                    });
                } catch (Exception e) {
                    // A failure in the query, or while posting the update, is reported from this
                    // background thread, and the list keeps its old contents.
                    Crondroid.handleError(getHomeActivity(), "", e);
                }
            }
        }).start();

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // No request codes are handled here; the list is refreshed by onResume instead.
        super.onActivityResult(requestCode, resultCode, data);
    }

    void setupViews(View view) {
        lvMyFoods = (StickyListHeadersListView) view.findViewById(R.id.lv_myfoods);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    protected MainActivity getHomeActivity() {
        // Throws ClassCastException if the host activity is not a MainActivity.
        return (MainActivity) super.getHomeActivity();
    }

    /**
     * Used for rows in the recipes section. It fetches the item's usage stats, shows them in a
     * confirmation dialog, and starts a DelFoodTask whose retire flag depends on which of the two
     * listeners fires.
     */
    private void delRecipe(final MyFood food) {
        new AsyncTask<String, Void, JSONObject>() {
            ProgressDialog dialog;

            @Override
            protected void onPreExecute() {
                Crondroid.dismiss(dialog);
                // Shows an indeterminate, non-cancelable-by-default progress dialog while the
                // usage stats load.
                dialog = ProgressDialog.show(getHomeActivity(), "", "Loading...", true);
            }

            @Override
            protected JSONObject doInBackground(String... params) {
                try {
                    // The stats are passed to UIHelper.deleteUsageDispaly. If the call fails it
                    // returns null, so no dialog is shown and nothing is deleted.
                    return FenrovoQuery.foodStats(food.getFoodId());
                } catch (Exception e) {
                    e.printStackTrace();
                    Crondroid.handleError(getHomeActivity(), "", e);
                    return null;
                }
            }

            @Override
            protected void onPostExecute(JSONObject result) {
                super.onPostExecute(result);
                Crondroid.dismiss(dialog);
                // The activity check stops the confirmation dialog from opening on a finished or
                // detached host once the network call returns.
                if (result != null && Utils.isValidActivity(getActivity())) {

                    try {
                        UIHelper.deleteUsageDispaly(result, getActivity(), food.getName(), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The first listener deletes the food outright; the second
                                // listener below retires it instead.
                                new DelFoodTask(food, false).execute();
                            }
                        }, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                new DelFoodTask(food, true).execute();
                            }
                        });
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            }
        }.execute();
    }

    /**
     * Used for rows in the custom foods section. It behaves the same as delRecipe, including the
     * usage-stats dialog and the delete or retire choice.
     */
    private void delFood(final MyFood food) {
        new AsyncTask<String, Void, JSONObject>() {
            ProgressDialog dialog;

            @Override
            protected void onPreExecute() {
                Crondroid.dismiss(dialog);
                dialog = ProgressDialog.show(getHomeActivity(), "", "Loading...", true);
            }

            @Override
            protected JSONObject doInBackground(String... params) {
                try {
                    return FenrovoQuery.foodStats(food.getFoodId());
                } catch (Exception e) {
                    e.printStackTrace();
                    Crondroid.handleError(getHomeActivity(), "", e);
                    return null;
                }
            }

            @Override
            protected void onPostExecute(JSONObject result) {
                super.onPostExecute(result);
                Crondroid.dismiss(dialog);
                if (result != null && Utils.isValidActivity(getActivity())) {

                    try {
                        UIHelper.deleteUsageDispaly(result, getActivity(), food.getName(), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                new DelFoodTask(food, false).execute();
                            }
                        }, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                new DelFoodTask(food, true).execute();
                            }
                        });
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            }
        }.execute();
    }


    /**
     * Deletes or retires one food on the server. With retire set to true it calls retireFood with
     * a second argument of 0; with false it calls delFoodById. A true result means the server call
     * reported success.
     */
    class DelFoodTask extends AsyncTask<String, Void, Boolean> {
        private MyFood food;
        private boolean retire;
        ProgressDialog dialog;

        public DelFoodTask(MyFood food, boolean retire) {
            this.food = food;
            this.retire = retire;
        }

        @Override
        protected void onPreExecute() {
            Crondroid.dismiss(dialog);
            dialog = ProgressDialog.show(getHomeActivity(), "", "Loading...", true);
        }

        @Override
        protected Boolean doInBackground(String... params) {
            boolean res = false;
            // A missing food or an id of 0 is rejected before any server call, and onPostExecute
            // reports it as a failed deletion.
            if (food == null || food.getFoodId() == 0)
                return false;
            try {
                if (retire)
                    res = FenrovoQuery.retireFood(food.getFoodId(), 0);
                else
                    res = FenrovoQuery.delFoodById(food.getFoodId());
                if (res) {
                    // The local removal is posted to the UI thread so the row disappears at once.
                    // List.remove matches by equals, so a food not found in the list leaves it
                    // unchanged. The showData call below then refills both lists from the server.
                    getHomeActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // isRecipe decides which list holds the food, matching the section
                            // where the row was drawn.
                            if (food.isRecipe()) {
                                myRecipesList.remove(food);
                            } else {
                                myFoodsList.remove(food);
                            }
                            myFoodsAdapter.notifyDataSetChanged();
                        }
                    });
                    showData();
                }
            } catch (Exception e) {
                // The dialog is dismissed here as well as in onPostExecute. The false return also
                // triggers the failure toast, so an exception is both reported by handleError and
                // shown as a toast.
                Crondroid.dismiss(dialog);
                Crondroid.handleError(MyFoodsFragment.this.getHomeActivity(), "", e);
                return false;
            }
            return res;
        }

        @Override
        protected void onPostExecute(Boolean o) {
            super.onPostExecute(o);
            Crondroid.dismiss(dialog);
            // o is never null, because every path through doInBackground returns true or false.
            if (!o) {
                UIHelper.showToast(MyFoodsFragment.this.getHomeActivity(), "Deleting food failed!");

            } else {
                myFoodsAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Starts OracleQueryActivity rather than committing a fragment transaction. When the nutrient
     * list is null or empty, it is loaded on a worker thread first, and the activity starts only
     * if that load does not throw.
     */
    private void beginFragmentTransaction() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The oracle screen needs the nutrient list; load it once if missing.
                    if (NutrientInfo.getNutrients() == null || NutrientInfo.getNutrients().isEmpty()) {
                        FenrovoQuery.getNutrients();
                    }
                    Utils.safeRunOnUiThread(MyFoodsFragment.this, new Runnable() {
                        @Override
                        public void run() {
                            Intent oracleIntent = new Intent(getHomeActivity(), OracleQueryActivity.class);
                            getHomeActivity().startActivity(oracleIntent);
                        }
                    });
                } catch (Exception e) {
                    Crondroid.handleError(getHomeActivity(), "", e);
                }
            }
        }).start();
    }


    /**
     * Called by the oracle header's "New Search" button.
     */
    private void launchOracleFragment() {
        beginFragmentTransaction();
    }


    /**
     * Takes the food id as its only parameter. It loads the food and the summary for the
     * application's current day, and stores them in a map under "food" and "summary";
     * onPostExecute chooses the next screen from these.
     */
    public class LoadFoodTask extends AsyncTask<Integer, Void, Map<String, Object>> {

        private ProgressDialog dialog;

        @Override
        protected void onPreExecute() {
            dialog = ProgressDialog.show(MyFoodsFragment.this.getHomeActivity(), "", "Loading...", true);
        }

        @Override
        protected Map<String, Object> doInBackground(Integer... params) {
            try {
                Food food = FenrovoQuery.getFood(params[0]);
                Summary summary = FenrovoQuery.getSummary(FenrovoApplication.getCurDay());
                Map<String, Object> result = new HashMap<String, Object>();
                result.put("food", food);
                result.put("summary", summary);
                return result;
            } catch (Exception e) {
                // Returning null makes onPostExecute skip navigation and only dismiss the progress
                // dialog.
                Crondroid.handleError(MyFoodsFragment.this.getHomeActivity(), "", e);
                return null;
            }
        }

        @Override
        protected void onPostExecute(Map<String, Object> result) {
            super.onPostExecute(result);
            if (result != null && Utils.isValidActivity(getHomeActivity())) {
                Intent intent;
                Food food = (Food) result.get("food");
                // Recipes always open the recipe editor. Plain foods open the custom food editor
                // when nutrient information is hidden, and otherwise open ServingsActivity with
                // the day summary. For example, a non-recipe food with nutrient information shown
                // goes to ServingsActivity, which is started without asking for a result.
                if (FenrovoQuery.isNutrientInformationHidden() || food.isRecipe()) {
                    if (food.isRecipe()) {
                        intent = new Intent(getHomeActivity(), AddRecipeActivityV2.class);
                        intent.putExtra("food", food);
                        intent.putExtra("day", FenrovoApplication.getCurDay());
                        // The activity is started from the fragment, so its result is delivered to
                        // this fragment under EDIT_RECIPE.
                        startActivityForResult(intent, Crondroid.EDIT_RECIPE);
                    } else {
                        intent = new Intent(getHomeActivity(), NewFoodActivity.class);
                        intent.putExtra("food", food);
                        intent.putExtra("day", FenrovoApplication.getCurDay());
                        startActivityForResult(intent, Crondroid.EDIT_CUSTOM_FOOD);
                    }
                } else {
                    Summary summary = (Summary) result.get("summary");
                    intent = new Intent(getHomeActivity(), ServingsActivity.class);
                    intent.putExtra("FromWhere", Crondroid.MY_FOODS);
                    intent.putExtra("food", (Food) result.get("food"));
                    intent.putExtra("summary", summary);
                    startActivity(intent);
                }

            }
            // Dismissed on every path, including when the load failed or the activity is no longer
            // valid.
            Crondroid.dismiss(dialog);
        }
    }

    /**
     * Flattens both lists into one range of positions, with three hidden placeholder rows that
     * anchor the sticky headers. Example with 2 foods and 1 recipe (count 6): 0 is the oracle
     * placeholder, 1 the foods placeholder, 2 and 3 the foods, 4 the recipes placeholder and 5 the
     * recipe. getHeaderId groups these as 0 for position 0, 1 for positions 1 to 3, and 2 for
     * positions 4 and 5, so every section has a header even when its list is empty.
     */
    class MyFoodsListAdapter extends BaseAdapter implements StickyListHeadersAdapter {
        private LayoutInflater inflater;
        private List<MyFood> myFoods = null;
        private List<MyFood> myRecipes = null;
        /**
         * ListView recycling needs view type values from 0 to getViewTypeCount() minus 1, and
         * these two are the only values getItemViewType returns.
         */
        private int EMPTY_ITEM = 0;
        private int MY_FOOD_ITEM = 1;

        public MyFoodsListAdapter(Context context, List<MyFood> food, List<MyFood> recipes) {
            inflater = LayoutInflater.from(context);
            // The lists are kept by reference, not copied, so the fragment's in-place updates show
            // after notifyDataSetChanged.
            this.myFoods = food;
            this.myRecipes = recipes;
        }

        // One hidden placeholder row per section header (oracle, foods, recipes) plus the items.
        @Override
        public int getCount() {
            return myFoods.size() + 3 + myRecipes.size();
        }

        @Override
        public int getViewTypeCount() {
            return 2;
        }

        @Override
        public Object getItem(int i) {
            // Positions 2 to foods+1 map to myFoods starting at index 0; one more placeholder is
            // then skipped before the recipes. With 2 foods, position 5 gives index 5-2 = 3,
            // decremented to 2, and 2-2 = 0, the first recipe. Placeholders and out-of-range
            // positions return null.
            if (i == 0)
                return null;
            int index = i - 2;
            if (index < 0)
                return null;
            if (index < myFoods.size())
                return myFoods.get(index);
            else {
                index--;
                if (index < myFoods.size() || index >= myFoods.size() + myRecipes.size())
                    return null;
                return myRecipes.get(index - myFoods.size());
            }
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public int getItemViewType(int position) {
            // Positions 0, 1 and foods+2 are the placeholders. The second test only matches
            // positions past the last recipe, which lie outside getCount.
            if (position == 0 || position == 1 || position == myFoods.size() + 2)
                return EMPTY_ITEM;
            else if (position > 2 && position > myFoods.size() + myRecipes.size() + 2)
                return EMPTY_ITEM;
            return MY_FOOD_ITEM;
        }

        @Override
        public View getView(final int position, View convertView, final ViewGroup parent) {
            ViewHolder holder = null;
            View view = convertView;
            // Positions from 2 up to this value are custom foods, whose delete button calls
            // delFood; positions after it are recipes, which call delRecipe.
            final int lastMyFoodPosition = myFoods.size() + 1;
            int viewType = getItemViewType(position);
            if (viewType == MY_FOOD_ITEM) {
                if (view == null) {
                    view = inflater.inflate(R.layout.myfood_list_item, parent, false);
                    holder = new ViewHolder();
                    holder.tvName = (TextView) view.findViewById(R.id.tv_name);
                    holder.ivDeleteButton = (ImageView) view.findViewById(R.id.iv_delete_food_button);
                    view.setTag(holder);
                } else {
                    holder = (ViewHolder) view.getTag();
                }
                if (position > lastMyFoodPosition || position <= 1) {
                    // Recipe positions start at foods+3, which is at least 3, so positions 2 and
                    // below are returned without binding.
                    if (position <= 2) return view;
                    final MyFood food = (MyFood) getItem(position);
                    holder.tvName.setText(food.getName());
                    // The listener is replaced on every bind, so a recycled row deletes the food
                    // it currently shows.
                    holder.ivDeleteButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            delRecipe(food);
                        }
                    });
                } else {
                    final MyFood food = (MyFood) getItem(position);
                    holder.tvName.setText(food.getName());
                    holder.ivDeleteButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            delFood(food);
                        }
                    });
                }
            } else {
                // Placeholder rows are inflated fresh each time and hidden with GONE. They take no
                // space but still exist as positions that getHeaderId can group.
                view = inflater.inflate(R.layout.myfood_list_item_empty, parent, false);
                view.setVisibility(View.GONE);
            }
            return view;
        }

        @Override
        public View getHeaderView(final int position, View convertView, final ViewGroup parent) {
            HeaderViewHolder holder = null;
            View view = convertView;
            final int lastMyFoodPosition = myFoods.size() + 1;
            // A view without a tag is the bare oracle placeholder made below, so it is never
            // reused for a real header.
            if (view == null || view.getTag() == null) {
                holder = new HeaderViewHolder();
                // This condition is true only at position 0 when nutrient information is hidden.
                // In that case the oracle header is an empty LinearLayout with no holder.
                if (position == 0 && (position != 0 || FenrovoQuery.isNutrientInformationHidden())) {
                    view = new LinearLayout(getContext());
                } else {
                    view = inflater.inflate(R.layout.header_myfoods_list, parent, false);
                    holder.tvMyFoods = (TextView) view.findViewById(R.id.tv_my_food_header);
                    holder.ivAddNewFoodButton = (TextView) view.findViewById(R.id.iv_add_new_food_button);
                    holder.ivMyFoodsHeader = (ImageView) view.findViewById(R.id.iv_my_food_header);
                    view.setTag(holder);
                }
            } else {
                holder = (HeaderViewHolder) view.getTag();
            }
            // position can be any row in the section. The branches follow the same ranges as
            // getHeaderId: 0 is the oracle header, 1 to foods+1 the custom foods header, and
            // anything later the recipes header.
            if (position == 0) {
                // With nutrient information hidden the oracle header gets no content.
                if (FenrovoQuery.isNutrientInformationHidden()) return view;
                holder.tvMyFoods.setText("Ask The Oracle");
                holder.ivMyFoodsHeader.setImageResource(R.drawable.oracle_icon);
                holder.ivAddNewFoodButton.setText("New Search");
                holder.ivAddNewFoodButton.setBackgroundResource(R.drawable.shape_green_button);
                holder.ivAddNewFoodButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        launchOracleFragment();
                    }
                });
            } else if (position <= lastMyFoodPosition) {
                holder.tvMyFoods.setText("Your Custom Foods");
                holder.ivMyFoodsHeader.setImageResource(R.drawable.ic_food_header);
                holder.ivAddNewFoodButton.setText("Create New Food");
                holder.ivAddNewFoodButton.setBackgroundResource(R.drawable.shape_orange_button);
                holder.ivAddNewFoodButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(getHomeActivity(), NewFoodActivity.class);
                        // The result of creating a food comes back to this fragment under
                        // ADD_CUSTOM_FOOD; the list itself is refreshed by onResume.
                        startActivityForResult(intent, Crondroid.ADD_CUSTOM_FOOD);
                    }
                });
            } else {
                holder.tvMyFoods.setText("Your Custom Recipes");
                holder.ivMyFoodsHeader.setImageResource(R.drawable.ic_recipe_header);
                holder.ivAddNewFoodButton.setText("Create New Recipe");
                holder.ivAddNewFoodButton.setBackgroundResource(R.drawable.shape_orange_button);
                holder.ivAddNewFoodButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(getHomeActivity(), AddRecipeActivityV2.class);
                        intent.putExtra("day", FenrovoApplication.getCurDay());
                        startActivityForResult(intent, Crondroid.ADD_RECIPE);
                    }
                });
            }
            return view;
        }

        @Override
        public long getHeaderId(int i) {
            // Header ids must agree with the ranges used by getItem and getHeaderView: 0 for the
            // oracle placeholder, 1 for the foods placeholder and the foods, and 2 for the recipes
            // placeholder, the recipes and anything after.
            if (i == 0)
                return 0;

            if (i > 0 && i <= myFoods.size() + 1)
                return 1;
            return 2;
        }

        class HeaderViewHolder {
            TextView tvMyFoods;
            TextView ivAddNewFoodButton;
            ImageView ivMyFoodsHeader;
        }

        class ViewHolder {
            TextView tvName;
            ImageView ivDeleteButton;
        }

    }


}
