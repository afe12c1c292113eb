package de.talmenex.starchart.calc;

import java.util.Calendar;
import java.util.TimeZone;

/**
 * Class providing all the astronomical computations.
 *
 * The reference system is tied to the Earth, which can be rotating but nothing is moving relative to it (except
 * for the Sun, planets and Moon). This is the reference system we want for the drawings.
 */

public class SkyCalculator {
    static final String TAG       = "SkyCalculator";
    static final boolean  D       = false;


    /** Altitude at which the upper edge of the Sun appears at the horizon. */
    public static final double h_SunEdgeAppears = -0.833;   // Sun becomes visible when above this line
    public static final double h_CenterOnHorizont = 0.0;
    public static final double h_SunNauticalTwilight = -12.0;
    public static final double h_SunAstronomicalTwilight = -18.0;

    public static final double pi = Math.PI;

    /**
     * Set the screen dimensions (in pixels) and the center coordinates.
     */
    public void setScreenRadius(float screen_r, float screen_x, float screen_y) {
        screen_radius = screen_r;
        screen_center_x = screen_x;
        screen_center_y = screen_y;
    }

    /**
     * The screen's direction (0-360 degrees). The North direction can be shown at some angle <> 0.
     */
    public void setViewAngle(double viewAngle) {
        this.viewAngle = viewAngle;
    }


    /**
     * The date is simply converted into a single number.
     */
    public void setDate(int year, int month, int day, float hour_float) {

    /* day number relative to the epoch (month is 0-based) */
        this.date =
                367*year
            -   7 * ( year + (month+1+9)/12) / 4
            +   275 * (month+1) / 9
            +   day
            -   730530;

        // The date formula above uses integer division throughout, so the terms truncate. month is
        // 0-based, which is why month+1 appears.
        this.hour = hour_float;

        mYear = year;
        mMonth = month;
        mDay = day;

        // The Julian day number is kept separately because getMoonPhase counts from it.
        computeJulianDate(year, month, day);

    /* pre-compute the obliquity of the ecliptic and the LST (local sidereal time). */
        oblecl = 23.4393 - 3.563E-7 * (date);
        // calcTmp needs hour, geo_longitude and sun_longitude. It is also rerun by setGeoPosition
        // and setSunPosition, so the call order only matters for the final values.
        calcTmp();
    }


    /* Gregorian calendar date (0-based month) to Julian day number */
    private void computeJulianDate(int y, int m, int d) {
        // The algorithm expects a 1-based month.
        m += 1;

        // a is 1 for January and February, which counts them as months 13 and 14 of the previous
        // year so the leap day falls at the end.
        int a = (14-m)/12;
        y = y+4800-a;
        m = m+12*a-3;

        // All divisions are integer divisions, and the result is a whole day number with no
        // time-of-day fraction.
        mJulianDate = d + (153*m+2)/5 + 365*y + y/4 - y/100 + y/400 - 32045;
    }


    /**
     * The actual hour value can only be calculated locally and after the date has been set, so we have to store
     * the geographical location.
     */
    public void setGeoPosition(double longitude, double latitude) {
        this.geo_longitude = longitude;
        this.geo_latitude = latitude;

        calcTmp();
    }

    public double getGeoLatitude() { return geo_latitude; }


    /**
     * Stores the Sun position and triggers the precomputations.
     */
    public void setSunPosition(double sun_long, double sun_ra) {
        this.sun_longitude = sun_long;
        this.sun_RA = sun_ra;

        calcTmp();
    }


    /**
     * This is where most of the precomputations happen. However, the object positions are not computed
     * here but in {@link SkyObject#computePosition(SkyCalculator)}.
     */
    private void calcTmp() {
        assert(sun_longitude >= 0.0);

    /* sidereal time at 0 UT and local sidereal time, in hours */
        GMST0 = (sun_longitude+        180.0) / 15;
        // LST is in hours and is not reduced to 0-24. Callers multiply by 15 and pass it through
        // periodic trig, so the extra turns do no harm.
        LST = this.hour + GMST0 + this.geo_longitude/15;

    }


    public class SkyPosition {
        /** azimuth in degrees (0 to 360) */
        public double azimuth;
        /** altitude relative to horizon (-90 to 90) */
        public double altitude;
    }


    public SkyPosition computeAzimuthAltitude(float RA, float Decl, SkyPosition sp) {
        if (sp==null) sp = new SkyPosition();

        // RA arrives in degrees and /15 makes it hours, so HA2 ends up in degrees.
        double HA2 = (LST - RA/15) * 15;

        // (xhor,yhor,zhor) is the sky position relative to this point on Earth

        double x = cos(HA2) * cos(Decl);
        double y = sin(HA2) * cos(Decl);
        double z = sin(Decl);

        double xhor = x * sin(geo_latitude) - z * cos(geo_latitude);
        double yhor = y;
        double zhor = x * cos(geo_latitude) + z * sin(geo_latitude) ;

        // The +180 moves arctan2's -180 to 180 range onto 0 to 360.
        sp.azimuth = arctan2( yhor, xhor ) + 180;
        sp.altitude = arctan2( zhor, Math.sqrt( xhor*xhor + yhor*yhor ) );

        return sp;
    }


    public class RiseTimes {
        /** the object does not go under the horizon today (located where you are) */
        public static final int ALWAYS_VISIBLE   = 1;
        /** the object does not go over the horizon today (located where you are) */
        public static final int ALWAYS_INVISIBLE = 2;
        /** the object goes over and under, so there are rise and set times today */
        public static final int PARTLY_VISIBLE = 0;

        public int      status;

           /** rise and set times in UT hours */
        public double    rise_time, set_time;
    }

    /**
     * Compute the rise times (with respect to UTC timescale) of the Sun or star
     * @param altitude_of_horizon altitude in degrees at which the object counts as risen
     */
    RiseTimes computeRiseTime(float RA, float Decl, double altitude_of_horizon, RiseTimes rt) {
        if (rt==null) rt = new RiseTimes();

        // cos HA0
        double cosLHA0 = (sin(altitude_of_horizon) - sin(geo_latitude)*sin(Decl)) /
                (cos(geo_latitude)*cos(Decl));

        // If |cos LHA0| reaches 1, the object's daily circle never crosses the chosen altitude.
        if (cosLHA0 <= -1.0) {
            /* never sets */
            rt.status = RiseTimes.ALWAYS_VISIBLE;
        } else if (cosLHA0 >= 1.0) {
            /* never rises */
            rt.status = RiseTimes.ALWAYS_INVISIBLE;
        } else {
            // Dividing by 15 turns the half-arc above the horizon from degrees into hours.
            double LHA0 = arccos(cosLHA0) / 15;
            // This is the UT hour of the meridian transit. RA and geo_longitude are in degrees,
            // and GMST0 is in hours.
            double UT_SunInSouth = (RA - GMST0*15 - geo_longitude) / 15;

            double rise_time, set_time;

            rt.status = RiseTimes.PARTLY_VISIBLE;
            rise_time = (UT_SunInSouth - LHA0);
            set_time  = (UT_SunInSouth + LHA0);

            // Rise can be later than set after wrapping, when the visible arc crosses midnight UT.
            rise_time = normTime(rise_time);
            set_time  = normTime(set_time);

            rt.rise_time = rise_time;
            rt.set_time = set_time;
        }

        return rt;
    }

    /**
     * Rotate time value to be in the range from 0 to 24h
     */
    private double normTime(double t) {
        while (t < 0) t += 24;
        while (t>= 24) t -= 24;
        return t;
    }


    /**
     * UTC time value to human readable local time string
     */
    private String float2time(double value)
    {
        // value is in UT hours; for example 5.75 gives hours 5 and minutes 45.
        int hours = (int) Math.floor(value);
        int minutes = (int) Math.round((value - hours)*60);

        Calendar cal_utc = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        Calendar cal_local = Calendar.getInstance();
        // Calendar months are 0-based, which matches mMonth as stored by setDate.
        cal_utc.set(mYear, mMonth, mDay, hours, minutes);
        cal_local.setTimeInMillis(cal_utc.getTimeInMillis());

        // Only the hour is taken from the local calendar, because the minutes stay as computed in
        // UT.
        hours  = cal_local.get(Calendar.HOUR_OF_DAY);

        String time = String.format("%d:%02d", hours, minutes);
        return time;
    }


    public static float convertUTCToLocalTimeZone(double UTC_time_hours) {

        Calendar cal_utc = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        Calendar cal_local = Calendar.getInstance();

        // The local offset is read for today, the date of the UTC calendar.
        int year = cal_utc.get(Calendar.YEAR);
        int month = cal_utc.get(Calendar.MONTH);
        int day = cal_utc.get(Calendar.DAY_OF_MONTH);

        // The minutes are truncated, not rounded; for example 5.999 h becomes 5:59.
        int hours = (int)UTC_time_hours;
        int minutes = (int)(60.0 * (UTC_time_hours-hours));

        cal_utc.set(year, month, day, hours, minutes);
        cal_local.setTimeInMillis(cal_utc.getTimeInMillis());

        float local_hours = cal_local.get(Calendar.HOUR_OF_DAY);
        local_hours += cal_local.get(Calendar.MINUTE)/60.0f;

        return local_hours;
    }


    public class ProjectedScreenPosition {
        public float x,y;
        /** the object is currently above the horizon line */
        public boolean visible;
        /** the object is currently above the negative horizon line, which means we need to compute the position */
        public boolean computed;
    }

    public ProjectedScreenPosition computeScreenPos(SkyPosition sky, ProjectedScreenPosition sp) {
        if (sp==null) sp = new ProjectedScreenPosition();

        double altitude = sky.altitude;
        double azimuth = sky.azimuth;
        sp.visible = (altitude>0);
        // Between -10 and 0 degrees the position is computed but not marked visible, which lets
        // objects just under the horizon be placed.
        sp.computed  = (altitude>-10);

        if (sp.computed) {

            /* The zenith is at the screen center, the horizon at the screen radius;
             * the distance from the center is linear in the altitude.
             */
            float r = (float) (screen_radius - screen_radius * (altitude) / 90);
            // viewAngle rotates the whole chart, and the 90 puts azimuth 0 at the top.
            float phi = (float) (90+azimuth + viewAngle);
            sp.x = (float) (screen_center_x + r*cos(phi));
            // y is subtracted because screen y grows downward.
            sp.y = (float) (screen_center_y - r*sin(phi));

        }

        return sp;
    }


    /** time in UT hours, on the UTC scale */
    public float  hour;
    /** the date */
    private int mYear, mMonth, mDay;
    /** number of days since reference date */
    public int    date;

    private int   mJulianDate;

    /** default geographic position */
    private double    geo_longitude = 9.176944444444445, geo_latitude = -47.217777777777776;

    /** current screen direction */
    private double viewAngle = 0;

    /** variables for the screen */
    private float screen_radius, screen_center_x, screen_center_y;

    /** Sun longitude */
    double    sun_longitude;
    /** current Sun right ascension */
    double    sun_RA;

    /** obliquity of the ecliptic, is computed during {@link #setDate(int, int, int, float)}. */
    double      oblecl;
    double      GMST0, LST;

    /** Moon phase (between 0 and 1, 0.5 is full moon) */
    public double getMoonPhase() {
        // This is the number of synodic months since the reference Julian date. Its fractional
        // part lies in [0, 1).
        double k = (mJulianDate - 2451550.25972) / 29.530588853;

        return (k - Math.floor(k));
    }


    /* trig functions with degree arguments */

    public static double sin(double x) { return Math.sin(pi*x/180); }
    public static double cos(double x) { return Math.cos(pi*x/180); }
    public static double tan(double x) { return Math.tan(pi*x/180); }
    public static double arctan2(double y, double x) { return Math.atan2(y,x) * 180 / pi; }
    public static double arcsin(double x) { return Math.asin(x) * 180 / pi; }
    public static double arccos(double x) { return Math.acos(x) * 180 / pi; }


    /** Bring an angle in degrees to a proper 0-360 number */
    static public double normAngle(double x) {
        // Whole turns are removed by truncation toward zero, and a negative remainder is lifted by
        // 360; for example -30 gives 330.
        int y = (int) x;
        x -= (y/360)*360;
        return (x<0) ? 360+x : x;
    }

    static public double normHour(double h) {
        // This works the same way with 24 hours; for example 25 gives 1 and -2 gives 22.
        int y = (int) h;
        h -= (y/24)*24;
        return (h<0) ? 24+h : h;
    }
}
