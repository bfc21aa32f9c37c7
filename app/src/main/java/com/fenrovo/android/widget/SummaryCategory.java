/*
 * Shows one nutrient category as a header that expands into a list of per-nutrient target rows.
 * setInfos stores the category, nutrient list, amounts and contributors, rebuilds the rows through
 * resetLayout and then restores the open state saved under the category's enum name. Clicking the
 * header or the plus/minus icon flips the row list between shown and hidden and writes the new
 * state back to SharePref under the same key, so the next setInfos call brings that state back.
 * setInfos has to run before any click, because onClick reads category.
 */
package com.fenrovo.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenrovo.android.R;
import com.fenrovo.android.fragments.BaseFragment;
import com.fenrovo.android.model.FoodContributor;
import com.fenrovo.android.model.NutrientInfo;
import com.fenrovo.android.model.Target;
import com.fenrovo.android.utils.SharePref;

import java.util.List;

public class SummaryCategory extends LinearLayout implements OnClickListener {

	private Context context;
	private SparseArray<List<FoodContributor>> contributors;
	
	private TextView tvCategory;
	private ImageView ivPlusMinus;
	private LinearLayout lrtInfos;
	private RelativeLayout rltHeader;
	
	/**
	 * Handed to every SummaryTarget row built in resetLayout; it stays null when the one-argument
	 * or two-argument constructors are used.
	 */
	private SummaryTarget.OnTargetBarClickListener listener;
	private BaseFragment fragment;
	
	private NutrientInfo.Category category;
	private List<NutrientInfo> infos;
	/**
	 * Keyed by nutrient id, as is contributors; a missing amount is shown as 0.
	 */
	private SparseArray<Double> amounts;
	
	public SummaryCategory(Context context)
	{
		super(context);
		this.context = context;
		init();
	}
	
	public SummaryCategory(Context context, BaseFragment fragment)
	{
		super(context);
		this.context = context;
		this.fragment = fragment;
		init();
	}
	
	public SummaryCategory(Context context, BaseFragment fragment, SummaryTarget.OnTargetBarClickListener listener)
	{
		super(context);
		this.context = context;
		this.fragment = fragment;
		this.listener = listener;
		init();
	}

	public SummaryCategory(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		this.context = context;
		init();
	}
	
	/**
	 * Every constructor ends here, so each instance starts collapsed: rows hidden, plus icon and
	 * the closed header background.
	 */
	private void init()
	{
		@SuppressWarnings("ResourceType")
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.summary_nutrition,this, true);
		
		rltHeader = (RelativeLayout) findViewById(R.id.rltCategoryHeader);
		lrtInfos = (LinearLayout) findViewById(R.id.lrtInfos);
		tvCategory = (TextView) findViewById(R.id.tvCategory);
		ivPlusMinus = (ImageView) findViewById(R.id.ivPlusMinus);
		
		lrtInfos.setVisibility(View.GONE);
		ivPlusMinus.setImageResource(R.drawable.ic_plus_small);
		rltHeader.setBackgroundResource(R.drawable.ic_category_closed);
		rltHeader.setClickable(true);
		// Both the header and the icon route to onClick, so either one toggles the list.
		rltHeader.setOnClickListener(this);
		ivPlusMinus.setOnClickListener(this);
		
		infos = null;
	}
	
	public void setInfos(NutrientInfo.Category category,
			List<NutrientInfo> infos, SparseArray<Double> amounts, SparseArray<List<FoodContributor>> contributors) {
		
		this.category = category;
		String prefName = category.name();
		// The key is the category's enum name, so all views for the same category share one saved
		// state; the default false keeps a category closed until the user opens it.
		boolean expanded =  SharePref.getBoolean(context, prefName, false);
		this.infos = infos;
		this.amounts = amounts;
		this.contributors = contributors;
		// resetLayout runs before the expand check, so a list that resetLayout hid for having no
		// infos is made visible again here when the saved state is open.
		resetLayout();
		if(expanded){
			lrtInfos.setVisibility(View.VISIBLE);
		 	ivPlusMinus.setImageResource(R.drawable.ic_minus_small);
			rltHeader.setBackgroundResource(R.drawable.ic_category_opened);
		}
	}
	
	/**
	 * lrtInfos is cleared first, so each call rebuilds the rows. An info is skipped
	 * when it is null or when Target.getTarget finds no target for its id.
	 */
	private void resetLayout() {
		lrtInfos.removeAllViews();
		tvCategory.setText(category.toString());
		if(infos == null || infos.size() ==0) {
			lrtInfos.setVisibility(GONE);
		} else {
			for(int j = 0; j < infos.size(); j++) {
				
				NutrientInfo info = infos.get(j);
				if(info == null) continue;
				Target target = Target.getTarget(info.getId());
				if(target == null) {
					// When any of the informations are missing, we simply skip...
					continue;
				}
				// amounts and contributors are read without a null check, so both must be non-null
				// whenever infos has entries; a nutrient id with no entry in amounts is passed to
				// the row as 0d.
				Double amount = amounts.get(info.getId());
				SummaryTarget summaryTarget = new SummaryTarget(context, fragment, contributors.get(info.getId()), listener);
				summaryTarget.setAmount(amount == null ? 0d : amount);
				summaryTarget.setName(info.getName());
				summaryTarget.setUnit(info.getUnit());
				summaryTarget.setTarget(target);
				// -1 and -2 are MATCH_PARENT width and WRAP_CONTENT height, so each row spans the
				// list and takes its own height.
				lrtInfos.addView(summaryTarget, new LinearLayout.LayoutParams(-1,-2));
			}
		}
	}

	@Override
	public void onClick(View v) {
		// The visibility of lrtInfos is the only open/closed state the view keeps; the stored
		// preference is made to match it on each click.
		if(lrtInfos.getVisibility() == View.VISIBLE)
		{
			lrtInfos.setVisibility(View.GONE);
			ivPlusMinus.setImageResource(R.drawable.ic_plus_small);
			rltHeader.setBackgroundResource(R.drawable.ic_category_closed);

			SharePref.putBoolean(context, category.name(), false);
			
		} else {
			lrtInfos.setVisibility(View.VISIBLE);
			ivPlusMinus.setImageResource(R.drawable.ic_minus_small);
			rltHeader.setBackgroundResource(R.drawable.ic_category_opened);

			SharePref.putBoolean(context, category.name(), true);
		}
	}
}
