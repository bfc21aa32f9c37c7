/*
 * Edits the measures of the Food held by AddRecipeActivityV2 and switches a new recipe between
 * weight-based ("Grams") and serving-based ("Servings Per Recipe") measures. As in the ingredient
 * fragment, onResume passes the activity's Food to update. update selects the spinner entry that
 * matches whether the food uses weight measures, and hides the spinner once the food has a
 * non-zero id. Choosing a spinner entry runs onChangeMeasureType, which converts the food's
 * measures in place. The adapter binds each measure to three EditTexts whose watchers write
 * straight into the Measure and then call checkDuplicate. checkDuplicate removes any measure that
 * matches the same test the adapter uses to draw blank placeholder rows. The justAdded field links
 * the add button to getView, which opens the keyboard on the new measure's amount field.
 */
package com.fenrovo.android.fragments;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.fenrovo.android.R;
import com.fenrovo.android.activities.AddRecipeActivityV2;
import com.fenrovo.android.model.Food;
import com.fenrovo.android.model.Measure;
import com.fenrovo.android.utils.Utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class MeasureLayoutFragment extends BaseFragment {

    /**
     * Holds a row's three editable fields and its remove button. Each EditText's own tag holds its
     * current TextWatcher, so a rebind can detach the old one.
     */
    public static class MeasureViewHolder {
        EditText name;
        EditText value;
        EditText num;
        Button btnRemove;
    }

    private Food food;
    private ListView listView;
    private TextView totalGrams;
    /**
     * Set by the add button and cleared by getView once the keyboard has been requested for that
     * measure.
     */
    private volatile Measure justAdded;

    private Spinner spinnerRecipeMeasureType;
    private TextView measureTypeLabel;

    /**
     * The type given to new measures. It defaults to Recipe and is changed by update and
     * onChangeMeasureType.
     */
    private Measure.Type servingMode = Measure.Type.Recipe;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.measure_layout_view, container, false);
        init(view);
        return view;
    }

    private void init(View v) {
        totalGrams = v.findViewById(R.id.tvTotalGrams);
        measureTypeLabel = v.findViewById(R.id.measureTypeLabel);
        measureTypeLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The label opens the spinner only for a food with id 0, matching update, which
                // hides the spinner for foods that already have an id.
                if (spinnerRecipeMeasureType != null && food != null && food.getFoodId() == 0) {
                    spinnerRecipeMeasureType.performClick();
                }
            }
        });
        v.findViewById(R.id.btnAddIngredient).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A new measure defaults to amount 1, value 1 and description "Serving", typed
                // with the current servingMode.
                Measure m = new Measure();
                m.setType(servingMode);
                m.setAmount(1);
                m.setDescription("Serving");
                m.setValue(1);
                if (food != null) {
                    food.addMeasure(m);
                }
                // Focus and keyboard are cleared before the list refresh so no recycled EditText
                // stays focused. The rebind of justAdded then focuses the new row's amount field.
                clearFocus();
                Utils.hideKeyboard(getContext(), getView());
                justAdded = m;
                if (listView != null && listView.getAdapter() != null) {
                    ((BaseAdapter)listView.getAdapter()).notifyDataSetChanged();
                }
            }
        });
        listView = v.findViewById(R.id.listRecipeIngredient);
        spinnerRecipeMeasureType = v.findViewById(R.id.spinnerRecipeMeasureType);
        ArrayAdapter<String> recipeSpinnerAdapter =
                new ArrayAdapter<>(getContext(), R.layout.spinner_item_rightalign,
                        Arrays.asList(getResources().getStringArray(R.array.recipeMeasureType)));
        recipeSpinnerAdapter.setDropDownViewResource(android.R.layout.simple_list_item_1);
        spinnerRecipeMeasureType.setAdapter(recipeSpinnerAdapter);
        spinnerRecipeMeasureType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                onChangeMeasureType();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        Utils.setSpinnerDropDownColor(getContext(), spinnerRecipeMeasureType);
        listView.setAdapter(new MeasureListAdapter(getContext()));
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Hides the keyboard as soon as the user starts dragging the list.
                if (AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL == scrollState) {
                    clearFocus();
                    Utils.hideKeyboard(getContext(), getView());
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
        // Re-applies the spinner state if a food was kept from an earlier view of this fragment;
        // otherwise this only refreshes the list and total.
        update(food);
    }

    private void clearFocus() {
        // getActivity is assumed non-null here; this is called only from listeners on this
        // fragment's views.
        View current = getActivity().getCurrentFocus();
        if (current != null) {
            current.clearFocus();
        }
    }

    public void update(Food food) {
        if (food != null) {
            this.food = food;
            if (spinnerRecipeMeasureType != null) {
                boolean grams = food.usesMeasureType(Measure.Type.Weight);
                // Position 1 is the weight entry and position 0 the servings entry; false turns
                // off the selection animation.
                spinnerRecipeMeasureType.setSelection(grams ? 1 : 0, false);
                measureTypeLabel.setText(grams ? "Grams" : "Servings Per Recipe");
                servingMode = grams ? Measure.Type.Weight : Measure.Type.Recipe;
                if (food.getFoodId() != 0) {
                    spinnerRecipeMeasureType.setVisibility(View.GONE);
                }
            }
        }
        if (listView != null && listView.getAdapter() != null) {
            ((BaseAdapter)listView.getAdapter()).notifyDataSetChanged();
        }
        if (this.food != null && this.food.getIngredients() != null && totalGrams != null) {
            totalGrams.setText("Total Recipe Weight - " + Math.round(this.food.getIngredientWeight()) + "g");
        }
    }

    /**
     * Focuses v and opens the keyboard right away if v is on screen. Otherwise it waits until v is
     * attached, then posts the request so it runs after layout. The listener removes itself on
     * attach or detach, so each call fires at most once.
     */
    public void showVirtualKeyboard(final Context context, final View v) {
        if (context != null) {
            final InputMethodManager imm =
                    (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (v.isShown()) {
                v.requestFocus();
                imm.showSoftInput(v, InputMethodManager.SHOW_IMPLICIT);
            } else {
                v.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                    @Override
                    public void onViewAttachedToWindow(View attachedView) {
                        v.post(new Runnable() {
                            @Override
                            public void run() {
                                v.requestFocus();
                                imm.showSoftInput(v, InputMethodManager.SHOW_IMPLICIT);
                            }
                        });
                        v.removeOnAttachStateChangeListener(this);
                    }

                    @Override
                    public void onViewDetachedFromWindow(View detachedView) {
                        v.removeOnAttachStateChangeListener(this);
                    }
                });
            }
        }
    }

    /**
     * Removes the measure if it is a non-atomic gram measure or an ounce measure, or, for a recipe
     * food, a full-recipe or recipe-grams measure. This is the same test getView uses for blank
     * rows, so an edit that turns a measure into one of these makes it disappear from the food.
     */
    private void checkDuplicate(Measure measure) {
        if ((measure.isGrams() && !measure.isAtomic()) ||
                measure.isOz() ||
                (food.isRecipe() && (measure.isFullRecipe() || measure.isRecipeGrams()))) {
            food.removeMeasure(measure);
            if (listView != null && listView.getAdapter() != null) {
                ((BaseAdapter)listView.getAdapter()).notifyDataSetChanged();
            }
        }
    }

    /**
     * The spinner is disabled while the measures are converted and enabled again afterwards.
     */
    private void onChangeMeasureType() {
        if (food != null) {
            spinnerRecipeMeasureType.setEnabled(false);
            // Position 0 converts to servings. Gram and ounce weight measures are dropped, and
            // every other weight measure becomes Recipe with value weight / value. For example, a
            // 600 g recipe with a 150 g measure gives 4 servings per recipe.
            if (spinnerRecipeMeasureType.getSelectedItemPosition() == 0) {
                // change from grams to servings
                servingMode = Measure.Type.Recipe;
                measureTypeLabel.setText("Servings Per Recipe");
                double weight = food.getRecipeWeight();
                // Iterates over a copy because the loop removes entries from the food's own
                // measure list.
                List<Measure> list = new ArrayList<>(food.getMeasures());
                for (Measure m : list) {
                    if (m.getType() == Measure.Type.Weight) {
                        if (m.isGrams() || m.isOz()) {
                            food.removeMeasure(m);
                        } else {
                            m.setType(Measure.Type.Recipe);
                            if (m.getValue() > 0) {
                                m.setValue(weight / m.getValue());
                            } else if (m.getDescription().equals("full recipe")) {
                                m.setValue(1);
                            }
                            // default, leave as is
                        }
                    }
                }
            } else {
                servingMode = Measure.Type.Weight;
                measureTypeLabel.setText("Grams");
                double weight = food.getRecipeWeight();

                boolean gramFound = false;
                // Nothing is removed in this branch, so the live list is iterated and the gram
                // measure is added only after the loop.
                for (Measure m : food.getMeasures()) {
                    // convert recipe-based measures to weight-based ones
                    if (m.isRecipe()) {
                        // A recipe-grams measure becomes a 1 g weight measure. Other recipe
                        // measures invert the earlier conversion, so a 600 g recipe with 4
                        // servings gives 150 g per measure.
                        if (m.isRecipeGrams()) {
                            m.setType(Measure.Type.Weight);
                            m.setValue(1);
                        } else {
                            m.setType(Measure.Type.Weight);
                            if (m.getValue() > 0) {
                                m.setValue(weight / m.getValue());
                            }
                        }
                    }
                    if (m.isGrams() || m.isRecipeGrams()) {
                        gramFound = true;
                    }
                }
                // Ensures the converted food keeps a gram measure; an existing gram or
                // recipe-grams measure counts.
                if (!gramFound) {
                    // add g measure
                    food.addMeasure(Measure.GRAM);
                }
            }
            spinnerRecipeMeasureType.setEnabled(true);
        }
        if (listView != null && listView.getAdapter() != null) {
            ((BaseAdapter)listView.getAdapter()).notifyDataSetChanged();
        }
    }

    private class MeasureListAdapter extends BaseAdapter {

        /**
         * Holds positions drawn as blank rows, or shifted after one, so later rows can correct
         * their colour parity.
         */
        private Set<Integer> skipped = new HashSet<>();
        private LayoutInflater inflater;
        private Context context;

        public MeasureListAdapter(Context context) {
            this.inflater = LayoutInflater.from(context);
            this.context = context;
        }

        @Override
        public int getCount() {
            return getMeasureCount();
        }

        private int getMeasureCount() {
            if (food == null) {
                return 0;
            }
            List<Measure> measures = food.getMeasures();

            if (measures != null) {
                return measures.size();
            }
            return 0;
        }

        private Measure getMeasure(int position) {
            List<Measure> measures = food.getMeasures();

            if (measures != null && position < measures.size()) {
                return measures.get(position);
            }
            return null;
        }

        @Override
        public Object getItem(int i) {
            return getMeasure(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }


        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            // Hidden measures get an empty layout with no tag, so they never reach the binding
            // code below.
            final Measure measure = getMeasure(position);
            if ((measure.isGrams() && !measure.isAtomic()) ||
                    measure.isOz() ||
                    (food.isRecipe() && (measure.isFullRecipe() || measure.isRecipeGrams()))) {
                skipped.add(position);
                return inflater.inflate(R.layout.empty_list_item, parent, false);
            }

            final MeasureViewHolder holder;

            // A recycled blank row has no tag, so a full measure row is inflated instead of
            // reusing it.
            if (convertView == null || convertView.getTag() == null) {
                convertView = inflater.inflate(R.layout.measure_item_view, parent, false);
                holder = new MeasureViewHolder();
                holder.name = convertView.findViewById(R.id.edtMeasureName);
                holder.value = convertView.findViewById(R.id.edtMeasureValue);
                holder.num = convertView.findViewById(R.id.edtMeasureNum);
                holder.btnRemove = convertView.findViewById(R.id.btnRemove);

                convertView.setTag(holder);
            } else {
                holder = (MeasureViewHolder) convertView.getTag();
            }

            // hidden rows are skipped so the alternating colours stay in step
            int pos = position;
            // This relies on rows being bound in ascending order. For example, if position 0 is
            // hidden and 1 and 2 are visible, row 1 uses parity 0 (grey) and marks itself skipped,
            // so row 2 uses parity 1 (white).
            if (skipped.contains(position - 1)) {
                pos = position - 1;
                skipped.add(position);
            } else {
                skipped.remove(position);
            }

            if (pos % 2 == 0) {
                convertView.setBackgroundColor(Color.parseColor("#F2F2F2"));
            } else {
                convertView.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.white));
            }

            if (holder != null && measure != null) {

                // Old watchers are detached before the setText calls below, so binding does not
                // write the displayed values into this or a previously bound measure. Because each
                // variable is then nulled, fresh watchers bound to this measure are always
                // attached.
                TextWatcher nameListener = null;
                Object o = holder.name.getTag();
                if (o instanceof TextWatcher) {
                    nameListener = (TextWatcher) o;
                }
                if (nameListener != null) {
                    holder.name.removeTextChangedListener(nameListener);
                    nameListener = null;
                }

                TextWatcher numListener = null;
                o = holder.num.getTag();
                if (o instanceof TextWatcher) {
                    numListener = (TextWatcher) o;
                }
                if (numListener != null) {
                    holder.num.removeTextChangedListener(numListener);
                    numListener = null;
                }

                TextWatcher valueListener = null;
                o = holder.value.getTag();
                if (o instanceof TextWatcher) {
                    valueListener = (TextWatcher) o;
                }
                if (valueListener != null) {
                    holder.value.removeTextChangedListener(valueListener);
                    valueListener = null;
                }

                // Doubles are shown by string concatenation, so an amount of 1 appears as "1.0".
                holder.value.setText(measure.getValue() +"");
                holder.name.setText(measure.getDescription());
                holder.num.setText(measure.getAmount() + "");

                holder.btnRemove.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Utils.hideKeyboard(getContext(), getActivity().getWindow().getDecorView());
                        // Removes whatever measure sits at this position when clicked, which is
                        // looked up again rather than taken from the captured measure.
                        food.removeMeasure(getMeasure(position));
                        if (listView != null && listView.getAdapter() != null) {
                            ((BaseAdapter)listView.getAdapter()).notifyDataSetChanged();
                        }
                    }
                });

                if (nameListener == null) {
                    final MeasureViewHolder viewHolder = holder;
                    nameListener = new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                        }

                        @Override
                        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                        }

                        @Override
                        public void afterTextChanged(Editable editable) {
                            // Writes only when the text differs from the description, so the
                            // binding's own setText causes no change. The watcher is detached
                            // during the write and then re-attached from the tag.
                            if (!viewHolder.name.getText().toString().equals(measure.getDescription())) {
                                viewHolder.name.removeTextChangedListener((TextWatcher) viewHolder.name.getTag());
                                String v = viewHolder.name.getText().toString();
                                measure.setDescription(v);
                                checkDuplicate(measure);
                                viewHolder.name.addTextChangedListener((TextWatcher) viewHolder.name.getTag());
                            }
                        }
                    };
                    holder.name.setTag(nameListener);
                    holder.name.addTextChangedListener(nameListener);
                }

                if (numListener == null) {
                    final MeasureViewHolder viewHolder = holder;
                    numListener = new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                        }

                        @Override
                        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                        }

                        @Override
                        public void afterTextChanged(Editable editable) {
                            // The comparison uses the same "1.0" form as binding, so a fresh bind
                            // is ignored but typing "1" is parsed to 1.0. Unparseable text such as
                            // "" or "." sets the amount to 0 and skips checkDuplicate.
                            if (!viewHolder.num.getText().toString().equals(measure.getAmount() + "")) {
                                viewHolder.num.removeTextChangedListener((TextWatcher) viewHolder.num.getTag());
                                String v = viewHolder.num.getText().toString();
                                try {
                                    measure.setAmount(Double.parseDouble(v));
                                    checkDuplicate(measure);
                                } catch (Exception e) {
                                    measure.setAmount(0);
                                }
                                viewHolder.num.addTextChangedListener((TextWatcher) viewHolder.num.getTag());
                            }
                        }
                    };
                    holder.num.setTag(numListener);
                    holder.num.addTextChangedListener(numListener);
                }

                if (valueListener == null) {
                    final MeasureViewHolder viewHolder = holder;
                    valueListener = new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                        }

                        @Override
                        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                        }

                        @Override
                        public void afterTextChanged(Editable editable) {
                            // Unlike the other two watchers, this one writes on every change with
                            // no comparison; unparseable text sets the value to 0.
                            viewHolder.value.removeTextChangedListener((TextWatcher) viewHolder.value.getTag());
                            String v = viewHolder.value.getText().toString();
                            try {
                                measure.setValue(Double.parseDouble(v));
                                checkDuplicate(measure);
                            } catch (Exception e) {
                                measure.setValue(0);
                            }
                            viewHolder.value.addTextChangedListener((TextWatcher) viewHolder.value.getTag());
                        }
                    };
                    holder.value.setTag(valueListener);
                    holder.value.addTextChangedListener(valueListener);
                }
            }
            // Opens the keyboard only for the measure just added, then clears justAdded so later
            // rebinds do not reopen it.
            if (measure != null && measure == justAdded) {
                showVirtualKeyboard(context, holder.num);
                justAdded = null;
            }
            return convertView;
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Reloads the food when the fragment becomes visible while already resumed.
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
