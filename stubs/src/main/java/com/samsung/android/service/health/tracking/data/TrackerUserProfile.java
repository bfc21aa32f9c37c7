/*
 * Holds the body profile that a Builder collects; any field whose setter is not called stays zero.
 */
package com.samsung.android.service.health.tracking.data;

/**
 * Stand-in (Samsung Health Sensor SDK): the body profile a BIA or sweat loss tracker is created
 * with. Gender is 1 for male, 0 for female.
 */
public final class TrackerUserProfile {
    private final float height;
    private final float weight;
    private final int gender;
    private final int age;

    private TrackerUserProfile(Builder builder) {
        this.height = builder.height;
        this.weight = builder.weight;
        this.gender = builder.gender;
        this.age = builder.age;
    }

    public float getHeight() {
        return height;
    }

    public float getWeight() {
        return weight;
    }

    public int getGender() {
        return gender;
    }

    public int getAge() {
        return age;
    }

    public static final class Builder {
        private float height;
        private float weight;
        private int gender;
        private int age;

        public Builder setHeight(float height) {
            this.height = height;
            return this;
        }

        public Builder setWeight(float weight) {
            this.weight = weight;
            return this;
        }

        public Builder setGender(int gender) {
            this.gender = gender;
            return this;
        }

        public Builder setAge(int age) {
            this.age = age;
            return this;
        }

        public TrackerUserProfile build() {
            return new TrackerUserProfile(this);
        }
    }
}
