/*
 * Collects the results of one nutrient report: per-nutrient amounts keyed by nutrient id, a
 * Summary, and per-nutrient lists of FoodContributor. Only the summary and the amounts are written
 * to a Parcel. A report rebuilt from a Parcel therefore has contributors set to null, while the
 * no-argument constructor starts with empty collections.
 */
package com.fenrovo.android.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.SparseArray;

import java.util.List;

public class NutrientReport implements Parcelable {

	private SparseArray<Double> amounts;
	private Summary summary;
	private SparseArray<List<FoodContributor>> contributors;

	public NutrientReport() {
		this.amounts = new SparseArray<Double>();
		this.summary = new Summary();
		this.contributors = new SparseArray<List<FoodContributor>>();
	}

	public void setSummary(Summary summary) {
		this.summary = summary;
	}

	public Summary getSummary() {
		return this.summary;
	}

	public void setAmounts(SparseArray<Double> amounts) {
		this.amounts = amounts;
	}

	public SparseArray<Double> getAmounts() {
		return this.amounts;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeParcelable(this.summary, flags);

		// A SparseArray is flattened into parallel key and value arrays that share each index. For
		// example, {7→50.0, 9→120.5} is written as keys [7, 9] and values [50.0, 120.5].
		double[] val = new double[this.amounts.size()];
		int[] key = new int[this.amounts.size()];
		for (int i = 0; i < this.amounts.size(); i++) {
			key[i] = this.amounts.keyAt(i);
			val[i] = this.amounts.valueAt(i);
		}

		dest.writeIntArray(key);
		dest.writeDoubleArray(val);
	}

	protected NutrientReport(Parcel in) {
		this.summary = in.readParcelable(Summary.class.getClassLoader());

		int[] key = in.createIntArray();
		double[] val = in.createDoubleArray();
		this.amounts = new SparseArray<Double>();

		// Both arrays come from the same writer, so their lengths match. SparseArray.put keeps the
		// keys in sorted order.
		for (int i = 0; i < val.length; i++)
			this.amounts.put(key[i], val[i]);
	}

	public static final Parcelable.Creator<NutrientReport> CREATOR = new Parcelable.Creator<NutrientReport>() {
		@Override
		public NutrientReport createFromParcel(Parcel source) {
			return new NutrientReport(source);
		}

		@Override
		public NutrientReport[] newArray(int size) {
			return new NutrientReport[size];
		}
	};

	public SparseArray<List<FoodContributor>> getContributors() {
		return this.contributors;
	}

	public void setContributors(SparseArray<List<FoodContributor>> contributors) {
		this.contributors = contributors;
	};
}
