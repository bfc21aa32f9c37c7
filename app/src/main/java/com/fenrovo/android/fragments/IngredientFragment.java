/*
 * Shows the ingredient list of the recipe Food held by the hosting AddRecipeActivityV2, lets the
 * user rename that food and remove ingredients, and starts ServingsActivity to add or edit one.
 * onResume, which setUserVisibleHint also calls when the fragment becomes visible while already
 * resumed, takes the Food from the activity and passes it to update. update stores the Food, fills
 * the name field, refreshes the list and rewrites the total weight label. The inner adapter reads
 * the shared food field on every call, so each refresh shows the current ingredients. Results of
 * the started activities are delivered to the activity, not to this fragment.
 */
package com.fenrovo.android.fragments;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.fenrovo.android.Crondroid;
import com.fenrovo.android.FenrovoApplication;
import com.fenrovo.android.R;
import com.fenrovo.android.activities.AddRecipeActivityV2;
import com.fenrovo.android.activities.ServingsActivity;
import com.fenrovo.android.model.Food;
import com.fenrovo.android.model.Ingredient;
import com.fenrovo.android.model.Serving;
import com.fenrovo.android.utils.Utils;

import java.text.DecimalFormat;
import java.util.List;

public class IngredientFragment extends BaseFragment {

    /**
     * Caches a row's subviews; it is stored as the row's tag so recycled rows skip the
     * findViewById lookups.
     */
    public static class IngredientViewHolder {
        TextView tvFoodName;
        TextView tvServingSize;
        Button btnRemove;
    }

    /**
     * Shared with the hosting activity and null until update gets a non-null Food; the adapter and
     * the name watcher both check it.
     */
    private Food food;
    private ListView listView;
    private TextView totalGrams;
    private EditText edtFoodName;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.ingredient_layout_view, container, false);
        init(view);
        return view;
    }

    /**
     * Must run after inflation because update and the adapter rely on these view fields. The
     * closing update(null) keeps whatever food is already stored and only refreshes the list and
     * total.
     */
    private void init(View v) {
        totalGrams = v.findViewById(R.id.tvTotalGrams);
        edtFoodName = v.findViewById(R.id.edtFoodName);
        v.findViewById(R.id.btnAddIngredient).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(getActivity(), ServingsActivity.class);
                i.putExtra("FromWhere", 16);
                i.putExtra("day", FenrovoApplication.getCurDay());
                // Started on the activity, so the result arrives in the activity's
                // onActivityResult with request code ADD_SERVING_TO_RECIPE.
                getActivity().startActivityForResult(i, Crondroid.ADD_SERVING_TO_RECIPE);
            }
        });
        listView = v.findViewById(R.id.listRecipeIngredient);
        listView.setAdapter(new IngredientListAdapter(getContext()));
        edtFoodName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Edits made before a food is set are dropped. The text is trimmed, so "  Soup "
                // is stored as "Soup". The setText call in update also fires this watcher and
                // writes the name back.
                if (food != null) {
                    food.setName(editable.toString().trim());
                }
            }
        });
        update(null);
    }

    /**
     * A null argument keeps the previous food but still refreshes the list and total. The view
     * null checks allow calls before onCreateView has run.
     */
    public void update(Food food) {
        if (food != null) {
            this.food = food;
            if (edtFoodName != null) {
                edtFoodName.setText(food.getName());
            }
        }
        if (listView != null && listView.getAdapter() != null) {
            ((BaseAdapter) listView.getAdapter()).notifyDataSetChanged();
        }
        if (this.food != null && this.food.getIngredients() != null && totalGrams != null) {
            // The total is rounded to the nearest gram, so 452.6 shows as "453g".
            totalGrams.setText("Total Recipe Weight - " + Math.round(this.food.getIngredientWeight()) + "g");
        }
    }

    private class IngredientListAdapter extends BaseAdapter {

        private LayoutInflater inflater;
        private Context context;
        private DecimalFormat format = new DecimalFormat("##.##");
        public IngredientListAdapter(Context context) {
            this.inflater = LayoutInflater.from(context);
            this.context = context;
        }

        @Override
        public int getCount() {
            return getIngredientCount();
        }

        /**
         * Returns zero when there is no food or no ingredient list, which keeps getIngredient from
         * being reached with a null food.
         */
        private int getIngredientCount() {
            if (food == null) {
                return 0;
            }
            List<Ingredient> ingredients = food.getIngredients();

            if (ingredients != null) {
                return ingredients.size();
            }
            return 0;
        }

        /**
         * Returns null for a position past the end, for example when the list shrank between
         * getCount and getView.
         */
        private Ingredient getIngredient(int position) {
            List<Ingredient> ingredients = food.getIngredients();

            if (ingredients != null && position < ingredients.size()) {
                return ingredients.get(position);
            }
            return null;
        }

        @Override
        public Object getItem(int i) {
            return getIngredient(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            IngredientViewHolder holder;


            if (convertView == null) {
                convertView = inflater.inflate(R.layout.ingredient_item_view, parent, false);

                holder = new IngredientViewHolder();
                holder.tvFoodName = convertView.findViewById(R.id.tvFoodName);
                holder.tvServingSize = convertView.findViewById(R.id.tvServingSize);
                holder.btnRemove = convertView.findViewById(R.id.btnRemove);

                convertView.setTag(holder);
            } else {
                holder = (IngredientViewHolder) convertView.getTag();
            }

            // Even rows are light grey and odd rows white, by raw list position.
            if (position % 2 == 0) {
                convertView.setBackgroundColor(Color.parseColor("#F2F2F2"));
            } else {
                convertView.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.white));
            }

            final Ingredient ingredient = getIngredient(position);
            if (holder != null && ingredient != null) {

                holder.tvFoodName.setText(ingredient.getFoodName());
                if (ingredient.getMeasure() != null) {

                    String toString = ingredient.getMeasure().toString(ingredient.getAmount(), format);

                    // Grams are shown only for a weight-based measure, or when the ingredient's
                    // food is a recipe with a positive recipe weight. With the "##.##" format a
                    // weight of 3.0 prints as "3g" and 12.5 prints as "12.5g".
                    if (ingredient.getMeasure().isWeightBased()
                            || (ingredient.getFood() != null && ingredient.getFood().isRecipe() && ingredient.getFood().getRecipeWeight() > 0)) {
                        toString += " - " + format.format(ingredient.getWeight()) + "g";
                    } else {
                        toString += " Unknown Grams";
                    }

                    holder.tvServingSize.setText(toString);
                } else {
                    // With no measure, the amount gets two decimals in the default locale, so 1.5
                    // becomes "1.50 Serving".
                    holder.tvServingSize.setText(String.format("%.2f %s", ingredient.getAmount(), "Serving"));
                }

                convertView.findViewById(R.id.layoutIngredientName).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The intent and Serving are built on a new thread. Before launching, the
                        // clicked row index is recorded on the activity through
                        // setEditingIngredient. The launch is skipped if the fragment is detached
                        // or the activity is no longer valid.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                Intent i = new Intent(context, ServingsActivity.class);
                                i.putExtra("FromWhere", Crondroid.EDIT_RECIPE_INGREDIENT);
                                i.putExtra("day", FenrovoApplication.getCurDay());
                                i.putExtra("order", 0);
                                i.putExtra("food", ingredient.getFood());
                                // The Serving carries the ingredient's grams, food id and measure
                                // id, with order 0 and the current day.
                                Serving serving = new Serving();
                                serving.setDay(FenrovoApplication.getCurDay());
                                serving.setOrder(0);

                                serving.setGrams(ingredient.getGrams());

                                serving.setFoodId(ingredient.getFoodId());
                                serving.setMeasureId(ingredient.getMeasureId());
                                AddRecipeActivityV2 activity = (AddRecipeActivityV2) getActivity();
                                if (activity == null) {
                                    return;
                                }
                                activity.setEditingIngredient(position);

                                i.putExtra("serving", serving);

                                if (Utils.isValidActivity(activity)) {
                                    activity.startActivityForResult(i, Crondroid.EDIT_INGREDIENT_ON_RECIPE);
                                }
                            }
                        }).start();

                    }
                });

                holder.btnRemove.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Nutrients are recomputed after the removal, and update then refreshes
                        // both the list and the total weight.
                        food.removeIngredient(ingredient);
                        food.recomputeNutrients();
                        update(food);
                    }
                });
            }

            return convertView;
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Reloads the food when the fragment is shown while it is already resumed, because
        // onResume will not run again then.
        if (isVisibleToUser && isResumed()) {
            onResume();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (Utils.isValidActivity(getActivity())) {
            // The cast assumes the host is always AddRecipeActivityV2.
            update(((AddRecipeActivityV2) getActivity()).getFood());
        }
    }

}
