/*
 * A catalogue star whose equatorial coordinates the shared calculator turns into horizon and
 * screen positions.
 */
package de.talmenex.starchart.calc;

class Star extends SkyObject
{
    float   magnitude;
    String  name;
    char    spectral_class;
    int     imageID;
    int     constellationIdx;


    Star(double ra_hours,double decl,double mag)
    {
        super();
        // Right ascension arrives in hours and is stored in degrees, 15 per hour: 6 h becomes 90.
        RA   = (float)(15.0 * ra_hours);
        Decl = (float)decl;
        magnitude = (float)mag;
        name = null;
        spectral_class = '-';
        imageID = 0;
    }

    Star(double ra_hours,double decl,double mag,String star_name,char spectral,int imageId)
    {
        super();
        RA   = (float)(15.0 * ra_hours);
        Decl = (float)decl;
        magnitude = (float)mag;
        name = star_name;
        spectral_class = spectral;
        imageID = imageId;
    }


    void computePosition(SkyCalculator calculator)
    {
        // The screen position is derived from the new sky position, so this order matters.
        skyPosition   = calculator.computeAzimuthAltitude (RA,Decl,skyPosition);
        screenPosition = calculator.computeScreenPos(skyPosition, screenPosition);
    }
}
