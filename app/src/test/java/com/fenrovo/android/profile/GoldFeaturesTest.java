/*
 * Drives the gold-only features through the real screens against the test server: food
 * suggestions, the nutrient ranking screen and the gold plans screen. Each feature is first tried
 * as a plain user, where a gate appears. The test then logs in again with logInGold and starts a
 * new screen, so nothing from the gated pass is reused. Expected results are computed from the
 * store's seeded foods and compared with what the screens show or were given. Feedback and diary
 * adds are checked in the store's user record.
 */
package com.fenrovo.android.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import com.fenrovo.android.R;
import com.fenrovo.android.activities.GoldActivity;
import com.fenrovo.android.activities.GoldGateActivity;
import com.fenrovo.android.activities.MainActivity;
import com.fenrovo.android.activities.OracleQueryActivity;
import com.fenrovo.android.fragments.OracleQueryFragment;
import com.fenrovo.android.fragments.OracleResultFragment;
import com.fenrovo.android.fragments.SuggestFoodsFragment;
import com.fenrovo.android.model.NutrientInfo;
import com.fenrovo.android.model.OracleResult;
import com.fenrovo.server.Store;
import com.rey.material.widget.Switch;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class GoldFeaturesTest extends ProfileAreaTestBase {

	/**
	 * A gate is found only by its fragment tag, so the check works for any FragmentActivity that
	 * shows it.
	 */
	private static boolean gateShown(FragmentActivity a) {
		return a.getSupportFragmentManager().findFragmentByTag("gold_gate") != null;
	}

	/** The "+" menu's Suggest item, as the diary's add button opens it. */
	private static void tapSuggest(MainActivity main) {
		// The add button opens a dialog fragment tagged "ADD_ITEM"; its Suggest item is then
		// clicked inside that dialog's own view.
		click(main.getWindow().getDecorView(), R.id.add_item_button);
		DialogFragment menu = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("ADD_ITEM");
		assertNotNull(menu);
		click(menu.getView(), R.id.menu_suggest);
	}

	/**
	 * Returns an empty object when no food has the name; it has no "id", so callers test for a
	 * miss with has("id").
	 */
	private static JSONObject byName(String name) {
		for (JSONObject food : server.store().foods.values()) {
			if (food.optString("name").equals(name)) return food;
		}
		return new JSONObject();
	}

	private static boolean veganWithoutSupplements(String name) {
		// True only for a known food whose category is outside the listed ones; a name matching no
		// food fails.
		return byName(name).has("id") && !Arrays.asList(1, 5, 7, 10, 13, 15, 17, 24, 36).contains(byName(name).optInt("category"));
	}

	private static String name(View card) {
		return ((TextView) card.findViewById(R.id.tv_rec_name)).getText().toString();
	}

	@Test
	public void suggestionsAreGatedThenCardsTakeFeedbackAndAddToTheDiary() throws Exception {
		logIn("demo@example.com", "demo1234");
		MainActivity main = startMain();
		tapSuggest(main);
		// Without gold, tapping Suggest shows the gate and no suggestions.
		assertTrue(gateShown(main));
		DialogFragment gate = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("gold_gate");
		// The gate's link starts the gold plans screen, read from the shadow's started-activity
		// record.
		click(gate.getView(), R.id.linkText);
		assertEquals(GoldActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		main.finish();

		// A new main screen is started after the gold login; the gated one was finished above.
		logInGold("demo@example.com", "demo1234");
		MainActivity gold = startMain();
		tapSuggest(gold);
		assertFalse(gateShown(gold));
		Fragment f = gold.getSupportFragmentManager().findFragmentById(R.id.realtabcontent);
		assertTrue(f instanceof SuggestFoodsFragment);
		View first = f.getView();
		// Cards load after a server call, so the test waits for the container to be visible; the
		// view is held in a local because the lambda needs an effectively final value.
		waitFor(() -> first.findViewById(R.id.cardContainer) != null && first.findViewById(R.id.cardContainer).getVisibility() == View.VISIBLE);

		// options: vegan, no supplements; saved, and the cards reload under them
		click(first, R.id.suggestGear);
		// The gear swaps the tab content for the options view, so the tab fragment is looked up
		// again.
		View options = gold.getSupportFragmentManager().findFragmentById(R.id.realtabcontent).getView();
		((RadioButton) options.findViewById(R.id.suggestVeganRadio)).setChecked(true);
		Switch supplements = options.findViewById(R.id.swSuggestSupplements);
		supplements.toggle(); // as a tap does, then its click
		supplements.performClick();
		// The options are saved to the activity's private preferences; the next assert checks that
		// the vegan choice is stored as suggest_choice 2.
		waitFor(() -> gold.getPreferences(Context.MODE_PRIVATE).getBoolean("Supplement", false));
		assertEquals(2, gold.getPreferences(Context.MODE_PRIVATE).getInt("suggest_choice", 0));
		// Back returns to the cards, which must reload under the saved options; the wait lasts
		// until the shown card passes the filter.
		click(options, R.id.suggestOptionsBack);
		View cards = gold.getSupportFragmentManager().findFragmentById(R.id.realtabcontent).getView();
		waitFor(() -> veganWithoutSupplements(name(cards)));
		// Each close shows the next card; four in a row must all pass, with the card's name as the
		// failure message.
		for (int i = 0; i < 4; i++) {
			click(cards, R.id.tv_rec_close);
			assertTrue(name(cards), veganWithoutSupplements(name(cards)));
		}
		// Leaving and reopening Suggest gives a fresh view, looked up again as v.
		gold.onBackPressed();
		tapSuggest(gold);
		View v = gold.getSupportFragmentManager().findFragmentById(R.id.realtabcontent).getView();
		waitFor(() -> v.findViewById(R.id.cardContainer).getVisibility() == View.VISIBLE);

		Store.User demo = server.store().user("demo@example.com");
		String disliked = name(v);
		// The id is read before the thumbs-down, because afterwards the card shows another food.
		final int id = byName(disliked).getInt("id");
		click(v, R.id.img_rec_thumb_down);
		// Thumbs-down must both record the food id in the user's disliked set on the server and
		// replace the card.
		waitFor(() -> demo.disliked.contains(id) && !disliked.equals(name(v)));
		click(v, R.id.img_rec_thumb_up);
		// Thumbs-up disables its own button at once, with no wait needed.
		assertFalse(v.findViewById(R.id.img_rec_thumb_up).isEnabled());
		String second = name(v);
		click(v, R.id.tv_rec_close);
		waitFor(() -> !second.equals(name(v)));
		// The shown name is kept so it can be matched against the food of the entry the server
		// stores.
		String added = ((TextView) v.findViewById(R.id.tv_rec_name)).getText().toString();
		click(v, R.id.img_rec_add_to_diary);
		// Adding switches the bottom bar to the diary and stores an entry; the test takes the
		// first stored entry as the added one.
		waitFor(() -> gold.getBottomNavigationViewController().getSelectedMenuItem() == R.id.menu_diary
				&& !demo.entries.isEmpty());
		JSONObject entry = demo.entries.values().iterator().next();
		assertEquals(added, server.store().food(entry.getInt("foodId")).getString("name"));
	}

	@Test
	public void oracleIsGatedThenRanksPerHundredGramsInPagesOfTen() throws Exception {
		logIn("demo@example.com", "demo1234");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), OracleQueryActivity.class);
		// setup runs the activity through create, start and resume; the search button then shows
		// the gate for a non-gold user and is hidden.
		OracleQueryActivity oracle = Robolectric.buildActivity(OracleQueryActivity.class, intent).setup().get();
		click(oracle.getWindow().getDecorView(), R.id.tv_search_button);
		assertTrue(gateShown(oracle));
		assertEquals(View.GONE, oracle.findViewById(R.id.tv_search_button).getVisibility());
		oracle.finish();

		logInGold("demo@example.com", "demo1234");
		// The three spinners are set only after the nutrient list has filled; the loop selects the
		// entry with id 203, the nutrient that richestInProtein ranks by.
		com.fenrovo.android.utils.FenrovoQuery.getNutrients(); // as MyFoodsFragment does before it starts the screen
		OracleQueryActivity gold = Robolectric.buildActivity(OracleQueryActivity.class, intent).setup().get();
		OracleQueryFragment query = (OracleQueryFragment) gold.getSupportFragmentManager().findFragmentById(R.id.oracleSearchHolder);
		waitFor(() -> query.nutrientSpinner.getCount() > 0);
		for (int i = 0; i < query.nutrientSpinner.getCount(); i++) {
			if (((NutrientInfo) query.nutrientSpinner.getItemAtPosition(i)).getId() == 203) query.nutrientSpinner.setSelection(i);
		}
		query.rankBySpinner.setSelection(1); // Amount per 100g
		query.resultsSpinner.setSelection(1); // 25
		// Searching all categories applies no category filter, matching the predicate that accepts
		// every food below.
		query.searchAllSwitch.setChecked(true);
		click(gold.getWindow().getDecorView(), R.id.tv_search_button);
		// The result fragment replaces the query fragment in the same holder.
		waitFor(() -> gold.getSupportFragmentManager().findFragmentById(R.id.oracleSearchHolder) instanceof OracleResultFragment);
		assertEquals("Results", ((TextView) gold.findViewById(R.id.oracleSearchHeader)).getText().toString());
		ViewPager pager = gold.findViewById(R.id.oraclePager);
		// 25 results in pages of ten make 3 pages: 10, 10 and 5.
		assertEquals(3, pager.getAdapter().getCount());
		// the 25 foods richest in protein per 100 g, richest first
		assertEquals(richestInProtein(f -> true).subList(0, 25), results(gold));

		// Vegetables alone: the foods of that group (11), richest first
		OracleQueryActivity vegetables = Robolectric.buildActivity(OracleQueryActivity.class, intent).setup().get();
		OracleQueryFragment byGroup = (OracleQueryFragment) vegetables.getSupportFragmentManager().findFragmentById(R.id.oracleSearchHolder);
		byGroup.searchAllSwitch.setChecked(false);
		// categorySwitches lines up with categories shifted by one, so the Vegetables switch is at
		// its category index minus one.
		byGroup.categorySwitches.get(Arrays.asList(byGroup.categories).indexOf("Vegetables") - 1).setChecked(true);
		click(vegetables.getWindow().getDecorView(), R.id.tv_search_button);
		waitFor(() -> vegetables.getSupportFragmentManager().findFragmentById(R.id.oracleSearchHolder) instanceof OracleResultFragment);
		List<String> expected = richestInProtein(f -> f.optInt("category") == 11);
		// A non-empty expectation stops the comparison from passing with two empty lists.
		assertFalse(expected.isEmpty());
		assertEquals(expected, results(vegetables));
	}

	/** The names of the seed's foods with protein that pass which, richest in protein per 100 g first. */
	private static List<String> richestInProtein(java.util.function.Predicate<JSONObject> which) {
		List<String> names = new ArrayList<>();
		server.store().foods.values().stream().filter(f -> Store.per100(f, 203) > 0 && which.test(f))
				.sorted((a, b) -> Double.compare(Store.per100(b, 203), Store.per100(a, 203))).forEach(f -> names.add(f.optString("name")));
		return names;
	}

	/**
	 * Reads the results the result fragment was given in its "results" arguments rather than its
	 * views, so every page is covered at once.
	 */
	private static List<String> results(OracleQueryActivity oracle) {
		List<String> shown = new ArrayList<>();
		for (OracleResult r : oracle.getSupportFragmentManager().findFragmentById(R.id.oracleSearchHolder)
				.getArguments().<OracleResult>getParcelableArrayList("results")) {
			shown.add(r.name);
		}
		return shown;
	}

	@Test
	public void goldPlansAnswerUnpaidAndTheGateLeadsToThem() throws Exception {
		logIn("demo@example.com", "demo1234");
		// The gate is opened directly as its own activity here, not through a gold feature.
		GoldGateActivity gate = Robolectric.buildActivity(GoldGateActivity.class).setup().get();
		ArrayList<View> word = new ArrayList<>();
		gate.getWindow().getDecorView().findViewsWithText(word, "Subscribe", View.FIND_VIEWS_WITH_TEXT);
		assertTrue(word.get(0).isShown()); // the gold button's word
		click(gate.getWindow().getDecorView(), R.id.gate_subscribe);
		Intent plans = shadowOf(gate).getNextStartedActivity();
		assertEquals(GoldActivity.class.getName(), plans.getComponent().getClassName());

		GoldActivity goldActivity = Robolectric.buildActivity(GoldActivity.class, plans).setup().get();
		// Drains any for-result starts made during setup, so the later assertNull sees only what
		// the monthly tap started.
		while (shadowOf(goldActivity).getNextStartedActivityForResult() != null) { }
		click(goldActivity.getWindow().getDecorView(), R.id.monthlyBox);
		// The purchase doesn't start; an error dialog is shown instead and the server still has
		// the user as non-gold.
		assertNull(shadowOf(goldActivity).getNextStartedActivityForResult());
		TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
		assertTrue(message.getText().toString().startsWith("Google Play could not start this purchase"));
		assertFalse(server.store().user("demo@example.com").isGold());

		// gold bought elsewhere: the profile says so and its row points to where it is managed
		server.store().user("demo@example.com").prefs.put("goldType", "other");
		// goldType "other" is put in the store before the gold login, so the profile loaded after
		// it carries that type.
		logInGold("demo@example.com", "demo1234");
		MainActivity main = startMain();
		tapTab(main, R.id.menu_profile);
		// The profile loads after a server call; the wait holds until the gold row reads
		// Subscribed.
		waitFor(() -> main.getProfileTab() != null && main.getProfileTab().getView() != null
				&& "Subscribed".equals(((TextView) main.getProfileTab().getView().findViewById(R.id.tv_gold)).getText().toString()));
		// For this subscription type the row shows a dialog rather than opening the plans screen.
		click(main.getProfileTab().getView(), R.id.goldLayout);
		message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
		assertEquals("To change gold subscription settings, please visit our website", message.getText().toString());
	}
}
