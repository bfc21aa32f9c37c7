/*
 * Compound widget that inflates the nutrient_balance layout into itself and shows one nutrient as
 * a labelled gauge; setData fills the range, name and value labels and hands the numbers to the
 * NutrientBalanceChart child, which draws them.
 */
package com.fenrovo.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenrovo.android.R;

public class NutrientBalance extends RelativeLayout {

    
    private TextView tvMax;
    private TextView tvMin;
    private TextView tvLabel;
    private TextView tvValue;    
    private NutrientBalanceChart chart;
    
    public NutrientBalance(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }
    
    public NutrientBalance(Context context) {
        super(context);
        init();
    }
    
    private void init() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Attaching to this layout makes the inflated views children of the widget, so the lookups
        // below find them; the chart cast throws unless R.id.chart is a NutrientBalanceChart.
        inflater .inflate(R.layout.nutrient_balance, NutrientBalance.this, true);
        tvMax = ((TextView)this.findViewById(R.id.tv_maxval));
        tvMin = ((TextView)this.findViewById(R.id.tv_minval));
        tvLabel = ((TextView)this.findViewById(R.id.tv_label));
        tvValue = ((TextView)this.findViewById(R.id.tv_value_label));
        chart = (NutrientBalanceChart)this.findViewById(R.id.chart);
    }
    
    public void setData(double minVal, double maxVal, double optimal, double cur, String strVal, String nutrientName) {        
        // Limits are truncated toward zero for display, e.g. 12.9 shows as 12 and -0.5 as 0, while
        // the chart receives the unrounded values.
        tvMax.setText(String.valueOf((int)maxVal));
        tvMin.setText(String.valueOf((int)minVal));
        tvValue.setText(strVal);
        tvLabel.setText(nutrientName);
        chart.setData(minVal, maxVal, optimal, cur);
    }
    
}
