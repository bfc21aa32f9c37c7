/*
 * Plain holder for one integer calorie value, readable and replaceable through its getter and
 * setter.
 */
package com.fenrovo.android.googlefit.entities;

public class Calorie {

    private int calorie;

    public Calorie(int calorie) {
        this.calorie = calorie;
    }

    public void setCalorie(int calorie) {
        this.calorie = calorie;
    }

    public int getCalorie() {
        return calorie;
    }
}
