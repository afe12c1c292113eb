/*
 * Runs the phone activities of this package and the watch's main.StarChartActivity in one
 * Robolectric process, so that what the phone puts on the data layer can be read back and is also
 * received by the watch. Each test starts activities through start, which records their
 * controllers so that stopAll can tear them down afterwards; stored reads back a data item the
 * phone published, and watchLocation captures what the watch's location listeners receive. Time
 * moves only through Host.run, which idles the main looper, so the waits after each action are
 * what let queued callbacks and posted messages run.
 */
package de.talmenex.starchart;

import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.preference.ListPreference;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.DataItemBuffer;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.DataMapItem;
import com.google.android.gms.wearable.Wearable;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Phone app and watch app joined by the data layer, as on a phone and a watch. */
@RunWith(RobolectricTestRunner.class)
public class DataLayerTest {
    /**
     * New controllers go in at index 0, so stopAll walks them newest first and destroys the last
     * started activity before the ones it may depend on.
     */
    private final List<ActivityController<?>> mStarted = new ArrayList<>();

    /** The data map stored under the path, or null. */
    static DataMap stored(String path) {
        // A one-element array because the lambda may only write to an effectively final local;
        // map[0] is returned straight after the callback is set, so only a callback that has
        // already run fills it, and otherwise null comes back.
        final DataMap[] map = new DataMap[1];
        GoogleApiClient client = new GoogleApiClient.Builder(RuntimeEnvironment.getApplication()).build();
        // A "wear" URI carrying only the path; when several items match, only the first one is
        // read.
        Wearable.DataApi.getDataItems(client, new Uri.Builder().scheme("wear").path(path).build())
                .setResultCallback((DataItemBuffer items) -> {
                    if (items.getCount() > 0) map[0] = DataMapItem.fromDataItem(items.get(0)).getDataMap();
                });
        return map[0];
    }

    private <T extends android.app.Activity> T start(Class<T> activity) {
        // setup() takes the activity through create, start and resume, and the 500 ms of looper
        // time afterwards let the connections and first sends it posted run before the test goes
        // on.
        ActivityController<T> controller = Robolectric.buildActivity(activity).setup();
        mStarted.add(0, controller);
        Host.run(500);
        return controller.get();
    }

    /** The watch's location as its listeners get it: latitude, longitude, status. */
    private static double[] watchLocation(de.talmenex.starchart.main.StarChartActivity watch) {
        // Filled by the listener; all three entries stay 0 until the first callback, which is what
        // the check for status 0 relies on.
        final double[] location = new double[3];
        watch.registerLocationListener((lat, lon, status) -> {
            location[0] = lat;
            location[1] = lon;
            location[2] = status;
        });
        return location;
    }

    /**
     * Also called by hand in the middle of a test, which then clears mStarted so this run after
     * the test does not destroy the same controllers again.
     */
    @After
    public void stopAll() {
        for (ActivityController<?> controller : mStarted) {
            controller.pause().stop().destroy();
        }
    }

    @Test
    public void preferenceChangeSendsAllSettingsAndTheWatchFollows() {
        // The sensors have to exist before the watch activity starts, since Host.addSensors says
        // that is when the app looks for them.
        Host.addSensors();
        de.talmenex.starchart.main.StarChartActivity watch = start(de.talmenex.starchart.main.StarChartActivity.class);
        start(StarChartActivity.class);
        StarChartPrefsActivity prefs = start(StarChartPrefsActivity.class);

        ((ListPreference) prefs.findPreference("compass_mode")).setValue("90");
        ((ListPreference) prefs.findPreference("constellation_names")).setValue("abbreviations");
        Host.run(100);

        // Only two lists were changed, yet the "/prefs" item carries every key, including the
        // defaults touch_action, longpress_action and the four booleans set to true.
        DataMap sent = stored("/prefs");
        assertEquals("90", sent.getString("compass_mode"));
        assertEquals("abbreviations", sent.getString("constellation_names"));
        assertEquals("timelapse", sent.getString("touch_action"));
        assertEquals("use_compass", sent.getString("longpress_action"));
        for (String key : new String[]{"use_compass", "show_constellations", "show_constellation_names", "highlight_zodiac"}) {
            assertTrue(key, sent.containsKey(key) && sent.getBoolean(key));
        }

        // compass mode 90: the top edge of the flat watch points at the horizon, not the back down
        Host.hold(Host.FLAT, new float[]{0, 20, -40}, 40);
        // With gravity straight along the watch's z axis and a field of (0, 20, -40) in compass
        // mode 90, the elevation has to read 0 within 1 degree.
        assertEquals(0, watch.mOrientationSensor.elevation, 1);

        // Exactly one name-coloured text is drawn, and in abbreviation mode it is three capitals
        // whose lower-case form names an existing string resource c_<abbrev>.
        List<String> names = Host.texts(Host.draw(watch.findViewById(R.id.starChartView)), Color.rgb(0, 255, 0));
        assertEquals(1, names.size());
        String abbrev = names.get(0);
        assertTrue(abbrev, abbrev.matches("[A-Z]{3}"));
        assertNotEquals(0, watch.getResources().getIdentifier("c_" + abbrev.toLowerCase(), "string", watch.getPackageName()));
    }

    @Test
    public void phoneFixGoesOutAsLocationAndTheWatchShowsIt() {
        LocationManager lm = Host.locationManager();
        // With the watch's GPS provider off at start, no fix reaches the watch's listener, so its
        // status stays 0.
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        de.talmenex.starchart.main.StarChartActivity watch = start(de.talmenex.starchart.main.StarChartActivity.class);
        double[] seen = watchLocation(watch);
        assertEquals(0, seen[2], 0);

        // the watch's provider is off; the phone's fix comes before its data layer connected
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location early = new Location(LocationManager.GPS_PROVIDER);
        early.setLatitude(48.14);
        early.setLongitude(11.58);
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, early);
        start(StarChartActivity.class);

        // The last known location (48.14, 11.58) set before the phone started goes out on
        // "/location", and the watch reports it with LOCATION_STATUS_FROM_MOBILE.
        assertEquals(48.14, stored("/location").getDouble("latitude"), 1e-9);
        assertEquals(11.58, stored("/location").getDouble("longitude"), 1e-9);
        assertEquals(48.14, seen[0], 1e-9);
        assertEquals(de.talmenex.starchart.main.StarChartActivity.LOCATION_STATUS_FROM_MOBILE, seen[2], 0);

        // A later simulated GPS fix reaches "/location" as well, and the watch still marks the
        // coordinates it got as from mobile.
        Host.fix(52.52, 13.40);
        assertEquals(52.52, stored("/location").getDouble("latitude"), 1e-9);
        assertEquals(13.40, seen[1], 1e-9);
        assertEquals(de.talmenex.starchart.main.StarChartActivity.LOCATION_STATUS_FROM_MOBILE, seen[2], 0);
    }

    @Test
    public void watchOwnFixWinsOverThePhoneAndIsCached() {
        de.talmenex.starchart.main.StarChartActivity watch = start(de.talmenex.starchart.main.StarChartActivity.class);
        Host.fix(52.52, 13.40);
        double[] seen = watchLocation(watch);
        // A fix taken by the watch's own listener is reported as LOCATION_STATUS_FROM_WEAR.
        assertEquals(de.talmenex.starchart.main.StarChartActivity.LOCATION_STATUS_FROM_WEAR, seen[2], 0);

        SettingsSender phone = new SettingsSender();
        phone.connectGoogleApi(RuntimeEnvironment.getApplication());
        Host.run(100);
        // A SettingsSender made outside any activity sends the phone's location; "/location"
        // changes to -33.87 while the watch keeps its own 52.52.
        phone.onLocationUpdate(-33.87, 151.21);
        Host.run(100);
        assertEquals(-33.87, stored("/location").getDouble("latitude"), 1e-9);
        assertEquals(52.52, seen[0], 1e-9);

        stopAll();
        mStarted.clear();
        // The watch is restarted with GPS off, so no new fix can arrive; the new instance still
        // reports 52.52 / 13.40 from wear, which can only come from what the first instance kept.
        shadowOf(Host.locationManager()).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        double[] next = watchLocation(start(de.talmenex.starchart.main.StarChartActivity.class));
        assertEquals(52.52, next[0], 1e-9);
        assertEquals(13.40, next[1], 1e-9);
        assertEquals(de.talmenex.starchart.main.StarChartActivity.LOCATION_STATUS_FROM_WEAR, next[2], 0);
        // The sender was not started through start, so stopAll does not reach it and it is
        // disconnected here.
        phone.disconnectGoogleApi();
    }
}
