/*
 * Stand-in for Google Play services (see README, stubs/): the items that getDataItems found;
 * nothing is held outside the process, so release() frees nothing.
 */
package com.google.android.gms.wearable;

import java.util.ArrayList;
import java.util.List;

public class DataItemBuffer {
    final List<DataItem> mItems = new ArrayList<>();

    public int getCount() {
        return mItems.size();
    }

    public DataItem get(int i) {
        return mItems.get(i);
    }

    public void release() {
    }
}
