package de.talmenex.starchart;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowLegacyCanvas;
import org.robolectric.shadows.ShadowSensor;

import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/** The host's part, for the start commands and the tests: time, location, touch and screen. */
class Host {
    static void run(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    static LocationManager locationManager() {
        return (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
    }

    /** A fix of the gps provider, delivered once the main looper runs. */
    static void fix(double latitude, double longitude) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf(locationManager()).simulateLocation(location);
        run(100);
    }

    /** Gives the device an accelerometer and a magnetometer; they must be there before the app starts. */
    static void addSensors() {
        for (int type : new int[]{Sensor.TYPE_ACCELEROMETER, Sensor.TYPE_MAGNETIC_FIELD}) {
            shadowOf(sensorManager()).addSensor(ShadowSensor.newInstance(type));
        }
    }

    /** The accelerometer of a watch lying flat, face up. */
    static final float[] FLAT = {0, 0, 9.81f};

    /** Readings of the watch held still: gravity and magnetic field in its own axes (m/s2, uT). */
    static void hold(float[] gravity, float[] magneticField, int readings) {
        SensorManager sm = sensorManager();
        for (int i = 0; i < readings; i++) {
            for (Sensor sensor : new Sensor[]{sm.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), sm.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD)}) {
                float[] values = sensor.getType() == Sensor.TYPE_ACCELEROMETER ? gravity : magneticField;
                shadowOf(sm).sendSensorEventToListeners(
                        SensorEventBuilder.newBuilder().setSensor(sensor).setValues(values.clone()).build(), sensor);
            }
        }
    }

    private static SensorManager sensorManager() {
        return (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
    }

    /** A touch at the centre of the view: a tap, or a press held until it is long. */
    static void touch(Activity activity, View view, boolean longPress) {
        int[] xy = new int[2];
        view.getLocationInWindow(xy);
        float x = xy[0] + view.getWidth() / 2f;
        float y = xy[1] + view.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        activity.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        run(longPress ? 1000 : 50);
        activity.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        run(50);
    }

    /** A horizontal drag across the window; to the left (dx < 0) shows the next page. */
    static void swipe(Activity activity, float dx) {
        View window = activity.getWindow().getDecorView();
        float x = window.getWidth() / 2f - dx / 2, y = window.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        activity.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int step = 1; step <= 4; step++) {
            activity.dispatchTouchEvent(MotionEvent.obtain(down, down + 10 * step, MotionEvent.ACTION_MOVE, x + dx * step / 4, y, 0));
        }
        activity.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_UP, x + dx, y, 0));
        run(50);
    }

    /** Draws the view on a recording canvas (Robolectric's LEGACY graphics mode). */
    static ShadowLegacyCanvas draw(View view) {
        Canvas canvas = new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888));
        view.draw(canvas);
        return Shadow.extract(canvas);
    }

    /** The texts drawn on the canvas in the given colour. */
    static List<String> texts(ShadowLegacyCanvas canvas, int color) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < canvas.getTextHistoryCount(); i++) {
            ShadowCanvas.TextHistoryEvent event = canvas.getDrawnTextEvent(i);
            if (event.paint.getColor() == color) {
                texts.add(event.text);
            }
        }
        return texts;
    }

    /** The number of lines drawn on the canvas in any of the given colours. */
    static int lines(ShadowLegacyCanvas canvas, int... colors) {
        int count = 0;
        for (int i = 0; i < canvas.getLinePaintHistoryCount(); i++) {
            for (int color : colors) {
                if (canvas.getDrawnLine(i).paint.getColor() == color) count++;
            }
        }
        return count;
    }

    static void printTexts(View v) {
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            System.out.println(((TextView) v).getText());
        }
        if (v instanceof WebView) {
            System.out.println("[" + ((WebView) v).getUrl() + "]");
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                printTexts(((ViewGroup) v).getChildAt(i));
            }
        }
    }

    /** Renders the view (in Robolectric's NATIVE graphics mode). */
    static Bitmap render(View v) {
        Bitmap bitmap = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(bitmap));
        return bitmap;
    }

    static int pixels(Bitmap bitmap, int color) {
        int count = 0;
        for (int x = 0; x < bitmap.getWidth(); x++) {
            for (int y = 0; y < bitmap.getHeight(); y++) {
                if (bitmap.getPixel(x, y) == color) count++;
            }
        }
        return count;
    }

    static void writePng(View v, String name) throws IOException {
        try (FileOutputStream out = new FileOutputStream("target/" + name)) {
            render(v).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("wrote target/" + name);
    }
}
