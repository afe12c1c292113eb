/*
 * Hosts the star chart pages on the watch and feeds them settings, location and time changes.
 * onCreate sets up the pager, registers the time receiver, restores the cached location and builds
 * the Google API client; onStart creates the orientation sensor and connects, and onStop tears
 * both down. Once connected, onConnected fetches the /prefs and /location data items, listens for
 * their changes and starts fused location updates. The results go to the shared Settings object
 * and to registered MyLocationListener instances. A location fixed on the watch outranks one sent
 * from the phone, and the latest fix is cached in SharedPreferences.
 */
package de.talmenex.starchart.main;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.wearable.view.GridViewPager;
import android.view.WindowManager;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.wearable.DataApi;
import com.google.android.gms.wearable.DataEvent;
import com.google.android.gms.wearable.DataEventBuffer;
import com.google.android.gms.wearable.DataItem;
import com.google.android.gms.wearable.DataItemBuffer;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.DataMapItem;
import com.google.android.gms.wearable.Wearable;

import de.talmenex.starchart.R;
import de.talmenex.starchart.gui.StarChartFragment;
import de.talmenex.starchart.lib.StarChartConstants;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class StarChartActivity extends Activity
        implements LocationListener,
        DataApi.DataListener,
                               GoogleApiClient.ConnectionCallbacks,
                               GoogleApiClient.OnConnectionFailedListener,
                               ResultCallback<Status> {

    /**
     * Created in onStart and set to null in onStop, so it is only usable while the activity is
     * started.
     */
    public StarChartOrientationSensor mOrientationSensor;


    private final boolean D = false;
    private final String  TAG = "StarChartActivity";

    private final String SHARED_PREFS = "StarChartPrefs";     // Used for caching location info on the smartwatch
    private final String PREF_LOCATION_LATITUDE = "location-latitude";
    private final String PREF_LOCATION_LONGITUDE = "location-longitude";
    private final String PREF_LOCATION_STATUS = "location-status";

    private GoogleApiClient mGoogleApiClient;
    /**
     * Fires on time and time-zone changes so the chart is redrawn for the new clock.
     */
    private static final IntentFilter intentFilter;
    static {
        intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
        intentFilter.addAction(Intent.ACTION_TIME_CHANGED);
    }

    private StarChartFragment mStarChartFragment;

    /**
     * The fragment also becomes the Settings client, which immediately receives the current
     * effective settings.
     */
    public void setStarChartFragment(StarChartFragment f)
    {
        mStarChartFragment = f;
        mSettings.setStarChartSettingsClient(f);
    }


    /**
     * Registered in onCreate and unregistered in onDestroy, so it keeps running while the activity
     * is stopped.
     */
    public BroadcastReceiver timeInfoReceiver = new BroadcastReceiver() {
        private final String TAG = StarChartActivity.this.TAG + "/timeInfoReceiver";

        @Override
        public void onReceive(Context context, Intent intent) {
            if (mStarChartFragment != null) {
                mStarChartFragment.redraw();
            }
        }
    };


    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_astro);
        final GridViewPager pager = findViewById(R.id.pager);
        pager.setAdapter(new AppGridPagerAdapter(this, getFragmentManager()));

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        this.registerReceiver(timeInfoReceiver, intentFilter);


        // SharedPreferences has no double type, so the coordinates are kept as their long bit
        // patterns and converted back exactly.
        SharedPreferences prefs = getSharedPreferences(SHARED_PREFS, MODE_PRIVATE);
        // Cached location from the last run; the default location is used when nothing is cached,
        // matching the field defaults.
        location_latitude  = Double.longBitsToDouble(prefs.getLong(PREF_LOCATION_LATITUDE, Double.doubleToLongBits(StarChartConstants.default_latitude)));
        location_longitude = Double.longBitsToDouble(prefs.getLong(PREF_LOCATION_LONGITUDE, Double.doubleToLongBits(StarChartConstants.default_longitude)));
        // The cached status carries the watch's precedence across runs: a stored
        // LOCATION_STATUS_FROM_WEAR makes processLocationDataItem ignore phone locations from the
        // start.
        location_status    = prefs.getInt(PREF_LOCATION_STATUS, LOCATION_STATUS_UNDEFINED);


        // One client serves both the Wearable data layer and fused location; onConnected is called
        // once the connect() in onStart succeeds.
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addApi(Wearable.API)
                .addApi(LocationServices.API)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .build();
    }


    @Override
    protected void onDestroy() {
        this.unregisterReceiver(timeInfoReceiver);
        super.onDestroy();
    }


    @Override
    public void onStart() {
        super.onStart();

        // Built anew on each start; its constructor registers the sensor listeners, and onStop
        // unregisters them.
        mOrientationSensor = new StarChartOrientationSensor(this);

        mGoogleApiClient.connect();
    }


    @Override
    protected void onStop() {
        mOrientationSensor.unregister();
        mOrientationSensor = null;

        // The data listener is only added in onConnected, so it is removed only when connected;
        // a connect still pending is cancelled too.
        if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
            Wearable.DataApi.removeListener(mGoogleApiClient, this);
        }
        mGoogleApiClient.disconnect();
        super.onStop();
    }


    @Override
    public void onConnected(Bundle connectionHint) {
        // The listener is added before the initial fetches, so a change made between them still
        // arrives through onDataChanged.
        Wearable.DataApi.addListener(mGoogleApiClient, this);

        // The initial reads pass specialcase true, so the effective toggle values are reset to the
        // synced preferences.
        readAllPreferences();
        readLocation();


        // A last known fix is applied at once rather than waiting for the first update, and it
        // marks the location as coming from the watch.
        Location location = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
        if (location != null) {
            onLocationChanged(location);
        }


        LocationRequest locationRequest;

        locationRequest = LocationRequest.create();
        locationRequest.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);
        // Updates come every mUpdateInterval (15000 ms) at balanced power priority; onResult gets
        // the request's status and does nothing with it.
        locationRequest.setInterval(mUpdateInterval);
        PendingResult<Status> result =
                LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient,
                                                                         locationRequest, this);
        result.setResultCallback(this);
    }

    @Override
    public void onResult(Status status) {
    }

    @Override //ConnectionCallbacks
    public void onConnectionSuspended(int cause) {
    }

    @Override //OnConnectionFailedListener
    public void onConnectionFailed(ConnectionResult result) {
    }


    /**
     * specialcase is true for readAllPreferences and false for live changes from onDataChanged.
     */
    private void processDataItem(DataItem item, boolean specialcase)
    {
        DataMapItem mapitem = DataMapItem.fromDataItem(item);
        DataMap     map = mapitem.getDataMap();

        mSettings.readSettingsFromDataMap(map, specialcase);
      }


    private static final int mFastestInterval = 1000; // In milliseconds
    private static final int mUpdateInterval = 15*1000; // In milliseconds

    /**
     * Source of the current coordinates: none yet (defaults), the phone through the data layer, or
     * the watch's own location service.
     */
    public static final int LOCATION_STATUS_UNDEFINED = 0;
    public static final int LOCATION_STATUS_FROM_MOBILE = 1;
    public static final int LOCATION_STATUS_FROM_WEAR = 2;

    private double location_latitude = StarChartConstants.default_latitude;
    private double location_longitude = StarChartConstants.default_longitude;
    private int    location_status = LOCATION_STATUS_UNDEFINED;

    /**
     * Receives the coordinates and their LOCATION_STATUS_ value on registration and after each
     * location change.
     */
    public interface MyLocationListener {
        public void onLocationChanged(double lat, double lon, int status);
    }


    private Settings mSettings = new Settings();

    /**
     * Because this is a set, a listener registered twice is still called once per change.
     */
    private Set<MyLocationListener> mLocationListener = new HashSet<>();
    private Handler mHandler = new Handler();


    /**
     * Items without a "longitude" key are skipped; whenever that key is present, "latitude" is
     * read alongside it.
     */
    private void processLocationDataItem(DataItem item)
    {
        // A location from the watch itself takes precedence over the one from the phone.
        if (location_status == LOCATION_STATUS_FROM_WEAR) return;


        DataMapItem mapitem = DataMapItem.fromDataItem(item);
        DataMap     map = mapitem.getDataMap();

        if (map.containsKey("longitude")) {
            location_longitude = map.getDouble("longitude");
            location_latitude = map.getDouble("latitude");
            location_status = LOCATION_STATUS_FROM_MOBILE;

            // Listeners run on the looper of mHandler, which is created with the activity. The
            // runnable reads the fields when it runs, so it sends the values current at that
            // moment.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    for (MyLocationListener l : mLocationListener) {
                        l.onLocationChanged(location_latitude,location_longitude,location_status);
                    }
                }
            });

            saveLocationToPrefs();
        }
    }

    /**
     * Changed items are routed by their last path segment: "prefs" goes to the settings and
     * "location" to the phone location. Other paths and deletions are ignored, and the buffer is
     * released after the loop.
     */
    @Override
    public void onDataChanged(DataEventBuffer dataEvents)
    {
        Iterator itr = dataEvents.iterator();
        while (itr.hasNext()) {
            DataEvent event = (DataEvent) itr.next();
            if (event.getType() == DataEvent.TYPE_DELETED) {
                // deleted items are ignored
            } else if (event.getType() == DataEvent.TYPE_CHANGED) {
                DataItem item = event.getDataItem();
                String lastPart = item.getUri().getLastPathSegment();

                if (lastPart.equals("prefs")) {
                    processDataItem(item,false);
                }
                else if (lastPart.equals("location")) {
                    processLocationDataItem(item);
                }
            }
        }

        dataEvents.release();
    }

    /**
     * Fetches all data items at path /prefs; the callback processes each one with specialcase true
     * and then releases the buffer.
     */
    void readAllPreferences() {

        Uri uri = new Uri.Builder()
                         .scheme("wear")
                         .path("/prefs")
                         .build();

        PendingResult<DataItemBuffer> result = Wearable.DataApi.getDataItems(mGoogleApiClient, uri);
        result.setResultCallback(new ResultCallback<DataItemBuffer>() {
            @Override
            public void onResult(DataItemBuffer dataItems) {
                for (int i = 0; i < dataItems.getCount(); i++) {
                    DataItem item = dataItems.get(i);

                    processDataItem(item,true);
                }

                dataItems.release();
            }
        });
    }


    /**
     * Each /location item goes through processLocationDataItem, so it is skipped once the watch
     * has its own fix.
     */
    void readLocation() {
        Uri uri = new Uri.Builder()
                .scheme("wear")
                .path("/location")
                .build();

        PendingResult<DataItemBuffer> result = Wearable.DataApi.getDataItems(mGoogleApiClient, uri);
        result.setResultCallback(new ResultCallback<DataItemBuffer>() {
            @Override
            public void onResult(DataItemBuffer dataItems) {
                for (int i = 0; i < dataItems.getCount(); i++) {
                    DataItem item = dataItems.get(i);

                    processLocationDataItem(item);
                }

                dataItems.release();
            }
        });
    }


    public Settings getSettings() {
        return mSettings;
    }


    /**
     * Receives both the fused updates and the last known location from onConnected. It sets the
     * status to FROM_WEAR, which blocks phone locations from then on, and calls the listeners
     * directly on the calling thread.
     */
    public void onLocationChanged(Location location) {
        if (location != null) {
            location_latitude = location.getLatitude();
            location_longitude = location.getLongitude();
            location_status    = LOCATION_STATUS_FROM_WEAR;


            for (MyLocationListener l : mLocationListener) {
                l.onLocationChanged(location_latitude,location_longitude,location_status);
            }

            saveLocationToPrefs();
        }
    }


    private void saveLocationToPrefs()
    {
        SharedPreferences prefs = getSharedPreferences(SHARED_PREFS, MODE_PRIVATE);
        SharedPreferences.Editor edit = prefs.edit();
        edit.putLong(PREF_LOCATION_LATITUDE,  Double.doubleToLongBits(location_latitude));
        edit.putLong(PREF_LOCATION_LONGITUDE, Double.doubleToLongBits(location_longitude));
        edit.putInt (PREF_LOCATION_STATUS, location_status);
        // commit() writes synchronously, so the values are stored before this returns.
        edit.commit();
    }

    /**
     * The new listener gets the current coordinates at once, which may be the defaults or the
     * values cached from the last run.
     */
    public void registerLocationListener(MyLocationListener l) {
        mLocationListener.add(l);

        if (l != null) {
            l.onLocationChanged(location_latitude,location_longitude,location_status);
        }
    }

    public void unregisterLocationListener(MyLocationListener l) {
        mLocationListener.remove(l);
    }


}
