/*
 * Shows the current location, the device's time zone and local time, and today's sunrise and
 * sunset in text views. onStart registers the fragment as a location listener with the hosting
 * activity and starts a worker thread that posts setTimeInfo and update through the Handler every
 * second; onStop unregisters and stops it. Location callbacks store latitude, longitude and status
 * in fields, which setLocation formats and update feeds into the fragment's own SkySimulator
 * before reading its sun rise times. Views are written from callbacks only after onCreateView has
 * looked them up and set mViewsExpanded.
 */
package de.talmenex.starchart.gui;

import android.app.Fragment;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import de.talmenex.starchart.R;
import de.talmenex.starchart.calc.SkyCalculator;
import de.talmenex.starchart.calc.SkySimulator;
import de.talmenex.starchart.lib.StarChartConstants;
import de.talmenex.starchart.main.StarChartActivity;

import java.util.Calendar;
import java.util.TimeZone;

public class ParametersFragment extends Fragment implements StarChartActivity.MyLocationListener {
  private final String TAG = "ParametersFragment";
  private static final boolean D = false;

  private SkySimulator simulator = new SkySimulator();

  // -- Views and Layout ---

  private TextView   mTextView_location_status;
  private TextView   mTextView_location;
  private TextView   mTextView_timezone;
  private TextView   mTextView_localtime;
  private TextView   mTextView_sunrise;
  private TextView   mTextView_sunset;
  private TextView   mTextView_moonrise;
  private TextView   mTextView_moonset;

  private boolean    mViewsExpanded = false;


  // -- Thread handling for screen redraw --

  private boolean stopThread = false;
  private Thread animThread;
  private Handler handler = new Handler();


  // -- initialization --------------------------------------------------------

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
  }

  @Override
  public void onStart() {
    super.onStart();
    // The cast requires the hosting activity to be a StarChartActivity; any other host throws
    // ClassCastException here.
    StarChartActivity act = (StarChartActivity) getActivity();
    act.registerLocationListener(this);

    // startRedrawLoop does nothing if a thread is already running, so repeated starts never create
    // a second loop.
    startRedrawLoop();
  }

  @Override
  public void onStop() {
    StarChartActivity act = (StarChartActivity) getActivity();
    act.unregisterLocationListener(this);
    stopRedrawLoop();
    super.onStop();
  }

  // called when view is created
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View root_view = inflater.inflate(R.layout.fragment_parameters, container, false);

    mTextView_location_status = root_view.findViewById(R.id.param_location_status);
    mTextView_location        = root_view.findViewById(R.id.param_location);
    mTextView_timezone        = root_view.findViewById(R.id.param_timezone);
    mTextView_localtime       = root_view.findViewById(R.id.param_localtime);
    mTextView_sunrise         = root_view.findViewById(R.id.param_sunrise);
    mTextView_sunset          = root_view.findViewById(R.id.param_sunset);

    // Set only after every view has been looked up, so onLocationChanged never writes to an
    // unassigned view.
    mViewsExpanded = true;

    // The location fields hold the default location and an undefined status until the first
    // location callback arrives.
    setLocation();
    setTimeInfo();
    update();

    return root_view;
  }



  /**
   * stopThread is reset here so a loop that was stopped earlier can be started again on the next
   * onStart.
   */
  public void startRedrawLoop() {
    if (animThread == null) {
      stopThread = false;
      animThread = new UpdateThread();
      animThread.start();
    }
  }

  public void stopRedrawLoop() {
    // The flag is raised before the interrupt so that the thread, woken from its sleep, sees it
    // and leaves the loop; join then waits until it has exited.
    stopThread = true;
    animThread.interrupt();
    try {
      animThread.join();
    }
    catch (InterruptedException e) {
      /* ignore */
    }
    // Clearing the reference lets the next startRedrawLoop create a fresh thread, because a
    // finished Thread cannot be restarted.
    animThread = null;
  }

  private class UpdateThread extends Thread {
    // posts a refresh of the time and sun data to the UI thread once per second
    @Override
    public void run() {
      while (!stopThread) {
        handler.post(new Runnable() {
          @Override
          public void run() {
            setTimeInfo();
            update();
          }
        });

        final int drawDelay = 1000;  // wait 1 second for next redraw
        try {
          // An interrupt from stopRedrawLoop ends the sleep early; the exception is swallowed and
          // the loop condition then ends the thread.
          Thread.sleep(drawDelay);
        } catch (Exception e) {
        }
      }


    }
  }


  /**
   * These defaults are shown until the first location callback arrives.
   */
  private double geo_latitude  = StarChartConstants.default_latitude;
  private double geo_longitude = StarChartConstants.default_longitude;
  private int    geo_status    = StarChartActivity.LOCATION_STATUS_UNDEFINED;

  @Override
  public void onLocationChanged(double latitude, double longitude, int status) {
    // Stored even before the views exist, so the setLocation call in onCreateView shows the latest
    // values.
    geo_latitude = latitude;
    geo_longitude = longitude;
    geo_status = status;

    if (mViewsExpanded) {
      setLocation();
      update();
    }
  }

  private void setLocation() {
    String status;
    switch (geo_status) {
      case StarChartActivity.LOCATION_STATUS_FROM_MOBILE: status = getResources().getString(R.string.param_location_status_mobile); break;
      case StarChartActivity.LOCATION_STATUS_FROM_WEAR: status = getResources().getString(R.string.param_location_status_wear); break;
      default: status = getResources().getString(R.string.param_location_status_undefined); break;
    }
    mTextView_location_status.setText(status);


    // Degrees are split into whole degrees and truncated minutes: a longitude of -7.755 gives abs
    // 7.755, degrees 7 and minutes (0.755*60)=45.3, truncated to 45, shown as 7°45' with the west
    // suffix.
    double abs_longitude = Math.abs(geo_longitude);
    int deg_longitude = (int)abs_longitude;
    int min_longitude = (int)((abs_longitude - deg_longitude) * 60);

    // A value of exactly zero counts as east; the same rule gives north for a zero latitude below.
    String dir_longitude = getResources().getString((geo_longitude>=0) ? R.string.direction_east_abbrev : R.string.direction_west_abbrev);

    double abs_latitude = Math.abs(geo_latitude);
    int deg_latitude = (int)abs_latitude;
    int min_latitude = (int)((abs_latitude - deg_latitude) * 60);

    String dir_latitude = getResources().getString((geo_latitude>=0) ? R.string.direction_north_abbrev : R.string.direction_south_abbrev);

    //noinspection DefaultLocale
    String location = String.format("%d°%02d' %s / %d°%02d' %s",
        deg_latitude, min_latitude, dir_latitude, deg_longitude, min_longitude, dir_longitude);

    mTextView_location.setText(location);
  }

  private void setTimeInfo() {
    // Uses the device's default time zone, unlike update, which works in UTC.
    final Calendar cal = Calendar.getInstance ();
    final TimeZone tz = cal.getTimeZone ();

    // The short name uses the daylight variant only while daylight time is in effect.
    String tzAbbrev = tz.getDisplayName(tz.inDaylightTime(cal.getTime()), TimeZone.SHORT);
    //noinspection DefaultLocale
    String tzString = String.format ("%s (%+.1f)", tzAbbrev, tz.getOffset (cal.getTimeInMillis ()) / 3600000.0);
    mTextView_timezone.setText (tzString);

    //noinspection DefaultLocale
    String timeString = String.format ("%02d:%02d", cal.get (Calendar.HOUR_OF_DAY), cal.get (Calendar.MINUTE));
    mTextView_localtime.setText (timeString);
  }

  private void update() {
    // Only the UTC date and whole hour are passed on; minutes are dropped, so the result changes
    // at most once per hour. MONTH is Calendar's zero-based month, passed unchanged.
    Calendar c  = Calendar.getInstance(TimeZone.getTimeZone("UTC"));

    int year    = c.get(Calendar.YEAR);
    int month   = c.get(Calendar.MONTH);
    int day     = c.get(Calendar.DAY_OF_MONTH);
    int hour    = c.get(Calendar.HOUR_OF_DAY);

    simulator.setDate(year,month,day,hour);
    simulator.setGeoPosition(geo_longitude, geo_latitude);
    simulator.setScreenRadius(100,0,0);

    simulator.calculatePositions(0);

    // The sun rise and set times are read from the simulator only after calculatePositions has run
    // for the date and position just set.
    String sun_rise = formatRiseTime(simulator.sun_rise.rise_time, simulator.sun_rise.status);
    // Both times share the rise status, so a sun that never rises or never sets shows "---" for
    // sunrise and sunset alike.
    String sun_set  = formatRiseTime(simulator.sun_rise.set_time,  simulator.sun_rise.status);

    mTextView_sunrise.setText(sun_rise);
    mTextView_sunset.setText(sun_set);
  }

  /**
   * Converts a UTC time in hours to local time and formats it as hours and truncated minutes: 6.75
   * becomes "06:45" and 6.999 becomes "06:59". Any status other than PARTLY_VISIBLE gives "---".
   */
  private String formatRiseTime(double t, int status) {
    t = SkyCalculator.convertUTCToLocalTimeZone(t);

    String timeString;
    if (status!=SkyCalculator.RiseTimes.PARTLY_VISIBLE) {
      timeString = "---";
    }
    else {
      timeString = String.format("%02d:%02d", (int) t, (int) ((t - (int) t) * 60));
    }
    return timeString;
  }
}
