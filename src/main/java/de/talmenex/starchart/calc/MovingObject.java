/*
 * Supplies degree-based trigonometry and angle wrapping that the orbital-element calculations in
 * subclasses rely on.
 */
package de.talmenex.starchart.calc;

class MovingObject extends SkyObject {

    protected double sin(double x) { return Math.sin(pi*x/180); }
    protected double cos(double x) { return Math.cos(pi*x/180); }
    protected double tan(double x) { return Math.tan(pi*x/180); }
    protected double arctan2(double y, double x) { return Math.atan2(y,x) * 180 / pi; }
    protected double asin(double x) { return Math.asin(x) * 180 / pi; }
    protected double atan(double x) {  return Math.atan(x) * 180 / pi; }

    protected double pi = Math.PI;


    /**
     * Subtracts whole turns via integer division, then lifts negatives: 725.5 gives 5.5, and -400
     * gives -40 and then 320.
     */
    public double normAngle(double x) {
        int y = (int) x;
        x -= (y/360)*360;
        return (x<0) ? 360+x : x;
    }
}
