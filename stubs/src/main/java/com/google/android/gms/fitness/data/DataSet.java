// Stand-in for Google Fit's DataSet: data points of one data source.
package com.google.android.gms.fitness.data;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class DataSet {
    private final DataSource dataSource;
    private final List<DataPoint> dataPoints = new ArrayList<>();

    private DataSet(DataSource dataSource) {
        this.dataSource = dataSource;
    }

    public static DataSet create(DataSource dataSource) {
        return new DataSet(dataSource);
    }

    public DataPoint createDataPoint() {
        return DataPoint.create(dataSource);
    }

    /**
     * Only the type is compared; Google Fit also requires a matching data source and a set
     * timestamp.
     */
    public void add(DataPoint dataPoint) {
        if (dataPoint.getDataType() != getDataType())
            throw new IllegalArgumentException("Data point of " + dataPoint.getDataType().getName()
                    + " does not belong in a data set of " + getDataType().getName());
        dataPoints.add(dataPoint);
    }

    public List<DataPoint> getDataPoints() {
        return Collections.unmodifiableList(dataPoints);
    }

    public DataType getDataType() {
        return dataSource.getDataType();
    }
}
