/*
 * Gets the device position from the Google Play services fused location provider and passes
 * latitude and longitude to one listener. connectGoogleApi must run first: it stores the listener
 * and builds and connects the client. Once the client connects, onConnected forwards the last
 * known location, if there is one, and then subscribes to low-power updates every 10 seconds. Each
 * update goes through onLocationChanged to the listener. disconnectGoogleApi ends the connection
 * and relies on the client that connectGoogleApi created.
 */
package de.talmenex.starchart;

import android.content.Context;
import android.location.Location;
import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;

public class LocationComponent implements LocationListener,
									   GoogleApiClient.ConnectionCallbacks,
									   GoogleApiClient.OnConnectionFailedListener,
									   ResultCallback<Status> {

	public interface LocationUpdateListener {
		void onLocationUpdate(double latitude, double longitude);
	}

	private static final boolean D = false;
	private static final String TAG = "LocationComponent";

	private GoogleApiClient mGoogleApiClient;
	private LocationUpdateListener mListener;
	private Context mContext;

	public void connectGoogleApi(Context ctx, LocationUpdateListener listener) {
		mContext = ctx;
		mListener = listener;
		mGoogleApiClient = new GoogleApiClient.Builder(ctx)
				.addApi(LocationServices.API)
				.addConnectionCallbacks(this)
				.addOnConnectionFailedListener(this)
				.build();

		mGoogleApiClient.connect();
	}

	@Override
	public void onConnected(Bundle connectionHint) {
		// The last location is null until some fix exists. A non-null one is forwarded at once, so
		// the listener does not wait for the first periodic update.
		Location location = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
		if (location != null) {
			onLocationChanged(location);
		}

    // LocationRequest intervals are in milliseconds.
    long updateInterval = 10000;  // 10 seconds
		// Low-power priority lets the fused provider favour coarse, battery-saving sources over
		// GPS precision.
		LocationRequest locationRequest = LocationRequest.create()
										.setPriority(LocationRequest.PRIORITY_LOW_POWER)
										.setInterval(updateInterval);

		PendingResult<Status> result = LocationServices.FusedLocationApi
				.requestLocationUpdates(mGoogleApiClient, locationRequest, this);

		result.setResultCallback(this);
	}

	@Override
	public void onConnectionSuspended(int i) {

	}

	@Override
	public void onConnectionFailed(ConnectionResult connectionResult) {

	}

	public void disconnectGoogleApi() {
		mGoogleApiClient.disconnect();
	}

	@Override
	public void onResult(Status status) {
	}

	@Override
	public void onLocationChanged(Location location) {
		// Both the initial last-location path and the update path go through here, so one null
		// check covers both.
		if (location != null) {
			double location_latitude = location.getLatitude();
			double location_longitude = location.getLongitude();

			// A null listener passed to connectGoogleApi just drops the coordinates.
			if(mListener != null)
				mListener.onLocationUpdate(location_latitude, location_longitude);
		}
	}
}
