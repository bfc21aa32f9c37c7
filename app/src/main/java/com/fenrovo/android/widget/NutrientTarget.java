/*
 * Shows a named percentage beside a NutrientTargetChart, inflating a small or regular layout by
 * NutrientTargetChart.SIZE and passing that size to the chart. Each setData overload writes the
 * percent and name text, then forwards values to the chart.
 */
package com.fenrovo.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenrovo.android.R;
import com.fenrovo.android.model.Target;

public class NutrientTarget extends RelativeLayout {
	private TextView tvName;
	private TextView tvPercent;
	private NutrientTargetChart chart;

	/**
	 * Inflation from XML always uses the LARGE size.
	 */
	public NutrientTarget(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(NutrientTargetChart.SIZE.LARGE);
	}

	public NutrientTarget(Context context, NutrientTargetChart.SIZE size) {
		super(context);
		init(size);
	}

	private void init(NutrientTargetChart.SIZE size) {
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Any size other than SMALL gets the regular layout; both layouts must supply the
		// tvPercent, tvName and chart ids used below.
		if(size == NutrientTargetChart.SIZE.SMALL) {
			inflater.inflate(R.layout.nutrient_target_small, this, true);
		} else {
			inflater.inflate(R.layout.nutrient_target, this, true);
		}
		tvPercent = (TextView)findViewById(R.id.tvPercent);
		tvName = (TextView)findViewById(R.id.tvName);
		chart = (NutrientTargetChart) findViewById(R.id.chart);
		chart.setSize(size);
	}

	public void setColor(int color) {
		chart.setColor(color);
	}

	public void setData(double percent, double parm, String name, Target target) {
		// A negative percent shows "n/a"; otherwise it is rounded, e.g. 67.5 shows "68%".
		if(percent < 0) {
			tvPercent.setText("n/a");
		} else {
			tvPercent.setText((int)(Math.round(percent)) + "%");
		}
		tvName.setText(name);
		
		chart.setData(parm, target);
	}

	public void setData(double percent, String name) {
		if(percent < 0) {
			tvPercent.setText("n/a");
		} else {
			tvPercent.setText((int)(Math.round(percent)) + "%");
		}
		tvName.setText(name);
		
		// This overload passes percent itself to the chart, negative values included.
		chart.setData(percent);
	}
}
