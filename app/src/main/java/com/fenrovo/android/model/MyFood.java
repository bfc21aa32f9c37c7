/*
 * A food or recipe owned by the current user, identified by id and name, sortable by name and
 * passed through Parcel. copyFromJson parses the "foods" and "recipes" arrays into two lists and
 * replaces the current user's lists with them. A missing array yields an empty list, so the
 * matching user list is cleared. Foods and recipes differ only by the recipe flag.
 */
package com.fenrovo.android.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.fenrovo.android.FenrovoApplication;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyFood implements Parcelable, Comparable<MyFood>{
    private int foodId;
    private String name = "";
    private boolean recipe = false;

    protected MyFood(Parcel in) {
        foodId = in.readInt();
        name = in.readString();
        // The boolean travels as a byte, 1 for true, matching writeToParcel.
        recipe = in.readByte() != 0;
    }


    public MyFood(boolean recipe) {
        this.recipe = recipe;
    }



    /**
     * Both loops run before either list is stored, so a missing "id" or "name" throws
     * JSONException and leaves both of the user's lists unchanged.
     */
    public static void copyFromJson(JSONObject json) throws JSONException {
        List<MyFood> myFoods = new ArrayList<>();
        List<MyFood> myRecipes = new ArrayList<>();
        if(json.has("foods")) {
            JSONArray foodsArray = json.getJSONArray("foods");
            for (int i = 0; i < foodsArray.length(); i++) {
                JSONObject myFoodJSON = foodsArray.getJSONObject(i);
                MyFood myFood = new MyFood(false);
                myFood.setFoodId(myFoodJSON.getInt("id"));
                myFood.setName(myFoodJSON.getString("name"));
                myFoods.add(myFood);
            }
        }

        if(json.has("recipes")) {
            JSONArray recipeArray = json.getJSONArray("recipes");
            for(int i = 0; i < recipeArray.length(); i++) {
                JSONObject recipeJSON = recipeArray.getJSONObject(i);
                MyFood recipe = new MyFood(true);
                recipe.setFoodId(recipeJSON.getInt("id"));
                recipe.setName(recipeJSON.getString("name"));
                myRecipes.add(recipe);
            }
        }

        FenrovoApplication.get().getCurrentUser().setMyFoods(myFoods);
        FenrovoApplication.get().getCurrentUser().setMyRecipes(myRecipes);
    }

    public int getFoodId() {
        return foodId;
    }

    public String getName() {
        return this.name;
    }
    public void setName(String n) {
        this.name = n;
    }
    public void setFoodId(int id) {this.foodId = id; }

    public boolean isRecipe() { return recipe;}

    /**
     * Compares names without regard to case, treating a null other name as empty, so "apple" sorts
     * before "Banana". Any exception is printed and the pair counts as equal.
     */
    public int compareTo(MyFood another) {
        int res = 0;
        try{
            String anotherName = another.getName() == null ? "" : another.getName();
            res = getName().compareToIgnoreCase(anotherName);
        }catch (Exception e){
            e.printStackTrace();
        }
        return res;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(foodId);
        dest.writeString(name);
        dest.writeByte((byte) (recipe ? 1 : 0));
    }

    public static final Creator<MyFood> CREATOR = new Creator<MyFood>() {
        @Override
        public MyFood createFromParcel(Parcel in) {
            return new MyFood(in);
        }

        @Override
        public MyFood[] newArray(int size) {
            return new MyFood[size];
        }
    };
}
