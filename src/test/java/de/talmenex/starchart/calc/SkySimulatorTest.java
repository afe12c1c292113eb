/*
 * Checks the Sun's rise and set times and the rise-status outcomes, once through SkySimulator at
 * four places and dates and once through SkyCalculator.computeRiseTime for fixed bodies.
 */
package de.talmenex.starchart.calc;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class SkySimulatorTest {

    private static SkySimulator sky(double latitude, double longitude, int year, int month, int day) {
        SkySimulator simulator = new SkySimulator();
        simulator.setDate(year, month, day, 12);
        // setGeoPosition takes longitude before latitude, the reverse of this helper's parameters.
        simulator.setGeoPosition(longitude, latitude);
        simulator.setScreenRadius(100, 0, 0);
        simulator.calculatePositions(0);
        return simulator;
    }

    @Test
    public void sunRisesAndSetsThroughTheSimulator() {
        // Five minutes written in hours, since the times are decimal hours: 5 / 60 ≈ 0.083.
        double minutes = 5 / 60.0;

        SkySimulator berlin = sky(52.52, 13.40, 2015, 5, 21);
        assertEquals(SkyCalculator.RiseTimes.PARTLY_VISIBLE, berlin.sun_rise.status);
        // 2 + 43 / 60 ≈ 2.717, that is 02:43.
        assertEquals(2 + 43 / 60.0, berlin.sun_rise.rise_time, minutes);
        assertEquals(19 + 33 / 60.0, berlin.sun_rise.set_time, minutes);
        assertEquals(23.4, berlin.sun.Decl, 0.1);

        SkySimulator kansasCity = sky(39, -94, 2015, 11, 21);
        assertEquals(13 + 31 / 60.0, kansasCity.sun_rise.rise_time, minutes);
        assertEquals(22 + 57 / 60.0, kansasCity.sun_rise.set_time, minutes);

        // At latitude 78 the Sun stays up in late May and stays down in late November.
        assertEquals(SkyCalculator.RiseTimes.ALWAYS_VISIBLE, sky(78, 15, 2015, 5, 21).sun_rise.status);
        assertEquals(SkyCalculator.RiseTimes.ALWAYS_INVISIBLE, sky(78, 15, 2015, 11, 21).sun_rise.status);
    }

    @Test
    public void riseTimeOutcomes() {
        SkyCalculator calculator = new SkyCalculator();
        calculator.setDate(2015, 2, 20, 0);
        calculator.setGeoPosition(0, 50);

        // on the celestial equator: up for twelve hours, around its transit
        SkyCalculator.RiseTimes equator = calculator.computeRiseTime(90, 0, 0, null);
        assertEquals(SkyCalculator.RiseTimes.PARTLY_VISIBLE, equator.status);
        // normHour wraps the difference, so a set that falls after midnight still counts: set 6,
        // rise 18 gives −12, wrapped to 12.
        assertEquals(12, SkyCalculator.normHour(equator.set_time - equator.rise_time), 1e-6);

        // A declination of 60 exceeds 90 − 50 = 40, so the body never sets; at −60 it never rises.
        assertEquals(SkyCalculator.RiseTimes.ALWAYS_VISIBLE, calculator.computeRiseTime(90, 60, 0, null).status);
        assertEquals(SkyCalculator.RiseTimes.ALWAYS_INVISIBLE, calculator.computeRiseTime(90, -60, 0, null).status);
    }
}
