/*
 * Starts the watch, phone and settings activities together, with sensors added first, so that a
 * change made through set on the settings screen reaches the watch's chart over the data layer
 * after 100 ms of looper time. The chart's state is read back by drawing it onto a recording
 * canvas and counting texts and lines by colour. Teardown destroys the activities in the reverse
 * of their start order.
 */
package de.talmenex.starchart;

import android.graphics.Color;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.view.View;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

/** The watch's chart following the phone's settings and the watch's gestures. */
@RunWith(RobolectricTestRunner.class)
public class WatchSettingsTest {
    /**
     * LINES are the four line colours counted as constellation lines, ZODIAC the two that vanish
     * when highlight_zodiac is off, and MARKED the two counted for the constellation at the
     * compass target.
     */
    static final int NAME = Color.rgb(0, 255, 0);
    static final int[] LINES = {Color.rgb(0, 128, 0), NAME, Color.rgb(140, 140, 0), Color.rgb(240, 240, 0)};
    static final int[] ZODIAC = {Color.rgb(140, 140, 0), Color.rgb(240, 240, 0)};
    static final int[] MARKED = {NAME, Color.rgb(240, 240, 0)};

    private ActivityController<de.talmenex.starchart.main.StarChartActivity> mWatch;
    private ActivityController<StarChartActivity> mPhone;
    private ActivityController<StarChartPrefsActivity> mPrefs;
    private View mChart;

    @Before
    public void startWatchAndPhone() {
        Host.addSensors();
        mWatch = Robolectric.buildActivity(de.talmenex.starchart.main.StarChartActivity.class).setup();
        mPhone = Robolectric.buildActivity(StarChartActivity.class).setup();
        mPrefs = Robolectric.buildActivity(StarChartPrefsActivity.class).setup();
        Host.run(500);
        mChart = mWatch.get().findViewById(R.id.starChartView);
    }

    @After
    public void stopAll() {
        mPrefs.pause().stop().destroy();
        mPhone.pause().stop().destroy();
        mWatch.pause().stop().destroy();
    }

    /** A change on the phone's settings screen, sent to the watch. */
    private void set(String key, Object value) {
        // A Boolean value goes to a check box and any other value to a list, so a value of the
        // wrong type for its key throws ClassCastException.
        Preference preference = mPrefs.get().findPreference(key);
        if (value instanceof Boolean) {
            ((CheckBoxPreference) preference).setChecked((Boolean) value);
        } else {
            ((ListPreference) preference).setValue((String) value);
        }
        Host.run(100);
    }

    private void touch(boolean longPress) {
        Host.touch(mWatch.get(), mChart, longPress);
    }

    private List<String> names() {
        return Host.texts(Host.draw(mChart), NAME);
    }

    private int lines(int... colors) {
        return Host.lines(Host.draw(mChart), colors);
    }

    @Test
    public void gesturesRunTheirActions() {
        // At first, one name is drawn; after the default long press the chart draws no name any
        // more.
        assertEquals(1, names().size());
        touch(true);            // longpress_action "use_compass"
        assertTrue(names().isEmpty());

        set("touch_action", "show_constellations");
        assertTrue(lines(LINES) > 0);
        // With touch_action "show_constellations", a tap turns the lines off.
        touch(false);
        assertEquals(0, lines(LINES));

        set("touch_action", "exit");   // "exit" does nothing on the watch
        int shown = lines(LINES);
        touch(false);
        assertEquals(shown, lines(LINES));
        assertTrue(names().isEmpty());
    }

    @Test
    public void compassTurnsTheChartAndNamesTheConstellationAtTheTarget() throws Exception {
        set("compass_mode", "90");
        // 200 readings per pose; with the top edge to the north, the azimuth reads ±180 within 3
        // degrees, and with it to the east it reads 90.
        Host.hold(Host.FLAT, new float[]{0, 20, -40}, 200);      // top edge to the north
        assertEquals(180, Math.abs(mWatch.get().mOrientationSensor.azimuth), 3);
        Host.hold(Host.FLAT, new float[]{-20, 0, -40}, 200);     // top edge to the east
        assertEquals(90, mWatch.get().mOrientationSensor.azimuth, 3);

        // top edge raised 45 degrees to the north: the target lies among the visible stars
        Host.hold(new float[]{0, 6.94f, 6.94f}, new float[]{0, -14.14f, -42.43f}, 200);
        assertEquals(45, mWatch.get().mOrientationSensor.elevation, 3);
        Host.draw(mChart);      // a frame in compass mode wakes the chart's thread every 40 ms,
        Thread.sleep(500);      // and that thread marks the constellation at the target

        assertTrue(lines(MARKED) > 0);
        // The local name must equal the string resource c_<abbrev> found through the abbreviation
        // drawn afterwards for the same target; the Latin name is one or two capitalised words and
        // differs from the abbreviation.
        String local = names().get(0);
        set("constellation_names", "abbreviations");
        String abbrev = names().get(0);
        int id = mChart.getResources().getIdentifier("c_" + abbrev.toLowerCase(), "string", mChart.getContext().getPackageName());
        assertEquals(local, mChart.getResources().getString(id));
        set("constellation_names", "latin");
        String latin = names().get(0);
        assertTrue(latin, latin.matches("[A-Z][a-z]+( [A-Z][a-z]+)?"));
        assertNotEquals(abbrev, latin);

        set("show_constellation_names", false);
        assertTrue(names().isEmpty());
        // With names off, the zodiac lines are still drawn until highlight_zodiac is turned off
        // too.
        assertTrue(lines(ZODIAC) > 0);
        set("highlight_zodiac", false);
        assertEquals(0, lines(ZODIAC));
    }

    @Test
    public void shownStateFollowsTogglesResendsAndBindings() throws Exception {
        set("longpress_action", "show_constellations");
        // A long press bound to show_constellations turns the lines off, and a second press turns
        // them back on.
        touch(true);
        assertEquals(0, lines(LINES));
        set("compass_mode", "45");      // a resend keeps the toggle
        assertEquals(0, lines(LINES));
        touch(true);
        assertTrue(lines(LINES) > 0);

        touch(true);
        // Off again, then the watch goes through pause, stop, restart and resume; afterwards the
        // lines are shown again.
        mWatch.pause().stop().restart().resume();
        Host.run(500);                  // the initial full read resets it
        assertTrue(lines(LINES) > 0);

        touch(true);
        set("longpress_action", "use_compass");   // no gesture left to undo it
        // After the long press turned them off, rebinding longpress_action shows the lines again.
        assertTrue(lines(LINES) > 0);

        touch(false);                   // touch_action "timelapse"
        assertEquals(1, Host.texts(Host.draw(mChart), WatchPagesTest.CLOCK).size());
        set("touch_action", "exit");
        // After touch_action changes to "exit" during the time lapse and 7 s of real time pass, no
        // clock is drawn.
        Thread.sleep(7000);             // the ease back to real time, and the clock's 3 s after it
        assertTrue(Host.texts(Host.draw(mChart), WatchPagesTest.CLOCK).isEmpty());
    }
}
