/*
 * Stand-in for the colour picker library (com.flask.colorpicker), which no registry here serves: a
 * wheel of colours picked by touch, in a dialog that hands the picked colour to its OK listener.
 */
package com.flask.colorpicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

/**
 * Hue runs round the wheel from red at the right, saturation from white at the centre to full at
 * the rim.
 */
public class ColorPickerView extends View {
    /**
     * Only FLOWER exists here; the library's enum also has CIRCLE.
     */
    public enum WHEEL_TYPE {
        FLOWER
    }

    private static final int RINGS = 8;
    private static final int DOTS = 36;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int selectedColor = Color.WHITE;

    /**
     * Only the Context constructor exists here; the library's view can also be inflated from XML
     * with attributes.
     */
    public ColorPickerView(Context context) {
        super(context);
    }

    public int getSelectedColor() {
        return selectedColor;
    }

    private float radius() {
        return Math.min(getWidth(), getHeight()) / 2f;
    }

    private static int colorAt(float angle, float saturation) {
        float hue = (float) ((Math.toDegrees(angle) + 360) % 360);
        return Color.HSVToColor(new float[]{hue, Math.min(saturation, 1f), 1f});
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float dx = event.getX() - getWidth() / 2f;
        float dy = event.getY() - getHeight() / 2f;
        // Screen y grows downwards, so the angle is taken against -dy to run counter-clockwise.
        selectedColor = colorAt((float) Math.atan2(-dy, dx), (float) Math.hypot(dx, dy) / radius());
        invalidate();
        return true;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int size = (int) (240 * getResources().getDisplayMetrics().density);
        int side = Math.min(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
        setMeasuredDimension(side, side);
    }

    // The flower: rings of dots, each in the colour picked at its place.
    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float step = radius() / (RINGS + 0.5f);
        for (int ring = 0; ring <= RINGS; ring++) {
            int dots = ring == 0 ? 1 : DOTS;
            for (int dot = 0; dot < dots; dot++) {
                double angle = 2 * Math.PI * dot / dots;
                paint.setColor(colorAt((float) angle, ring / (float) RINGS));
                canvas.drawCircle(cx + (float) (ring * step * Math.cos(angle)),
                        cy - (float) (ring * step * Math.sin(angle)), step / 2, paint);
            }
        }
        paint.setColor(selectedColor);
        canvas.drawCircle(getWidth() - step, step, step, paint);
    }
}
