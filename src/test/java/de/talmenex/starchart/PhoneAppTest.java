/*
 * Checks the phone activity alone: on start it loads the description page, stores default
 * settings, registers for location fixes and publishes the settings, its options menu opens the
 * settings activity, and the list preferences on the settings screen show the chosen entry as
 * their summary and update it when a value changes. Each test builds its own activity.
 */
package de.talmenex.starchart;

import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.ListPreference;
import android.preference.PreferenceManager;
import android.view.MenuItem;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PhoneAppTest {

    @Test
    public void startShowsDescriptionStoresDefaultsAndConnects() throws Exception {
        StarChartActivity app = Robolectric.buildActivity(StarChartActivity.class).setup().get();
        Host.run(100);

        WebView description = app.findViewById(R.id.description_webview);
        assertEquals("file:///android_asset/description.html", shadowOf(description).getLastLoadedUrl());
        // The URL check passes without the asset, so the asset manager opens description.html as
        // well; if the file were not packaged, open would throw an IOException.
        app.getAssets().open("description.html").close();

        // The defaults checked here are in the shared preferences after the first start alone,
        // with no change made on the settings screen.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        assertTrue(prefs.getBoolean("highlight_zodiac", false));
        assertEquals("local", prefs.getString("constellation_names", null));
        assertEquals("0", prefs.getString("compass_mode", null));
        assertEquals("timelapse", prefs.getString("touch_action", null));
        assertEquals("use_compass", prefs.getString("longpress_action", null));

        // both clients connected: the location client asks for fixes, the sender has sent the settings
        assertFalse(shadowOf(Host.locationManager()).getLocationUpdateListeners().isEmpty());
        assertEquals("use_compass", DataLayerTest.stored("/prefs").getString("longpress_action"));
    }

    @Test
    public void settingsItemOpensPreferences() {
        StarChartActivity app = Robolectric.buildActivity(StarChartActivity.class).setup().get();
        RoboMenu menu = new RoboMenu(app);
        assertTrue(app.onCreateOptionsMenu(menu));

        MenuItem settings = menu.findItem(R.id.action_settings);
        assertEquals("Settings", settings.getTitle().toString());
        // onOptionsItemSelected returns true, and the intent it started names
        // StarChartPrefsActivity.
        assertTrue(app.onOptionsItemSelected(settings));

        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(StarChartPrefsActivity.class.getName(), started.getComponent().getClassName());
    }

    @Test
    public void listSummariesShowTheChosenValue() {
        // commit writes synchronously, so the values are in place before the settings activity
        // below is built and reads them.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("constellation_names", "abbreviations")
                .putString("compass_mode", "45")
                .putString("touch_action", "exit")
                .putString("longpress_action", "show_constellations")
                .commit();

        StarChartPrefsActivity prefs = Robolectric.buildActivity(StarChartPrefsActivity.class).setup().get();
        assertEquals("Abbreviations", prefs.findPreference("constellation_names").getSummary());
        // The compass summaries are compared with string resources, while the others are compared
        // with literal English text.
        assertEquals(prefs.getString(R.string.pref_compass_mode_45), prefs.findPreference("compass_mode").getSummary());
        assertEquals("Exit", prefs.findPreference("touch_action").getSummary());
        assertEquals("Toggle constellations", prefs.findPreference("longpress_action").getSummary());

        ((ListPreference) prefs.findPreference("touch_action")).setValue("timelapse");
        ((ListPreference) prefs.findPreference("compass_mode")).setValue("90");
        assertEquals("Time lapse", prefs.findPreference("touch_action").getSummary());
        assertEquals(prefs.getString(R.string.pref_compass_mode_90), prefs.findPreference("compass_mode").getSummary());
        // Changing two lists leaves the summary of the third as it was.
        assertEquals("Toggle constellations", prefs.findPreference("longpress_action").getSummary());
    }
}
