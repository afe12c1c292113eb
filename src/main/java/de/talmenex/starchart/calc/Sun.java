package de.talmenex.starchart.calc;

/**
 * Object for visualizing the Sun position. This class is derived from {@link SkyObject}
 * in order to get the sky position computed by the {@link #computePosition(SkyCalculator)} function.
 * Its ecliptic position is also what {@link Planet} adds to turn heliocentric into geocentric positions.
 */
class Sun extends MovingObject {
    public Sun() {

    }

    /** mean longitude in degrees (0 to 360), which SkyCalculator turns into the sidereal time */
    double longitude;
    /** geocentric ecliptic position in AU */
    double xsun, ysun, zsun;

    /**
     * Computes the geocentric RA/Decl and ecliptic position of the Sun from its orbital elements.
     */
    public void computeRADecl(SkyCalculator c) {
        int d = c.date;
        double w = normAngle(argPerihelionBase + argPerihelionRate * d);   // argument of perihelion
        double a = semiMajorAxis;                                       // mean distance, AU
        double e = eccentricity + eccentricityRate * d;                 // eccentricity
        double M = normAngle(meanAnomalyBase + meanMotion * d);            // mean anomaly, in degrees

        longitude = normAngle(w + M);

        // Kepler's equation M = E - e·sin E in degrees: a first estimate and two Newton steps, as
        // for Moon and Planet.
        double E = M + 180/pi * e * sin(M) * (1.0 + e * cos(M));
        for (int i2=0; i2<2; i2++)
            E -= (E - 180/pi * e * sin(E) - M) / (1.0 - e * cos(E));

        double xv = a * (cos(E) - e);
        double yv = Math.sqrt(1.0 - e*e) * a * sin(E);
        double r = Math.sqrt(xv*xv + yv*yv);
        double v = arctan2(yv, xv);

        double lonsun = v + w;
        xsun = r * cos(lonsun);
        ysun = r * sin(lonsun);
        zsun = 0;

        double ecl = c.oblecl;      // rotate around the x axis by the obliquity of the ecliptic

        double xequat = xsun;
        double yequat = ysun * cos(ecl) - zsun * sin(ecl);
        double zequat = ysun * sin(ecl) + zsun * cos(ecl);

        RA = (float) arctan2(yequat, xequat);
        Decl = (float) arctan2(zequat, Math.sqrt(xequat*xequat + yequat*yequat));
    }

    double argPerihelionBase = 282.9404;
    double argPerihelionRate = 4.70935E-5;
    double semiMajorAxis     = 1.0;
    double eccentricity      = 0.016709;
    double eccentricityRate  = -1.151E-9;
    double meanAnomalyBase   = 356.0470;
    double meanMotion        = 0.9856002585;
}
