/*
 * setVideoSize stores the video's pixel size and asks for a new layout. onMeasure then shrinks one
 * side of the box it is offered, so the view has the video's aspect ratio.
 */
package com.elberio.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.VideoView;

/**
 * A VideoView that keeps the video's aspect ratio, once its size is known, inside the space it is
 * given.
 */
public class WallpaperVideoView extends VideoView {
    private int videoWidth;
    private int videoHeight;

    public WallpaperVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setVideoSize(int width, int height) {
        videoWidth = width;
        videoHeight = height;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Until a positive size is set, VideoView's own measuring applies.
        if (videoWidth <= 0 || videoHeight <= 0) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        // Cross-multiplying in long compares the ratios without a division. For example, 1920x1080
        // offered 1000x1000 gives 1920000 > 1080000, so the height becomes 1000*1080/1920 = 562.
        if ((long) videoWidth * height > (long) width * videoHeight) {
            height = (int) ((long) width * videoHeight / videoWidth);
        } else {
            width = (int) ((long) height * videoWidth / videoHeight);
        }
        setMeasuredDimension(width, height);
    }
}
