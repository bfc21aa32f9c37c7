/*
 * Screen for building a new recipe or editing an existing one, held as a recipe Food with an
 * ingredient list and shown across the pages of a ViewPager. onCreate reads the intent (an extra
 * "food" switches to edit mode) and any saved state. A worker thread then loads the ingredients
 * and fetches the current day's Summary, and initView and updatePager are posted back to the UI
 * thread to build the pager. Pages reach the shared food, summary and editingIngredient through
 * getFood, getSummary and setEditingIngredient. Ingredient additions and edits come back through
 * onActivityResult. Saving and deleting consult the server's usage stats for the food before
 * changing it, and they run on worker threads or AsyncTasks behind one shared progress dialog.
 */
package com.fenrovo.android.activities;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.fenrovo.android.Crondroid;
import com.fenrovo.android.FenrovoApplication;
import com.fenrovo.android.R;
import com.fenrovo.android.exceptions.QueryException;
import com.fenrovo.android.fragments.FoodSearchFragment;
import com.fenrovo.android.helpers.UIHelper;
import com.fenrovo.android.model.DiaryEntry;
import com.fenrovo.android.model.Food;
import com.fenrovo.android.model.FoodUsage;
import com.fenrovo.android.model.Ingredient;
import com.fenrovo.android.model.Serving;
import com.fenrovo.android.model.Summary;
import com.fenrovo.android.model.uimodel.AddRecipePagerAdapter;
import com.fenrovo.android.utils.FenrovoQuery;
import com.fenrovo.android.utils.Utils;
import com.google.common.base.Strings;
import com.viewpagerindicator.CirclePageIndicator;
import com.viewpagerindicator.PageIndicator;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class AddRecipeActivityV2 extends AppCompatActivity {

    public static String TAG = "AddRecipeActivity";

    /**
     * The one progress dialog the screen shows at a time; each new progress dialog first dismisses
     * whatever this holds, and onDestroy dismisses it too.
     */
    private Dialog dialog;
    private ViewPager recipePager;
    private AddRecipePagerAdapter recipeAdapter;
    private CirclePageIndicator recipePagerIndicator;
    private LinearLayout moreButton;
    /**
     * Pager page index to restore: written in onPause and read from saved state, applied by
     * updatePager after the adapter is set.
     */
    private int currentPage;

    /**
     * Read by the worker threads started in onCreate and onSave as well as by the UI thread, hence
     * volatile.
     */
    private volatile Food food = null;
    /**
     * Holds a Serving returned by an add-ingredient result only until addIngredient consumes it
     * and clears it back to null.
     */
    private volatile Serving addedIngredient;
    /**
     * Holds an Ingredient returned by an edit result only until editIngriedient consumes it and
     * clears it back to null.
     */
    private volatile Ingredient editedIngredient;

    /**
     * Day summary fetched once on the worker thread in onCreate; pages read it through getSummary.
     */
    Summary summary;
    /**
     * Index into food's ingredient list of the ingredient being edited, or -1 for none; set via
     * setEditingIngredient and reset to -1 by updateIngredient once applied.
     */
    private int editingIngredient = -1;

    /**
     * Stays true unless the intent carried a "food" extra. It decides whether the more button
     * steps through pages or opens the popup menu, and whether back asks to save.
     */
    boolean newRecipe = true;

    @Override
    protected void onCreate(Bundle savedInstance) {
        Crondroid.setScreenOrientation(this);
        // Passing null instead of savedInstance keeps the base class from restoring its own saved
        // state; only the three keys read further down are restored by hand.
        super.onCreate(null);

        setContentView(R.layout.activity_add_recipe_v2);

        moreButton = (LinearLayout) findViewById(R.id.more_button);

        findViewById(R.id.backRecipe).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        Bundle b = getIntent().getExtras();
        if (b != null) {
            // A food in the extras means an existing recipe is being edited, so the title and the
            // more-button icon switch to edit mode.
            if (b.get("food") != null) {
                food = (Food) b.get("food");
                newRecipe = false;
                ((TextView) findViewById(R.id.tv_add_recipe_title)).setText("Edit Recipe");
                ((ImageView) findViewById(R.id.more_button_image)).setImageResource(R.drawable.more_dots_vertical);
            }
        }

        moreButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // In edit mode the button opens the Save/Delete popup; for a new recipe it acts as
                // a "next" button.
                if (!newRecipe) {
                    onClickMoreTab(v);
                } else {
                    // add button functionality
                    if (recipePager != null) {
                        // Advances one page until the last one, then saves; with 3 pages, taps go
                        // 0 to 1 to 2, and a tap on page 2 (count - 1) calls save().
                        if (recipePager.getCurrentItem() != (recipeAdapter.getCount() - 1)) {
                            recipePager.setCurrentItem(recipePager.getCurrentItem() + 1, true);
                        } else {
                            save();
                        }
                    }
                }
            }
        });

        // A saved food replaces the one from the intent, so after recreation initView finds food
        // non-null and does not start a fresh recipe.
        if (savedInstance != null) {
            food = savedInstance.getParcelable("currentFood");
            currentPage = savedInstance.getInt("page");
            editingIngredient = savedInstance.getInt("editingIngredient");
        }

        // Loads ingredients and the summary off the UI thread, captures the food reference as it
        // is at this point, and posts view setup back with runOnUiThread.
        new Thread(new Runnable() {

            @Override
            public void run() {

                loadIngredients(food, new Utils.GeneralCallback() {

                    @Override
                    public void onFinished() {
                        // initView runs here only when getSummary returns a non-null summary; a
                        // null result leaves the pager unbuilt.
                        if (summary == null) {
                            try {
                                summary = FenrovoQuery.getSummary(FenrovoApplication.getCurDay());
                                if (summary != null) {
                                    runOnUiThread(new Runnable() {

                                        @Override
                                        public void run() {
                                            initView();
                                            // updatePager is needed here because the onResume call
                                            // came before initView had found the pager.
                                            updatePager();
                                        }
                                    });
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                Crondroid.handleError(AddRecipeActivityV2.this, "", e);
                            }
                        } else {
                            runOnUiThread(new Runnable() {

                                @Override
                                public void run() {
                                    initView();
                                }
                            });
                        }
                    }
                });
            }
        }).start();

    }

    /**
     * Runs synchronously on the caller's thread: loads the recipe's ingredients through Utils,
     * then invokes the callback on that same thread.
     */
    private void loadIngredients(Food food, Utils.GeneralCallback callback) {
        Utils.loadRecipeIngredients(food, this);
        callback.onFinished();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("currentFood", this.food);
        // Saves the pager's current page when the adapter exists, otherwise 0 so a restore starts
        // on the first page.
        outState.putInt("page", recipeAdapter != null ? recipePager.getCurrentItem() : 0);
        outState.putInt("editingIngredient", editingIngredient);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // On the first resume the pager is not built yet, so this does nothing; later resumes
        // reattach the adapter and return to currentPage.
        updatePager();
    }

    /**
     * Does nothing until initView has found the pager; otherwise attaches the adapter, links and
     * styles the circle indicator, then jumps to currentPage.
     */
    private void updatePager() {
        if (recipePager != null) {
            recipePager.setAdapter(recipeAdapter);
            recipePagerIndicator.setViewPager(recipePager);
            recipePagerIndicator.setFillColor(Color.parseColor("#27ae61"));
            recipePagerIndicator.setPageColor(Color.parseColor("#DDDDDD"));
            recipePagerIndicator.setStrokeWidth(0);
            recipePagerIndicator.setRadius(getResources().getDimensionPixelSize(R.dimen.diary_indicator_radius));
            recipePager.setCurrentItem(currentPage);
        }
    }


    @Override
    protected void onPause() {
        super.onPause();

        if (recipePager != null) {
            // Remembers the page here because updatePager resets the adapter on resume and needs
            // the index to return to.
            currentPage = recipePager.getCurrentItem();
        }
    }

    private void initView() {

        recipePager = (ViewPager) findViewById(R.id.add_recipe_pager);
        recipePagerIndicator = (CirclePageIndicator) findViewById(R.id.add_recipe_pager_indicator);

        Bundle b = getIntent().getExtras();
        // No food from the intent or saved state means a new recipe; a fresh Food is turned into a
        // recipe and seeded with any servings passed as "ingredientServings".
        if (food == null) {
            food = new Food();
            food.makeRecipe();
            ArrayList<Serving> s;
            if ((s = b.getParcelableArrayList("ingredientServings")) != null) { // ingredients added from
                // selection
                for (Serving serv : s) {
                    // Adds a copy of each passed serving rather than the serving object itself.
                    food.addIngredient(serv.copy());
                }
            }
        }

        // Built here but only set on the pager by updatePager.
        recipeAdapter = new AddRecipePagerAdapter(getSupportFragmentManager());

        // Implements PageIndicator only to receive page-change callbacks; its indicator methods
        // are left empty.
        recipePager.addOnPageChangeListener(new PageIndicator() {

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Hides the soft keyboard as soon as a page starts moving, so a keyboard opened on
                // one page does not stay over the next.
                Utils.hideKeyboard(AddRecipeActivityV2.this, recipePager.getRootView());
            }

            @Override
            public void onPageSelected(int position) {

                new Handler().postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        AddRecipePagerAdapter adapter = recipeAdapter;
                    }
                }, 300);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }

            @Override
            public void setViewPager(ViewPager view) {
            }

            @Override
            public void setViewPager(ViewPager view, int initialPosition) {
            }

            @Override
            public void setCurrentItem(int item) {
            }

            @Override
            public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
            }

            @Override
            public void notifyDataSetChanged() {
            }
        });

    }

    /**
     * Asks for confirmation only when there is a food; "Yes" runs onSave and "Cancel" just closes
     * the dialog.
     */
    public void save() {
        if (food != null) {
            UIHelper.showMessageDialogWithCallback(this, "Save recipe?", "Yes",
                    "Cancel", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            onSave();
                        }
                    }, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
        }
    }

    private void onSave() {
        // Captured before any save path runs, because the "No" branch below resets the food id and
        // the add call may change it.
        final boolean isNew = (food.getFoodId() == 0);
        String foodName = food.getName();
        // Rejects null, "" and whitespace-only names such as "   " before anything is sent.
        if (Strings.isNullOrEmpty(foodName) || foodName.trim().isEmpty()) {
            UIHelper.showWarningDialog(this, "Warning", "Please input food name");
            return;
        }

        if (food.getIngredients().size() < 1) {
            UIHelper.showWarningDialog(this, "Warning", "Your recipe must have at least one ingredient");
            return;
        }

        try {
            // The recipe is saved as owned by the current user; a NumberFormatException in this
            // try block ends in the weights warning below.
            food.setOwner(FenrovoApplication.get().getCurrentUser().getUserId());

            // onSave can be reached from dialog callbacks, so the progress dialog is created on
            // the UI thread, replacing any earlier one.
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    Crondroid.dismiss(dialog);
                    dialog = ProgressDialog.show(AddRecipeActivityV2.this, "", "Loading...", true);
                }
            });

            // Worker thread that chooses the save path: a new food is added directly, and an
            // existing food first has its usage looked up.
            new Thread(new Runnable() {

                @Override
                public void run() {
                    try {
                        if (isNew || food.getFoodId() == 0) {
                            // if food is new add it onto the server side
                            Utils.addOrEditFood(food, isNew, AddRecipeActivityV2.this, dialog, null);
                        } else {
                            // check if recipe has history
                            final JSONObject json = FenrovoQuery.foodStats(food.getFoodId());
                            // Without usage stats (null JSON) the existing food is edited in
                            // place, as on the unused path.
                            if (json != null) {

                                // FoodUsage reads from the stats how many servings and how many
                                // other recipes use this food.
                                final FoodUsage usage = new FoodUsage(json);

                                // not used in any servings or other recipes -> save directly
                                if (usage.servings <= 0 && usage.ingredients <= 0) {
                                    // Counts of 0 (or below) for both servings and ingredients
                                    // mean nothing else refers to the food, so it is edited
                                    // directly with no prompt.
                                    Utils.addOrEditFood(food, isNew, AddRecipeActivityV2.this,
                                            dialog, null);
                                } else {
                                    // existing usage -> show confirmation
                                    // dialog with usage stats
                                    runOnUiThread(new Runnable() {

                                        @Override
                                        public void run() {
                                            // Shows the usage summary. "Yes" edits the food in
                                            // place, so existing usages see the change; "No" saves
                                            // a new copy and retires the old food.
                                            UIHelper.showMessageDialogWithCallback(
                                                    AddRecipeActivityV2.this, "Change Existing Usage?",
                                                    Utils.usageString(usage), "Yes", "No",
                                                    new DialogInterface.OnClickListener() {

                                                        @Override
                                                        public void onClick(
                                                                DialogInterface di,
                                                                int which) {
                                                            // on yes listener, update recipe in place
                                                            new Thread(new Runnable() {

                                                                @Override
                                                                public void run() {
                                                                    try {
                                                                        // Runs on a new thread because the dialog callback
                                                                        // arrives on the UI thread; a QueryException
                                                                        // dismisses the progress dialog and reports the
                                                                        // error.
                                                                        Utils.addOrEditFood(food,
                                                                                isNew,
                                                                                AddRecipeActivityV2.this,
                                                                                dialog, null);
                                                                    } catch (QueryException e) {
                                                                        Crondroid.dismissProgressAndHandleError(dialog, AddRecipeActivityV2.this, "", e);
                                                                    }
                                                                }
                                                            }).start();
                                                        }
                                                    },
                                                    new DialogInterface.OnClickListener() {

                                                        @Override
                                                        public void onClick(
                                                                DialogInterface di,
                                                                int which) {
                                                            // on no listener, save as a new food and retire the old one
                                                            new Thread(new Runnable() {

                                                                @Override
                                                                public void run() {
                                                                    try {
                                                                        // The old id is kept before the id is reset to 0, so
                                                                        // that addOrEditFood with isNew true creates a new
                                                                        // food; retireFood then gets the old id and whatever
                                                                        // id food holds after the add.
                                                                        int oldId = food.getFoodId();
                                                                        food.setFoodId(0);
                                                                        Utils.addOrEditFood(food,
                                                                                true, AddRecipeActivityV2.this,
                                                                                dialog, null);
                                                                        FenrovoQuery.retireFood(
                                                                                oldId,
                                                                                food.getFoodId());
                                                                        // force refresh of search
                                                                        FoodSearchFragment.tmLastRefresh = 0;
                                                                    } catch (QueryException e) {
                                                                        Crondroid.dismissProgressAndHandleError(dialog, AddRecipeActivityV2.this, "", e);
                                                                    }
                                                                }
                                                            }).start();
                                                        }
                                                    }

                                            );
                                        }
                                    });
                                }
                            } else {
                                Utils.addOrEditFood(food, isNew, AddRecipeActivityV2.this, dialog, null);
                            }
                        }
                    } catch (Exception e) {
                        // Any other failure on this thread closes the progress dialog before the
                        // error is reported.
                        Crondroid.dismiss(dialog);
                        Crondroid.handleError(AddRecipeActivityV2.this, "", e);
                    }
                }
            }).start();

        } catch (NumberFormatException e) {
            // Reached only when a NumberFormatException is thrown inside the try block above.
            UIHelper.showWarningDialog(this, "Warning", "Please input correct weighs");
            return;
        }
    }

    /**
     * Builds the edit-mode menu: "Save" always, and "Delete" when the recipe is not new.
     */
    public void onClickMoreTab(View v) {
        PopupMenu popup = new PopupMenu(this, v);
        popup.getMenu().add("Save").setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {

            @Override
            public boolean onMenuItemClick(MenuItem item) {
                save();
                return true;
            }
        });

        if (!newRecipe) {
            popup.getMenu().add("Delete").setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {

                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    delRecipe();
                    return true;
                }
            });
        }

        popup.show();
    }

    private void delRecipe() {

        // When Utils.invalidRights returns true, the delete stops before any dialog or request.
        if (Utils.invalidRights(food, this)) {
            return;
        }

        // First step of deletion: fetches the food's usage stats in the background, then offers
        // the choice to delete or retire based on them.
        new AsyncTask<String, Void, JSONObject>() {

            @Override
            protected void onPreExecute() {
                Crondroid.dismiss(dialog);
                dialog = ProgressDialog.show(AddRecipeActivityV2.this, "", "Loading...", true);
            }

            protected org.json.JSONObject doInBackground(String... params) {
                try {
                    // A food with id 0 has never been saved, so no stats are requested and null is
                    // returned.
                    if (food != null && food.getFoodId() != 0) {
                        return FenrovoQuery.foodStats(food.getFoodId());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Crondroid.handleError(AddRecipeActivityV2.this, "", e);
                }
                return null;
            };

            protected void onPostExecute(JSONObject result) {
                super.onPostExecute(result);
                Crondroid.dismiss(dialog);
                // A null result (unsaved food or failed request) only closes the progress dialog,
                // and no choice is offered.
                if (result != null) {
                    try {
                        // The first listener starts a hard delete (retire false), the second a
                        // retirement (retire true).
                        UIHelper.deleteUsageDispaly(result, AddRecipeActivityV2.this,
                                food.getName(), new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        new DelRecipeTask(food, false).execute();
                                    }
                                }, new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        new DelRecipeTask(food, true).execute();
                                    }
                                });
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            };

        }.execute();

    }

    // deletes or retires the recipe food
    class DelRecipeTask extends AsyncTask<String, Void, Boolean> {
        /**
         * The food captured when the task was created, used by doInBackground instead of the
         * activity's field.
         */
        private Food food;
        private boolean retire;

        /**
         * retire chooses between FenrovoQuery.retireFood and FenrovoQuery.delFoodById for this
         * food.
         */
        public DelRecipeTask(Food food, boolean retire) {
            this.food = food;
            this.retire = retire;
        }

        @Override
        protected void onPreExecute() {
            Crondroid.dismiss(dialog);
            // Replaces any dialog still open, such as the progress dialog from the stats step.
            dialog = ProgressDialog.show(AddRecipeActivityV2.this, "", "Loading...", true);
        }

        @Override
        protected Boolean doInBackground(String... params) {
            // A null food or an id of 0 skips the request and returns false, which leads to the
            // failure toast.
            if (food != null && food.getFoodId() != 0) {
                try {
                    if (retire) {
                        // Passes 0 as the second argument, where the "No" save path passes the new
                        // food's id.
                        return Boolean.valueOf(FenrovoQuery.retireFood(food.getFoodId(), 0));
                    } else {
                        return Boolean.valueOf(FenrovoQuery.delFoodById(food.getFoodId()));
                    }
                } catch (Exception e) {
                    Crondroid.dismiss(dialog);
                    Crondroid.handleError(AddRecipeActivityV2.this, "", e);
                }
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            Crondroid.dismiss(dialog);
            // On success the caller receives RESULT_OK with type "delete" and foodid 0, and the
            // screen closes; otherwise it stays open with a toast.
            if (result.booleanValue()) {
                Intent intent = new Intent();
                intent.putExtra("type", "delete");
                intent.putExtra("foodid", 0);
                setResult(RESULT_OK, intent);
                finish();
            } else {
                UIHelper.showToast(AddRecipeActivityV2.this, "Deleting food failed!");
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Closes any dialog still showing before the activity is torn down.
        Crondroid.dismiss(dialog);
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Only new recipes with a food in memory ask to save; "Yes" runs onSave, which can stop on
        // a validation warning and keep the screen open, and "No" leaves.
        if (newRecipe && food != null) {
            UIHelper.showMessageDialogWithCallback(this, "Would you like to save the recipe?", "Yes",
                    "No", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            onSave();
                        }
                    }, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            AddRecipeActivityV2.super.onBackPressed();
                        }
                    });
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Accessor the pager pages use to read and change the shared recipe.
     */
    public Food getFood() {
        return food;
    }

    /**
     * Accessor for the day summary; returns null until the worker thread in onCreate has fetched
     * it.
     */
    public Summary getSummary() {
        return summary;
    }

    /**
     * Handles only RESULT_OK results for the two ingredient request codes; other codes and
     * cancelled results are ignored.
     */
    public void onActivityResult(int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case Crondroid.ADD_SERVING_TO_RECIPE: {
                    DiaryEntry e = ((DiaryEntry) data.getExtras().get("entry"));
                    // Only a Serving entry becomes an ingredient; any other DiaryEntry type is
                    // dropped.
                    if (e instanceof Serving) {
                        addedIngredient = ((Serving) e);
                        addIngredient();
                    }
                    break;
                }
                case Crondroid.EDIT_INGREDIENT_ON_RECIPE: {
                    editedIngredient = ((Ingredient) data.getExtras().get("entry"));
                    editIngriedient();
                    break;
                }
                default:
            }
        }
    }

    /**
     * Adds a copy of the pending serving, clears the field so a repeated call adds nothing, and
     * recomputes the recipe's nutrients.
     */
    private void addIngredient() {
        if (food != null && addedIngredient != null) {
            food.addIngredient(addedIngredient.copy());
            addedIngredient = null;

            food.recomputeNutrients();
        }
    }

    /**
     * Applies the pending edit to the ingredient at editingIngredient, clears it, and recomputes
     * nutrients.
     */
    private void editIngriedient() {
        if (food != null && editedIngredient != null) {
            updateIngredient(editedIngredient);
            editedIngredient = null;

            food.recomputeNutrients();
        }
    }

    /**
     * Copies only the measure id, grams and amount onto the existing ingredient at
     * editingIngredient, in place. For example, index 2 with three ingredients updates the third;
     * with two ingredients nothing changes and the index is kept.
     */
    public void updateIngredient(Ingredient ed) {
        if (editingIngredient >= 0 && food.getIngredients() != null && editingIngredient < food.getIngredients().size()
                && food.getIngredients().get(editingIngredient) != null) {
            Ingredient old = food.getIngredients().get(editingIngredient);
            old.setMeasureId(ed.getMeasureId());
            old.setGrams(ed.getGrams());
            old.setAmount(ed.getAmount());
            editingIngredient = -1;
        }
    }

    /**
     * Must be called before an EDIT_INGREDIENT_ON_RECIPE result arrives; while the index is -1,
     * updateIngredient changes nothing.
     */
    public void setEditingIngredient(int i) {
        editingIngredient = i;
    }
}
