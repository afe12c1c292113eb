/*
 * Stand-in for Google Play services (see README, stubs/): the events of one change; nothing is
 * held outside the process, so release() frees nothing.
 */
package com.google.android.gms.wearable;

import java.util.Collections;
import java.util.Iterator;

public class DataEventBuffer implements Iterable<DataEvent> {
    private final DataEvent mEvent;

    DataEventBuffer(DataEvent event) {
        mEvent = event;
    }

    @Override
    public Iterator<DataEvent> iterator() {
        return Collections.singletonList(mEvent).iterator();
    }

    public void release() {
    }
}
