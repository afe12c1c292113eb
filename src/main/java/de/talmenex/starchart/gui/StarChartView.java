/*
 * Draws a circular star chart whose sky content comes from a SkySimulator, overlaid with compass
 * letters, a clock with play or fast-forward icon, a crosshair for where the device points, and a
 * warning when no location is known. A background thread calls update, requests a redraw, then
 * sleeps for drawDelay; onDraw picks the next delay from the current state and interrupts the
 * sleep when it changes. update reads the UTC clock, advances the simulated time through a
 * four-state machine (real time, ease to accelerated, accelerated, ease back), and passes date,
 * position, screen geometry and view azimuth to the simulator. The methods that share these fields
 * are synchronized on the view. onSizeChanged must run before drawing, because it creates the
 * paints, radius and clip circle.
 */
package de.talmenex.starchart.gui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;

import de.talmenex.starchart.R;
import de.talmenex.starchart.calc.SkyCalculator;
import de.talmenex.starchart.calc.SkySimulator;
import de.talmenex.starchart.lib.StarChartConstants;
import de.talmenex.starchart.main.StarChartActivity;
import de.talmenex.starchart.main.StarChartOrientationSensor;

import java.util.Calendar;
import java.util.TimeZone;

public class StarChartView extends View {
	private final boolean D = false;
	/**
	 * Sleep times of the update thread in milliseconds: 40 while animating or following the
	 * compass, 1000 while the clock lingers after an ease, 15000 otherwise.
	 */
	private final int DRAW_DELAY_ANIMATION = 40;
	private final int DRAW_DELAY_REALTIME = 15000;
	private final int DRAW_DELAY_SHORT    = 1000;

	private final String TAG = "StarChartView";

	private int mHour;
	private int mMinute;
	private int mSecond;
	private int mMillisecond;
	private int mYear;
	private int mMonth;
	private int mDay;
	private int mDrawnHour;
	private int mDrawnMinute;

	private Paint paintDirections;
	private Paint paintGridLines;
	private Paint paintTarget;

	private float targetX;
	private float targetY;
	private boolean targetVisible = false;

	private double viewAzimuth;
	private double viewElevation;

	private Paint paintClock;

	/**
	 * Ease bookkeeping set by setAnimationState: start and target simulated seconds, the UTC
	 * second of the day when the ease began, and the length of the ease back to real time.
	 */
	private float mStartEaseAnimSeconds;
	private float mTargetAnimSeconds;
	private float mEaseStartRealTime;
	private float mEaseToRealtimeTime;
		
	private int oldMinute = -1;
	private float radius;
	private Point size = new Point();
	private Path path = new Path();
	private Matrix m = new Matrix();
	private Path clipPath = new Path();
	private PointF tmpPoint = new PointF();

	private boolean stopThread;

	/**
	 * Current animation state, one of the four STATE_ constants below; changed by update when an
	 * ease finishes and by setAnimationState.
	 */
	private int state = STATE_REALTIME;
	float localTime;
	float utcTime;

	private static final int STATE_REALTIME = 0;
	private static final int STATE_EASE_TO_ACCELERATED = 1;
	private static final int STATE_ACCELERATED = 2;
	private static final int STATE_EASE_TO_REALTIME = 3;

	private static final float EASE_TO_ACCELERATED_TIME = 2.f;
	private static final float EASE_TO_REALTIME_TIME = 3.5f;

	/**
	 * While accelerated, one real second advances the simulated clock by 3600 seconds, so one hour
	 * passes per second.
	 */
	private static final float ACCELERATED_FACTOR = 3600;

	// Seconds the clock stays visible after the ease back to real time has finished.
	private static final float DRAW_CLOCK_DELAY = 3;

	/**
	 * Degrees of view elevation below which the crosshair is hidden and no constellation is
	 * marked.
	 */
	private static final float TARGET_VISIBILITY_THRESHOLD = -5.0f;

	private Thread animThread;

	/**
	 * mCurrentRealSeconds is the UTC second of the day read at the last update;
	 * mCurrentAnimSeconds is the simulated second, which can grow past one day while accelerated.
	 */
	private float mCurrentRealSeconds = 0;
	private float mCurrentAnimSeconds = 0;
	
	private TextPaint mTextPaint = new TextPaint();

	private int drawDelay = DRAW_DELAY_REALTIME;
	
	public StarChartView(Context context) {
		super(context);
		init(null, 0);
	}

	public StarChartView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(attrs, 0);
	}

	public StarChartView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(attrs, defStyle);
	}

	private SkySimulator simulator;
	
	public void setSimulator(SkySimulator s) {
		this.simulator = s;
	}

	private void init(AttributeSet attrs, int defStyle) {
	}

	/**
	 * Only one update thread exists at a time; a second call while it runs does nothing.
	 */
	public void start() {
		if (animThread == null) {
			stopThread = false;
			// update runs on this background thread, so the redraw has to be requested with
			// postInvalidate rather than invalidate, and update is synchronized with the UI
			// thread's methods that share its fields.
			animThread = new Thread() {
				@Override
				public void run() {
					while (!stopThread) {
						update(false);
						postInvalidate();
						try {
							// onDraw interrupts this sleep when it changes drawDelay; the
							// exception is swallowed, so the loop simply runs the next update at
							// once.
							Thread.sleep(drawDelay);
						} catch (Exception e) {
						}
					}
				}
	        };
	        
	        animThread.start();
		}
	}
	
	/**
	 * Sets the stop flag, wakes the thread from its sleep and waits for the loop to end before
	 * clearing the reference, so that start can create a fresh thread.
	 */
	public void stop() {
		stopThread = true;
		animThread.interrupt();
		try {
			animThread.join();
		} catch (InterruptedException ex) {}

		animThread = null;
	}

	protected synchronized void onSizeChanged(int w, int h, int oldw, int oldh) {
		size.x = getWidth();
		// The drawing area is a square based on the width alone, so the height of the view is
		// ignored.
		size.y = size.x;

		// The halving is integer division before the float factor, e.g. width 1081 gives 540 *
		// 0.99 = 534.6 pixels.
		radius = size.x / 2 * 0.99f;
		
		paintDirections = new Paint();
		paintDirections.setColor(Color.rgb(0, 128, 255));
		paintDirections.setStyle(Paint.Style.FILL);
		paintDirections.setFlags(Paint.ANTI_ALIAS_FLAG);
		paintDirections.setTypeface(Typeface.create("Helvetiva", Typeface.BOLD));
		paintDirections.setTextSize(size.x * 0.075f);

		mTextPaint.setColor(Color.rgb(255, 180, 0));
		mTextPaint.setStyle(Paint.Style.FILL);
		mTextPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
		mTextPaint.setTypeface(Typeface.create("Helvetiva", 0));
		mTextPaint.setTextSize(size.x * 0.075f);
		

		paintClock = new Paint();
		paintClock.setColor(Color.rgb(200, 200, 200));
		paintClock.setStyle(Paint.Style.FILL);
		paintClock.setFlags(Paint.ANTI_ALIAS_FLAG);
		paintClock.setTypeface(Typeface.create("Helvetiva", 0));
		paintClock.setTextSize(size.x * 0.075f);
		paintClock.setTextAlign(Paint.Align.CENTER);

		paintGridLines = new Paint();
		paintGridLines.setColor(Color.rgb(50, 200, 50));
		paintGridLines.setStyle(Paint.Style.STROKE);
		paintGridLines.setFlags(Paint.ANTI_ALIAS_FLAG);

		paintTarget = new Paint();
		paintTarget.setColor(Color.WHITE);
		paintTarget.setStyle(Paint.Style.STROKE);
		paintTarget.setFlags(Paint.ANTI_ALIAS_FLAG);

		clipPath.reset();
		// Circle used by onDraw to clip the simulator output to the chart disc.
		clipPath.addCircle(size.x / 2, size.y / 2, radius, Path.Direction.CW);

		// Forced update so that the simulator gets the new screen radius and centre before the
		// next draw.
		update(true);
	}

	private StarChartOrientationSensor mOrientationSensor;
	
	public void setOrientationSensor(StarChartOrientationSensor s) {
		mOrientationSensor = s;
	}

	private boolean mUseCompass = false;

	public void setUseCompass(boolean flag) {
		mUseCompass = flag;
		postInvalidate();
	}

	private double geo_latitude = StarChartConstants.default_latitude;
	private double geo_longitude = StarChartConstants.default_longitude;
	private int geo_status = StarChartActivity.LOCATION_STATUS_UNDEFINED;

	/**
	 * Called from outside the UI thread as well, hence postInvalidate; the update recomputes
	 * positions for the new place at once.
	 */
	public synchronized void setLocation(double latitude, double longitude, int locationStatus) {
		geo_latitude = latitude;
		geo_longitude = longitude;
		geo_status = locationStatus;

		update(true);
		postInvalidate();
	}
	
	/**
	 * Returns false without touching any field when no simulator is set; otherwise recomputes the
	 * crosshair, the simulated time and all sky positions and returns true.
	 */
	private synchronized boolean update(boolean force) {
		if (simulator == null) return false;
		
		viewAzimuth = 0;
		viewElevation = 0;
		// Without the compass, the chart is drawn for azimuth 0 and elevation 0, so the crosshair
		// sits on the rim.
		if (mUseCompass && mOrientationSensor != null) {
			viewAzimuth = mOrientationSensor.azimuth;
			viewElevation = mOrientationSensor.elevation;
		}

		if (viewElevation < TARGET_VISIBILITY_THRESHOLD) {
			targetVisible = false;
		} else {
			// relAngle evaluates to 0, so the angle is 90 degrees: cos gives x = 0 and sin gives y
			// = +radius, the point straight below the centre on screen.
			double relAngle = viewAzimuth - viewAzimuth;
			double x = radius * Math.cos(Math.toRadians(90 + relAngle));
			double y = radius * Math.sin(Math.toRadians(90 + relAngle));        	
			
			// Scales the rim position by the distance from the zenith: viewElevation = 90 puts the
			// target at the centre, 0 puts it on the rim.
			x *= (90 - viewElevation) / 90;
			y *= (90 - viewElevation) / 90;
      			
			// Screen coordinates are relative to the centre of the square; e.g. radius 500,
			// elevation 45 gives y = 250 below the centre.
			targetX = (float)(size.x / 2 + x);
			targetY = (float)(size.y / 2 + y);
			
			targetVisible = true;
		}
		

		// The calendar date fields come from the real clock in every state, so only the hour
		// passed to the simulator moves while accelerated.
		Calendar c = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
    	mYear = c.get(Calendar.YEAR);
    	mMonth = c.get(Calendar.MONTH);
    	mDay = c.get(Calendar.DAY_OF_MONTH);
    	mHour = c.get(Calendar.HOUR_OF_DAY);
    	mMinute = c.get(Calendar.MINUTE);
    	mSecond = c.get(Calendar.SECOND);
    	mMillisecond = c.get(Calendar.MILLISECOND);
    	
    	float prevRealSeconds = mCurrentRealSeconds;
    	// Seconds since UTC midnight, in 0 to 86399.999.
    	mCurrentRealSeconds = mHour*3600 + mMinute*60 + mSecond + mMillisecond/1000.0f;
    	// Real time elapsed since the previous update, wrapped at midnight; it drives the
    	// accelerated states.
    	float realStep = realSecondsSince(prevRealSeconds);
	
    	switch (state) {
    	case STATE_REALTIME:
    		// In real time the simulated clock follows the real clock exactly.
    		mCurrentAnimSeconds = mCurrentRealSeconds;
    		break;
    	case STATE_EASE_TO_ACCELERATED: {
    		// x ramps linearly from 0 to 1 over two real seconds, scaling the speed up; e.g. one
    		// second in, x = 0.5 and a 0.04 s step adds 0.04 * 0.5 * 3600 = 72 simulated seconds.
    		float x = realSecondsSince(mEaseStartRealTime) / EASE_TO_ACCELERATED_TIME;
    		mCurrentAnimSeconds += realStep * x * ACCELERATED_FACTOR;
    		// x is not clamped here; the step that crosses 1 simply switches to the full-speed
    		// state.
    		if (x >= 1.0f) { state = STATE_ACCELERATED; }
    		break;
    	}
    	case STATE_ACCELERATED:
    		mCurrentAnimSeconds += realStep * ACCELERATED_FACTOR;
    		break;
    	case STATE_EASE_TO_REALTIME: {
    		// Progress of the ease back, from 0 at its start to 1 after mEaseToRealtimeTime
    		// seconds, clamped at 1.
    		float x = realSecondsSince(mEaseStartRealTime) / mEaseToRealtimeTime;
    		if (x>1.0f) x=1.0f; 
    		x = 0.5f + x/2;
    		// Maps progress 0..1 onto the second half of the smoothstep curve 3x² − 2x³ and
    		// rescales it to 0..1, so the clock leaves at full speed and slows to rest; e.g.
    		// progress 0.5 gives x = 0.75, smoothstep 0.84375, result 0.6875.
    		x = (3*x*x - 2*x*x*x - 0.5f) * 2;
    		mCurrentAnimSeconds = mStartEaseAnimSeconds + (mTargetAnimSeconds - mStartEaseAnimSeconds)*x;
    		if (x >= 1.0f) {
    			state = STATE_REALTIME;
    			// The target was fixed when the ease began, so at the end the clock snaps to the
    			// current real second to absorb the seconds that passed meanwhile.
    			mCurrentAnimSeconds = mCurrentRealSeconds;
    		} 
    		break;
    	}
    	}
	
    	// Positions are recomputed on every call.
    	if (mMinute != oldMinute || force || true) {    	
    		oldMinute = mMinute;
    		// mCurrentAnimSeconds keeps growing while accelerated; the modulo keeps the hour passed
    		// on within 0..24.
    		float local = SkyCalculator.convertUTCToLocalTimeZone((mCurrentAnimSeconds/3600.0f) % 24.f);
    		utcTime = mCurrentAnimSeconds;
    		localTime = local;
    		mDrawnHour = (int)local;
    		// The drawn hour comes from the converted local time, while the minute is taken
    		// straight from the simulated seconds.
    		mDrawnMinute = (int)((mCurrentAnimSeconds/60.f)%60);
    		
    		boolean testDate = false;
    		if (testDate) {
    			mYear = 1990; mMonth = 3; mDay = 19; 
    			geo_longitude = 15;
    			geo_latitude = -60;
    			geo_longitude = 0;
    			geo_latitude = 30;
    		}
    		
    		// The hour passed here is not reduced modulo 24, so it can exceed 24 while
    		// accelerated.
    		simulator.setDate(mYear, mMonth, mDay, mCurrentAnimSeconds/3600.f);
    		simulator.setGeoPosition(geo_longitude, geo_latitude);
    		// Gives the simulator the chart radius and the centre of the square drawing area.
    		simulator.setScreenRadius(radius, size.x/2, size.y/2);
    		simulator.calculatePositions(viewAzimuth);

			// A constellation is marked only when the compass is on and the crosshair is above the
			// elevation threshold.
			if (mUseCompass && targetVisible) {
    			simulator.markClosestConstellation(targetX, targetY);
			} else {
    			simulator.unmarkClosestConstellation();
			}   

			return true;
    	}
    	
    	return false;
	}
	
	/**
	 * Real seconds from the given second of the UTC day to mCurrentRealSeconds; past UTC midnight the
	 * count starts again at 0, so the difference is taken modulo one day.
	 */
	private float realSecondsSince(float secondsOfDay) {
		// E.g. mCurrentRealSeconds 10 just after midnight and secondsOfDay 86390 give (10 − 86390
		// + 86400) % 86400 = 20 seconds.
		return (mCurrentRealSeconds - secondsOfDay + 24*3600) % (24*3600);
	}

	@Override
	protected synchronized void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		canvas.drawRGB(0, 0, 0);
		float cx = size.x/2;
		float cy = size.y/2;
		canvas.drawCircle(cx, cy, radius, paintGridLines);
		
		// The rim circle is drawn before clipping so its full stroke stays visible; everything
		// after, including the labels and clock, is cut to the disc.
		canvas.clipPath(clipPath);

		//=== Evaluate the drawing delay ===

		boolean useFastDelay = false;


		//=== draw the stars, planets, grid, ... ===
		
		simulator.draw(canvas, getContext());

		
		//===== draw clock =======

		// Should we draw the clock?

		boolean showClock = false;
		// The clock shows during any animation state and for DRAW_CLOCK_DELAY seconds beyond the
		// ease-back time after the last state change, and in that lingering phase redraws use the
		// one-second delay.
		if (state != STATE_REALTIME) { showClock = true; }
		if (state == STATE_REALTIME && realSecondsSince(mEaseStartRealTime) < mEaseToRealtimeTime + DRAW_CLOCK_DELAY) {
			showClock = true;
			useFastDelay = true;
		}

		if (showClock) {
			String ftime = String.format("%d:%02d", mDrawnHour, mDrawnMinute);
			float offset = 8;
			// ascent is negative, so the text baseline sits 8 pixels plus the ascent height below
			// the top of the circle.
			float topPad = offset - paintClock.ascent();
			canvas.drawText(ftime, cx, cy - radius + topPad, paintClock);
		}

		if (showClock) {
			boolean draw = false;
			boolean fastforward = false;
			float easeStartTime = realSecondsSince(mEaseStartRealTime);
			// Alternates between 0 and 1 every quarter second of the ease, so the icon blinks
			// while easing and stays steady in the accelerated and real-time states.
			int interval = ((int)(4*easeStartTime)) % 2;
			
			if (state==STATE_ACCELERATED || (state == STATE_EASE_TO_ACCELERATED && interval==1)) {
				draw = true;
				fastforward = true;
			}
			
			if (state == STATE_REALTIME && showClock) {
				draw = true;
				fastforward = false;
			}
			
			if (state==STATE_EASE_TO_REALTIME && interval==1) {
				draw = true;
				fastforward = false;
			}
			
			if (draw) {
				float height = size.x * 0.075f;
				float width = height/2;
				float offset = 8;
				float x = cx;
				float y = cy - radius + offset + 1.75f*height;
				path.reset();
				// Fast-forward is two adjacent triangles pointing right; the play icon is one
				// closed triangle.
				if (fastforward) {					
					path.moveTo(x,y);
					path.lineTo(x-height/2,y-height/2);
					path.lineTo(x-height/2,y+height/2);
					path.lineTo(x,y);
					
					path.moveTo(x,y-height/2);
					path.lineTo(x,y+height/2);
					path.lineTo(x+height/2,y);
					path.lineTo(x,y-height/2);
				} else {
					path.moveTo(x+height/4,y);
					path.lineTo(x-height/4,y-height/2);
					path.lineTo(x-height/4,y+height/2);
					path.close();
				}
				canvas.drawPath(path, paintClock);
			}
		}

		
		//===== draw the compass ========

		float ascentHeight = paintDirections.ascent();
		float descentHeight = paintDirections.descent();

		paintDirections.setTextAlign(Paint.Align.CENTER);

		// Letters sit ten percent of the radius inside the rim.
		float offset = radius * 0.1f;

		double angle;
		angle = computeScreenPosition(tmpPoint, radius-offset, 90);
		// While the clock shows, a letter is skipped when it would land near the top under the
		// clock; e.g. with no compass north has display angle 180 + 90 = 270, the top, and is
		// hidden.
		if (!showClock || drawDirectionAtAngle(angle)) {
			canvas.drawText(getResources().getString(R.string.direction_east_abbrev),
		 		tmpPoint.x, tmpPoint.y - ascentHeight/2, paintDirections);
		}

		angle = computeScreenPosition(tmpPoint, radius-offset, 270);
		if (!showClock || drawDirectionAtAngle(angle)) {
			canvas.drawText(getResources().getString(R.string.direction_west_abbrev),
				 tmpPoint.x, tmpPoint.y - ascentHeight/2, paintDirections);
		}

		angle = computeScreenPosition(tmpPoint, radius-offset, 180);
		if (!showClock || drawDirectionAtAngle(angle)) {
			canvas.drawText(getResources().getString(R.string.direction_north_abbrev),
				 tmpPoint.x, tmpPoint.y - ascentHeight/2, paintDirections);
		}

		angle = computeScreenPosition(tmpPoint, radius-offset, 0);
		if (!showClock || drawDirectionAtAngle(angle)) {
			canvas.drawText(getResources().getString(R.string.direction_south_abbrev),
				 tmpPoint.x, tmpPoint.y - ascentHeight/2, paintDirections);
		}


		//====== draw warning 'no location' if we haven't received any geo coordinates ====

		if (geo_status == StarChartActivity.LOCATION_STATUS_UNDEFINED) {
			String warningText;
			warningText = getResources().getString(R.string.warning_no_location);
			StaticLayout mTextLayout = new StaticLayout(warningText, mTextPaint, (int)(size.x*0.8f),
			                Layout.Alignment.ALIGN_CENTER, 1.0F, 0.0F, false);
			
			canvas.save();			
		    int nLines = mTextLayout.getLineCount();
		    int textX = (int)(size.x*0.1f);
			// The layout is 80 percent of the width and starts at 10 percent, which centres it
			// horizontally; textY centres the block of lines vertically in the square.
			int textY = (size.y - (mTextLayout.getLineTop(nLines) - mTextLayout.getLineTop(0)))/2;
			canvas.translate(textX, textY);
			mTextLayout.draw(canvas);
			
			canvas.restore();			
		}

		//======= draw the target arrows ===========

		if (mUseCompass && viewElevation >= TARGET_VISIBILITY_THRESHOLD) {
			// Crosshair of an 8-pixel circle with four ticks running from 4 to 12 pixels out from
			// its centre.
			float s = 8;
			canvas.drawCircle(targetX, targetY, s, paintTarget);
			canvas.drawLine(targetX + (-1.5f)*s, targetY, targetX + (-0.5f)*s, targetY, paintTarget);
			canvas.drawLine(targetX + ( 1.5f)*s, targetY, targetX + ( 0.5f)*s, targetY, paintTarget);
			
			canvas.drawLine(targetX, targetY + (-1.5f)*s, targetX, targetY + (-0.5f)*s, paintTarget);
			canvas.drawLine(targetX, targetY + ( 1.5f)*s, targetX, targetY + ( 0.5f)*s, paintTarget);
		}
		

		//=== set the desired delay in this thread before next screen redraw ===
		
		int newDelay;
		// Compass mode keeps the fast delay even in real time so the chart follows the device's
		// movement.
		if (state != STATE_REALTIME || mUseCompass) {
			newDelay = DRAW_DELAY_ANIMATION;
		} else {
			if (useFastDelay) {
				newDelay = DRAW_DELAY_SHORT;
			} else {
				newDelay = DRAW_DELAY_REALTIME;
			}
		}

		if (newDelay != drawDelay) {
			// drawDelay has changed, so we interrupt the thread to immediately change the sleep delay
			drawDelay = newDelay;

			if (animThread != null) {
				animThread.interrupt();
			}
		}
	}

	private static final double DRAW_DIRECTION_AT_ANGLE_THRESHOLD = 17;
	
	/**
	 * Normalises the angle into 90..450 degrees, within 180 of 270, and reports whether it lies
	 * more than 17 degrees from 270, the top of the screen; e.g. −60 becomes 300, 30 away, so the
	 * letter is drawn.
	 */
	private boolean drawDirectionAtAngle(double angle) {
		while (angle-270 < -180) angle += 360;
		while (angle-270 > 180) angle -= 360;
		return (Math.abs(angle-270) > DRAW_DIRECTION_AT_ANGLE_THRESHOLD);
	}
	
	public double computeScreenPosition(PointF pos, float r, float angle) {
		double viewAngle = 0;
		if (mUseCompass && mOrientationSensor != null) {
			viewAngle = mOrientationSensor.azimuth;
		}
		// Adds 90 so that angle 0 points down on screen (south) and 180 points up (north), with
		// east on the left at 180 and west on the right at 360; the compass azimuth rotates them.
		// The returned angle is not normalised.
		double display_angle = -viewAngle + angle + 90;
		double angle_radians = Math.toRadians(display_angle);
		pos.x = (float)(r*Math.cos(angle_radians) + size.x / 2);
		pos.y = (float)(r*Math.sin(angle_radians) + size.y / 2);
		return display_angle;
	}
	
	/**
	 * Starts or stops acceleration only when not already heading that way, so repeated calls do
	 * not restart an ease.
	 */
	public void setAnimation(boolean flag) {
		if (flag) {
			if (state != STATE_ACCELERATED && state != STATE_EASE_TO_ACCELERATED) {
				setAnimationState(STATE_EASE_TO_ACCELERATED);
			}
		} else {
			if (state != STATE_REALTIME && state != STATE_EASE_TO_REALTIME) {
	    		setAnimationState(STATE_EASE_TO_REALTIME);
			}
		}
	}
	
	/**
	 * Ignored while an ease runs, so it acts only from the two steady states.
	 */
	public void toggleFastAnimation() {
		// Do not allow toggling while an ease is active.
		if (state==STATE_EASE_TO_REALTIME || state==STATE_EASE_TO_ACCELERATED) return;
		
		if (state == STATE_REALTIME) {
    		// Start animation
			setAnimationState(STATE_EASE_TO_ACCELERATED);
    	} else if (state == STATE_ACCELERATED) {
    		// Stop animation
    		setAnimationState(STATE_EASE_TO_REALTIME);
    	}
	}
	
	/**
	 * Records the start of an ease and its endpoints; update then interpolates from these. Uses
	 * invalidate, so it is meant for the UI thread.
	 */
	public synchronized void setAnimationState(int new_state) {
		state = new_state;
		Calendar c;
    	c = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
    	mHour = c.get(Calendar.HOUR_OF_DAY);
    	mMinute = c.get(Calendar.MINUTE);
    	mSecond = c.get(Calendar.SECOND);
    	mMillisecond = c.get(Calendar.MILLISECOND);
    	float secondsOfDay = mHour*3600 + mMinute*60 + mSecond + mMillisecond/1000.0f;
    	
    	mEaseStartRealTime = secondsOfDay;
    	mStartEaseAnimSeconds = mCurrentAnimSeconds;
    	// The target is the real second from the last update, not the freshly read secondsOfDay,
    	// so it can lag by up to one update delay; the ease end snaps to real time anyway.
    	mTargetAnimSeconds = mCurrentRealSeconds;
    	// Drops whole days from both values, keeping the ease within one day.
    	mStartEaseAnimSeconds -= (int)(mStartEaseAnimSeconds/(24.0f*3600.0f))*24*3600;
    	mTargetAnimSeconds -= (int)(mTargetAnimSeconds/(24.0f*3600.0f))*24*3600;
    	// Keeps the ease running forward: e.g. start 80000 and target 3600 become a target of
    	// 90000, so the clock advances 10000 seconds through midnight instead of running back.
    	if (mTargetAnimSeconds < mStartEaseAnimSeconds) { mTargetAnimSeconds += 24.0f*3600.0f; }
    	mEaseToRealtimeTime = EASE_TO_REALTIME_TIME;
    	
    	// Force the screen redraw
    	invalidate();
	}
}
