// Stand-in for Google Fit's DataSource: where data points of one data type come from.
package com.google.android.gms.fitness.data;

public final class DataSource {
    public static final int TYPE_RAW = 0;
    public static final int TYPE_DERIVED = 1;

    private final DataType dataType;
    private final int type;
    private final String appPackageName;

    private DataSource(Builder builder) {
        dataType = builder.dataType;
        type = builder.type;
        appPackageName = builder.appPackageName;
    }

    public DataType getDataType() {
        return dataType;
    }

    @Override
    public String toString() {
        return "DataSource{" + (type == TYPE_RAW ? "raw" : "derived") + ":" + dataType.getName() + ":" + appPackageName + "}";
    }

    public static final class Builder {
        private DataType dataType;
        private int type;
        private String appPackageName;

        public Builder setAppPackageName(String packageName) {
            appPackageName = packageName;
            return this;
        }

        public Builder setDataType(DataType dataType) {
            this.dataType = dataType;
            return this;
        }

        public Builder setType(int type) {
            this.type = type;
            return this;
        }

        /**
         * An unset type stays TYPE_RAW here, while Google Fit's build() throws
         * IllegalStateException when no type was set.
         */
        public DataSource build() {
            if (dataType == null)
                throw new IllegalStateException("Must set data type");
            return new DataSource(this);
        }
    }
}
