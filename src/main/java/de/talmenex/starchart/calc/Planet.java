package de.talmenex.starchart.calc;

/**
 * Object for visualizing the planet position. This class is derived from {@link SkyObject} in order to get the
 * sky position computed by the {@link #computePosition(SkyCalculator)} function. To select the planet,
 * call one of the set* methods, which also set the display properties.
 * See {@link Moon} for the moon position.
 *
 * @see Sun
 */
class Planet extends MovingObject {
    /**
     * A new Planet holds Mercury's elements until another set* method is called.
     */
    Planet() {
        setMercury();
    }

    /**
     * The name is a one-letter label that each set* method assigns.
     */
    String  name;
    int     red, green, blue;
    float   drawRadius;

    /* orbital elements: base value and change per day */
    double  nodeLongitudeBase, nodeLongitudeRate;
    double  inclination, inclinationRate;
    double  argPerihelionBase, argPerihelionRate;
    double  semiMajorAxis, semiMajorAxisRate;
    double  eccentricity, eccentricityRate;
    double  meanAnomalyBase, meanMotion;

    /**
     * Each set* method overwrites every element and display field, so switching planets leaves
     * nothing behind from the previous one. The rates are per unit of d, the day count from
     * SkyCalculator.setDate.
     */
    void setMercury() {
        nodeLongitudeBase = 48.3313; nodeLongitudeRate = 3.24587E-5;              // long. of asc. node
        inclination = 7.0047;        inclinationRate = 5.0E-8;      // inclination
        argPerihelionBase = 29.1241; argPerihelionRate = 1.01444E-5;               // argument of peri.
        semiMajorAxis = 0.387098;    semiMajorAxisRate = 0.0;       // mean distance, AU
        eccentricity = 0.205635;     eccentricityRate = 5.59E-10;                  // eccentricity
        meanAnomalyBase = 168.6562;  meanMotion = 4.0923344368;  // mean anomaly

        red = 180; green=180; blue=180;
        drawRadius = 2f;
        name = "m";
    }
    void setVenus() {
        nodeLongitudeBase = 76.6799; nodeLongitudeRate = 2.4659E-5;              // long. of asc. node
        inclination = 3.3946;        inclinationRate = 2.75E-8;         // inclination
        argPerihelionBase = 54.891;                 argPerihelionRate = 1.38374E-5;               // argument of peri.
        semiMajorAxis = 0.72333;     semiMajorAxisRate = 0.0;          // mean distance, AU
        eccentricity = 0.006773;     eccentricityRate = -1.302E-9;                  // eccentricity
        meanAnomalyBase = 48.0052;   meanMotion = 1.6021302244;  // mean anomaly

        red = 255; green=255; blue=200;
        drawRadius = 2.5f;
        name = "V";
    }
    void setMars() {
        nodeLongitudeBase = 49.5574; nodeLongitudeRate = 2.11081E-5;              // long. of asc. node
        inclination = 1.8497;        inclinationRate = -1.78E-8;       // inclination
        argPerihelionBase = 286.5016; argPerihelionRate = 2.92961E-5;              // argument of peri.
        semiMajorAxis = 1.523688;    semiMajorAxisRate = 0.0;          // mean distance, AU
        eccentricity = 0.093405;     eccentricityRate = 2.516E-9;                  // eccentricity
        meanAnomalyBase = 18.6021;   meanMotion = 0.5240207766;  // mean anomaly

        red = 255; green=180; blue=50;
        drawRadius = 2f;
        name = "M";
    }
    void setJupiter() {
        nodeLongitudeBase = 100.4542; nodeLongitudeRate = 2.76854E-5;              // long. of asc. node
        inclination = 1.3030;        inclinationRate = -1.557E-7;       // inclination
        argPerihelionBase = 273.8777; argPerihelionRate = 1.64505E-5;              // argument of peri.
        semiMajorAxis = 5.20256;     semiMajorAxisRate = 0.0;          // mean distance, AU
        eccentricity = 0.048498;     eccentricityRate = 4.469E-9;                  // eccentricity
        meanAnomalyBase = 19.8950;   meanMotion = 0.0830853001;  // mean anomaly

        red = 255; green=220; blue=200;
        drawRadius = 3f;
        name = "J";
    }
    void setSaturn() {
        nodeLongitudeBase = 113.6634; nodeLongitudeRate = 2.38980E-5;              // long. of asc. node
        inclination = 2.4886;        inclinationRate = -1.081E-7;       // inclination
        argPerihelionBase = 339.3939;  argPerihelionRate = 2.97661E-5;              // argument of peri.
        semiMajorAxis = 9.55475;     semiMajorAxisRate = 0.0;            // mean distance, AU
        eccentricity = 0.055546;     eccentricityRate = -9.499E-9;                    // eccentricity
        meanAnomalyBase = 316.9670;  meanMotion = 0.0334442282;     // mean anomaly

        red = 230; green=230; blue=200;
        drawRadius = 2.5f;
        name = "S";
    }
    void setUranus() {
        nodeLongitudeBase = 74.0005; nodeLongitudeRate = 1.3978E-5;              // long. of asc. node
        inclination = 0.7733;        inclinationRate = 1.9E-8;         // inclination
        argPerihelionBase = 96.6612; argPerihelionRate = 3.0565E-5;              // argument of peri.
        semiMajorAxis = 19.18171;    semiMajorAxisRate = -1.55E-8;     // mean distance, AU
        eccentricity = 0.047318;     eccentricityRate = 7.45E-9;                     // eccentricity
        meanAnomalyBase = 142.5905;  meanMotion = 0.011725806;   // mean anomaly

        red = 200; green=200; blue=255;
        drawRadius = 2f;
        name = "U";
    }
    void setNeptune() {
        nodeLongitudeBase = 131.7806; nodeLongitudeRate = 3.0173E-5;              // long. of asc. node
        inclination = 1.7700;        inclinationRate = -2.55E-7;       // inclination
        argPerihelionBase = 272.8461; argPerihelionRate = -6.027E-6;              // argument of peri.
        semiMajorAxis = 30.05826;    semiMajorAxisRate = 3.313E-8;     // mean distance, AU
        eccentricity = 0.008606;     eccentricityRate = 2.15E-9;                   // eccentricity
        meanAnomalyBase = 260.2471;  meanMotion = 0.005995147;   // mean anomaly

        red = 200; green=200; blue=255;
        drawRadius = 1.5f;
        name = "N";
    }


    /**
     * Computes the geocentric RA/Decl of the planet from its orbital elements and the Sun position.
     */
    public void computeRADecl(SkyCalculator c, Sun sun) {
        // The Sun's xsun, ysun and zsun must already be computed for this same date, or the
        // geocentric sum below mixes two epochs.
        int d = c.date;

        double N = normAngle(nodeLongitudeBase + nodeLongitudeRate*d);      // longit. of ascending node
        // Inclination, distance and eccentricity are not wrapped by normAngle, because only the
        // angles that grow without bound need wrapping.
        double i = inclination + inclinationRate * d;                       // inclination to the ecliptic
        double w = normAngle(argPerihelionBase + argPerihelionRate * d);    // argument of perihelion
        double a = semiMajorAxis + semiMajorAxisRate * d;                   // mean distance, AU
        double e = eccentricity + eccentricityRate * d;                     // orbit's eccentricity ("oblong-ness")
        double M = normAngle(meanMotion * d + meanAnomalyBase);             // in degrees

        // This starts from a first-order guess for Kepler's equation in degrees, where 180/pi
        // converts e·sin E from radians. Two Newton refinements follow.
        double E = M + 180/pi * e * sin(M) * (1 + e * cos(M));              // E is the "eccentric anomaly", in degrees.
                                                                            // It is the angle seen from the ellipse's
                                                                            // center between the major axis and position.

        for (int i2=0; i2<2; i2++)                                          // refine E iteratively
            E -= (E - 180/pi * e * sin(E) - M) / (1 - e * cos(E));

        // Here a is in AU, so xv, yv and r are in AU and can be added to the Sun vector.
        double xv = a * (cos(E) - e);                                       // in the plane of the orbit,
        double yv = Math.sqrt(1.0 - e*e) * a * sin(E);                      // x points from focus to perihelion.

        double r = Math.sqrt(xv*xv + yv*yv);                                // Distance planet-focus
        double v = arctan2(yv,xv);                                          // "True anomaly", is the angle seen from
                                                                            // focus between x axis and position.

        double xeclip = r * (cos(N) * cos(v+w) - sin(N) * sin(v+w) * cos(i));
        double yeclip = r * (sin(N) * cos(v+w) + cos(N) * sin(v+w) * cos(i));
        double zeclip = sin(v+w) * r * sin(i);

        /* Add the Sun position to convert the heliocentric position into a
         * geocentric one.
         */
        double xgeoc = xeclip + sun.xsun;
        // This assumes the Sun vector is in the same ecliptic frame and in AU. Adding it moves the
        // origin from the Sun to the Earth.
        double ygeoc = yeclip + sun.ysun;
        double zgeoc = zeclip + sun.zsun;

        double ecl = c.oblecl;      // rotate around the x axis by the obliquity of the ecliptic

        double xequat = xgeoc;
        double yequat = ygeoc * cos(ecl) - zgeoc * sin(ecl);
        double zequat = ygeoc * sin(ecl) + zgeoc * cos(ecl);

        // As with Moon, RA is in degrees from -180 to 180. Only its ratio to 15 is used as hours
        // elsewhere.
        RA = (float) arctan2(yequat, xequat);
        Decl = (float) arctan2(zequat, Math.sqrt(xequat*xequat + yequat*yequat));
    }
}
