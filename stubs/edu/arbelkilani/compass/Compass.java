// Stand-in for the Compass view of the library edu.arbelkilani.compass (not served by any
// registry): a plain compass driven by the orientation sensor while it is attached; its needle
// points north and its listener gets each sensor event.
package edu.arbelkilani.compass;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.util.AttributeSet;
import android.view.View;

/**
 * Draws a dark disc with a needle rotated by minus the orientation heading so its red half points
 * north; sensor updates run between attach and detach, each one redrawing and reaching any set
 * listener.
 */
public class Compass extends View implements SensorEventListener {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private CompassListener listener;
    private float heading;

    public Compass(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setListener(CompassListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        SensorManager sensorManager = (SensorManager) getContext().getSystemService(Context.SENSOR_SERVICE);
        Sensor sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION);
        if (sensor != null) {
            sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_UI);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        ((SensorManager) getContext().getSystemService(Context.SENSOR_SERVICE)).unregisterListener(this);
        super.onDetachedFromWindow();
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        heading = event.values[0];
        invalidate();
        if (listener != null) {
            listener.onSensorChanged(event);
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float r = Math.min(cx, cy);
        paint.setColor(Color.DKGRAY);
        canvas.drawCircle(cx, cy, r, paint);
        canvas.save();
        canvas.rotate(-heading, cx, cy);
        paint.setColor(Color.RED);
        canvas.drawRect(cx - r / 12, cy - r * 0.8f, cx + r / 12, cy, paint);
        paint.setColor(Color.WHITE);
        canvas.drawRect(cx - r / 12, cy, cx + r / 12, cy + r * 0.8f, paint);
        canvas.restore();
    }
}
