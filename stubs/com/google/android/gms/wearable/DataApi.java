/*
 * Stand-in for Google Play services (see README, stubs/): the data layer's store. It keeps one
 * data item per path for the application (the process) and tells each listener of every put, on
 * the main looper.
 */
package com.google.android.gms.wearable;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DataApi {

    public interface DataListener {
        void onDataChanged(DataEventBuffer dataEvents);
    }

    private Context mApplication;
    private final Map<String, DataItem> mItems = new HashMap<>();
    private final List<DataListener> mListeners = new ArrayList<>();

    /** The store lives as long as the application; a new one (a new process) starts empty. */
    private void open(GoogleApiClient client) {
        Context application = client.getContext().getApplicationContext();
        if (application != mApplication) {
            mApplication = application;
            mItems.clear();
            mListeners.clear();
        }
    }

    public void putDataItem(GoogleApiClient client, PutDataRequest request) {
        open(client);
        final DataItem item = new DataItem(request.mPath, request.mDataMap);
        mItems.put(request.mPath, item);

        Handler handler = new Handler(Looper.getMainLooper());
        for (final DataListener listener : mListeners) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onDataChanged(new DataEventBuffer(new DataEvent(DataEvent.TYPE_CHANGED, item)));
                }
            });
        }
    }

    public void addListener(GoogleApiClient client, DataListener listener) {
        open(client);
        mListeners.add(listener);
    }

    public void removeListener(GoogleApiClient client, DataListener listener) {
        open(client);
        mListeners.remove(listener);
    }

    public PendingResult<DataItemBuffer> getDataItems(GoogleApiClient client, Uri uri) {
        open(client);
        DataItemBuffer items = new DataItemBuffer();
        DataItem item = mItems.get(uri.getPath());
        if (item != null) {
            items.mItems.add(item);
        }
        return new PendingResult<>(items);
    }
}
