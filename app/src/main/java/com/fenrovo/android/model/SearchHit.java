/*
 * Represents one search result (index, name, score, source database and optional translation id)
 * and moves it between JSON, Android parcels and sorted lists. Two JSON shapes are read: toJSON
 * and fromJSON use the keys index and source, while the JSONObject constructor reads id and src.
 * Source is stored as its enum ordinal in both toJSON and the parcel, with -1 standing for null,
 * so reordering or inserting Source constants changes the meaning of values already stored.
 * compareTo orders hits by descending score, then by name ignoring case.
 */
package com.fenrovo.android.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds search results: index + name + score.
 */
public class SearchHit implements Comparable<SearchHit>,Parcelable {
	private static final long serialVersionUID = 1L;
    private int translationId;


    /**
     * Ordinals matter here: findById, fromJSON and the parcel constructor all index values() by
     * number, e.g. 0 is All, 1 is USDA and 2 is CNF.
     */
    public enum Source implements Serializable { All, USDA, CNF, CRDB, IFCDB, Custom, UKCoF, NUTTAB, NCCDB, ESHA, Nutritionix, UPC, Unknown;
        /**
         * Matches by prefix in the order shown, so "USDAsr2..." gives USDA while "USDAWeb..."
         * gives UPC; a name matching no prefix gives Unknown. A null name throws on startsWith.
         */
        public static Source find(String name) {
            if (name.startsWith("USDAsr2")) return USDA;
            if (name.startsWith("USDAWeb")) return UPC;
            if (name.startsWith("NCCDB")) return NCCDB;
            if (name.startsWith("ESHA")) return ESHA;
            if (name.startsWith("Nutritionix")) return Nutritionix;
            if (name.startsWith("CRDB")) return CRDB;
            if (name.startsWith("CNF")) return CNF;
            if (name.startsWith("IFCDB")) return IFCDB;
            if (name.startsWith("UKCoF")) return UKCoF;
            if (name.startsWith("NUTTAB")) return NUTTAB;
            if (name.startsWith("Custom")) return Custom;
            return Unknown;
        }

        public static Source findById(int id) {
            // The range guard maps an unknown id, such as -1 or one past the last constant, to
            // Unknown instead of throwing.
            return id>=0 && id<values().length ? values()[id]: Unknown;
        }

        public static FoodType getType(Source source) {
            // A null source falls through to CUSTOM, the same type as Custom itself; every other
            // source not listed as a lab source, including All and Unknown, counts as LABEL.
            if(null!=source) switch (source) {
                case USDA:
                case NCCDB:
                case CNF:
                case IFCDB: return FoodType.LAB;
                case Custom: return FoodType.CUSTOM;
                default: return FoodType.LABEL;
            }
            return FoodType.CUSTOM;
        }
    }

    public enum FoodType implements Serializable {
        LAB, CUSTOM, LABEL
    }



	private String name;
	private int index;
	private int score;
    private Source source;

    public JSONObject toJSON() throws JSONException {
        JSONObject jo= new JSONObject();
        jo.put("name",name);
        jo.put("index",index);
        jo.put("score",score);
        jo.put("source",null==source?-1:source.ordinal());
        // putOpt skips null values, so a translation id of 0 leaves the key out entirely; fromJSON
        // then leaves the field at its default 0.
        jo.putOpt("translationId",0==translationId?null:translationId);
        return jo;
    }

    public static JSONArray toJSON(SearchHit[] sh) throws JSONException {
        JSONArray ja= new JSONArray();
        for (int i=0;i<sh.length;i++) {
            ja.put(sh[i].toJSON());
        }
        return ja;
    }

    /**
     * A null object or any missing key leaves fields at their defaults (null name and source, zero
     * numbers). Unlike findById, the source index is used directly here, so it must be -1 or a
     * valid ordinal.
     */
    public static SearchHit fromJSON(JSONObject jo) throws JSONException{
        SearchHit hit= new SearchHit();
        if (jo!=null) {
            if (jo.has("index")) hit.index= jo.getInt("index");
            if (jo.has("name")) hit.setName(jo.getString("name"));
            if (jo.has("score")) hit.setScore(jo.getInt("score"));
            if (jo.has("source")) {
                int index= jo.getInt("source");
                hit.setSource(index==-1?null: Source.values()[index]);
            }
            if (jo.has("translationId")) hit.setTranslationId(jo.getInt("translationId"));
        }
        return hit;
    }

    public static SearchHit[] fromJSON(JSONArray ja) throws JSONException{
        SearchHit[] sh= new SearchHit[ja.length()];
        for (int i=0;i<ja.length();i++)
            sh[i]= fromJSON(ja.getJSONObject(i));
        return sh;
    }

	public SearchHit(){
		
	}
	
    public SearchHit(JSONObject jsonObject) throws JSONException {
        this.index = jsonObject.getInt("id");
        this.setName(jsonObject.getString("name"));
        // A missing src falls back to Unknown's ordinal, which findById maps back to Unknown.
        this.setSource(SearchHit.Source.findById(jsonObject.optInt("src",SearchHit.Source.Unknown.ordinal())));
        this.setScore(jsonObject.optInt("score",0));
        this.setTranslationId(jsonObject.optInt("translationId",0));
    }

	public SearchHit(int index){
		super();
		this.index = index;
	}

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
		return name;
	}

	public int getIndex() {
		return index;
	}

	public int getScore() {
		return score;
	}

	public void setScore(int score) {
		this.score = score;
	}

    @Override
	public int compareTo(SearchHit another){
		if(this.getScore()>another.getScore())
			return -1;
		else if(this.getScore()<another.getScore())
			return 1;
		else
			return this.name.compareToIgnoreCase(another.getName());//score is same so compare name
	}


	@Override
	public String toString() {
		return "#"+index+": "+name+" "+score;
	}

    public void setSource(Source source) {
        this.source = source;
    }

    public Source getSource(){
        return source;
    }

    public int getTranslationId() {
        return translationId;
    }

    public void setTranslationId(int translationId) {
        this.translationId = translationId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(name);
        parcel.writeInt(index);
        parcel.writeInt(score);
        parcel.writeInt(null==source?-1:source.ordinal());
        parcel.writeInt(translationId);
    }

    public static final Creator<SearchHit> CREATOR= new Creator<SearchHit>() {

        @Override
        public SearchHit createFromParcel(Parcel parcel) {
            return new SearchHit(parcel);
        }

        @Override
        public SearchHit[] newArray(int size) {
            return new SearchHit[size];
        }
    };

    /**
     * Reads fields in exactly the order writeToParcel wrote them; the source int uses the same -1
     * for null encoding.
     */
    protected SearchHit(Parcel parcel) {
        this.name= parcel.readString();
        this.index= parcel.readInt();
        this.score= parcel.readInt();
        int i=parcel.readInt();
        this.source= -1==i? null: Source.values()[i];
        this.translationId= parcel.readInt();

    }
}
