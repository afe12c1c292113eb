/*
 * Stand-in for Google Play services (see README, stubs/): reads a data item as a DataMap.
 */
package com.google.android.gms.wearable;

public class DataMapItem {
    private final DataMap mDataMap;

    private DataMapItem(DataMap dataMap) {
        mDataMap = dataMap;
    }

    public static DataMapItem fromDataItem(DataItem item) {
        return new DataMapItem(item.mDataMap);
    }

    public DataMap getDataMap() {
        return mDataMap;
    }
}
