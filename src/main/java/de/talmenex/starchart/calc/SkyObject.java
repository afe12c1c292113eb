package de.talmenex.starchart.calc;

/**
 * This is the base class for all plotted objects, such as planets
 * (in {@link Planet}), Sun (in {@link Sun}) and Moon
 * (in {@link Moon}).
 * It's main purpose is to hold the RA,Decl,altitude,azimuth coordinates.
 * With the {@link #computePosition(SkyCalculator)} routine, the
 * screen positions are computed from the RA,Decl values.
 * And the screen positions correspond to the view direction.
 */
public class SkyObject {

    public float RA, Decl;

    public SkyCalculator.SkyPosition skyPosition;
    public SkyCalculator.ProjectedScreenPosition screenPosition;

    /**
     * RA and Decl must be set before this is called. The existing position objects are reused and
     * filled in, and are allocated only when they are still null.
     */
    void computePosition(SkyCalculator c) {
        skyPosition = c.computeAzimuthAltitude(RA,Decl, skyPosition);
        screenPosition = c.computeScreenPos(skyPosition, screenPosition);
    }
}
