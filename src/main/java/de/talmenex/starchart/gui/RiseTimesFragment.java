/*
 * Hosts a RiseTimesView and connects it to a SkySimulator owned by the fragment and to the
 * activity's location updates. The view is inflated asynchronously through a WatchViewStub, so
 * mRiseTimesView stays null until onLayoutInflated runs, and onStart, onStop and onLocationChanged
 * each check for that. Location values are kept in fields so that one received before inflation
 * can be handed to the view once it exists. Window insets pass the round-screen flag to the view.
 */
package de.talmenex.starchart.gui;

import android.app.Fragment;
import android.os.Bundle;
import android.support.wearable.view.WatchViewStub;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsets;

import de.talmenex.starchart.R;
import de.talmenex.starchart.calc.SkySimulator;
import de.talmenex.starchart.lib.StarChartConstants;
import de.talmenex.starchart.main.StarChartActivity;

public class RiseTimesFragment extends Fragment implements StarChartActivity.MyLocationListener, View.OnApplyWindowInsetsListener {
  private final String TAG = "RiseTimesFragment";
  private static final boolean D = false;

  private SkySimulator simulator = new SkySimulator();

  // -- Views and Layout ---

  private RiseTimesView mRiseTimesView;

  // -- initialization --------------------------------------------------------

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
  }

  @Override
  public void onStart() {
    super.onStart();
    StarChartActivity act = (StarChartActivity) getActivity();
    act.registerLocationListener(this);

    // Done on every start, before the view's update loop is started again.
    simulator.initDrawables(act);

    if (mRiseTimesView != null) {
      // On the first start the view usually does not exist yet; onLayoutInflated starts it
      // instead. A second start is harmless because RiseTimesView.start ignores the call while its
      // thread is running.
      mRiseTimesView.start();
    }
  }

  @Override
  public void onStop() {
    // The view's thread is stopped before the listener is removed.
    if (mRiseTimesView != null) {
      mRiseTimesView.stop();
    }

    StarChartActivity act = (StarChartActivity) getActivity();
    act.unregisterLocationListener(this);
    super.onStop();
  }

  // called when view is created
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View root_view = inflater.inflate(R.layout.fragment_risetimes, container, false);

    WatchViewStub stub = root_view.findViewById(R.id.watch_view_stub_rise);
    stub.setOnLayoutInflatedListener(new WatchViewStub.OnLayoutInflatedListener() {
      @Override
      public void onLayoutInflated(WatchViewStub stub) {
        mRiseTimesView = stub.findViewById(R.id.riseTimesView);

        // Requesting insets right after setting the listener makes onApplyWindowInsets deliver the
        // round flag to the view.
        mRiseTimesView.setOnApplyWindowInsetsListener(RiseTimesFragment.this);
        mRiseTimesView.requestApplyInsets();

        // Must come before start and before the view is sized, because the view's update
        // dereferences the simulator.
        mRiseTimesView.setSimulator(simulator);

        // A location received before inflation is forwarded here; with the status still undefined
        // none has arrived and the view keeps its defaults.
        if (geo_status != StarChartActivity.LOCATION_STATUS_UNDEFINED) {
          mRiseTimesView.setLocation(geo_latitude, geo_longitude, geo_status);
        }

        mRiseTimesView.start();
      }
    });


    return root_view;
  }


  @Override
  public WindowInsets onApplyWindowInsets(View v, WindowInsets insets) {
    // setRound only stores the flag; it is read by the view's init, which runs on its next size
    // change.
    mRiseTimesView.setRound(insets.isRound());
    return insets;
  }



  // -- location updates -----------------------------

  private double  geo_latitude  = StarChartConstants.default_latitude;
  private double  geo_longitude = StarChartConstants.default_longitude;
  private int     geo_status    = StarChartActivity.LOCATION_STATUS_UNDEFINED;

  @Override
  public void onLocationChanged(double latitude, double longitude, int status) {
    // Kept even when the view is absent so that onLayoutInflated can forward the latest location.
    geo_latitude  = latitude;
    geo_longitude = longitude;
    geo_status    = status;

    if (mRiseTimesView != null) {
      mRiseTimesView.setLocation(latitude,longitude,status);
    }
  }
}
