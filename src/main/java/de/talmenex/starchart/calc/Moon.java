package de.talmenex.starchart.calc;

/**
 * Object for visualizing the Moon position. This class is derived from {@link SkyObject}
 * in order to get the sky position computed by the {@link #computePosition(SkyCalculator)} function.
 * Also see {@link Planet} for planets.
 */
class Moon extends MovingObject {
    public Moon() {

    }

    /**
     * Computes the topocentric RA/Decl of the Moon from its orbital elements.
     */
    public void computeRADecl(SkyCalculator c) {
        // d is the whole-day count set by setDate; every time-dependent element below grows
        // linearly with it, so setDate must run first.
        int d = c.date;
        double N = normAngle(nodeLongitudeBase + nodeLongitudeRate * d);    // longit. of ascending node
        double i = inclination;                                       // inclination to the ecliptic
        double w = normAngle(argPerihelionBase + argPerihelionRate * d);   // argument of perihelion
        double a = semiMajorAxis;                                       // mean distance, in Earth radii
        double e = eccentricity;                                      // orbit's eccentricity ("oblong-ness")
        double M = normAngle(meanAnomalyBase + meanMotion * d);            // in degrees

        // This is a first estimate for Kepler's equation M = E - e·sin E, with angles in degrees.
        // The 180/pi turns the radian-valued e·sin term into degrees. Two Newton steps follow,
        // which is enough for e = 0.0549.
        double E = M + 180/pi * e * sin(M) * (1.0 + cos(M) * e);	  // E is the "eccentric anomaly", in degrees.
                                                                      // It is the angle seen from the ellipse's
                                                                      // center between the major axis and position.
        for (int i2=0; i2<2; i2++)
            E -= (E - 180/pi * e * sin(E) - M) / (1.0 - cos(E) * e);

        // Since a is in Earth radii, xv, yv and r are in Earth radii too. The parallax step relies
        // on that: for r ≈ 60, asin(1/r) ≈ 0.95 degrees.
        double xv = a * (cos(E) - e);   // in the plane of the orbit's plane,
        double yv = Math.sqrt(1.0 - e*e) * a * sin(E);  		// x points from focus to perihelion.
        double r = Math.sqrt(xv*xv + yv*yv);
        double v = arctan2(yv,xv);			// "True anomaly", is the angle seen from focus between x axis and position.

        double xeclip = r * (cos(N) * cos(v+w) - sin(N) * sin(v+w) * cos(i));
        double yeclip = r * (sin(N) * cos(v+w) + cos(N) * sin(v+w) * cos(i));
        double zeclip = sin(v+w) * r * sin(i);

        // compute the position on the sky
        double xgeoc = xeclip;
        // The Moon orbits the Earth, so its ecliptic position is already geocentric and no Sun
        // offset is added, unlike Planet.
        double ygeoc = yeclip;
        double zgeoc = zeclip;

        double ecl = c.oblecl;      // rotate around the x axis by the obliquity of the ecliptic

        double xequat = xgeoc;
        double yequat = ygeoc * cos(ecl) - zgeoc * sin(ecl);
        double zequat = ygeoc * sin(ecl) + zgeoc * cos(ecl);

        // RA is stored in degrees, in the range -180 to 180, not in hours. The hour angle below is
        // built to match this.
        RA = (float) arctan2(yequat, xequat);
        Decl = (float) arctan2(zequat, Math.sqrt(xequat*xequat+yequat*yequat));

        // and now correct for parallax
        double parallax = asin(1 / r);

        // This geocentric latitude and rho, the observer's distance from the Earth's centre in
        // Earth radii, account for the flattened Earth.
        double gclat = c.getGeoLatitude() - 0.1924*sin(2*c.getGeoLatitude());
        double rho = 0.99833 + 0.00167*cos(2*c.getGeoLatitude());
        // LST is in hours and RA in degrees, so LST is scaled by 15 to make HA degrees.
        double HA = c.LST*15 - RA;
        double g = atan( tan(gclat) / cos(HA) );

        // These corrections start from the float RA and Decl stored just above, not from the
        // double values.
        double RA2 = RA - parallax * rho * cos(gclat) * sin(HA) / cos(Decl);
        double Decl2 = Decl - parallax * rho * sin(gclat) * sin(g-Decl) / sin(g);

        RA = (float) RA2;
        Decl = (float) Decl2;
    }

    /** longitude of the ascending node at the epoch */
    double nodeLongitudeBase = 125.1228;
    double nodeLongitudeRate = -0.0529538083;
    double inclination       =   5.1454;
    double argPerihelionBase =  318.0634;
    double argPerihelionRate =  0.1643573223;
    double semiMajorAxis     =  60.2666;
    double eccentricity      =   0.0549;
    double meanAnomalyBase   = 115.3654;
    double meanMotion        = 13.0649929509;
}
