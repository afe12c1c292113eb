/*
 * Holds the sun, moon, seven planets and the star catalogue, works out their positions through one
 * shared SkyCalculator, and paints them onto an Android Canvas. Callers set the date, place and
 * screen radius on the calculator, then call calculatePositions to refresh each body's sky and
 * screen position, then call draw, which only reads those stored positions. Targeting picks the
 * constellation of the star nearest a screen point and stores a label position for draw. The moon
 * images come from initDrawables, which must run before draw.
 */
package de.talmenex.starchart.calc;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;

import de.talmenex.starchart.R;

public class SkySimulator
{
	final static boolean D = false;

	private StarsData stars = new StarsData();

	public Sun sun = new Sun();
	public Moon moon = new Moon();
	/**
	 * Fixed order set in the constructor, Mercury through Neptune; planet_rise[i] belongs to
	 * planet[i].
	 */
	public Planet[] planet = new Planet[7];
	private SkyCalculator calculator = new SkyCalculator();

	/**
	 * One image per phase step, indexed by getMoonPhaseDrawable and filled by initDrawables.
	 */
	private Drawable[] mMoonPhases = new Drawable[26];
	private Paint paintStar;
	private Paint paintGridLines;
	private Paint paintConstellation;
	private Paint paintConstellationZodiac;
	private Paint paintConstellationZodiacHighlight;
	private Paint paintConstellationHighlight;
	private Paint paintConstellationName;
	private Paint paintSun;
	private Paint paintMoon;
	private Paint paintPlanet;
	private Path tmpPath = new Path();

	public SkyCalculator.RiseTimes sun_rise, sun_astronomicalTwilight;
	public SkyCalculator.RiseTimes moon_rise;
	public SkyCalculator.RiseTimes[] planet_rise = new SkyCalculator.RiseTimes[7];

	boolean mHighlightZodiac = true;
	boolean mShowConstellations = true;
	boolean mShowConstellationNames = true;
	String mConstellationNames = "local";
	boolean mUseTargeting = false;
	/**
	 * Index into stars.constellations of the targeted constellation, or -1 when none is marked;
	 * draw skips the label while it is -1.
	 */
	private int closestConstellation = -1;
	/**
	 * Label anchor set by markClosestConstellation: the horizontal centre of the marked
	 * constellation's stars and 10 pixels above its topmost star.
	 */
	private float constellationCenter_x;
	private float constellationCenter_y;

	public SkySimulator()
	{
		planet[0] = new Planet();
		planet[0].setMercury();
		planet[1] = new Planet();
		planet[1].setVenus();
		planet[2] = new Planet();
		planet[2].setMars();
		planet[3] = new Planet();
		planet[3].setJupiter();
		planet[4] = new Planet();
		planet[4].setSaturn();
		planet[5] = new Planet();
		planet[5].setUranus();
		planet[6] = new Planet();
		planet[6].setNeptune();

		paintStar = new Paint();
		paintStar.setColor(Color.WHITE);
		paintStar.setStyle(Paint.Style.FILL);
		paintStar.setFlags(Paint.ANTI_ALIAS_FLAG);

		paintGridLines = new Paint();
		paintGridLines.setColor(Color.rgb(0, 128, 0));
		paintGridLines.setStyle(Paint.Style.STROKE);
		paintGridLines.setFlags(Paint.ANTI_ALIAS_FLAG);

		paintConstellation = new Paint();
		paintConstellation.setColor(Color.rgb(0, 128, 0));
		paintConstellation.setStyle(Paint.Style.STROKE);
		paintConstellation.setFlags(Paint.ANTI_ALIAS_FLAG);

		paintConstellationZodiac = new Paint();
		paintConstellationZodiac.setColor(Color.rgb(140, 140, 0));
		paintConstellationZodiac.setStyle(Paint.Style.STROKE);
		paintConstellationZodiac.setFlags(Paint.ANTI_ALIAS_FLAG);

		paintConstellationZodiacHighlight = new Paint();
		paintConstellationZodiacHighlight.setColor(Color.rgb(240, 240, 0));
		paintConstellationZodiacHighlight.setStyle(Paint.Style.STROKE);
		paintConstellationZodiacHighlight.setFlags(Paint.ANTI_ALIAS_FLAG);

		paintConstellationHighlight = new Paint();
		paintConstellationHighlight.setColor(Color.rgb(0, 255, 0));
		paintConstellationHighlight.setStyle(Paint.Style.STROKE);
		paintConstellationHighlight.setFlags(Paint.ANTI_ALIAS_FLAG);

		paintConstellationName = new Paint();
		paintConstellationName.setColor(Color.rgb(0, 255, 0));
		paintConstellationName.setStyle(Paint.Style.FILL);
		paintConstellationName.setFlags(Paint.ANTI_ALIAS_FLAG);
		paintConstellationName.setTextSize(20);
		paintConstellationName.setTypeface(Typeface.create("Helvetiva", Typeface.NORMAL));
		paintConstellationName.setTextAlign(Paint.Align.CENTER);

		paintSun = new Paint();
		paintSun.setColor(Color.YELLOW);
		paintSun.setStyle(Paint.Style.FILL);
		paintSun.setFlags(Paint.ANTI_ALIAS_FLAG);

		paintMoon = new Paint();
		paintMoon.setColor(Color.rgb(200, 200, 200));
		paintMoon.setStyle(Paint.Style.FILL);
		paintMoon.setFlags(Paint.ANTI_ALIAS_FLAG);

		paintPlanet = new Paint();
		paintPlanet.setColor(Color.rgb(200, 200, 200));
		paintPlanet.setStyle(Paint.Style.FILL);
		paintPlanet.setFlags(Paint.ANTI_ALIAS_FLAG);
	}





	/**
	 * Loads the 26 phase images in phase order; draw takes the moon image from this array, so this
	 * must run before the first draw.
	 */
	public void initDrawables(Context ctx)
	{
		mMoonPhases[0]  = ctx.getResources().getDrawable(R.drawable.phase00_small);
		mMoonPhases[1]  = ctx.getResources().getDrawable(R.drawable.phase01_small);
		mMoonPhases[2]  = ctx.getResources().getDrawable(R.drawable.phase02_small);
		mMoonPhases[3]  = ctx.getResources().getDrawable(R.drawable.phase03_small);
		mMoonPhases[4]  = ctx.getResources().getDrawable(R.drawable.phase04_small);
		mMoonPhases[5]  = ctx.getResources().getDrawable(R.drawable.phase05_small);
		mMoonPhases[6]  = ctx.getResources().getDrawable(R.drawable.phase06_small);
		mMoonPhases[7]  = ctx.getResources().getDrawable(R.drawable.phase07_small);
		mMoonPhases[8]  = ctx.getResources().getDrawable(R.drawable.phase08_small);
		mMoonPhases[9]  = ctx.getResources().getDrawable(R.drawable.phase09_small);
		mMoonPhases[10] = ctx.getResources().getDrawable(R.drawable.phase10_small);
		mMoonPhases[11] = ctx.getResources().getDrawable(R.drawable.phase11_small);
		mMoonPhases[12] = ctx.getResources().getDrawable(R.drawable.phase12_small);
		mMoonPhases[13] = ctx.getResources().getDrawable(R.drawable.phase13_small);
		mMoonPhases[14] = ctx.getResources().getDrawable(R.drawable.phase14_small);
		mMoonPhases[15] = ctx.getResources().getDrawable(R.drawable.phase15_small);
		mMoonPhases[16] = ctx.getResources().getDrawable(R.drawable.phase16_small);
		mMoonPhases[17] = ctx.getResources().getDrawable(R.drawable.phase17_small);
		mMoonPhases[18] = ctx.getResources().getDrawable(R.drawable.phase18_small);
		mMoonPhases[19] = ctx.getResources().getDrawable(R.drawable.phase19_small);
		mMoonPhases[20] = ctx.getResources().getDrawable(R.drawable.phase20_small);
		mMoonPhases[21] = ctx.getResources().getDrawable(R.drawable.phase21_small);
		mMoonPhases[22] = ctx.getResources().getDrawable(R.drawable.phase22_small);
		mMoonPhases[23] = ctx.getResources().getDrawable(R.drawable.phase23_small);
		mMoonPhases[24] = ctx.getResources().getDrawable(R.drawable.phase24_small);
		mMoonPhases[25] = ctx.getResources().getDrawable(R.drawable.phase25_small);
	}





	/**
	 * These setters only forward to the calculator; stored positions change on the next
	 * calculatePositions call.
	 */
	public void setDate(int year, int month, int day, float hour_float)
	{
		calculator.setDate(year, month, day, hour_float);
	}

	public void setGeoPosition(double longitude, double latitude)
	{
		calculator.setGeoPosition(longitude, latitude);
	}


	public void setScreenRadius(float radius, float cx, float cy)
	{
		calculator.setScreenRadius(radius, cx, cy);
	}


	public void setHighlightZodiac(boolean flag)
	{
		mHighlightZodiac = flag;
	}

	public void setShowConstellations(boolean flag)
	{
		mShowConstellations = flag;
	}

	public void setShowConstellationNames(boolean flag)
	{
		mShowConstellationNames = flag;
	}

	public void setConstellationNames(String mode)
	{
		mConstellationNames = mode;
	}

	public void enableTargeting(boolean flag)
	{
		mUseTargeting = flag;
		// Turning targeting off also drops the marked constellation, so after re-enabling there is
		// no highlight or label until markClosestConstellation runs again.
		if (mUseTargeting==false) {
			closestConstellation = -1;
		}
	}


	public void calculatePositions(double viewangle)
	{
		// --  sun --

		sun.computeRADecl(calculator);
		// The calculator needs the sun's longitude, its RA and the view angle before any
		// computePosition call, so the sun's RA and Decl are found first and everything else
		// follows.
		calculator.setSunPosition(sun.longitude, sun.RA);
		calculator.setViewAngle(viewangle);
		sun.computePosition(calculator);

		// Each rise-time call is given the previous result for the same body and its return value
		// is stored back; twilight and sunrise use different horizon heights.
		sun_astronomicalTwilight = calculator.computeRiseTime(sun.RA,sun.Decl,SkyCalculator.h_SunAstronomicalTwilight, sun_astronomicalTwilight);
		sun_rise = calculator.computeRiseTime(sun.RA,sun.Decl,SkyCalculator.h_SunEdgeAppears, sun_rise);

		// -- moon --

		moon.computeRADecl(calculator);
		moon.computePosition(calculator);
		moon_rise = calculator.computeRiseTime(moon.RA,moon.Decl, SkyCalculator.h_CenterOnHorizont,moon_rise);

		// -- planets --

		for (int i=0;i<planet.length;i++) {
			// Planet RA and Decl are worked out from the sun, so this loop must run after the sun
			// block above.
			planet[i].computeRADecl(calculator, sun);
			planet[i].computePosition(calculator);
			planet_rise[i] = calculator.computeRiseTime(planet[i].RA,planet[i].Decl,SkyCalculator.h_CenterOnHorizont,planet_rise[i]);
		}

		// --- stars ---

		for (Star s : stars.star_data) {
			// StarsData fills every row of the catalogue, so no entry is null; the drawing and
			// targeting loops rely on that.
			if (s != null) {
				s.computePosition(calculator);
			}
		}
	}


	public void unmarkClosestConstellation()
	{
		closestConstellation = -1;
	}

	public void markClosestConstellation(float target_x,float target_y)
	{
		Star smin=null;
		double mindist = 0.0;
		// Finds the nearest star by straight-line screen distance over the whole catalogue,
		// visible or not; on equal distances the first star found wins, because the comparison is
		// strict.
		for (Star s : stars.star_data) {
			double dist = Math.hypot(s.screenPosition.x - target_x, s.screenPosition.y - target_y);

			if (smin==null ||  dist < mindist ) {
				mindist = dist;
				smin = s;
			}
		}

		// The target snaps to the constellation that this star belongs to.
		closestConstellation = smin.constellationIdx;

		// determine constellation center and top y coordinate

		float xmin=0.0f, xmax=0.0f, ymin=0.0f, ymax=0.0f;
		boolean first = true;
		StarsData.Constellation c = stars.constellations[closestConstellation];
		for (int[] line : c.polylines) {
			for (int starIdx : line) {
				Star s = stars.star_data[starIdx];

				// Only stars with a computed screen position count towards the bounding box; if
				// none has one, the bounds stay 0 and the label sits at (0, -10).
				if (s.screenPosition.computed) {

					float x = s.screenPosition.x;
					float y = s.screenPosition.y;
					if (first || x < xmin) xmin = x;
					if (first || x > xmax) xmax = x;
					if (first || y < ymin) ymin = y;
					if (first || y > ymax) ymax = y;
					first = false;
				}
			}
		}

		constellationCenter_x = (xmax+xmin)/2.0f;
		// The label goes 10 pixels above the topmost star, since canvas y grows downward.
		constellationCenter_y =  ymin-10.0f;
	}


	public Drawable getMoonPhaseDrawable()
	{
		// compute index in Moon phase array

		int idx = (int)Math.floor(calculator.getMoonPhase() * 25.0 + 0.5);

		// Steps 1 and 2 show image 3, and step 25 shows image 24; a phase of 0.06 gives floor(1.5
		// + 0.5) = 2 and so draws image 3.
		if (idx == 1 || idx == 2) idx=3;
		if (idx == 25) idx=24;

		// return drawable

		return mMoonPhases[idx];
	}


	public void draw(Canvas drawCanvas,Context ctx)
	{
        // --- draw Moon ---

        if (moon.skyPosition.altitude > -5) {
            int x,y;
            x = (int)moon.screenPosition.x;
            y = (int)moon.screenPosition.y;
			// The phase image is scaled into a 24 by 24 pixel square centred on the moon.
			int r = 12;
			Drawable dr = getMoonPhaseDrawable();
			dr.setBounds(x - r, y - r, x + r, y + r);
			dr.draw(drawCanvas);
        }


		// Drawing order sets what lies on top: lines and the label cover the moon, and stars, sun
		// and planets cover both.
		if (mShowConstellations) {
			// draw constellation lines

			for (StarsData.Constellation c : stars.constellations) {
				for (int[] line : c.polylines) {
					for (int i=1;i<line.length;i++) {
						int idx1 = line[i-1];
						int idx2 = line[i];
						boolean star1_visible = stars.star_data[idx1].screenPosition.visible;
						boolean star2_visible = stars.star_data[idx2].screenPosition.visible;
						boolean star1_computed = stars.star_data[idx1].screenPosition.computed;
						boolean star2_computed = stars.star_data[idx2].screenPosition.computed;
						boolean any_star_visible = star1_visible || star2_visible;
						boolean both_stars_computed = star1_computed && star2_computed;

						// A segment is drawn when either end is on screen, so lines that leave the
						// view are kept, but both ends need a computed position to have
						// coordinates.
						if (any_star_visible && both_stars_computed) {
							float star1x = stars.star_data[idx1].screenPosition.x;
							float star1y = stars.star_data[idx1].screenPosition.y;
							float star2x = stars.star_data[idx2].screenPosition.x;
							float star2y = stars.star_data[idx2].screenPosition.y;

							Paint paint;

							// The highlight is chosen by the first star's constellation; with
							// mHighlightZodiac on, zodiac constellations keep their yellow tones
							// whether or not they are highlighted.
							if (mUseTargeting && stars.star_data[idx1].constellationIdx == closestConstellation) {
								// highlight this line (closest constellation to the target)

								if (mHighlightZodiac && c.zodiac>0) {
									paint = paintConstellationZodiacHighlight;
								} else {
									paint = paintConstellationHighlight;
								}
							} else {
								// regular constellation line

								if (mHighlightZodiac && c.zodiac>0) {
									paint = paintConstellationZodiac;
								} else {
									paint = paintConstellation;
								}
							}

							drawCanvas.drawLine(star1x, star1y, star2x, star2y, paint);
						}
					}
				}
			}
		}

		if (mShowConstellationNames && mUseTargeting && closestConstellation >= 0) {
			StarsData.Constellation c = stars.constellations[closestConstellation];
			String name;

			// mConstellationNames picks the label text: local reads the string resource, latin and
			// abbreviations read the catalogue fields, and any other value shows undef.
			if (mConstellationNames.equals("local")) {
				name = ctx.getResources().getString(c.name_string_id);
			} else if (mConstellationNames.equals("latin")) {
				name = c.latin_name;
			} else if (mConstellationNames.equals("abbreviations")) {
				name = c.abbrev;
			} else {
				name = "undef";
			}


			drawCanvas.drawText(name,
								constellationCenter_x,
								constellationCenter_y,
								paintConstellationName);
		}







        // --- draw stars ---

        for (Star s : stars.star_data) {
            if (s.screenPosition.visible) {
				int brightness;
				float m = s.magnitude;

				// Alpha falls linearly from 255 at magnitude 1 to 100 at magnitude 4 and is held
				// at those values outside that range; magnitude 2.5 gives 255 - 155 * 1.5 / 3 =
				// 177.
				if (m<0.0f) brightness=255;
                else if (m<1.0f) brightness=255;
                else if (m>4.0f) brightness=100;
				else brightness = (int)(255.0f - 155.0f * (m-1.0f)/3.0f);

				paintStar.setAlpha(brightness);
				drawCanvas.drawCircle(s.screenPosition.x, s.screenPosition.y, 1, paintStar);
            }
        }
		// paintStar is reused on every frame, so the last star's alpha is reset.
		paintStar.setAlpha(255);




		// --- draw Sun ---

		if (sun.skyPosition.altitude > -5) {
			drawCanvas.drawCircle(sun.screenPosition.x, sun.screenPosition.y, 5, paintSun);
		}

		// --- draw Planets ---

		for (Planet p : planet) {
			if (p.skyPosition.altitude > -5) {
				float x = p.screenPosition.x;
				float y = p.screenPosition.y;
				// The single planet paint is recoloured for each planet; the name is drawn in the
				// same colour, 3 pixels right of and above the centre.
				paintPlanet.setColor(Color.rgb(p.red, p.green, p.blue));
				drawCanvas.drawCircle(x, y, p.drawRadius, paintPlanet);
				drawCanvas.drawText(p.name, x + 3, y - 3, paintPlanet);
			}
		}
	}
}
