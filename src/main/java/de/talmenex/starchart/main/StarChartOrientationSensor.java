/*
 * Turns accelerometer and magnetometer events into a smoothed viewing direction for the chart. The
 * constructor registers for both sensors, and each event stores a copy of the latest reading. Once
 * both readings exist, the device rotation matrix is applied to a reference vector chosen by the
 * compass mode. The raw angles this gives are blended into the public azimuth and elevation
 * fields, which callers read directly. unregister must be called to stop the sensor callbacks.
 */
package de.talmenex.starchart.main;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * Blends accelerometer and magnetometer readings into two smoothed viewing angles, azimuth (0 at
 * south, 90 at east) and elevation.
 */
public class StarChartOrientationSensor
                             implements SensorEventListener {

    static final String TAG = "StarChartOrientationSensor";

    private final boolean D = false;


    Sensor mSensorMagneticField;
    Sensor mSensorAcceleration;

    float[] mAcc;
    float[] mMag;
    /**
     * Weight kept from the previous angle on each event. Each event adds 2.5% of the new reading,
     * so after 40 events about 0.975^40 ≈ 0.36 of an old offset remains.
     */
    float   age = 0.975f; // smoothing factor for the angles

    float[] R = new float[9];
    float[] I = new float[9];

    float[] gravity = new float[3];
    float[] geomagnetic = new float[3];

    public         double azimuth = 0;
    public         double elevation = 0;

    /**
     * Picks the reference direction in onSensorChanged; any other string behaves like "0".
     */
    private String mCompassMode = "0";  // also: 45, 90

    private float[] mRotationMatrix = new float[9];
    private float[] mOrientation = new float[3];


    private SensorManager mSensorManager;

    public StarChartOrientationSensor(Context ctx) {
        mSensorManager = (SensorManager)ctx.getSystemService(Context.SENSOR_SERVICE);
        mSensorMagneticField = mSensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
        mSensorAcceleration = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);

        if (mSensorMagneticField != null) {
            // 50000 is the sampling period in microseconds, about 20 events per second per sensor.
            mSensorManager.registerListener(this, mSensorMagneticField, 50000);
        }

        if (mSensorAcceleration != null) {
            mSensorManager.registerListener(this, mSensorAcceleration, 50000);
        }
    }


    public void unregister() {
        mSensorManager.unregisterListener(this);
    }

    public void update() {
    }


    public void setCompassMode(String mode) {
        mCompassMode = mode;
    }


    public void onSensorChanged(SensorEvent event) {
        switch(event.sensor.getType()) {
            case Sensor.TYPE_ACCELEROMETER:
                // The framework may reuse the event's values array, so a copy is kept.
                mAcc = event.values.clone();
                break;
            case Sensor.TYPE_MAGNETIC_FIELD:
                mMag = event.values.clone();
                break;
            default:
                break;
        }

        if (mAcc != null && mMag != null ) {
            // mRotationMatrix maps device coordinates to world coordinates, with x east, y north
            // and z up.
            SensorManager.getRotationMatrix(mRotationMatrix, null, mAcc, mMag);
            SensorManager.getOrientation(mRotationMatrix, mOrientation);

            float fAzimuth = Math.round(Math.toDegrees(mOrientation[0]));
            fAzimuth = (360+fAzimuth)%360; // in [0,360)

            float[] R = mRotationMatrix;

            // reference direction of the camera in device coordinates, depending on the compass mode
            float camRefx = 0;
            float camRefy = 0;
            float camRefz = -1;

            // Mode "0" looks out of the back of the screen, "45" halfway between the back and the
            // device's top edge, and "90" along the top edge.
            if (mCompassMode.equals("0")) {
                camRefx = 0;
                camRefy = 0;
                camRefz = -1;
            } else if (mCompassMode.equals("45")) {
                camRefx = 0;
                camRefy = 1;
                camRefz = -1;
            }
            else if (mCompassMode.equals("90")) {
                camRefx = 0;
                camRefy = 1;
                camRefz = 0;
            }

            // Multiplying by the rotation matrix gives the reference direction in world
            // coordinates.
            float camRotatedx = R[0] * camRefx + R[1] * camRefy + R[2] * camRefz;
            float camRotatedy = R[3] * camRefx + R[4] * camRefy + R[5] * camRefz;
            float camRotatedz = R[6] * camRefx + R[7] * camRefy + R[8] * camRefz;


            // Horizontal length, so newElevation is the elevation above the horizon, in [-90,90].
            double horizontalLength = Math.hypot(camRotatedx, camRotatedy);

            // atan2(x, -y) measures from south toward east, so a vector pointing north, (0,1),
            // gives 180.
            double newAzimuth = Math.toDegrees(Math.atan2(camRotatedx, -camRotatedy));
            double newElevation = Math.toDegrees(Math.atan2(camRotatedz, horizontalLength));

            // avoid jumps across the +-180 degree boundary when smoothing
            if (newAzimuth < azimuth-180) newAzimuth += 360;
            if (newAzimuth > azimuth+180) newAzimuth -= 360;


            // Example: with azimuth 170, a new reading of -175 is lifted to 185, giving 0.975·170
            // + 0.025·185 = 170.375 instead of 161.375. Elevation stays within [-90,90] and needs
            // no such unwrapping.
            azimuth = age*azimuth + (1-age)*newAzimuth;
            elevation = age*elevation + (1-age)*newElevation;

            // Keeps azimuth inside [-180,180] for the next comparison.
            if (azimuth < -180) azimuth += 360;
            if (azimuth >  180) azimuth -= 360;
        }
    }


    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
