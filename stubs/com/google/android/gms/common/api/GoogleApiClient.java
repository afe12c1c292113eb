/*
 * Stand-in for Google Play services (see README, stubs/): the registry's client binds to the
 * Google Play services app, which no machine here has. This client serves its APIs in this
 * process: connect() reports onConnected on the main looper, disconnect() ends the location
 * updates that the client started.
 */
package com.google.android.gms.common.api;

import android.content.Context;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;

import java.util.ArrayList;
import java.util.List;

public class GoogleApiClient {

    public interface ConnectionCallbacks {
        void onConnected(Bundle connectionHint);
        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    public static class Builder {
        private final GoogleApiClient mClient;

        public Builder(Context context) {
            mClient = new GoogleApiClient(context);
        }

        public Builder addApi(Api api) {
            return this;
        }

        public Builder addConnectionCallbacks(ConnectionCallbacks callbacks) {
            mClient.mCallbacks.add(callbacks);
            return this;
        }

        /** A connection here never fails, so the listener is never called. */
        public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
            return this;
        }

        public GoogleApiClient build() {
            return mClient;
        }
    }

    private final Context mContext;
    private final List<ConnectionCallbacks> mCallbacks = new ArrayList<>();
    private final List<LocationListener> mLocationListeners = new ArrayList<>();
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private boolean mConnected;

    private final Runnable mConnect = new Runnable() {
        @Override
        public void run() {
            mConnected = true;
            for (ConnectionCallbacks callbacks : mCallbacks) {
                callbacks.onConnected(null);
            }
        }
    };

    private GoogleApiClient(Context context) {
        mContext = context;
    }

    public Context getContext() {
        return mContext;
    }

    public void connect() {
        mHandler.post(mConnect);
    }

    public boolean isConnected() {
        return mConnected;
    }

    public void disconnect() {
        mHandler.removeCallbacks(mConnect);
        mConnected = false;

        LocationManager lm = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
        for (LocationListener l : mLocationListeners) {
            lm.removeUpdates(l);
        }
        mLocationListeners.clear();
    }

    /** Called by FusedLocationApi for the updates that this client asked for. */
    public void addLocationUpdates(LocationListener l) {
        mLocationListeners.add(l);
    }
}
