/*
 * Builds a list of tappable rows, one for each NutrientInfo.Category constant, and opens
 * NutrientTargetSelectionFragment for the category that is tapped. onCreateView inflates the
 * layout, then initView adds, for each category, a horizontal row (name, flexible spacer, chevron)
 * followed by a one-pixel black divider. A row's click listener passes its category's ordinal as
 * an argument to the detail fragment. That fragment replaces the content of realtabcontent and is
 * pushed onto the back stack.
 */
package com.fenrovo.android.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenrovo.android.R;
import com.fenrovo.android.model.NutrientInfo;
import com.fenrovo.android.utils.Utils;
import com.rey.material.widget.ImageView;

public class NutrientTargetCategorySelectionFragment extends BaseFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Views already placed in the container are removed before this layout is inflated, so
        // they are not shown alongside the list.
        if (container != null) {
            container.removeAllViews();
        }
        View view = inflater.inflate(R.layout.fragment_nutrient_target_category_selection, container, false);
        initView((LinearLayout) view.findViewById(R.id.layout_nutrient_target_category_container));
        return view;
    }

    /**
     * Rows follow the declaration order of values(); if the enum had no constants, the container
     * would stay empty.
     */
    private void initView(LinearLayout layoutNutrientTargetCategoryContainer) {
        for (final NutrientInfo.Category category : NutrientInfo.Category.values()) {
            LinearLayout layout = new LinearLayout(getContext());
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layout.setLayoutParams(params);

            // Padding is given in dp and converted to pixels for this device: 8dp on the sides and
            // 10dp on top and bottom.
            int padding = (int)Utils.convertDpToPixel(8, getContext());
            int paddingTopAndBottom = (int)Utils.convertDpToPixel(10, getContext());
            layout.setPadding(padding, paddingTopAndBottom, padding, paddingTopAndBottom);

            layout.setOrientation(LinearLayout.HORIZONTAL);
            layout.setGravity(Gravity.CENTER_VERTICAL);

            // The listener goes on the whole row, so a tap anywhere on it, not only on the text,
            // opens the category.
            setNutrientCategorySelected(category, layout);
            TextView textView = new TextView(getContext());
            ViewGroup.LayoutParams textViewParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            textView.setLayoutParams(textViewParams);

            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            textView.setTextColor(ContextCompat.getColor(getContext(), R.color.black));
            Utils.setTextAppearance(getContext(), textView, android.R.style.TextAppearance_Medium);
            // Shows the enum constant name exactly as declared, with no reformatting.
            textView.setText(category.name());

            View spaceView = new View(getContext());
            // Width 0 with weight 1 makes this spacer take all leftover width, which pushes the
            // chevron to the right edge.
            LinearLayout.LayoutParams spaceViewParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1);
            spaceView.setLayoutParams(spaceViewParams);

            ImageView rightChevronImageView = new ImageView(getContext());
            LinearLayout.LayoutParams rightChevronParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            rightChevronImageView.setLayoutParams(rightChevronParams);
            rightChevronImageView.setImageResource(R.drawable.ic_chevron_right_black_24dp);

            View lineView = new View(getContext());
            // A height of 1 is raw pixels, not dp, so the divider is one device pixel thick on any
            // screen.
            LinearLayout.LayoutParams lineViewParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1);
            lineView.setLayoutParams(lineViewParams);
            lineView.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.black));

            layout.addView(textView);
            layout.addView(spaceView);
            layout.addView(rightChevronImageView);
            // Every row is followed by its own divider, so the last row also gets one.
            layoutNutrientTargetCategoryContainer.addView(layout);
            layoutNutrientTargetCategoryContainer.addView(lineView);
        }
    }

    /**
     * category is final so the anonymous listener can capture it; each row gets its own listener
     * bound to its own constant.
     */
    private void setNutrientCategorySelected(final NutrientInfo.Category category, LinearLayout layout) {
        layout.setClickable(true);
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goToNutrientSelection(category);
            }
        });
    }

    public void goToNutrientSelection(NutrientInfo.Category category) {
        NutrientTargetSelectionFragment nutrientSelectionDetailFragment = new NutrientTargetSelectionFragment();
        Bundle bundle = new Bundle();
        // Only the ordinal is passed, so reordering the enum constants changes which category a
        // given index refers to.
        bundle.putInt("nutrientCategoryIndex", category.ordinal());
        nutrientSelectionDetailFragment.setArguments(bundle);
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        // The back stack entry lets the back action return to this list.
        transaction.addToBackStack("Profile");
        transaction.replace(R.id.realtabcontent, nutrientSelectionDetailFragment, "Profile");
        // commitAllowingStateLoss does not throw IllegalStateException when state has already been
        // saved, though the transaction may then be lost on restore. executePendingTransactions
        // applies it right away instead of on a later pass.
        transaction.commitAllowingStateLoss();
        getFragmentManager().executePendingTransactions();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

}
