/*
 * Shows a ranked list of food results for one nutrient as pages of ten in a ViewPager with a
 * circle indicator. onCreate takes the results and the nutrient from the fragment arguments,
 * onCreateView shows the nutrient name and its daily target and creates the adapter, and onResume
 * works out the page count, attaches adapter and indicator and returns to the last page seen. The
 * adapter builds each page on demand by calling initValues with the page number, which reads the
 * shared results list.
 */
package com.fenrovo.android.fragments;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.fenrovo.android.R;
import com.fenrovo.android.model.NutrientInfo;
import com.fenrovo.android.model.OracleResult;
import com.fenrovo.android.model.Target;
import com.fenrovo.android.utils.Utils;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.List;

public class OracleResultFragment extends BaseFragment
{
    private ViewPager pager;
    private List<OracleResult> results;
    private NutrientInfo selectedNutrient;

    /**
     * Read by the adapter's getCount; it is set in onResume before the adapter is attached, so the
     * pager sees the right count.
     */
    private int pageCount = 0;

    public class OracleResultViewAdapter extends PagerAdapter {

        private Context context;

        public OracleResultViewAdapter(Context context){
            this.context = context;
        }

        @Override
        public int getCount() {
            return pageCount;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself as the key, so an identity comparison
            // is enough.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {

            // The page holder is inflated without attaching, filled with the result rows, then
            // added to the container by hand, as PagerAdapter expects instantiateItem to do.
            ViewGroup layout = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.oracle_result_holder, container, false);
            layout.addView(initValues(position));

            container.addView(layout);

            return layout;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Remove the item.
            container.removeView((View) object);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return "";
        }
    }

    private OracleResultViewAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Both values are used later without null checks, so the fragment needs arguments carrying
        // a results list and a nutrient.
        Bundle b = getArguments();
        if (b != null) {
            results = b.getParcelableArrayList("results");
            selectedNutrient = b.getParcelable("nutrient");
        }
    }

    CirclePageIndicator indicator;

    /**
     * Index of the page last selected; updated by the listener added in onResume and restored with
     * setCurrentItem on the next resume.
     */
    private int curPage;

    @Override
    public void onResume()
    {
        super.onResume();
        // Ceiling division by ten: 23 results give 23 / 10 = 2 plus one for the remainder 3, so 3
        // pages; exactly 20 give 2, and an empty list gives 0.
        pageCount = results.size() / 10;
        if (results.size() % 10 > 0) {
            pageCount++;
        }
        pager.setAdapter(adapter);
        indicator.setViewPager(pager);
        indicator.setFillColor(Color.parseColor("#27ae61"));
        indicator.setPageColor(Color.parseColor("#DDDDDD"));
        indicator.setStrokeWidth(0);
        // The radius comes from a dimension resource, already converted to pixels.
        indicator.setRadius(getHomeActivity().getResources().getDimensionPixelSize(R.dimen.circle_indicator_radius));
        pager.setCurrentItem(curPage);
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                curPage = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });


    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View v = inflater.inflate(R.layout.fragment_oracle_result, container, false);
        pager = (ViewPager) v.findViewById(R.id.oraclePager);
        indicator = (CirclePageIndicator) v.findViewById(R.id.indicator);

        TextView nutrTxt = (TextView)v.findViewById(R.id.oracleResultNutrientTxt);
        nutrTxt.setText(selectedNutrient.getName());
        Target t = Target.getTarget(selectedNutrient.getId());
        // The target line shows only the minimum; when there is no target or no minimum the text
        // is cleared.
        if (t != null && t.getMin() != null) {
            ((TextView)v.findViewById(R.id.oracleResultTarget)).setText("Daily Target: " + t.getMin() + " " + selectedNutrient.getUnit());
        } else {
            ((TextView)v.findViewById(R.id.oracleResultTarget)).setText("");
        }
        // The adapter uses the host activity as its context and is attached to the pager later, in
        // onResume.
        adapter = new OracleResultViewAdapter(getHomeActivity());
        return v;
    }

    private ScrollView initValues(int pNum)
    {
        // Rows get 5dp padding on each side except 1dp on the right.
        int padding = (int)Utils.convertDpToPixel(5, getContext());
        int paddingRight = (int)Utils.convertDpToPixel(1, getContext());
        ScrollView v = new ScrollView(getContext());
        LinearLayout sci = new LinearLayout(getContext());
        sci.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        v.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        sci.setOrientation(LinearLayout.VERTICAL);
        // x advances inside the body, not in the loop header: ++x in the rank text makes the shown
        // rank one-based, and results.get(x - 1) then reads the current entry. For page 1 the
        // first pass has x = 10, shows rank 11 and reads index 10; the loop stops after index 19
        // or at the end of the list.
        for (int x = pNum * 10; x < pNum * 10 + 10 && x < results.size();) {
            LinearLayout l = new LinearLayout(getContext());
            l.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            // The column weights .2, .5, .2 and .3 add up to this sum of 1.2.
            l.setWeightSum(1.2f);
            l.setGravity(Gravity.CENTER_VERTICAL);
            l.setPadding(padding, padding, paddingRight, padding);

            TextView rank = new TextView(getContext());
             rank.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, .2f));
            rank.setText(String.valueOf(++x));
            rank.setTextColor(ContextCompat.getColor(getContext(), R.color.black));

            TextView item = new TextView(getContext());
            item.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, .5f));
            item.setText(results.get(x - 1).name);
            item.setTextColor(ContextCompat.getColor(getContext(), R.color.black));

            TextView perGram = new TextView(getContext());
            perGram.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, .2f));
            // Two decimal places in the default locale, so the decimal separator follows the
            // device settings.
            perGram.setText(String.format("%.2f", results.get(x - 1).perGram));
            perGram.setGravity(Gravity.RIGHT);
            perGram.setTextColor(ContextCompat.getColor(getContext(), R.color.black));

            TextView perCal = new TextView(getContext());
            perCal.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, .3f));
            perCal.setText(String.format("%.2f", results.get(x - 1).perCalorie));
            perCal.setGravity(Gravity.RIGHT);
            perCal.setTextColor(ContextCompat.getColor(getContext(), R.color.black));

            l.addView(rank);
            l.addView(item);
            l.addView(perGram);
            l.addView(perCal);

            sci.addView(l);

            View seperator = new View(getContext());
            seperator.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
            seperator.setBackgroundColor(Color.BLACK);
            sci.addView(seperator);
        }
        v.addView(sci);
        return v;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
    }
}
