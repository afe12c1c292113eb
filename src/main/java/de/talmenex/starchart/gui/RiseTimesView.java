/*
 * Draws a 24-hour chart of local time: a box shaded by daylight between astronomical twilight and
 * sunrise/sunset, hour grid lines and labels, one row per body with a bar from rise to set, and a
 * red line at the current time. init derives all geometry from the view size and the round flag,
 * then calls update, which recomputes rise times in the shared SkySimulator from the current UTC
 * date, the UTC hour and the stored location. A background thread from start calls update and
 * postInvalidate in a loop, and onDraw reads the simulator's results. setSimulator must be called
 * before the view is sized or started, since update dereferences the simulator.
 */
package de.talmenex.starchart.gui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import de.talmenex.starchart.calc.SkyCalculator;
import de.talmenex.starchart.calc.SkySimulator;
import de.talmenex.starchart.lib.StarChartConstants;
import de.talmenex.starchart.main.StarChartActivity;

import java.util.Calendar;
import java.util.TimeZone;

public class RiseTimesView extends View {
  private static final boolean D = false;
  private static final String TAG = "RiseTimesView";


  public RiseTimesView(Context context) {
    super(context);
    init(null, 0);
  }

  public RiseTimesView(Context context, AttributeSet attrs) {
    super(context, attrs);
    init(attrs, 0);
  }

  public RiseTimesView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    init(attrs, defStyle);
  }

  private void init(AttributeSet attrs, int defStyle) {
    // do nothing for the moment
  }

  /**
   * Created in init, so onDraw relies on init having run through onSizeChanged.
   */
  private Paint paintText, paintBkg, paintBox, paintFont, paintBar, paintNowBar;
  private float left, top;
  private float boxLeft, boxTop, boxRight, boxBottom;
  private Path  clipPath = new Path();

  private SkySimulator simulator;

  public void setSimulator(SkySimulator s) {
    simulator = s;
  }

  // layout parameters
  private float barRatio     = 0.4f;
  /**
   * Space left of the box for the row labels and above it for the hour numbers.
   */
  private float boxLeftOffset = 25;
  private float boxTopOffset = 25;

  private float rowHeight, barHeight, barYOffset;
  /**
   * Border around the box on rectangular screens; border_round replaces it on round screens.
   */
  private float border_rect  = 6;
  private float border_round = 0;

  /**
   * Must match the eight cases in both switch statements of onDraw, rows 0 to 7.
   */
  private int nRows = 8;

  private float fontSize = 20;
  private boolean mRound = false;

  @Override
  protected void onSizeChanged(int w, int h, int oldw, int oldh) {
    // Every size change recomputes paints, geometry, the clip path and the rise times.
    init();
  }


  public void setRound(boolean flag) {
    mRound = flag;
  }


  private Thread animThread;
  private boolean stopThread = false;
  /**
   * Recomputes positions once per minute; the thread only invalidates, it never draws directly.
   * update, setLocation and onDraw are synchronized, so a frame never reads half-updated times.
   */
  public void start() {
    if (animThread == null) {
      stopThread = false;
      animThread = new Thread() {
        @Override
        public void run()
        {
          // stop's interrupt cuts the sleep short; the exception is swallowed and the loop
          // condition then ends the thread.
          while (!stopThread) {
            update();
            postInvalidate();  // redraw

            final int drawDelay = 60000;
            try {
              Thread.sleep(drawDelay);
            }
            catch (Exception e) {}
          }
        }
      };
      animThread.start();
    }
  }

  public void stop() {
    stopThread = true;
    animThread.interrupt();
    try {
      animThread.join();
    }
    catch (InterruptedException e) {
      /* ignore */
    }
    // Cleared so that a later start creates a new thread instead of reusing the finished one.
    animThread = null;
  }

  public void init() {
    Point size = new Point();
    size.x = getWidth();
    size.y = getHeight();

    float inset = 0;
    float w = size.x;
    float h = size.y;
    // Integer division of the width, so an odd width such as 321 gives a radius of 160.
    float r = size.x/2;

    float border = border_rect;
    if (mRound) {
      // On a round screen the box is placed inside the square inscribed in the circle: with width
      // 320, r=160, d=160/√2≈113.1 and inset≈46.9.
      float d = (float) (r / Math.sqrt(2));
      inset = r - d;

      border = border_round;
    }

    // Set up the paints
    paintText = new Paint();
    paintText.setColor(Color.WHITE);
    paintText.setStyle(Paint.Style.FILL);
    paintText.setFlags(Paint.ANTI_ALIAS_FLAG);


    paintBkg = new Paint();
    paintBkg.setColor(Color.rgb(50,50,220));
    paintBkg.setStyle(Paint.Style.FILL);
    paintBkg.setFlags(Paint.ANTI_ALIAS_FLAG);

    paintBox = new Paint();
    paintBox.setColor(Color.WHITE);
    paintBox.setStyle(Paint.Style.STROKE);

    paintFont = new Paint();
    paintFont.setColor(Color.WHITE);
    paintFont.setStyle(Paint.Style.FILL);
    paintFont.setFlags(Paint.ANTI_ALIAS_FLAG);
    paintFont.setTextSize(fontSize);

    paintBar = new Paint();
    paintBar.setColor(Color.rgb(220,220,220));
    paintBar.setStyle(Paint.Style.FILL);
    paintBar.setFlags(Paint.ANTI_ALIAS_FLAG);

    paintNowBar = new Paint();
    paintNowBar.setColor(Color.rgb(255,0,0));
    paintNowBar.setStyle(Paint.Style.STROKE);

    // Continuing that example with border_round 0 and a height of 320: left≈46.9,
    // boxLeft≈boxTop≈71.9, boxRight≈boxBottom≈272.1.
    left      = inset + border;
    top       = inset + border;

    boxRight  = w - inset - 1 - 2*border;
    boxLeft   = left + boxLeftOffset;
    boxTop    = top  + boxTopOffset;
    boxBottom = h - inset - 1 - 2*border;

    // rowHeight counts the bottom pixel row: (272.1+1-71.9)/8≈25.15, so barHeight≈10.06 and
    // barYOffset≈7.55.
    rowHeight  = (boxBottom + 1 - boxTop) / nRows;
    barHeight  = rowHeight * barRatio;
    barYOffset = (rowHeight-barHeight)/2;

    // The path is reset, so after a size change it holds only the new box.
    clipPath.reset();
    clipPath.addRect(boxLeft, boxTop, boxRight, boxBottom, Path.Direction.CW);

    // Runs so that rise times are ready before the first onDraw.
    update();
  }


  /**
   * Synchronized with setLocation and onDraw; uses the UTC date and whole hour only, dropping
   * minutes.
   */
  private synchronized void update() {
    Calendar c  = Calendar.getInstance(TimeZone.getTimeZone("UTC"));

    int year    = c.get(Calendar.YEAR);
    int month   = c.get(Calendar.MONTH);
    int day     = c.get(Calendar.DAY_OF_MONTH);
    int hour    = c.get(Calendar.HOUR_OF_DAY);

    simulator.setDate(year,month,day,hour);
    simulator.setGeoPosition(geo_longitude, geo_latitude);
    simulator.setScreenRadius(100,0,0);

    simulator.calculatePositions(0);
  }

  private double geo_latitude  = StarChartConstants.default_latitude;
  private double geo_longitude = StarChartConstants.default_longitude;
  private int    geo_status    = StarChartActivity.LOCATION_STATUS_UNDEFINED;

  /**
   * Called from the fragment on the main thread while the worker may be in update; postInvalidate
   * is used because it may be called from any thread.
   */
  public synchronized void setLocation(double latitude, double longitude, int status) {
    geo_latitude  = latitude;
    geo_longitude = longitude;
    geo_status    = status;

    update();
    postInvalidate();
  }

  @Override
  protected synchronized void onDraw(Canvas canvas) {
    // Clears the frame to black before anything else is drawn.
    canvas.drawRGB(0,0,0);

    canvas.drawRect(boxLeft, boxTop, boxRight, boxBottom, paintBox);


    // daylight illumination

    canvas.save(Canvas.CLIP_SAVE_FLAG);
    // Clipping to the box keeps the gradient copies shifted by a whole day from spilling outside
    // it.
    canvas.clipPath(clipPath);

    float sun_rise0  = 0;  // astr. twilight start
    float sun_rise1  = 0;  // real sun rise
    float sun_set1   = 0;  // real sun set
    float sun_set0   = 0;  // astr. twilight end
    float x0,x1,x2,x3;     // positions corresponding to sun_*
    float boxWidth   = boxRight - boxLeft;

    // Index 0 stands for astronomical twilight and index 1 for the actual sunrise and sunset.
    int sun_status0 = simulator.sun_astronomicalTwilight.status;
    int sun_status1 = simulator.sun_rise.status;

    // Shading needs both twilight and sunrise times; with the sun always visible the whole box is
    // filled with daylight colour, otherwise it stays black.
    if (sun_status0==SkyCalculator.RiseTimes.PARTLY_VISIBLE && sun_status1==SkyCalculator.RiseTimes.PARTLY_VISIBLE) {
      sun_rise0 = SkyCalculator.convertUTCToLocalTimeZone(simulator.sun_astronomicalTwilight.rise_time);
      sun_rise1 = SkyCalculator.convertUTCToLocalTimeZone(simulator.sun_rise.rise_time);
      sun_set1  = SkyCalculator.convertUTCToLocalTimeZone(simulator.sun_rise.set_time);
      sun_set0  = SkyCalculator.convertUTCToLocalTimeZone(simulator.sun_astronomicalTwilight.set_time);

      // A set time before the rise time in local hours is moved to the next day: rise 22.0 and set
      // 3.0 give set 27.0, so the span stays positive.
      if (sun_set0 < sun_rise0) { sun_set0 += 24.0f; }
      if (sun_set1 < sun_rise1) { sun_set1 += 24.0f; }

      // Hours map linearly onto the box: with boxWidth 200, hour 6 lands at boxLeft + 50.
      x0 = boxWidth * sun_rise0 / 24.0f + boxLeft;
      x1 = boxWidth * sun_rise1 / 24.0f + boxLeft;
      x2 = boxWidth * sun_set1  / 24.0f + boxLeft;
      x3 = boxWidth * sun_set0  / 24.0f + boxLeft;

      // draw the gradient also shifted by one day to the left and right so that it wraps around midnight
      for (int copyOffset=-1;copyOffset<=1;copyOffset++) {
        int[] colors = {Color.BLACK, 0xFF1E90FF, 0xFF87CEFA, 0xFF1E90FF, Color.BLACK};
        // Stops are fractions of the twilight span: x0=50, x1=70, x2=150, x3=170 give 0,
        // 20/120≈0.17, 0.5, 100/120≈0.83 and 1. The middle stop is fixed at 0.5, so the stop list
        // rises only while sunrise lies in the first half and sunset in the second.
        float positions[] = {0, (x1 - x0) / (x3 - x0), 0.5f, (x2 - x0) / (x3 - x0), 1};

        LinearGradient gradient = new LinearGradient(copyOffset * boxWidth + x0, 0, copyOffset * boxWidth + x3, 0,
            colors, positions, Shader.TileMode.CLAMP);
        paintBkg.setShader(gradient);
        paintBkg.setDither(true);

        // Each copy is the same band moved by a whole box width, so a band pushed past the right
        // edge reappears at the left.
        canvas.drawRect(x0+copyOffset*boxWidth, boxTop, x3+copyOffset*boxWidth, boxBottom, paintBkg);
      }
    }
    else if (sun_status1==SkyCalculator.RiseTimes.ALWAYS_VISIBLE) {
      // The shader must be cleared because earlier frames may have left a gradient on this paint,
      // which would override the plain colour.
      paintBkg.setShader(null);
      paintBkg.setColor(0xFF1E90FF);
      canvas.drawRect(boxLeft, boxTop, boxRight, boxBottom, paintBkg);
    }
    // Removes the clip so the hour numbers above the box can be drawn.
    canvas.restore();


    // draw time divider lines

    paintBox.setColor(Color.rgb(120,120,120));

    for (int i=2; i<=22; i+=2) {
      // Casting to int snaps each line to a whole pixel.
      float x = (int)((boxRight-boxLeft) * i /24.0f + boxLeft);
      canvas.drawLine(x, boxTop, x, boxBottom, paintBox);
    }

    paintBox.setColor(Color.WHITE);
    canvas.drawRect(boxLeft, boxTop, boxRight, boxBottom, paintBox);

    // Labels 0, 6, 12, 18 and 24 are drawn, but lines only at 6, 12 and 18, since 0 and 24 lie on
    // the frame.
    for (int i=0; i<=24; i+=6) {
      float x = (int)((boxRight-boxLeft) * i /24.0f + boxLeft);

      if (i>0 && i<24) {
        canvas.drawLine(x, boxTop, x, boxBottom, paintBox);
      }

      String time = "" + i;
      paintFont.setTextAlign (Paint.Align.CENTER);
      canvas.drawText(time, x, boxTop - 5, paintFont);
    }


    // draw the left labels for the planets

    for (int i=0; i<nRows; i++) {
      float fakeShiftY = 3;

      // Centres text of ascent height in the row and lifts it by 3 pixels; ascent() is negative,
      // so with rowHeight 25 and ascent -19 the baseline is rowTop + 25 - 3 - 3 = rowTop + 19.
      float y = boxTop + i * rowHeight + rowHeight - (rowHeight - (-paintFont.ascent()))/2.0f - fakeShiftY;

      String name = null;
      switch(i) {
        case 0: name = "L"; break;
        case 1: name = "m"; break;
        case 2: name = "V"; break;
        case 3: name = "M"; break;
        case 4: name = "J"; break;
        case 5: name = "S"; break;
        case 6: name = "U"; break;
        case 7: name = "N"; break;
      }

      // Row 0 shows the simulator's moon-phase drawable instead of text, in a 24-pixel square
      // centred on the row middle and 15 pixels left of the box.
      if (name.equals("L")) {
        canvas.save(Canvas.CLIP_SAVE_FLAG);

        float yCenter = (boxTop + i * rowHeight + rowHeight / 2);

        int r = 12;
        int xMoon = (int)(boxLeft - 18 + 3);
        int yMoon = (int)yCenter;

        Drawable moonDrawable = simulator.getMoonPhaseDrawable();
        moonDrawable.setBounds(xMoon-r, yMoon-r, xMoon+r, yMoon+r);
        moonDrawable.draw(canvas);
      }
      else {
        paintFont.setTextAlign (Paint.Align.CENTER);
        canvas.drawText(name, boxLeft - 18, y, paintFont);
      }
    }

    // Clips to the box again so bar ends that reach past its edges are cut off.
    canvas.clipPath(clipPath);


    // draw rise/set bars

    for (int i=0; i<nRows; i++) {
      // Defaults of 0..24 make a full-width bar for a row whose body is always visible.
      float start = 0;
      float end = 24;

      SkyCalculator.RiseTimes times = null;
      switch (i) {
        case 0: times = simulator.moon_rise; break;
        case 1: times = simulator.planet_rise[0]; break;
        case 2: times = simulator.planet_rise[1]; break;
        case 3: times = simulator.planet_rise[2]; break;
        case 4: times = simulator.planet_rise[3]; break;
        case 5: times = simulator.planet_rise[4]; break;
        case 6: times = simulator.planet_rise[5]; break;
        case 7: times = simulator.planet_rise[6]; break;
      }

      // Only partly visible rows use their rise and set times, converted from UTC to local hours.
      if (times.status == SkyCalculator.RiseTimes.PARTLY_VISIBLE) {
        start = (float) times.rise_time;
        end   = (float) times.set_time;

        start = SkyCalculator.convertUTCToLocalTimeZone(start);
        end   = SkyCalculator.convertUTCToLocalTimeZone(end);
      }

      if (times.status != SkyCalculator.RiseTimes.ALWAYS_INVISIBLE) { // planet is never visible, don't draw rise bar
        drawBar(canvas, i, start, end);
      }
    }


    // draw thin vertical line for current time

    Calendar now = Calendar.getInstance();
    // The default time zone is used here, matching the local conversion of the rise times.
    float hour   = now.get(Calendar.HOUR_OF_DAY);
    float minute = now.get(Calendar.MINUTE);

    // Example: 13:30 gives 13.5/24 of the box width from boxLeft.
    float now_x = (boxRight - boxLeft) * (hour+minute/60.0f) / 24.0f + boxLeft;
    canvas.drawLine(now_x, boxTop, now_x, boxBottom, paintNowBar);
  }

  /**
   * Draws one row's bar from start to end in local hours. When end is not after start the bar
   * wraps past midnight and is drawn as two pieces: start 20 and end 4 give one piece from 20/24
   * of the width to beyond the right edge and one from beyond the left edge to 4/24; equal start
   * and end fill the whole row.
   */
  private void drawBar(Canvas drawCanvas, int row, float start, float end) {
    float boxWidth = boxRight - boxLeft;

    if (end > start) {
      RectF rect = new RectF();
      rect.left = start/24.0f * boxWidth + boxLeft;
      rect.right = end / 24.0f * boxWidth + boxLeft;
      rect.top = boxTop + row * rowHeight + barYOffset;
      rect.bottom = rect.top + barHeight;

      drawCanvas.drawRoundRect(rect, barHeight / 2, barHeight / 2, paintBar);
    }
    else {
      RectF rect = new RectF();
      rect.left  = start / 24.0f * boxWidth + boxLeft;
      rect.right = boxRight +barHeight;  // extend past the box so that the rounded end is clipped off
      rect.top = boxTop + row * rowHeight + barYOffset;
      rect.bottom = rect.top + barHeight;

      drawCanvas.drawRoundRect(rect, barHeight / 2, barHeight / 2, paintBar);

      // The same rect is reused, keeping the row's top and bottom; its left starts beyond the box
      // so that the rounded end there is clipped too.
      rect.left  = boxLeft - barHeight;
      rect.right = end / 24.0f * boxWidth + boxLeft;

      drawCanvas.drawRoundRect(rect, barHeight / 2, barHeight / 2, paintBar);
    }
  }
}
