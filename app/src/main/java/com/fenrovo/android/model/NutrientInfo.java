/*
 * Describes one nutrient: its id, optional parent id, name, tag, unit, optional daily reference
 * value, category and a track flag. The int constants name nutrient ids, and the static lookups
 * read the application's nutrients cache. Because the static lookups are synchronized, they lock
 * the NutrientInfo class and run one at a time. compareTo decides the order of the per-category
 * lists that getCategory returns. Entries are rebuilt from a Parcel by reading the fields in the
 * same order writeToParcel writes them.
 */
package com.fenrovo.android.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Nullable;

import com.fenrovo.android.FenrovoApplication;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class NutrientInfo implements Comparable<NutrientInfo>, Parcelable {
    /**
     * Ids are not contiguous. Negative ids are used by makeCaloriesBurned, makeCaloriesNet,
     * NET_CARBS and the CALORIES_FROM_* values. The switches in getAdjustedName and getShortName
     * need these to stay compile-time constants.
     */
    public static final int NONE = 0,
            WATER = 255,
            VITAMIN_C = 401,
            THREONINE = 502,
            ISOLEUCINE = 503,
            LEUCINE = 504,
            LYSINE = 505,
            METHIONINE = 506,
            CYSTEINE = 507,
            PHENYLALANINE = 508,
            TYROSINE = 509,
            VALINE = 510,
            BIOTIN = 10004,
            CARBOHYDRATES = 205,
            LIPIDS = 204,
            VITAMIN_D = 324,
            HISTIDINE = 512,
            ALCOHOL = 221,
            CHROMIUM = 10003,
            PROTEIN = 203,
            MANGANESE = 315,
            OMEGA_6 = 10002,
            VITAMIN_A = 318,
            CALORIES = 208,
            ZINC = 309,
            TRANSFAT = 605,
            FIBER = 291,
            VITAMIN_E = 323,
            CALORIES_BURNED = -208,
            CALORIES_NET  = -1208,
            SODIUM = 307,
            MAGNESIUM = 304,
            VITAMIN_A_RETINOL = 319,
            CALCIUM = 301,
            STARCH = 209,
            OMEGA_3 = 10001,
            TRYPTOPHAN = 501,
            VITAMIN_A_RAE = 320,
            POTASSIUM = 306,
            CHOLESTEROL = 601,
            IRON = 303,
            FOLATE = 417,
            NET_CARBS = -1205,
            CALORIES_FROM_PROTEIN = -203,
            CALORIES_FROM_LIPIDS = -204,
            CALORIES_FROM_CARBOHYDRATES = -205,
            CALORIES_FROM_ALCOHOL = -221,
            VITAMIN_B1 = 404,
            VITAMIN_B2 = 405,
            VITAMIN_B3 = 406,
            VITAMIN_B5 = 410,
            VITAMIN_B6 = 415,
            VITAMIN_B12 = 418,
            VITAMIN_K = 430,
            COPPER = 312,
            SATFAT = 606,
            SUGAR = 269,
            POLYUNSAT = 646,
            MONOUNSAT = 645,
            MOLYBDENUM = 10008,
            IODINE = 10005,
            PHOSPHORUS = 305,
            SELENIUM = 317,
            SUGAR_ALCOHOL = 10007;

	public static final Parcelable.Creator<NutrientInfo> CREATOR = new Parcelable.Creator<NutrientInfo>() {
		@Override
		public NutrientInfo createFromParcel(Parcel source) {
			return new NutrientInfo(source);
		}

		@Override
		public NutrientInfo[] newArray(int size) {
			return new NutrientInfo[size];
		}
	};

	/**
	 * The Parcel stores the ordinal of a Category. Reordering or inserting values changes which
	 * category a stored ordinal maps back to.
	 */
	public static enum Category {
		General, Vitamins, Minerals, Carbohydrates, Lipids, Protein
	};

	private int id;
	/**
	 * Null means the nutrient has no parent.
	 */
	private Integer parentId;
	private boolean track;
	private String name;
	private String tag;
	private String unit;
	/**
	 * Null means no reference value is set.
	 */
	private Double referenceDailyIntake;
	private Category category;

	public void setId(int id) {
		this.id = id;
	}

	public int getId() {
		return this.id;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getName() {
		return this.name;
	}

	/**
	 * Only SATFAT, MONOUNSAT and POLYUNSAT get the " Fat" suffix, so an entry of one of these ids
	 * named "X" is shown as "X Fat". toString uses this name.
	 */
	public String getAdjustedName() {
		switch (this.id) {
			case SATFAT:
			case MONOUNSAT:
			case POLYUNSAT:
				return this.name + " Fat";
		}

		return this.name;
	}

	public void setUnit(String units) {
		this.unit = units;
	}

	public String getUnit() {
		return this.unit;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}

	public String getTag() {
		return this.tag;
	}

	public void setCategory(Category category) {
		this.category = category;
	}

	public Category getCategory() {
		return this.category;
	}

	public Integer getParentId() {
		return this.parentId;
	}

	public void setParentId(Integer parent) {
		this.parentId = parent;
	}

	public Double getReferenceDailyIntake() {
		return referenceDailyIntake;
	}

	public void setReferenceDailyIntake(Double referenceDailyIntake) {
		this.referenceDailyIntake = referenceDailyIntake;
	}

	public boolean getTrack() {
		return this.track;
	}

	public void setTrack(boolean track) {
		this.track = track;
	}

	@Override
	public String toString() {
		return this.getAdjustedName();
	}

	/**
	 * The lead rules check only this object's category, and ties fall back to a case-sensitive
	 * name comparison, which throws if either name is null. For example, a Lipids entry with id
	 * LIPIDS sorts before any other entry, and outside Protein a CALORIES entry sorts first.
	 * getCategory sorts lists that all come from one category.
	 */
	@Override
	public int compareTo(NutrientInfo other) {
		// Lipids and protein totals lead their categories; outside protein, calories lead.
		if (this.getCategory() == NutrientInfo.Category.Lipids) {
			if (this.getId() == NutrientInfo.LIPIDS) {
				return -1;
			} else if (other.getId() == NutrientInfo.LIPIDS) {
				return 1;
			}
		}
		if (this.getCategory() == NutrientInfo.Category.Protein) {
			if (this.getId() == NutrientInfo.PROTEIN) {
				return -1;
			} else if (other.getId() == NutrientInfo.PROTEIN) {
				return 1;
			}
		} else {
			if (this.getId() == NutrientInfo.CALORIES) {
				return -1;
			} else if (other.getId() == NutrientInfo.CALORIES) {
				return 1;
			}
		}

		return this.getName().compareTo(other.getName());
	}

	/**
	 * Reads through the application-wide cache on each call. How a missing id is answered depends
	 * on that cache.
	 */
	public synchronized static NutrientInfo get(int nutrientId) {
		return FenrovoApplication.get()
				.getNutrientsCache()
				.get(nutrientId);
	}

	/**
	 * Return a collection of all supported per-food nutrients.
	 */
	public synchronized static Collection<NutrientInfo> getNutrients() {
		return FenrovoApplication.get().getNutrientsCache().getAll();
	}

	/**
	 * Return a map of all supported per-food nutrients, id -> NutrientInfo.
	 */
	public synchronized static HashMap<Integer, NutrientInfo> getNutrientsAsMap() {
		return FenrovoApplication.get().getNutrientsCache().getAllAsMap();
	}

	public synchronized static List<NutrientInfo> getCategory(Category category) {
		// Collections.sort orders the list the cache returns in place, using compareTo above.
		List<NutrientInfo> list = FenrovoApplication.get().getNutrientsCache().getCategorized(category);
		Collections.sort(list);
		return list;
	}

	/**
	 * Get a nutrient by name or null if it doesn't exist.
	 */
	@Nullable
	public synchronized static NutrientInfo getByName(String name) {
		// Scans linearly with case-sensitive equals and returns the first match. It throws
		// NullPointerException if any cached entry has a null name.
		for (NutrientInfo info : FenrovoApplication.get().getNutrientsCache().getAll())
			if (info.getName().equals(name))
				return info;

		return null;
	}

    public String getShortName() {
        String name = this.getName();

        // "Vitamin C" becomes "Vit.C": the space after the word is dropped, not kept.
        if (name.startsWith("Vitamin ")) {
            name = name.replaceFirst("Vitamin ", "Vit.");
        }

        // The B-vitamin ids get fixed short names whatever their stored name is.
        switch (this.getId()) {
            case NutrientInfo.VITAMIN_B1:
                name = "Vit.B1";
                break;
            case NutrientInfo.VITAMIN_B2:
                name = "Vit.B2";
                break;
            case NutrientInfo.VITAMIN_B3:
                name = "Vit.B3";
                break;
            case NutrientInfo.VITAMIN_B5:
                name = "Vit.B5";
                break;
            case NutrientInfo.VITAMIN_B6:
                name = "Vit.B6";
                break;
            case NutrientInfo.VITAMIN_B12:
                name = "Vit.B12";
                break;
        }

        return name;
    }

    /**
     * Built fresh on each call instead of read from the cache, so its category, parent id and
     * reference value stay null and track stays false.
     */
    public static NutrientInfo makeCaloriesBurned() {
        NutrientInfo info = new NutrientInfo();
        info.setId(NutrientInfo.CALORIES_BURNED);
        info.setName("Calories Burned");
        info.setUnit("kcal");
        return info;
    }

    public static NutrientInfo makeCaloriesNet() {
        NutrientInfo info = new NutrientInfo();
        info.setId(NutrientInfo.CALORIES_NET);
        info.setName("Net Calories");
        info.setUnit("kcal");
        return info;
    }

	/**
	 * True only for BIOTIN, CHROMIUM, IODINE and MOLYBDENUM.
	 */
	public static boolean isSparse(NutrientInfo n) {
		return n.id == NutrientInfo.BIOTIN || n.id == NutrientInfo.CHROMIUM || n.id == NutrientInfo.IODINE || n.id == NutrientInfo.MOLYBDENUM;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(this.id);
		// writeValue is used so that a null parent id survives the round trip.
		dest.writeValue(this.parentId);
		dest.writeString(this.name);
		dest.writeString(this.tag);
		dest.writeString(this.unit);
		// -1 stands for a null category, and any other value is an ordinal. NutrientInfo(Parcel)
		// reverses this.
		dest.writeInt(this.category == null ? -1 : this.category.ordinal());
		dest.writeValue(this.referenceDailyIntake);
		// Parcel has no boolean write here, so the flag is stored as byte 1 or 0.
		dest.writeByte(this.track ? (byte) 1 : (byte) 0);
	}

	public NutrientInfo() {
	}

	protected NutrientInfo(Parcel in) {
		this.id = in.readInt();
		this.parentId = (Integer) in.readValue(Integer.class.getClassLoader());
		this.name = in.readString();
		this.tag = in.readString();
		this.unit = in.readString();
		int tmpCategory = in.readInt();
		// The ordinal is looked up in Category.values(), so the enum order must be the same as
		// when the value was written.
		this.category = tmpCategory == -1 ? null : Category.values()[tmpCategory];
		this.referenceDailyIntake = (Double) in.readValue(Double.class.getClassLoader());
		this.track = in.readByte() != 0;
	}
}
