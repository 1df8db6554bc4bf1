// Stand-in for the LabeledSwitch widget of com.github.angads25:toggle (not served by any registry):
// a plain on/off switch; a click toggles it and tells its listener.
package com.github.angads25.toggle.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import toggle.ToggleListener;

/**
 * Draws a rounded on/off switch, and a click flips it and tells the listener. In this stub the XML
 * attributes only reach View, so the layout's starting state, labels and colours are ignored,
 * unlike the library, which reads them.
 */
public class LabeledSwitch extends View implements View.OnClickListener {
    private boolean on;
    private ToggleListener listener;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public LabeledSwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(this);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(14 * getResources().getDisplayMetrics().density);
    }

    public boolean isOn() {
        return on;
    }

    public void setOn(boolean on) {
        this.on = on;
        invalidate();
    }

    public void setOnToggledListener(ToggleListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View view) {
        setOn(!on);
        if (listener != null) {
            listener.onToggled(on);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        setMeasuredDimension(resolveSize((int) (64 * density), widthMeasureSpec),
                resolveSize((int) (32 * density), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int w = getWidth();
        int h = getHeight();
        paint.setColor(!isEnabled() ? Color.LTGRAY : on ? Color.rgb(46, 125, 50) : Color.GRAY);
        canvas.drawRoundRect(0, 0, w, h, h / 2f, h / 2f, paint);
        paint.setColor(Color.WHITE);
        float knob = h / 2f - 3;
        canvas.drawCircle(on ? w - h / 2f : h / 2f, h / 2f, knob, paint);
        canvas.drawText(on ? "ON" : "OFF", on ? (w - h) / 2f : (w + h) / 2f, h / 2f - (paint.ascent() + paint.descent()) / 2, paint);
    }
}
