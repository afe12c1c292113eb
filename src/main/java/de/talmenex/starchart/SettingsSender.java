/*
 * Mirrors the user's preferences and the latest location to wearable nodes through the Wearable
 * Data API, as data items at "/prefs" and "/location". connectGoogleApi builds and connects the
 * client. On connection, it marks the sender connected, pushes every preference from the default
 * SharedPreferences and replays any location that arrived earlier. onLocationUpdate always stores
 * the coordinates and sends them only while connected. Because of that, a fix that comes before
 * the connection is still delivered once the connection exists.
 */
package de.talmenex.starchart;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.PutDataMapRequest;
import com.google.android.gms.wearable.PutDataRequest;
import com.google.android.gms.wearable.Wearable;

public class SettingsSender implements LocationComponent.LocationUpdateListener {
	static final String TAG = "SettingsSender";
	static final boolean D = false;

	private GoogleApiClient mGoogleApiClient;
	private Context mCtx;

	private boolean mConnected=false;

	private double mLatitude;
	private double mLongitude;
	/**
	 * Separates "no fix yet" from a real fix at 0,0, which the double fields alone cannot show.
	 */
	private boolean mLocationSet = false;



	public void connectGoogleApi(Context ctx) {
		mCtx = ctx;

		mGoogleApiClient = new GoogleApiClient.Builder(ctx)
				.addConnectionCallbacks(new GoogleApiClient.ConnectionCallbacks() {
					@Override
					public void onConnected(Bundle connectionHint) {
						mConnected=true;
						sendAllPreferences();

						// Replays a location that came in before the connection, for example from
						// LocationComponent connecting first.
						if(mLocationSet) {
							sendLocation();
						}
					}

					@Override
					public void onConnectionSuspended(int i) {
					}
				})
				.addOnConnectionFailedListener(new GoogleApiClient.OnConnectionFailedListener() {
					@Override
					public void onConnectionFailed(ConnectionResult connectionResult) {
					}
				})
				.addApi(Wearable.API)
				.build();

		mGoogleApiClient.connect();

	}

	public void disconnectGoogleApi() {
		mGoogleApiClient.disconnect();
	}

	/**
	 * Every call writes all eight preferences, whatever the key. So sendAllPreferences can pass
	 * null, and one edited setting republishes the full set. Unset booleans default to true; unset
	 * strings become "invalid".
	 */
	public void sendPreferences(SharedPreferences sharedPreferences, String _key) {
		PutDataMapRequest dataMap;

		String key;

		dataMap = PutDataMapRequest.create("/prefs");

		key = "use_compass";
		dataMap.getDataMap().putBoolean(key, sharedPreferences.getBoolean(key, true));

		key = "show_constellations";
		dataMap.getDataMap().putBoolean(key, sharedPreferences.getBoolean(key,true));

		key = "show_constellation_names";
		dataMap.getDataMap().putBoolean(key, sharedPreferences.getBoolean(key,true));

		key = "highlight_zodiac";
		dataMap.getDataMap().putBoolean(key, sharedPreferences.getBoolean(key,true));

		key = "constellation_names";
		dataMap.getDataMap().putString(key, sharedPreferences.getString(key,"invalid"));

		key = "compass_mode";
		dataMap.getDataMap().putString(key, sharedPreferences.getString(key,"invalid"));

		key = "touch_action";
		dataMap.getDataMap().putString(key, sharedPreferences.getString(key,"invalid"));

		key = "longpress_action";
		dataMap.getDataMap().putString(key, sharedPreferences.getString(key,"invalid"));

		// Writing the same path again replaces the earlier map in that data item.
		PutDataRequest request = dataMap.asPutDataRequest();
		Wearable.DataApi.putDataItem(mGoogleApiClient, request);
	}

	public void sendAllPreferences() {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mCtx);

		// Null is fine because sendPreferences builds the complete map regardless of the key.
		sendPreferences(prefs, null);
	}

	@Override
	public void onLocationUpdate(double latitude, double longitude) {
		mLatitude  = latitude;
		mLongitude = longitude;
		mLocationSet = true;
		if (mConnected) {
			// Before the connection exists, the coordinates are only kept for the onConnected
			// replay.
			sendLocation();
		}
	}

	private void sendLocation() {
		// The keys here match DATAMAP_LOCATION_LONGITUDE and DATAMAP_LOCATION_LATITUDE in
		// StarChartConstants.
		PutDataMapRequest dataMap = PutDataMapRequest.create("/location");
		dataMap.getDataMap().putDouble("longitude", mLongitude);
		dataMap.getDataMap().putDouble("latitude",  mLatitude);

		PutDataRequest request = dataMap.asPutDataRequest();
		Wearable.DataApi.putDataItem(mGoogleApiClient, request);
	}
}
