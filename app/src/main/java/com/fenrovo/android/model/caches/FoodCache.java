/*
 * Holds Food objects keyed by food id in the application's FoodCache instance. Each static method
 * finds that instance through FenrovoApplication and hands off to a private method that locks the
 * array. This way gets, puts, removals and the net-carbs sweep never interleave.
 */
package com.fenrovo.android.model.caches;

import android.util.SparseArray;

import com.fenrovo.android.FenrovoApplication;
import com.fenrovo.android.model.Food;

public class FoodCache {

    private SparseArray<Food> foods = new SparseArray<>();

    public static Food get(int id) {
        return FenrovoApplication.get().getFoodCache().getCacheFood(id);
    }

    private Food getCacheFood(int id) {
        synchronized (foods) {
            return foods.get(id);
        }
    }

    public static void put(Food food) {
        FenrovoApplication.get().getFoodCache().putInCache(food);
    }

    private void putInCache(Food food) {
        synchronized (foods) {
            foods.put(food.getFoodId(), food);
        }
    }

    public static void remove(int id) {
        FenrovoApplication.get().getFoodCache().removeCacheFood(id);
    }

    private void removeCacheFood(int id) {
        synchronized (foods) {
            foods.remove(id);
        }
    }

    /**
     * Holds the same lock as put and remove, so the size read into len cannot change while the
     * loop sets the net-carbs flag on every cached Food.
     */
    public static void adjustNetCarbs(boolean netCarbs) {
        synchronized (FenrovoApplication.get().getFoodCache().foods) {
            int len = FenrovoApplication.get().getFoodCache().foods.size();
            for (int i = 0; i < len; i++) {
                FenrovoApplication.get().getFoodCache().foods.valueAt(i).setNetCarbs(netCarbs);
            }
        }
    }

}
