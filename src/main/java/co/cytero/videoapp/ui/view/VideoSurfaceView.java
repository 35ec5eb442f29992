/*
 * A SurfaceView that measures to the largest box of the video's aspect ratio that fits the offered
 * space. setVideoSize stores the size and asks for a new layout only when it changes.
 */
package co.cytero.videoapp.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceView;

/**
 * Surface that keeps the video's aspect ratio inside the space it is given.
 */
public class VideoSurfaceView extends SurfaceView {
    private int mVideoWidth;
    private int mVideoHeight;

    public VideoSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setVideoSize(int width, int height) {
        if (width != mVideoWidth || height != mVideoHeight) {
            mVideoWidth = width;
            mVideoHeight = height;
            requestLayout();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // With an unspecified spec, the video size itself is used.
        int width = getDefaultSize(mVideoWidth, widthMeasureSpec);
        int height = getDefaultSize(mVideoHeight, heightMeasureSpec);
        if (mVideoWidth > 0 && mVideoHeight > 0) {
            // Shrinks the side that overflows the video's ratio.
            if (mVideoWidth * height > width * mVideoHeight) {
                // For example, with 1080x1080 offered and a 1920x1080 video, height =
                // 1080*1080/1920 = 607 by integer division.
                height = width * mVideoHeight / mVideoWidth;
            } else {
                width = height * mVideoWidth / mVideoHeight;
            }
        }
        setMeasuredDimension(width, height);
    }
}
