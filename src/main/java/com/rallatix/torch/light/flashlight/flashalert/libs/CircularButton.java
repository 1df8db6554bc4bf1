/*
 * Image view that paints a filled circle with a soft shadow behind its own image. The constructor
 * reads the button and shadow colors from XML attributes into one shared Paint. onSizeChanged
 * works out the center and radius and sizes the shadow blur from that radius. onDraw paints the
 * circle first and then lets the image view draw its picture on top of it.
 */
package com.rallatix.torch.light.flashlight.flashalert.libs;

import com.rallatix.torch.light.flashlight.flashalert.R;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

public class CircularButton extends AppCompatImageView {
    public Paint paint;
    public int radius;
    public float centerX, centerY;
    public int buttonColor = Color.WHITE; // Default button color
    public int shadowColor = Color.GRAY;  // Default shadow color

    public CircularButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.CENTER_INSIDE);
        setLayerType(LAYER_TYPE_SOFTWARE, null); // Enables shadow rendering

        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL);

        // Retrieve custom attributes
        if (attrs != null) {
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.CircularButton);
            buttonColor = typedArray.getColor(R.styleable.CircularButton_buttonColor, buttonColor); // Default to WHITE
            shadowColor = typedArray.getColor(R.styleable.CircularButton_shadowColor, shadowColor); // Default to GRAY
            typedArray.recycle();
        }

        setButtonColor(buttonColor); // Apply initial button color
    }


    public int getButtonColor() {
        return buttonColor;
    }

    public int getShadowColor() {
        return shadowColor;
    }

    @Override
    public void onDraw(Canvas canvas) {
        // The circle is shrunk by 15 percent of the radius, the same amount used for the shadow
        // blur, so the blur fits inside the view. A 200 by 300 view gives radius 100, a circle of
        // 85 and a blur of 15.
        canvas.drawCircle(centerX, centerY, (float) radius - (radius * 0.15f), paint);
        super.onDraw(canvas);

    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Integer division: a width of 201 gives a center of 100.
        this.centerX = w / 2;
        this.centerY = h / 2;
        this.radius = Math.min(w, h) / 2;
        // The shadow is set again here because radius is 0 before the first layout, so any shadow
        // set earlier has no blur.
        setShadowColor(this.shadowColor);
    }

    public void setButtonColor(int color) {
        this.buttonColor = color;
        paint.setColor(color);
        invalidate(); // Request a redraw
    }

    public void setShadowColor(int color) {
        this.shadowColor = color;
        paint.setShadowLayer(radius * 0.15f, 0, 0, color);
        invalidate(); // Request a redraw
    }

}
