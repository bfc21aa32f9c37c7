/*
 * Edits the name, serving, category, comments and per-serving nutrient amounts of a food, then
 * saves, retires or deletes it through server queries. onViewCreated pulls the barcode, food and
 * shared amount map from the host activity before setupViews builds the list, and onResume then
 * fills the fields and calls showData to load nutrient definitions off the main thread.
 * NutrientAdapter shows each nutrient as a pair of linked amount and percent-of-daily-intake
 * fields, and every edit is written back into the amount map. save validates the inputs, converts
 * amounts to per-100-gram values and, for a food that is already in use, asks whether to change it
 * in place or replace it with a new copy. All server work runs on background threads or AsyncTasks
 * behind one shared progress dialog.
 */
package com.fenrovo.android.fragments;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.fenrovo.android.Crondroid;
import com.fenrovo.android.FenrovoApplication;
import com.fenrovo.android.R;
import com.fenrovo.android.activities.NewFoodActivity;
import com.fenrovo.android.exceptions.QueryException;
import com.fenrovo.android.helpers.UIHelper;
import com.fenrovo.android.model.Food;
import com.fenrovo.android.model.FoodUsage;
import com.fenrovo.android.model.Measure;
import com.fenrovo.android.model.NutrientInfo;
import com.fenrovo.android.utils.FenrovoQuery;
import com.fenrovo.android.utils.Utils;
import com.google.common.base.Strings;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;
import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

/**
 * Its host must be a NewFoodActivity, because getHomeActivity casts to that type and the barcode,
 * food, amount map and header methods come from it.
 */
public class AddFoodFragment extends BaseFragment {

    EditText edtFoodName;
    EditText edtServingName;
    EditText edtWeighs;
    StickyListHeadersListView stickyList;
    NutrientAdapter adapter;
    LinearLayout content;
    Spinner categorySpinner;
    EditText commentsText;

    /**
     * Barcode handed over by the host activity, stored on the food at save time only when it is
     * not null.
     */
    String barcode = null;
    /**
     * Food being edited, or null when a new food is being created; many branches below depend on
     * this null check.
     */
    Food food = null;
    /**
     * Set on the first onResume that sees a food, so later resumes do not overwrite what the user
     * has typed into the fields.
     */
    boolean isEditingState = false;

    /**
     * Gram weight of the food's default measure; showData uses it to scale stored per-100-gram
     * nutrient values into per-serving amounts.
     */
    double mGrams = 0;
    /**
     * Id of the default measure being edited, looked up again in save to update that measure in
     * place.
     */
    int mMeasureId = 0;

    /**
     * Shared by reference with the adapter, so initHeaderList can rebuild the rows by clearing and
     * refilling this list, and notifyDataSetChanged then shows them.
     */
    List<NutrientInfo> nutrientInfoList;
    /**
     * Nutrient id mapped to the amount for one serving; it is the same map object the host
     * activity returns, so edits made here are visible through the activity.
     */
    HashMap<Integer, Double> amountMap;
    /**
     * Single progress dialog reused by save, delFood and DelFoodTask; each dismisses any previous
     * one before showing a new one.
     */
    ProgressDialog dialog = null;

    public AddFoodFragment() {
        // Stays null until onViewCreated takes the map from the activity, so the adapter and
        // showData must not run before that.
        amountMap = null;
        nutrientInfoList = new ArrayList<>();
    }

    @Override
    public void onResume() {
        super.onResume();
        adapterNotify();

        // The isEditingState guard makes the field filling run once per fragment instance; without
        // it every resume would reset the name, serving and weight.
        if (food != null && !isEditingState) {
            isEditingState = true;
            getHomeActivity().setHeaderbarForEditing();
            edtFoodName.setText(food.getName());
            food.getMeasures();
            mMeasureId = food.getDefaultMeasureId();
            Measure mea = food.getMeasure(mMeasureId);
            if (mea != null) {
                edtServingName.setText(mea.getName());
                mGrams = mea.getValue();
                edtWeighs.setText(String.valueOf(mGrams));
                // Atomic measures have no gram weight to show, so the field is cleared and hinted
                // as not applicable, while mGrams still keeps the measure's value for scaling.
                if (mea.isAtomic()) {
                    edtWeighs.setHint("n/a");
                    edtWeighs.setText("");
                } else {
                    edtWeighs.setHint("");
                }
            }
            if (food.getComments() != null) {
                commentsText.setText(food.getComments());
            }
            categorySpinner.setSelection(food.getCategory());
        } else if (food == null) {
            edtWeighs.setHint("n/a");
        }
        // Runs on every resume; existing entries in amountMap are kept, so values typed before a
        // pause are not overwritten.
        showData();
    }

    /**
     * Null-safe because onResume may run this before setupViews has created the adapter in unusual
     * lifecycles.
     */
    public void adapterNotify() {
        if (adapter != null)
            adapter.notifyDataSetChanged();
    }

    @Override
    public void onPause() {
        super.onPause();
        hideKeyboard();
    }

    /**
     * Uses the fragment view's window token, so it needs getView() to be non-null; it is called
     * from onPause, from list drags and from touches on the outer layout.
     */
    void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Called from onViewCreated after the activity data is read; it wires the views, the list
     * adapter and the touch, scroll and layout listeners.
     */
    void setupViews(View root) {
        content = (LinearLayout) root.findViewById(R.id.foodContent);
        edtFoodName = (EditText) root.findViewById(R.id.edtFoodName);
        edtServingName = (EditText) root.findViewById(R.id.edtServingName);
        edtWeighs = (EditText) root.findViewById(R.id.edtWeighs);
        stickyList = (StickyListHeadersListView) root.findViewById(R.id.nutrientList);
        categorySpinner = (Spinner) root.findViewById(R.id.category_spinner);
        commentsText = (EditText) root.findViewById(R.id.commentText);

        // Stored for setListHeight, which needs the full screen height after the first layout
        // pass.
        windowHeight = Utils.getScreenHeight(getHomeActivity());
        // Heights are only known after layout, so the list height is computed in a one-time global
        // layout callback.
        getHomeActivity().getRoot().getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removed at once so the height is set a single time and not on every later layout
                // change, such as the keyboard opening.
                getHomeActivity().getRoot().getViewTreeObserver().removeOnGlobalLayoutListener(this);
                setListHeight();
            }
        });

        // Until the layout callback runs, the list keeps the fixed minimum height.
        Utils.setSpinnerDropDownColor(getContext(), categorySpinner);

        adapter = new NutrientAdapter(getHomeActivity(), nutrientInfoList);
        stickyList.setAdapter(adapter);
        stickyList.setMinimumHeight(MIN_LIST_HEIGHT);

        // The listener returns false in every case, so the list still receives and scrolls with
        // the touch; it only changes whether the parent may take over the gesture.
        stickyList.getWrappedList().setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN://点击ListView的时候
                        //通知父控件现在进行的是本控件的操作，不要对我的操作进行干扰
                        view.getParent().requestDisallowInterceptTouchEvent(true);
                        break;
                    case MotionEvent.ACTION_MOVE:
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL://点击ListView之后手指抬起
                        //通知父控件，你可以进行干扰了
                        view.getParent().requestDisallowInterceptTouchEvent(false);
                        break;
                }
                return false;
            }
        });

        stickyList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                switch (scrollState) {
                    case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                        // Drop focus and the keyboard once the user starts dragging the list
                        View v = getHomeActivity().getCurrentFocus();
                        if (null != v) {
                            v.clearFocus();
                        }

                        hideKeyboard();
                        break;
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });

        // Touching the outer layout hides the keyboard; returning false lets the touch continue to
        // its normal handlers.
        root.findViewById(R.id.add_food_layout).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                hideKeyboard();
                return false;
            }
        });
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // These must be read before setupViews, because the adapter reads amountMap in getView and
        // onResume reads food.
        barcode = getHomeActivity().getBarcode();
        food = getHomeActivity().getFood();
        amountMap = getHomeActivity().getAmountMap();
        setupViews(view);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_add_food, container, false);
        return root;
    }

    /**
     * Floor for the list height in pixels, applied both before layout and after setListHeight
     * computes the free space.
     */
    private final int MIN_LIST_HEIGHT = 700;
    private int windowHeight;

    /**
     * Gives the list whatever screen height the form content and header leave, but never less than
     * MIN_LIST_HEIGHT; for example 1920 - (900 + 150) gives 870, while 1920 - (1400 + 150) gives
     * 370, which is raised to 700.
     */
    private void setListHeight() {
        int contentHeight = content.getHeight();
        // The header may be absent, in which case it counts as zero height.
        int headerHeight = getHomeActivity().getHeaderMain() != null ? getHomeActivity().getHeaderMain().getHeight() : 0;
        int height = windowHeight - (contentHeight + headerHeight);
        if (height < MIN_LIST_HEIGHT) {
            height = MIN_LIST_HEIGHT;
        }
        stickyList.setMinimumHeight(height);
    }

    /**
     * Network or cache work runs on a plain thread, while adapter and list changes are posted back
     * to the UI thread.
     */
    void showData() {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // True when no nutrient definitions are cached yet, in which case they are
                    // loaded and the row list must be rebuilt after loading.
                    final boolean fetched = NutrientInfo.getNutrients() == null || NutrientInfo.getNutrients().isEmpty();
                    if (fetched) {
                        FenrovoQuery.getNutrients();
                    }

                    // The fragment may have been detached while loading; without an activity there
                    // is no UI thread to post to, so the update is skipped.
                    if (getHomeActivity() != null && adapter != null) {
                        getHomeActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (fetched) {
                                    initHeaderList();
                                }
                                // Seeds amounts from the food's stored per-100-gram values; for
                                // example 20 per 100 g with mGrams 150 gives 20 / 100 * 150 = 30
                                // for the serving.
                                if (food != null) {
                                    Map<Integer, Double> nutrientsMap = food.getNutrients();
                                    for (Map.Entry<Integer, Double> item : nutrientsMap.entrySet()) {
                                        Double val = item.getValue() / 100.0 * mGrams;
                                        // Only missing ids are filled, so amounts the user has
                                        // already edited, or that the activity already holds, win
                                        // over the stored values.
                                        if (!amountMap.containsKey(item.getKey())) {
                                            amountMap.put(item.getKey(), val);
                                        }
                                    }
                                }
                                adapterNotify();
                            }
                        });
                    }
                } catch (QueryException e) {
                    e.printStackTrace();
                    Crondroid.handleError(getHomeActivity(), "", e);
                }
            }
        });
        thread.start();
    }

    /**
     * Builds a flat row list grouped by category in the enum's order, so each category's rows are
     * contiguous as the sticky headers need.
     */
    private void initHeaderList() {
        nutrientInfoList.clear();

        for (NutrientInfo.Category category : NutrientInfo.Category.values()) {

            List<NutrientInfo> infos = new ArrayList<NutrientInfo>(NutrientInfo.getCategory(category));

            for (NutrientInfo item : infos) {
                // Only top-level nutrients start a walk here; their descendants are added by
                // addNutrientRow right after them.
                if (item.getParentId() == null) {
                    addNutrientRow(item, infos, nutrientInfoList);
                }
            }
        }
    }

    /**
     * Depth-first walk that adds a nutrient and then, recursively, every nutrient whose parent id
     * matches it, so children follow their parent in the list.
     */
    private void addNutrientRow(NutrientInfo info, List<NutrientInfo> all, List<NutrientInfo> list) {
        // The NET_CARBS row itself is left out, but the loop below still runs, so its children are
        // still listed.
        if (info.getId() != NutrientInfo.NET_CARBS)
            list.add(info);
        for (NutrientInfo item : all) {
            if (item.getParentId() != null && item.getParentId() == info.getId()) {
                addNutrientRow(item, all, list);
            }
        }
    }

    /**
     * Each row has two editable fields, an amount and a percent of the reference daily intake,
     * kept in step by a pair of text watchers, with amounts saved into amountMap.
     */
    class NutrientAdapter extends BaseAdapter implements StickyListHeadersAdapter {

        private List<NutrientInfo> nutrientInfos;
        private LayoutInflater inflater;

        public NutrientAdapter(Context context, List<NutrientInfo> values) {
            inflater = LayoutInflater.from(context);
            nutrientInfos = values;
            // Fills the shared list from whatever nutrient definitions are cached now; showData
            // rebuilds it again if it has to load them first.
            initHeaderList();
        }

        @Override
        public int getCount() {
            if (null == nutrientInfos) {
                return 0;
            }
            return nutrientInfos.size();
        }

        @Override
        public Object getItem(int position) {
            return nutrientInfos.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Rows are recycled, so the watchers from the row's previous binding are removed before
         * new text is set; otherwise setting text would fire them and save this row's text under
         * the old nutrient's id.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final ViewHolder holder;
            final View view;
            if (convertView == null) {
                holder = new ViewHolder();
                view = inflater.inflate(R.layout.nutrient_info_item, parent, false);
                holder.tvNutrientName = (TextView) view.findViewById(R.id.tvNutrientName);
                holder.tvNutrientPercent = (EditText) view.findViewById(R.id.tvNutrientPercent);
                holder.tvNutrientUnit = (TextView) view.findViewById(R.id.tvNutrientUnit);
                holder.tvNutrientValue = (EditText) view.findViewById(R.id.tvNutrientValue);
                view.setTag(holder);
            } else {
                view = convertView;
                holder = (ViewHolder) view.getTag();
            }
            NutrientInfo info = nutrientInfos.get(position);
            if (info != null) {
                holder.tvNutrientName.setText(info.getName());
                // Nutrients without a reference intake keep the percent field's space but hide it.
                if (info.getReferenceDailyIntake() == null) {
                    holder.tvNutrientPercent.setVisibility(View.INVISIBLE);
                } else {
                    holder.tvNutrientPercent.setVisibility(View.VISIBLE);
                }
                holder.tvNutrientUnit.setText(info.getUnit());

                // Both flags are always true here, so new watchers are attached on every bind.
                boolean tvNutrientValueNeedTextWatcher = true;
                boolean tvNutrientPercentNeedTextWatcher = true;

                // Each EditText's tag holds its current watcher, which is how a recycled row finds
                // the watcher to remove.
                TextWatcher oldAmountWatcher = (TextWatcher) holder.tvNutrientValue.getTag();
                if (oldAmountWatcher != null) {
                    holder.tvNutrientValue.removeTextChangedListener(oldAmountWatcher);
                }
                TextWatcher oldPercentWatcher = (TextWatcher) holder.tvNutrientPercent.getTag();
                if (oldPercentWatcher != null) {
                    holder.tvNutrientPercent.removeTextChangedListener(oldPercentWatcher);
                }

                // Text is set while no watchers are attached, so showing a stored amount does not
                // write back into amountMap.
                final Double mval = amountMap.get(info.getId());
                if (null != mval) {
                    holder.tvNutrientValue.setText(String.format(Locale.US, "%.2f", mval));
                    holder.tvNutrientValue.setTextColor(Color.BLACK);
                    if (info.getReferenceDailyIntake() != null) {
                        // Percent is amount over reference intake times 100, for example 30 / 60 *
                        // 100 shows "50.0%".
                        holder.tvNutrientPercent.setText(String.format("%.1f%%", ((mval * 1.0f) / (info.getReferenceDailyIntake().doubleValue() * 1.0f)) * 100f));
                        holder.tvNutrientPercent.setTextColor(Color.BLACK);
                    }
                } else {
                    // Rows with no stored amount are cleared so a recycled row does not show the
                    // previous nutrient's values.
                    holder.tvNutrientValue.getText().clear();
                    holder.tvNutrientPercent.getText().clear();
                }

                if (tvNutrientValueNeedTextWatcher) {
                    TextWatcher amountWatcher = new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {}

                        @Override
                        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2){

                        }

                        @Override
                        public void afterTextChanged(Editable editable) {
                            // The percent watcher is detached while the percent text is rewritten;
                            // otherwise it would rewrite the amount field and the two watchers
                            // would keep triggering each other.
                            TextWatcher watch = (TextWatcher) holder.tvNutrientPercent.getTag();
                            holder.tvNutrientPercent.removeTextChangedListener(watch);

                            String s = holder.tvNutrientValue.getText().toString();
                            if (Strings.isNullOrEmpty(s)) {
                                holder.tvNutrientPercent.getText().clear();
                            } else {
                                try {
                                    Double val = Double.parseDouble(s);
                                    // The percent is only updated for a positive reference intake,
                                    // which avoids dividing by zero; for example 12 with an intake
                                    // of 80 gives "15.0%".
                                    if (info.getReferenceDailyIntake() != null && info.getReferenceDailyIntake() > 0.0) {
                                        String percents = String.format("%.1f", val / info.getReferenceDailyIntake() * 100) + "%";
                                        holder.tvNutrientPercent.setText(percents);
                                    }
                                } catch (NumberFormatException e) {
                                    holder.tvNutrientPercent.getText().clear();
                                }
                            }

                            // Saved even when the text does not parse, in which case saveAmounts
                            // stores 0.0 for this nutrient.
                            saveAmounts(holder.tvNutrientValue, info.getId());
                            holder.tvNutrientPercent.addTextChangedListener(watch);
                        }
                    };

                    holder.tvNutrientValue.setTag(amountWatcher);
                    holder.tvNutrientValue.addTextChangedListener(amountWatcher);
                }

                if (tvNutrientPercentNeedTextWatcher) {
                    TextWatcher percentWatcher = new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {}

                        @Override
                        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                        }

                        @Override
                        public void afterTextChanged(Editable editable) {
                            TextWatcher amountWatcher = (TextWatcher) holder.tvNutrientValue.getTag();
                            holder.tvNutrientValue.removeTextChangedListener(amountWatcher);
                            // The "%" shown in the field is stripped before parsing, so "15.0%"
                            // and "15" both parse to 15.
                            String s1 = holder.tvNutrientPercent.getText().toString().replace("%", "");
                            if (Strings.isNullOrEmpty(s1)) {
                                holder.tvNutrientValue.getText().clear();
                            } else {
                                try {
                                    Double val = Double.parseDouble(s1);
                                    if (info.getReferenceDailyIntake() != null && info.getReferenceDailyIntake() > 0.0) {
                                        // Converts a percent back to an amount, for example 25
                                        // with an intake of 80 gives "20.00"; Locale.US keeps the
                                        // decimal point parseable by saveAmounts.
                                        String amount = String.format(Locale.US, "%.2f", (val / 100f) * (info.getReferenceDailyIntake()));
                                        holder.tvNutrientValue.setText(amount);
                                    }
                                } catch (NumberFormatException e) {
                                    holder.tvNutrientValue.getText().clear();
                                }
                            }

                            // Always stores the amount field, so a percent edit is saved as the
                            // amount it produced; when the intake is missing or zero the unchanged
                            // amount is saved again.
                            saveAmounts(holder.tvNutrientValue, info.getId());
                            holder.tvNutrientValue.addTextChangedListener(amountWatcher);
                        }
                    };

                    holder.tvNutrientPercent.setTag(percentWatcher);
                    holder.tvNutrientPercent.addTextChangedListener(percentWatcher);
                }
            }

            // Indents by depth: 75 px for a nutrient whose parent also has a parent, 50 px for a
            // direct child and none for a top-level row.
            if (info.getParentId() != null) {
                NutrientInfo parentInfo = NutrientInfo.get(info.getParentId());
                if (parentInfo != null && parentInfo.getParentId() != null) {
                    holder.tvNutrientName.setPadding(75, 0, 0, 0);
                } else {
                    holder.tvNutrientName.setPadding(50, 0, 0, 0);
                }
            } else {
                holder.tvNutrientName.setPadding(0, 0, 0, 0);
            }

            return view;
        }

        /**
         * Parses the amount field into amountMap under the given id; empty or unparsable text does
         * not throw, it stores 0.0.
         */
        private void saveAmounts(EditText v, int infoId) {
            String str = v.getText().toString();
            Double value = 0.0;

            try {
                value = Double.valueOf(str);
            } catch (Exception e) {
            }

            amountMap.put(infoId, value);
        }

        @Override
        public View getHeaderView(int position, View convertView, ViewGroup parent) {
            HeaderViewHolder holder;
            View view;
            if (convertView == null) {
                holder = new HeaderViewHolder();
                view = inflater.inflate(R.layout.nutrient_info_header, parent, false);
                holder.tvCategory = (TextView) view.findViewById(R.id.tvCategoryName);
                view.setTag(holder);
            } else {
                view = convertView;
                holder = (HeaderViewHolder) view.getTag();
            }

            // The header label is the raw enum constant name of the row's category.
            String name = nutrientInfos.get(position).getCategory().name();
            holder.tvCategory.setText(name);
            return view;
        }

        /**
         * The category ordinal groups rows under one header; this relies on initHeaderList keeping
         * each category's rows together.
         */
        @Override
        public long getHeaderId(int position) {
            return nutrientInfos.get(position).getCategory().ordinal();
        }

        class HeaderViewHolder {
            TextView tvCategory;
        }

        class ViewHolder {
            TextView tvNutrientName;
            EditText tvNutrientPercent;
            EditText tvNutrientValue;
            TextView tvNutrientUnit;
        }
    }

    /**
     * Validates the form on the UI thread, builds the food to save, then does the server calls on
     * a background thread; isnew is passed on to Utils.addOrEditFood and also skips the usage
     * check.
     */
    public void save(boolean isnew) {
        if (getHomeActivity() == null) {
            return;
        }

        final boolean isNew = isnew;
        String foodStr = edtFoodName.getText().toString();
        String servingStr = edtServingName.getText().toString();
        String weighsStr = edtWeighs.getText().toString();

        // Name and serving must contain something other than whitespace, or a warning is shown and
        // nothing is saved.
        if (Strings.isNullOrEmpty(foodStr) || foodStr.trim().isEmpty()) {
            UIHelper.showWarningDialog(getHomeActivity(), "Warning", "Please input food name");
            return;
        }

        if (Strings.isNullOrEmpty(servingStr) || servingStr.trim().isEmpty()) {
            UIHelper.showWarningDialog(getHomeActivity(), "Warning", "Please input serving name");
            return;
        }

        // An empty weight is only rejected when editing a food whose current measure is a weight
        // measure; otherwise an empty weight means an atomic serving.
        if (Strings.isNullOrEmpty(weighsStr) && isEditingState && food.getMeasure(mMeasureId) != null
                && food.getMeasure(mMeasureId).getType() == Measure.Type.Weight) {
            UIHelper.showWarningDialog(getHomeActivity(), "Warning", "Please input weight");
            return;
        }

        try {
            // With no weight the serving becomes atomic and counts as 100 grams, so the per-100
            // conversion below leaves the amounts unchanged.
            final Measure.Type type = Strings.isNullOrEmpty(weighsStr) ? Measure.Type.Atomic : Measure.Type.Weight;
            final Double grams = Strings.isNullOrEmpty(weighsStr) ? 100 : Double.parseDouble(weighsStr);
            // A weight of zero or below is rejected; besides being meaningless it would make the
            // 100 / grams factor below divide by zero or turn negative.
            if (type == Measure.Type.Weight && grams <= 0) {
                UIHelper.showWarningDialog(getHomeActivity(), "Warning", "Please input a valid gram weight for the serving size");
                return;
            }
            final Food foodToSave = food != null ? food : new Food();

            // When editing, the existing default measure is updated in place; a new measure with
            // id 1 is added only when that lookup finds none or the food is new.
            if (isEditingState) {
                Measure mea = food.getMeasure(mMeasureId);
                if (mea != null) {
                    mea.setDescription(servingStr);
                    mea.setValue(grams);
                    mea.setType(type);
                } else {
                    foodToSave.addMeasure(new Measure(1, servingStr, grams, type));
                }
            } else {
                foodToSave.addMeasure(new Measure(1, servingStr, grams, type));
            }

            foodToSave.setName(foodStr);
            // The owner is always set to the current user's id, including when editing an existing
            // food.
            foodToSave.setOwner(FenrovoApplication.get().getCurrentUser().getUserId());

            if (barcode != null) {
                foodToSave.setBarcode(barcode);
            }

            foodToSave.setCategory(categorySpinner.getSelectedItemPosition());
            if (commentsText.getText() != null) {
                foodToSave.setComments(commentsText.getText().toString().trim());
            }

            // Amounts are stored per serving but saved per 100 grams, for example 30 for a 150 g
            // serving becomes 30 * (100 / 150) = 20.
            for (Map.Entry<Integer, Double> entry : amountMap.entrySet()) {
                double perHundred = entry.getValue() * (100.0 / grams);
                foodToSave.setNutrientAmount(entry.getKey(), perHundred);
            }

            // Shown through runOnUiThread, so it is posted to the UI thread before the background
            // thread below starts its work.
            getHomeActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Crondroid.dismiss(dialog);
                    dialog = ProgressDialog.show(getHomeActivity(), "", "Loading...", true);
                }
            });

            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        //Determine if user is editing or creating a new food
                        if (!isNew && foodToSave.getFoodId() != 0) {
                            //Food is being edited
                            //Need to first determine that if the food is in use
                            JSONObject stats = FenrovoQuery.foodStats(foodToSave.getFoodId());
                            // Without usage stats the food is saved in place with no question
                            // asked.
                            if (stats != null) {
                                final FoodUsage usage = new FoodUsage(stats);
                                // Only a food that is used in servings or as an ingredient
                                // triggers the choice between changing it everywhere and keeping
                                // the old version.
                                if (usage.servings > 0 || usage.ingredients > 0) {
                                    getHomeActivity().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            UIHelper.showMessageDialogWithCallback(getActivity(),
                                                    "Change Existing Usage?",
                                                    Utils.usageString(usage),
                                                    "Yes",
                                                    "No",
                                                    new DialogInterface.OnClickListener() {
                                                        // "Yes" saves over the existing food, so every
                                                        // serving and recipe that uses it sees the new
                                                        // values.
                                                        public void onClick(DialogInterface dialogInterface, int id) {
                                                            Thread thread = new Thread(new Runnable() {
                                                                @Override
                                                                public void run() {
                                                                    try {
                                                                        Utils.addOrEditFood(foodToSave, isNew, getActivity(), dialog, barcode);
                                                                    } catch (QueryException e) {
                                                                        Crondroid.handleError(getHomeActivity(), "", e);
                                                                    } finally {
                                                                        Crondroid.dismiss(dialog);
                                                                    }
                                                                }
                                                            });
                                                            thread.start();
                                                        }
                                                    },
                                                    new DialogInterface.OnClickListener() {
                                                        // "No" saves the food as a new one by clearing its
                                                        // id, then retires the old id in favour of the id
                                                        // the new food received, leaving existing usages on
                                                        // the old version.
                                                        public void onClick(DialogInterface dialogInterface, int id) {
                                                            Thread thread = new Thread(new Runnable() {
                                                                @Override
                                                                public void run() {
                                                                    try {
                                                                        int old_id = food.getFoodId();
                                                                        food.setFoodId(0);
                                                                        Utils.addOrEditFood(food, true, getActivity(), dialog, barcode);
                                                                        FenrovoQuery.retireFood(old_id, food.getFoodId());
                                                                    } catch (QueryException e) {
                                                                        Crondroid.handleError(getHomeActivity(), "", e);
                                                                    } finally {
                                                                        Crondroid.dismiss(dialog);
                                                                    }
                                                                }
                                                            });
                                                            thread.start();
                                                        }
                                                    });
                                        }
                                    });
                                } else {
                                    Utils.addOrEditFood(foodToSave, isNew, getActivity(), dialog, barcode);
                                }
                            } else {
                                Utils.addOrEditFood(foodToSave, isNew, getActivity(), dialog, barcode);
                            }
                        } else {
                            //Food is being created, just create it
                            Utils.addOrEditFood(foodToSave, isNew, getActivity(), dialog, barcode);
                        }
                    } catch (final Exception ex) {
                        Crondroid.dismiss(dialog);
                        Crondroid.handleError(getHomeActivity(), "", ex);
                        return;
                    }
                }
            });
            thread.start();
        } catch (NumberFormatException ex) {
            UIHelper.showWarningDialog(getHomeActivity(), "Warning", "Please input correct weighs");
            return;
        }
    }

    /**
     * First checks the user's rights, then fetches usage stats in the background and shows a
     * dialog whose two buttons delete or retire the food.
     */
    public void delFood() {

        if (Utils.invalidRights(food, getContext())) {
            return;
        }

        AsyncTask<String, Void, JSONObject> task = new AsyncTask<String, Void, JSONObject>() {
            @Override
            protected void onPreExecute() {
                Crondroid.dismiss(dialog);
                dialog = ProgressDialog.show(getHomeActivity(), "", "Loading...", true);
            }

            @Override
            protected JSONObject doInBackground(String... strings) {
                // An unsaved food, with no id, has nothing to check, so null is returned and no
                // dialog appears.
                if (food == null || food.getFoodId() == 0) {
                    return null;
                }
                JSONObject stats = null;
                try {
                    stats = FenrovoQuery.foodStats(food.getFoodId());
                } catch (Exception e) {
                    e.printStackTrace();
                    Crondroid.handleError(getHomeActivity(), "", e);
                }
                return stats;
            }

            @Override
            protected void onPostExecute(JSONObject s) {
                super.onPostExecute(s);
                Crondroid.dismiss(dialog);
                // A null result, from an unsaved food or a failed query, ends the flow with no
                // message beyond the error already reported.
                if (s != null) {
                    try {
                        UIHelper.deleteUsageDispaly(s, getActivity(), food.getName(), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                // The first button deletes the food outright, the second one
                                // retires it.
                                new DelFoodTask(food, false).execute();
                            }
                        }, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                new DelFoodTask(food, true).execute();
                            }
                        });
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        };
        task.execute();
    }

    /**
     * Deletes or retires one food by id, then closes the host activity with a delete result on
     * success or shows a toast on failure.
     */
    class DelFoodTask extends AsyncTask<String, Void, Boolean> {
        private Food food;
        private boolean retire = false;

        public DelFoodTask(Food food, boolean ret) {
            this.food = food;
            retire = ret;
        }

        @Override
        protected void onPreExecute() {
            Crondroid.dismiss(dialog);
            dialog = ProgressDialog.show(getHomeActivity(), "", "Loading...", true);
        }

        @Override
        protected Boolean doInBackground(String... strings) {
            // An unsaved food cannot be deleted, so this counts as a failure and the toast is
            // shown.
            if (food == null || food.getFoodId() == 0) {
                return false;
            }
            boolean deleted = false;
            try {
                if (retire) {
                    // Retiring here passes 0 as the replacement id, unlike the save path, which
                    // passes the id of the new copy.
                    deleted = FenrovoQuery.retireFood(food.getFoodId(), 0);
                } else {
                    deleted = FenrovoQuery.delFoodById(food.getFoodId());
                }
            } catch (Exception e) {
                Crondroid.dismiss(dialog);
                Crondroid.handleError(getHomeActivity(), "", e);
                return false;
            }
            return deleted;
        }

        @Override
        protected void onPostExecute(Boolean b) {
            super.onPostExecute(b);
            Crondroid.dismiss(dialog);
            // The result tells the caller the food was deleted, with food id 0 since no food
            // replaces it.
            if (b) {
                Intent intent = new Intent();
                intent.putExtra("type", "delete");
                intent.putExtra("foodid", 0);
                getHomeActivity().setResult(Activity.RESULT_OK, intent);
                getHomeActivity().finish();
            } else {
                UIHelper.showToast(getHomeActivity(), "Deleting food failed!");
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected NewFoodActivity getHomeActivity() {
        return (NewFoodActivity) super.getHomeActivity();
    }
}
