/*
 * A custom View that maps times in milliseconds to x positions along a horizontal track inset by
 * the thumb radius. setRange and setCurrentPosition feed in the state, onDraw paints the track,
 * the selected span, the two thumbs and a white marker, and onTouchEvent turns gestures back into
 * times for the listener. A press near a thumb starts a drag that moves that thumb on each move
 * and on release. A press anywhere else reports one seek. Start never passes end, and both stay
 * inside 0..duration.
 */
package com.elberio.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.Locale;

/**
 * A bar over the video's duration with a start and an end thumb and a marker at the playing
 * position. Dragging a thumb reports its new time; a touch elsewhere asks for a seek there.
 */
public class RangeBar extends View {

    /**
     * fromDrag is true for thumb moves made by dragging and false for a tap that asks for a seek.
     */
    public interface OnRangeBarListener {
        void onSeekRequested(long timeMs, boolean fromDrag);

        void onStartChanged(long timeMs, boolean fromDrag);

        void onEndChanged(long timeMs, boolean fromDrag);
    }

    private static final int NONE = 0;
    private static final int START = 1;
    private static final int END = 2;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float thumbRadius;
    private long start;
    private long end;
    private long duration;
    private long current;
    /**
     * This is the thumb held by the current gesture. It is chosen on ACTION_DOWN and reset on
     * ACTION_UP or ACTION_CANCEL.
     */
    private int dragging = NONE;
    private OnRangeBarListener listener;

    public RangeBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // A 12 dp radius converted to pixels, which also sets the touch reach and the view's
        // height.
        thumbRadius = 12 * context.getResources().getDisplayMetrics().density;
    }

    /**
     * Minutes and seconds, for example 75000 ms gives "01:15".
     */
    public static String formatTime(long ms) {
        // Milliseconds are truncated and minutes are not wrapped into hours, so 3725000 ms gives
        // "62:05".
        long seconds = ms / 1000;
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }

    public void setOnRangeBarListener(OnRangeBarListener listener) {
        this.listener = listener;
    }

    public void setRange(long start, long end, long duration) {
        // Duration is fixed first, so start can be clamped into it and end clamped between start
        // and duration. For example, setRange(5000, 2000, 10000) leaves both at 5000.
        this.duration = Math.max(duration, 0);
        this.start = clamp(start, 0, this.duration);
        this.end = clamp(end, this.start, this.duration);
        invalidate();
    }

    public void setCurrentPosition(long position) {
        current = position;
        invalidate();
    }

    private static long clamp(long value, long min, long max) {
        return Math.max(min, Math.min(max, value));
    }

    private float left() {
        return getPaddingLeft() + thumbRadius;
    }

    private float trackWidth() {
        // At least one pixel, so timeAt never divides by zero before layout or when the padding
        // fills the view.
        return Math.max(getWidth() - getPaddingRight() - thumbRadius - left(), 1);
    }

    private float xOf(long time) {
        // For example, with left 12, track width 300 and duration 60000, time 30000 maps to x 162.
        // A zero duration puts everything at the left edge.
        return duration == 0 ? left() : left() + trackWidth() * time / duration;
    }

    private long timeAt(float x) {
        // A touch left of the track gives a negative time and one past it gives more than
        // duration; both are clamped.
        return clamp((long) ((x - left()) / trackWidth() * duration), 0, duration);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false here also refuses the ACTION_DOWN, so no later events of the gesture
        // reach this view.
        if (!isEnabled() || duration == 0) {
            return false;
        }
        float x = event.getX();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // The nearer thumb within reach is taken; anywhere else is a seek.
                float toStart = Math.abs(x - xOf(start));
                float toEnd = Math.abs(x - xOf(end));
                // The reach is two radii. On a tie, as when start and end overlap, the END thumb
                // is taken.
                if (Math.min(toStart, toEnd) <= thumbRadius * 2) {
                    dragging = toStart < toEnd ? START : END;
                } else {
                    dragging = NONE;
                    long time = timeAt(x);
                    if (listener != null) listener.onSeekRequested(time, false);
                }
                return true;
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                if (dragging == START) {
                    // Each thumb is clamped by the other, so a drag past the other thumb stops at
                    // it.
                    start = clamp(timeAt(x), 0, end);
                    if (listener != null) listener.onStartChanged(start, true);
                } else if (dragging == END) {
                    end = clamp(timeAt(x), start, duration);
                    if (listener != null) listener.onEndChanged(end, true);
                }
                // ACTION_UP still applies the final position above before releasing the thumb.
                if (event.getActionMasked() == MotionEvent.ACTION_UP) dragging = NONE;
                invalidate();
                return true;
            case MotionEvent.ACTION_CANCEL:
                // A cancelled drag keeps the value reached by the last ACTION_MOVE.
                dragging = NONE;
                return true;
        }
        return false;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The height fits a thumb's diameter plus vertical padding, unless the parent's spec says
        // otherwise.
        int height = (int) (thumbRadius * 2) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float y = getHeight() / 2f;
        paint.setStrokeWidth(thumbRadius / 2);
        paint.setColor(Color.GRAY);
        canvas.drawLine(left(), y, left() + trackWidth(), y, paint);
        paint.setColor(Color.rgb(0x21, 0x96, 0xF3));
        canvas.drawLine(xOf(start), y, xOf(end), y, paint);
        canvas.drawCircle(xOf(start), y, thumbRadius, paint);
        canvas.drawCircle(xOf(end), y, thumbRadius, paint);
        paint.setColor(Color.WHITE);
        // A position outside the range is drawn at the nearer end of the track.
        float marker = xOf(clamp(current, 0, duration));
        canvas.drawLine(marker, y - thumbRadius, marker, y + thumbRadius, paint);
    }
}
