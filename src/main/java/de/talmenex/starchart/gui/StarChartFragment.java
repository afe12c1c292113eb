/*
 * Hosts the star chart on a watch, passing location fixes, touch gestures and settings changes
 * from its StarChartActivity to a StarChartView and a shared SkySimulator. The view exists only
 * after the WatchViewStub inflates its layout, so the location and compass settings are cached in
 * fields and replayed then, and later calls check the view for null. onStart and onStop add and
 * remove the location listener, while onResume and onPause start and stop the view and give the
 * activity this fragment or null.
 */
package de.talmenex.starchart.gui;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.support.wearable.view.WatchViewStub;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import de.talmenex.starchart.R;
import de.talmenex.starchart.calc.SkySimulator;
import de.talmenex.starchart.main.Settings;
import de.talmenex.starchart.main.StarChartActivity;

public class StarChartFragment extends Fragment implements StarChartActivity.MyLocationListener, GestureDetector.OnGestureListener,
Settings.StarChartSettingsClient {
    private StarChartView mStarChartView;
    private GestureDetector mDetector;

    private final boolean D = false;
    private final String TAG = "StarChartFragment";

    /**
     * Created with the fragment and kept across view inflation, so settings calls can change it
     * before the view exists; the view gets it when the stub inflates.
     */
    private SkySimulator simulator = new SkySimulator();

    /**
     * Stays undefined until the first onLocationChanged, which marks whether the latitude and
     * longitude fields hold a received fix.
     */
    private int location_status = StarChartActivity.LOCATION_STATUS_UNDEFINED;
    private double location_latitude;
    private double location_longitude;

    private StarChartActivity mStarChartActivity;

    /**
     * Cached so that a view inflated after setUseCompass still gets the setting.
     */
    private boolean mUseCompass;

    @Override
    public void onStart() {
        super.onStart();

        // The host must be a StarChartActivity; any other activity makes this cast throw
        // ClassCastException.
        StarChartActivity act = (StarChartActivity) getActivity();
        act.registerLocationListener(this);

        simulator.initDrawables(act);
    }

    @Override
    public void onStop() {
        StarChartActivity act = (StarChartActivity) getActivity();
        act.unregisterLocationListener(this);

        super.onStop();
    }

    /**
     * postInvalidate may be called off the UI thread; before inflation this does nothing.
     */
    public void redraw() {
        if (mStarChartView != null) {
            mStarChartView.postInvalidate();
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Built in onAttach so it already exists when the touch listener set up in onCreateView
        // starts forwarding events to it.
        mDetector = new GestureDetector(activity,this);
        mStarChartActivity = (StarChartActivity) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View root_view = inflater.inflate(R.layout.fragment_starchart, container, false);

        // The chart view can only be found once the stub has inflated its layout, so all view
        // setup happens inside this listener.
        WatchViewStub stub = root_view.findViewById(R.id.watch_view_stub);
        stub.setOnLayoutInflatedListener(new WatchViewStub.OnLayoutInflatedListener() {
            @Override
            public void onLayoutInflated(WatchViewStub stub) {
                mStarChartView = stub.findViewById(R.id.starChartView);
                mStarChartView.setOrientationSensor(((StarChartActivity) getActivity()).mOrientationSensor);
                mStarChartView.setSimulator(simulator);

                // Replays a location that arrived before the view existed; with the status still
                // undefined none has been received, so nothing is set.
                if (location_status != StarChartActivity.LOCATION_STATUS_UNDEFINED) {
                    mStarChartView.setLocation(location_latitude, location_longitude, location_status);
                }
                mStarChartView.setUseCompass(mUseCompass);

                mStarChartView.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        return mDetector.onTouchEvent(event);
                    }
                });

                // Started last, after the sensor, simulator, location and compass flag are in
                // place.
                mStarChartView.start();
            }
        });

        return root_view;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Skipped if the stub never inflated; onResume passes this fragment back to the activity.
        if (mStarChartView != null) {
            mStarChartView.stop();
        }
        mStarChartActivity.setStarChartFragment(null);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mStarChartView != null) {
            mStarChartView.start();
            // Fetches the activity's current mOrientationSensor again each time the view restarts.
            mStarChartView.setOrientationSensor(((StarChartActivity) getActivity()).mOrientationSensor);
        }

        mStarChartActivity.setStarChartFragment(this);
    }


    /**
     * Returning true for the down event makes the touch listener consume it, so the view keeps
     * getting the events needed for taps and long presses.
     */
    @Override
    public boolean onDown(MotionEvent event) {
        return true;
    }

    @Override
    public boolean onFling(MotionEvent event1, MotionEvent event2,
                           float velocityX, float velocityY) {
        return true;
    }

    @Override
    public void onShowPress(MotionEvent event) {
    }

    /**
     * A short tap is handed to the settings, which decide what it does.
     */
    @Override
    public boolean onSingleTapUp(MotionEvent event) {
        mStarChartActivity.getSettings().processShortPress();
        return true;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
                            float distanceY) {
        return true;
    }

    @Override public void onLongPress(MotionEvent event) {
        mStarChartActivity.getSettings().processLongPress();
    }

    @Override
    public void toggleFastForward() {
        // Needs the view to be inflated, as there is no null check here.
        mStarChartView.toggleFastAnimation();
    }


    /*------------------------------------------------------------------
                              location update
     ------------------------------------------------------------------*/

    @Override
    public void onLocationChanged(double latitude, double longitude, int status) {
        // Stored first so that a view inflated later can replay this fix.
        location_latitude = latitude;
        location_longitude = longitude;
        location_status = status;

        if (mStarChartView != null) {
            mStarChartView.setLocation(latitude, longitude, status);
        }
    }

    //=====================================================================================================================
    //                    Sky Simulator
    //=====================================================================================================================

    @Override
    public void setHighlightZodiac(boolean enable) {
        simulator.setHighlightZodiac(enable);

        if (mStarChartView != null) {
            mStarChartView.postInvalidate();
        }
    }

    /**
     * Changes only the simulator and asks for no redraw.
     */
    @Override public void setConstellationNames(String mode) {
        simulator.setConstellationNames(mode);
    }

    @Override public void setUseCompass(boolean useCompass) {
        // The compass flag goes to the simulator's targeting, to the cached field and to the view
        // if present.
        simulator.enableTargeting(useCompass);
        mUseCompass = useCompass;

        if (mStarChartView != null) {
            mStarChartView.setUseCompass(useCompass);
        }

        redraw();
    }

    @Override public void setCompassMode(String mode) {
        // The mode goes to the activity's orientation sensor, the same object handed to the view.
        mStarChartActivity.mOrientationSensor.setCompassMode(mode);

        redraw();
    }

    @Override public void setShowConstellations(boolean showConstellations) {
        simulator.setShowConstellations(showConstellations);

        redraw();
    }

    @Override public void setShowConstellationNames(boolean showConstellationNames) {
        simulator.setShowConstellationNames(showConstellationNames);

        redraw();
    }

    @Override public void setFastForward(boolean enableFastForward) {
        // Not cached: if the view is not inflated yet, this setting is dropped.
        if (mStarChartView != null) {
            mStarChartView.setAnimation(enableFastForward);
        }
    }
}
