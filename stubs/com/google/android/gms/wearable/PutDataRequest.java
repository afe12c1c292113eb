/*
 * Stand-in for Google Play services (see README, stubs/): what DataApi.putDataItem stores.
 */
package com.google.android.gms.wearable;

public class PutDataRequest {
    final String mPath;
    final DataMap mDataMap;

    PutDataRequest(String path, DataMap dataMap) {
        mPath = path;
        mDataMap = dataMap;
    }
}
