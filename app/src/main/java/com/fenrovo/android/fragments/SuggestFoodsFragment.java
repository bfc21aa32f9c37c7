/*
 * Fetches food suggestions for a day and shows them as five swipeable cards, each of which can be
 * liked, disliked, closed or added to the diary. On each resume, getSuggestItems reads the
 * food-type choice and exclusions from preferences and starts SuggestFoodsTask. When that task
 * finishes it fills the five hitsDisplayed slots from the front of the result list, keeps the rest
 * in hits, and calls back into the pager adapter to redraw every card. Dismissing a card shifts
 * the later slots left and pulls one more hit from hits into the last slot. Adding to the diary
 * builds a Serving from the hit and posts it through AddServingTask.
 */
package com.fenrovo.android.fragments;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.fenrovo.android.Crondroid;
import com.fenrovo.android.FenrovoApplication;
import com.fenrovo.android.R;
import com.fenrovo.android.activities.MainActivity;
import com.fenrovo.android.model.Day;
import com.fenrovo.android.model.DiaryGroup;
import com.fenrovo.android.model.NutrientInfo;
import com.fenrovo.android.model.RecommendationHit;
import com.fenrovo.android.model.Serving;
import com.fenrovo.android.utils.FenrovoQuery;
import com.fenrovo.android.utils.Utils;
import com.fenrovo.android.widget.MacroPieChart;
import com.fenrovo.android.widget.TargetIncreasePieChart;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.HashSet;
import java.util.LinkedList;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Shows suggested foods as swipeable cards that can be liked, dismissed
 * or added to the diary.
 * 
 * The layout is res/layout/fragment_suggest_foods.xml
 */
public class SuggestFoodsFragment extends BaseFragment {

	/**
	 * Created in onCreateView and wired to the adapter in onResume, so onCreateView must run
	 * before onResume.
	 */
	private ViewPager pager;

	private int curPageNum = 0;
	private String currentTabTag;
	private CirclePageIndicator indicator;
	private final int pageCount = 5;
	/**
	 * Hits currently shown, one per pager page; a null slot makes that page show the no-result
	 * view.
	 */
	private RecommendationHit[] hitsDisplayed = new RecommendationHit[pageCount];
	/**
	 * Hits received but not yet shown, in server order; popHits takes from its front to refill the
	 * last slot after a dismissal.
	 */
	private LinkedList<RecommendationHit> hits;
	private Day day;
	/**
	 * The inflated card view for each page, stored by instantiateItem so setAllCardViews can
	 * redraw pages that already exist; a slot stays null until its page is created.
	 */
	private ViewGroup[] suggestViews = new ViewGroup[pageCount];
	private SuggestFoodsPagerAdapter adapter;

	/**
	 * Food ids liked while this fragment lives, so a redrawn card keeps its thumb-up green and
	 * disabled.
	 */
	private Set<Integer> liked = new HashSet<Integer>();

	public SuggestFoodsFragment() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The day from the arguments is the one new servings are logged to; the suggestion request
		// itself uses FenrovoApplication.getCurDay().
		day = getArguments().getParcelable("day");
		currentTabTag = getArguments().getString("currentTabTag");
	}

	@Override
	public void onResume() {
		super.onResume();
		pager.setAdapter(adapter);
		indicator.setViewPager(pager);
		indicator.setFillColor(Color.parseColor("#27ae61"));
		indicator.setPageColor(Color.parseColor("#DDDDDD"));
		indicator.setStrokeWidth(0f);
		indicator.setRadius(getHomeActivity().getResources().getDimensionPixelSize(R.dimen.circle_indicator_radius));
		pager.setCurrentItem(curPageNum);
		pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int state) { }

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) { }

			@Override
			public void onPageSelected(int position) { }

		});
		// Runs on every resume, so coming back from the options screen fetches fresh suggestions
		// with the updated settings.
		getSuggestItems();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		if (container!=null){
			// First we want to clear any previous views to avoid duplication
			container.removeAllViews();
		}

		// Inflate the layout for this fragment
		View v = inflater.inflate(R.layout.fragment_suggest_foods, container, false);

		pager = (ViewPager) v.findViewById(R.id.suggest_pager);
		indicator = (CirclePageIndicator) v.findViewById(R.id.suggest_indicator);

		v.findViewById(R.id.suggestBack).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				getActivity().onBackPressed();
			}
		});

		v.findViewById(R.id.suggestBack).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				getActivity().onBackPressed();
			}
		});

		// Opens the options screen, whose settings getSuggestChoice and getExclusions read back on
		// the next resume.
		v.findViewById(R.id.suggestGear).setOnClickListener((View view) -> launchOptions());


		adapter = new SuggestFoodsPagerAdapter(getHomeActivity());
		return v;
	}

	/**
	 * Swaps this fragment for SuggestOptionsFragment in the shared tab container under the same
	 * tag, and adds it to the back stack so back returns here; executePendingTransactions makes
	 * the swap happen at once rather than later.
	 */
	private void launchOptions(){
		FragmentManager fm = getFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		ft.addToBackStack(currentTabTag);
		ft.replace(R.id.realtabcontent, new SuggestOptionsFragment(), currentTabTag);
		ft.commit();
		fm.executePendingTransactions();

	}

	/**
	 * The preference stores the enum ordinal, and a missing value reads as 0, so ALL_FOOD is the
	 * default; reordering the enum constants changes what stored values mean, and a value outside
	 * the three ordinals throws an index exception.
	 */
	private OracleSuggestChoice getSuggestChoice(){
		SharedPreferences prefs = getHomeActivity().getPreferences(Context.MODE_PRIVATE);
		return OracleSuggestChoice.values()[prefs.getInt("suggest_choice",0)];
	}

	/**
	 * Builds the set from five boolean preferences; an empty set means nothing is excluded.
	 */
	private Set<OracleExclusions> getExclusions(){
		Set<OracleExclusions> exclusions = new HashSet<OracleExclusions>();
		SharedPreferences prefs = getHomeActivity().getPreferences(Context.MODE_PRIVATE);

		addExclusion(prefs, OracleExclusions.Dairy, exclusions);
		addExclusion(prefs, OracleExclusions.Supplement, exclusions);
		addExclusion(prefs, OracleExclusions.Nuts, exclusions);
		addExclusion(prefs, OracleExclusions.Seafood, exclusions);
		addExclusion(prefs, OracleExclusions.MY_RECIPES, exclusions);
		return exclusions;
	}

	/**
	 * The preference key is the enum constant's name, so renaming a constant drops any stored
	 * choice for it.
	 */
	private void addExclusion(SharedPreferences prefs, OracleExclusions exclusion, Set<OracleExclusions> exclusions){
		if (prefs.getBoolean(exclusion.name(), false)){
			exclusions.add(exclusion);
		}
	}

	/**
	 * Collects the current settings, then starts the background fetch; the callback redraws all
	 * cards once hitsDisplayed has been filled.
	 */
	private void getSuggestItems() {

		Set<OracleExclusions> exclusions = getExclusions();
		OracleSuggestChoice foodType = getSuggestChoice();
		SuggestFoodsTask task = new SuggestFoodsTask(new SuggestFoodsTaskCallback() {

			@Override
			public void execute() {
				adapter.setAllCardViews();
			}

		});
		SuggestTaskParameterContainer container = new SuggestTaskParameterContainer(foodType, FenrovoApplication.getCurDay(), exclusions);
		task.execute(container);
	}

	public class SuggestFoodsPagerAdapter extends PagerAdapter {

		private Context context;

		public SuggestFoodsPagerAdapter(Context context) {
			this.context = context;
		}

		/**
		 * Records the new view for its page before drawing it, so later refreshes from
		 * setAllCardViews reach it.
		 */
		private void initHitCardByRetrieval(ViewGroup scrollView, int position) {
			suggestViews[position] = scrollView;
			setSuggestCardViews(scrollView, position);
		}

		private void setAllCardViews() {
			for(int i = 0 ; i < suggestViews.length; i++) {
				setSuggestCardViews(suggestViews[i], i);
			}
		}

		private void setSuggestCardViews(ViewGroup scrollView, final int position) {

			// A null view means that page has not been instantiated yet; it is drawn when
			// instantiateItem runs.
			if(scrollView == null){
				return;
			}

			if (hitsDisplayed==null || hitsDisplayed[position]==null){
				scrollView.findViewById(R.id.suggestNoResultContainer).setVisibility(View.VISIBLE);
				scrollView.findViewById(R.id.cardContainer).setVisibility(View.GONE);
			}else{

				final RecommendationHit hit = hitsDisplayed[position];
				scrollView.findViewById(R.id.suggestNoResultContainer).setVisibility(View.GONE);
				scrollView.findViewById(R.id.cardContainer).setVisibility(View.VISIBLE);

				((TextView) scrollView.findViewById(R.id.tv_rec_name)).setText(hit.getName());
				((TextView) scrollView.findViewById(R.id.tv_rec_measure)).setText(hit.getMeasureName());
				// Counts nutrient rows filled plus one; after the loop it equals the number of
				// keys plus one, capped in effect at three rows because the switch ignores values
				// above 3.
				int nutrientIndex = 1;
				scrollView.findViewById(R.id.tv_rec_id1).setVisibility(View.VISIBLE);
				scrollView.findViewById(R.id.tv_rec_id1percent).setVisibility(View.VISIBLE);
				scrollView.findViewById(R.id.tv_rec_id2).setVisibility(View.VISIBLE);
				scrollView.findViewById(R.id.tv_rec_id2percent).setVisibility(View.VISIBLE);
				scrollView.findViewById(R.id.tv_rec_id3).setVisibility(View.VISIBLE);
				scrollView.findViewById(R.id.tv_rec_id3percent).setVisibility(View.VISIBLE);
				// All three rows are made visible first because a reused view may have had rows
				// hidden for an earlier hit.
				for(Integer nutrientId : hit.getTopNutrientIncreases().keySet()) {

					switch (nutrientIndex++) {
					case 1 :
						((TextView) scrollView.findViewById(R.id.tv_rec_id1)).setText(NutrientInfo.get(nutrientId).getName());
						((TextView) scrollView.findViewById(R.id.tv_rec_id1percent)).setText(" +" + String.valueOf(hit.getTopNutrientIncreases().get(nutrientId)) + "%");
						break;
					case 2 :
						((TextView) scrollView.findViewById(R.id.tv_rec_id2)).setText(NutrientInfo.get(nutrientId).getName());
						((TextView) scrollView.findViewById(R.id.tv_rec_id2percent)).setText(" +" + String.valueOf(hit.getTopNutrientIncreases().get(nutrientId)) + "%");
						break;
					case 3 :
						((TextView) scrollView.findViewById(R.id.tv_rec_id3)).setText(NutrientInfo.get(nutrientId).getName());
						((TextView) scrollView.findViewById(R.id.tv_rec_id3percent)).setText(" +" + String.valueOf(hit.getTopNutrientIncreases().get(nutrientId)) + "%");
						break;
					}

				}

				// Hides the unused rows from the bottom up. Example: with two nutrient keys,
				// nutrientIndex ends at 3, so only row three is hidden; with no keys it stays 1
				// and all three rows are hidden.
				if (nutrientIndex<=3) {
					scrollView.findViewById(R.id.tv_rec_id3).setVisibility(View.GONE);
					scrollView.findViewById(R.id.tv_rec_id3percent).setVisibility(View.GONE);
				}

				if (nutrientIndex<=2) {
					scrollView.findViewById(R.id.tv_rec_id2).setVisibility(View.GONE);
					scrollView.findViewById(R.id.tv_rec_id2percent).setVisibility(View.GONE);
				}

				if (nutrientIndex<=1) {
					scrollView.findViewById(R.id.tv_rec_id1).setVisibility(View.GONE);
					scrollView.findViewById(R.id.tv_rec_id1percent).setVisibility(View.GONE);
				}


				scrollView.findViewById(R.id.tv_rec_close).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dismissSuggest(position);
					}
				});

				scrollView.findViewById(R.id.img_rec_thumb_down).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {

						// A dislike sends negative feedback and removes the card; the close button
						// only removes it.
						feedback(false, hit.getFoodId());
						dismissSuggest(position);
					}
				});

				final ImageView thumbup = (ImageView) scrollView.findViewById(R.id.img_rec_thumb_up);

				thumbup.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Disabled at once so a second tap cannot send duplicate like feedback.
						thumbup.setEnabled(false);
						liked.add(hit.getFoodId());
						thumbup.setImageResource(R.drawable.thumbs_up_green);
						feedback(true, hit.getFoodId());
					}
				});

				// Restores the thumb state for this food, since the same view is redrawn with a
				// different hit after a dismissal.
				if (liked.contains(hit.getFoodId())){
					thumbup.setImageResource(R.drawable.thumbs_up_green);
					thumbup.setEnabled(false);

				}else{
					thumbup.setImageResource(R.drawable.thumbs_up);
					thumbup.setEnabled(true);
				}

				MacroPieChart macroPieChart = ((MacroPieChart)scrollView.findViewById(R.id.recMacroChart));
				macroPieChart.setValues(hit.getProtein(),
						hit.getCarbs(),
						hit.getFat(),
						hit.getAlcohol());

				((TargetIncreasePieChart)scrollView.findViewById(R.id.recTargetChart)).setTargetValue(hit.getPercentIncrease());
				((TextView)scrollView.findViewById(R.id.rec_target_increase)).setText("+"+hit.getPercentIncrease()+"%");

				scrollView.findViewById(R.id.img_rec_add_to_diary).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The food is fetched off the UI thread first; only if that succeeds is
						// the serving built and AddServingTask started back on the UI thread, and
						// any failure is just printed with nothing added.
						java.lang.Thread addServingThread = new java.lang.Thread(
								new Runnable() {
									public void run() {
										try {
											FenrovoQuery.getFood(hit.getFoodId());

											// Once the food is fetched, add a serving of it on the UI thread
											getHomeActivity().runOnUiThread(new Runnable() {
												@Override
												public void run() {
													Serving serving = getServing(hit);
													AddServingTask task = new AddServingTask();
													task.execute(serving);
												}
											});
										} catch (Exception e) {
											e.printStackTrace();
										}
									}
								});

						addServingThread.start();
					}
				});
			}
			// Requests a redraw so the changed texts and visibilities appear right away.
			scrollView.invalidate();
		}

		/**
		 * Builds a serving for the hit's food, measure and amount on this fragment's day, placed
		 * at the current end of the diary's active group.
		 */
		private Serving getServing(RecommendationHit hit){
			Serving serving = new Serving();
			serving.setFoodId(hit.getFoodId());
			serving.setMeasureId(hit.getMeasureId());
			serving.setAmount(hit.getAmount().doubleValue());
			serving.setDay(day);
			serving.setOrder(DiaryGroup.toOrder(FenrovoApplication.getDiary().getActiveGroupId(), Utils.getCurrentOrderForGroup(FenrovoApplication.getDiary())));
			return serving;
		}

		/**
		 * Sent on its own thread without waiting for or checking the reply; the like flag goes to
		 * the server as the string "true" or "false".
		 */
		private void feedback(final boolean like, final int id){
			new java.lang.Thread(new Runnable() {
				public void run() {
					try{
						FenrovoQuery.apiV2("suggest_feedback",  new JSONObject().put("foodId", id).put("like", String.valueOf(like)));
					}catch(Exception e){
						e.printStackTrace();
					}
				}
			}).start();

		}

		/**
		 * Refills the slots, redraws every page, then steps the pager to a neighbour page without
		 * animation and back with animation, so the updated current card is shown sliding in. The
		 * indicator is hidden during this and shown again 200 ms later.
		 */
		private void dismissSuggest(int position){
			popHits(position);
			setAllCardViews();
			indicator.setVisibility(View.GONE);
			if (pager.getCurrentItem()==0){
				pager.setCurrentItem(pager.getCurrentItem()+1,false);
				pager.setCurrentItem(pager.getCurrentItem()-1);
			}else{
				pager.setCurrentItem(pager.getCurrentItem()-1,false);
				pager.setCurrentItem(pager.getCurrentItem()+1);
			}
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					indicator.setVisibility(View.VISIBLE);
				}
			},200);

		}

		/**
		 * Shifts every slot after the dismissed one left by one and refills the last slot from
		 * hits, or with null when hits is empty. Example: slots [A,B,C,D,E] with hits [F,G],
		 * dismissing position 1 gives [A,C,D,E,F] and leaves hits as [G].
		 */
		private void popHits(int postition) {

			for(int i=postition; i< pageCount; i++){
				if (i>=hitsDisplayed.length-1){
					if (hits!=null && hits.peek()!=null){
						hitsDisplayed[i] = hits.pop();
					}else{
						hitsDisplayed[i] = null;
					}
				}else{
					hitsDisplayed[i] = hitsDisplayed[i+1];
				}
			}

		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// Each page gets a fresh card view that is drawn from hitsDisplayed right away, so
			// pages created after the fetch show their hit without waiting for setAllCardViews.
			ViewGroup scrollView = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.reccomendation_panel,
					container, false);
			initHitCardByRetrieval(scrollView, position);
			container.addView(scrollView);
			return scrollView;
		}

		@Override
		public void destroyItem(ViewGroup collection, int position, Object view) {
			collection.removeView((View) view);
		}

		//
		// OVERRIDDEN METHODS
		//

		@Override
		public CharSequence getPageTitle(int position) {
			return "";
		}

		@Override
		public int getCount() {
			// Always five pages; pages without a hit show the no-result view instead of being
			// removed.
			return pageCount;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
	}

	/**
	 * Saves one serving on a background thread under a progress dialog; a null result means the
	 * save failed.
	 */
	private class AddServingTask extends AsyncTask<Serving, Void, Serving> {

		private ProgressDialog dialog;

		@Override
		protected void onPreExecute() {
			dialog = ProgressDialog.show(getHomeActivity(), "", "Adding Serving...", true);
		}

		@Override
		protected Serving doInBackground(Serving... params) {
			try {
				FenrovoQuery.addServing(params[0]);
				return params[0];
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}

		@Override
		protected void onPostExecute(Serving serving) {
			super.onPostExecute(serving);
			Crondroid.dismiss(dialog);

			// On success inside MainActivity the bottom navigation switches to the diary tab; in
			// any other host the serving is returned as an OK result and that activity finishes.
			if(serving != null) {
				try {
					Answers.getInstance().logCustom(new CustomEvent("serving logged"));

					if(getHomeActivity() != null) {
						if (getHomeActivity() instanceof MainActivity) {
							((MainActivity) getHomeActivity()).getBottomNavigationViewController().checkItem(R.id.menu_diary, true);
						} else {
							// Otherwise return the logged serving to the calling activity
							Intent returnIntent = new Intent();
							returnIntent.putExtra("returned_from", Crondroid.ADD_SERVING);
							returnIntent.putExtra("entry", serving);
							getHomeActivity().setResult(Activity.RESULT_OK, returnIntent);
							getHomeActivity().finish();
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		}
	}

	/**
	 * Lets SuggestFoodsTask notify the fragment after hitsDisplayed is filled, on the UI thread.
	 */
	interface SuggestFoodsTaskCallback{
		public void execute();
	}

	/**
	 * The constant name is sent as foodType in the request, and the ordinal is what preferences
	 * store.
	 */
	public static enum OracleSuggestChoice {
		ALL_FOOD("All Foods"),
		VEGETARIAN("Vegetarian Only"),
		VEGAN("Vegan Only");

		public String displayName;
		private OracleSuggestChoice(String name){
			displayName = name;
		}
	}

	/**
	 * Each constant's name is both its preference key and, apart from MY_RECIPES, the tag sent to
	 * the server.
	 */
	public static enum OracleExclusions {
		Seafood,
		Nuts,
		Dairy,
		Supplement,
		MY_RECIPES;
	}

	/**
	 * Requests suggestions in the background under a progress dialog, then distributes the hits on
	 * the UI thread.
	 */
	public class SuggestFoodsTask extends AsyncTask<SuggestTaskParameterContainer, Void, LinkedList<RecommendationHit>> {

		private ProgressDialog dialog;
		private SuggestFoodsTaskCallback callback;

		public SuggestFoodsTask(SuggestFoodsTaskCallback callback){
			this.callback = callback;
		}

		@Override
		protected void onPreExecute() {
			dialog = ProgressDialog.show(getHomeActivity(), "", "Getting Suggestions...", true);
		}

		@Override
		protected LinkedList<RecommendationHit> doInBackground(SuggestTaskParameterContainer... params){
			try {
				JSONObject response;

				JSONObject rawExcludes = new JSONObject();

				// MY_RECIPES becomes a separate recipes flag and the rest go into a tags array.
				// Example: {Nuts, MY_RECIPES} produces {"recipes":true,"tags":["Nuts"]}; with no
				// exclusions an empty object is still sent.
				if (!params[0].exclusions.isEmpty()){
					JSONArray excludes = new JSONArray();
					boolean excludeRecipes = false;
					for(OracleExclusions exclude : params[0].exclusions){
						if (exclude==OracleExclusions.MY_RECIPES){
							excludeRecipes = true;
							continue;
						}
						excludes.put(exclude.name());
					}
					if (excludeRecipes){
						rawExcludes.put("recipes", true);
					}
					if (excludes.length()>0){
						rawExcludes.put("tags", excludes);
					}
				}

				response = FenrovoQuery.apiV2("suggest_foods", new JSONObject().put("foodType", params[0].foodType.name()).put("day", params[0].day.toString()).putOpt("exclusions", rawExcludes));
				return RecommendationHit.getHits(response);
			} catch (Exception e) {
				// On any failure the error is reported and null is returned, which leaves every
				// card on the no-result view.
				Crondroid.handleError(getHomeActivity(), "", e);
			}
			return null;
		}

		@Override
		protected void onPostExecute(LinkedList<RecommendationHit> hitsResults) {
			super.onPostExecute(hitsResults);

			// hits and hitsResults are the same list, so popping the first five here leaves only
			// the unshown hits in hits.
			hits = hitsResults;
			// Fills all five slots, using null for slots past the end of a short result. Example:
			// three results fill slots 0 to 2 and leave 3 and 4 null.
			for(int i=0; i< pageCount; i++){
				if (hitsResults==null){
					hitsDisplayed[i] = null;
				}else if (hitsResults.peek()==null){
					hitsDisplayed[i] = null;
				}else{
					hitsDisplayed[i] = hitsResults.pop();
				}
			}

			// The callback redraws the cards before the dialog closes, so the dialog covers the
			// update.
			if (callback!=null){
				callback.execute();
			}
			Crondroid.dismiss(dialog);
		}
	}

	/**
	 * Carries the request inputs from the UI thread into the background task: food type, day and
	 * exclusions.
	 */
	public static class SuggestTaskParameterContainer {
		public SuggestTaskParameterContainer(OracleSuggestChoice foodType,
				Day day, Set<OracleExclusions> exclusions) {
			super();
			this.foodType = foodType;
			this.day = day;
			this.exclusions = exclusions;
		}
		public OracleSuggestChoice foodType;
		public Day day;
		public Set<OracleExclusions> exclusions;
	}
}
