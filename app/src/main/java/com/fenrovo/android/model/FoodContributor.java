/*
 * Builds, for each target nutrient, a ranked list of the foods that supply it across a set of
 * servings, and carries single food-and-amount pairs between Android components through Parcel.
 * getFoodContributors walks every target from Target.getTargets and sums each serving's positive
 * amount of that nutrient per food id. It then sorts each list from largest to smallest and keeps
 * at most ten entries. The result is keyed by nutrient id, and a nutrient with no positive
 * contributor gets no entry at all.
 */
package com.fenrovo.android.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.SparseArray;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class FoodContributor implements Parcelable {
	private double amount;
	private int foodId;

	public FoodContributor() {

	}

	public FoodContributor(int foodId, double amount) {

		this.amount = amount;
		this.foodId = foodId;
	}

	public double getAmount() {
		return this.amount;
	}

	public int getFoodId() {
		return this.foodId;
	}

	public void setAmount(double amnt) {
		this.amount = amnt;
	}

	public void setFoodId(int fID) {
		this.foodId = fID;
	}

	public static SparseArray<List<FoodContributor>> getFoodContributors(
			Serving[] servings) {

		// Keyed by nutrient id, and returned empty when there are no targets.
		SparseArray<List<FoodContributor>> foodContributors = new SparseArray<List<FoodContributor>>();
		Target[] targets =  Target.getTargets();

		if (targets != null && targets.length > 0) {

			for (int i = 0; i < targets.length; i++) {

				Target target = targets[i];
				// Created fresh for each target so that sums for one nutrient never mix with
				// another. It is keyed by food id so that several servings of the same food merge
				// into one contributor: two servings of food 12 giving 3.0 and 2.5 become a single
				// entry of 5.5.
				Map<Integer, FoodContributor> usersMap = new HashMap<Integer, FoodContributor>();

				for (Serving serving : servings) {

					double amount = serving.getNutrientAmount(target
							.getNutrientId());
					// Zero and negative amounts are skipped, so a food is listed only if it adds
					// something to this nutrient.
					if (amount > 0) {

						FoodContributor fc2add = usersMap.get(serving
								.getFoodId());
						if (fc2add != null) {
							// Contributor Exists
							fc2add.setAmount(fc2add.getAmount() + amount);
						} else {
							// Contributor does not exist
							FoodContributor fc = new FoodContributor(
									serving.getFoodId(), amount);
							usersMap.put(serving.getFoodId(), fc);
						}
					}

				}

				if (!usersMap.isEmpty()) {
					List<FoodContributor> Items = new ArrayList<FoodContributor>();
					Set<Integer> keys = usersMap.keySet();
					for (int key : keys) {
						Items.add(usersMap.get(key));
					}
					foodContributors.put(target.getNutrientId(), Items);
				}
				// The reversed arguments to Double.compare put the largest contributor first.
				if (foodContributors.get(target.getNutrientId()) != null && !foodContributors.get(target.getNutrientId()).isEmpty()) {

					Collections.sort(
							foodContributors.get(target.getNutrientId()), new Comparator<FoodContributor>() {

								@Override
								public int compare(FoodContributor fc1, FoodContributor fc2) {
									return Double.compare(fc2.getAmount(), fc1.getAmount());
								}
							});

					// subList is a view backed by the sorted list and holds its first ten items,
					// so 14 contributors are cut to the top 10.
					if (foodContributors.get(target.getNutrientId()).size() > 10) {
						List<FoodContributor> Items = foodContributors.get(target.getNutrientId()).subList(0, 10);
						foodContributors.put(target.getNutrientId(), Items);
					}
				}

			}

		}
		return foodContributors;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel parcel, int flags) {
		// Write order must match the Parcel constructor's reads: amount, then foodId.
		parcel.writeDouble(amount);
		parcel.writeInt(foodId);
	}

	protected FoodContributor(Parcel in) {
		this.amount = in.readDouble();
		this.foodId = in.readInt();
	}

	public static final Parcelable.Creator<FoodContributor> CREATOR = new Parcelable.Creator<FoodContributor>() {
		@Override
		public FoodContributor createFromParcel(Parcel in) {
			return new FoodContributor(in);
		}

		@Override
		public FoodContributor[] newArray(int size) {
			return new FoodContributor[size];
		}
	};

}
