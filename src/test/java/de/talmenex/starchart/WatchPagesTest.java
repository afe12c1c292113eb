/*
 * Drives the watch activity alone through its three pages: the chart, the rise-times view and the
 * parameters page. Every test gets a fresh activity with 500 ms of looper time before it, and the
 * activity is destroyed afterwards. Page order is checked with swipes; chart content is checked on
 * a recording canvas (texts, circles and lines by colour) and, for the location warning, by
 * counting rendered pixels. Rise-time bars and sun times are compared with a SkySimulator computed
 * in the test for the same place, and the parameters page is checked before and after fixes,
 * including under a replaced default time zone.
 */
package de.talmenex.starchart;

import android.graphics.Color;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import de.talmenex.starchart.calc.SkyCalculator;
import de.talmenex.starchart.calc.SkySimulator;
import de.talmenex.starchart.main.StarChartActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLegacyCanvas;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.SimpleTimeZone;
import java.util.TimeZone;
import java.util.TreeSet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The watch app's three pages. */
@RunWith(RobolectricTestRunner.class)
public class WatchPagesTest {
    /**
     * The colour of the time-lapse clock text; WatchSettingsTest looks for the same colour.
     */
    static final int CLOCK = Color.rgb(200, 200, 200);

    private ActivityController<StarChartActivity> mApp;
    private StarChartActivity mWatch;

    @Before
    public void startWatch() {
        mApp = Robolectric.buildActivity(StarChartActivity.class).setup();
        mWatch = mApp.get();
        Host.run(500);
    }

    @After
    public void stopWatch() {
        mApp.pause().stop().destroy();
    }

    private String text(int id) {
        return ((TextView) mWatch.findViewById(id)).getText().toString();
    }

    /** The sky that the watch computes now, for the whole UTC hour. */
    private static SkySimulator sky(double latitude, double longitude) {
        Calendar now = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        // Note that setGeoPosition takes longitude before latitude; the date goes in at whole-hour
        // resolution.
        SkySimulator sky = new SkySimulator();
        sky.setDate(now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH), now.get(Calendar.HOUR_OF_DAY));
        sky.setGeoPosition(longitude, latitude);
        sky.setScreenRadius(100, 0, 0);
        sky.calculatePositions(0);
        return sky;
    }

    /** shown is "hh:mm", within a minute of utcHours plus offsetMinutes, over midnight too */
    private static void assertLocalTime(double utcHours, int offsetMinutes, String shown) {
        String[] hm = shown.split(":");
        // Adding 2880 keeps the left side of % positive; for example, 23.5 UTC with offset 60
        // gives 1470, and a shown "00:30" gives (1470 - 30 + 2880) % 1440 = 0, which passes; a
        // display one minute ahead gives 1439, which the > 1438.5 branch accepts.
        double diff = (utcHours * 60 + offsetMinutes - Integer.parseInt(hm[0]) * 60 - Integer.parseInt(hm[1]) + 2880) % 1440;
        assertTrue(utcHours + " UTC shown as " + shown, diff < 1.5 || diff > 1438.5);
    }

    @Test
    public void threePagesOneSwipeApartAndATapStillActs() {
        View chart = mWatch.findViewById(R.id.starChartView);
        View riseTimes = mWatch.findViewById(R.id.riseTimesView);
        View parameters = mWatch.findViewById(R.id.param_location);
        // The window must carry FLAG_KEEP_SCREEN_ON.
        assertTrue((mWatch.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        assertTrue(chart.isShown());
        assertFalse(riseTimes.isShown() || parameters.isShown());

        // A swipe with dx -200 moves to the next page; the third swipe to the left, on the last
        // page, leaves the parameters page showing.
        Host.swipe(mWatch, -200);
        assertTrue(riseTimes.isShown());
        assertFalse(chart.isShown());
        Host.swipe(mWatch, -200);
        assertTrue(parameters.isShown());
        Host.swipe(mWatch, -200);
        assertTrue(parameters.isShown());
        Host.swipe(mWatch, 200);
        assertTrue(riseTimes.isShown());
        Host.swipe(mWatch, 200);
        assertTrue(chart.isShown());

        // a tap runs touch_action "timelapse": the clock of the fast forward shows
        assertTrue(Host.texts(Host.draw(chart), CLOCK).isEmpty());
        Host.touch(mWatch, chart, false);
        List<String> clock = Host.texts(Host.draw(chart), CLOCK);
        assertEquals(1, clock.size());
        assertTrue(clock.get(0), clock.get(0).matches("\\d+:\\d\\d"));
    }

    @Test
    public void chartDrawsTheSky() {
        ShadowLegacyCanvas sky = Host.draw(mWatch.findViewById(R.id.starChartView));
        // The four direction labels are drawn in blue in the order E, W, N, S, and more than 100
        // circles and more than 100 lines are drawn.
        assertEquals(Arrays.asList("E", "W", "N", "S"), Host.texts(sky, Color.rgb(0, 128, 255)));
        assertTrue(sky.getCirclePaintHistoryCount() > 100);
        assertTrue(sky.getLinePaintHistoryCount() > 100);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void chartWarnsUntilALocationIsKnown() {
        View chart = mWatch.findViewById(R.id.starChartView);
        int warning = Color.rgb(255, 180, 0);
        assertTrue(Host.pixels(Host.render(chart), warning) > 100);

        Host.fix(52.52, 13.40);
        assertEquals(0, Host.pixels(Host.render(chart), warning));
    }

    @Test
    public void riseTimesPageDrawsABarForEachBodyThatRises() {
        // The fix is at 70° N, where a body can stay below the horizon all day; those bodies get
        // no row.
        Host.fix(70, 15);
        ShadowLegacyCanvas canvas = Host.draw(mWatch.findViewById(R.id.riseTimesView));

        SkySimulator sky = sky(70, 15);

        int rows = 0, bars = 0;
        for (int body = 0; body < 8; body++) {
            // Body 0 is the Moon and bodies 1 to 7 read planet_rise[0] to planet_rise[6].
            SkyCalculator.RiseTimes times = body == 0 ? sky.moon_rise : sky.planet_rise[body - 1];
            if (times.status != SkyCalculator.RiseTimes.ALWAYS_INVISIBLE) {
                rows++;
                bars++;
                float rise = SkyCalculator.convertUTCToLocalTimeZone(times.rise_time);
                float set = SkyCalculator.convertUTCToLocalTimeZone(times.set_time);
                // For example, a local rise at 22.0 and a set at 3.5 give set <= rise, so two bars
                // are expected for that body.
                if (times.status == SkyCalculator.RiseTimes.PARTLY_VISIBLE && set <= rise) {
                    bars++;   // over midnight: one piece at each end
                }
            }
        }
        // A TreeSet of top coordinates counts the two pieces of a wrapped bar, which share a row,
        // only once.
        TreeSet<Float> barRows = new TreeSet<>();
        for (int i = 0; i < canvas.getRoundRectPaintHistoryCount(); i++) {
            barRows.add(canvas.getDrawnRoundRect(i).rect.top);
        }
        assertEquals(rows, barRows.size());
        assertEquals(bars, canvas.getRoundRectPaintHistoryCount());

        // Exactly one red line is drawn on the rise-times page.
        assertEquals(1, Host.lines(canvas, Color.RED));
    }

    @Test
    public void parametersShowLocationTimeZoneAndSunTimes() throws InterruptedException {
        // Before any fix, the status reads "undefined" and the location shows 39°00' N / 94°00' W.
        assertEquals("undefined", text(R.id.param_location_status));
        assertEquals("39°00' N / 94°00' W", text(R.id.param_location));
        assertTrue(text(R.id.param_timezone).matches(".+ \\([+-]\\d+\\.\\d\\)"));
        assertTrue(text(R.id.param_localtime).matches("\\d\\d:\\d\\d"));

        // a zone with summer time only in mid-July: sun times and zone name go by its offset now
        SimpleTimeZone zone = new SimpleTimeZone(2 * 3600000, "Test/July", Calendar.JULY, 10, 0, 0, Calendar.JULY, 20, 0, 0);
        TimeZone machineZone = TimeZone.getDefault();
        TimeZone.setDefault(zone);
        try {
            Host.fix(-33.87, -151.21);
            assertEquals("from wear", text(R.id.param_location_status));
            // Minutes are truncated: 33.87° is 33°52.2', which is shown as 52, and 151.21° is
            // 151°12.6', which is shown as 12.
            assertEquals("33°52' S / 151°12' W", text(R.id.param_location));
            SkySimulator sky = sky(-33.87, -151.21);
            int offset = zone.getOffset(System.currentTimeMillis()) / 60000;
            assertLocalTime(sky.sun_rise.rise_time, offset, text(R.id.param_sunrise));
            assertLocalTime(sky.sun_rise.set_time, offset, text(R.id.param_sunset));

            Thread.sleep(1100);   // the page refreshes its time line once a second
            Host.run(100);
            // For an offset of 120 minutes the expected text ends in "(+2.0)", and the zone name
            // is the short name for today's daylight state.
            assertEquals(String.format("%s (%+.1f)", zone.getDisplayName(zone.inDaylightTime(new Date()), TimeZone.SHORT),
                    offset / 60.0), text(R.id.param_timezone));
        } finally {
            // Restores the machine's zone so that later tests do not run under the test zone.
            TimeZone.setDefault(machineZone);
        }

        Host.run(16000);   // the watch takes a fix at most every 15 s
        Host.fix(90, 13.40);
        // At 90° N the sun neither rises nor sets on this day, so both sun times read "---";
        // 13.40° is 13°24' E.
        assertEquals("90°00' N / 13°24' E", text(R.id.param_location));
        assertEquals("---", text(R.id.param_sunrise));
        assertEquals("---", text(R.id.param_sunset));
    }
}
