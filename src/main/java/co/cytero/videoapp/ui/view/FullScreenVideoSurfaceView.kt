/*
 * A SurfaceView that measures itself as the video size, scaled up or down until both sides cover
 * the space offered. setVideoSize stores that size and asks for a new layout.
 */
package co.cytero.videoapp.ui.view

import android.content.Context
import android.util.AttributeSet
import android.view.SurfaceView

/**
 * Scales to cover its whole area at the video's aspect ratio (centre crop; the overflow is cut
 * by the parent).
 */
class FullScreenVideoSurfaceView(context: Context, attrs: AttributeSet? = null) : SurfaceView(context, attrs) {
    private var videoWidth = 0
    private var videoHeight = 0

    fun setVideoSize(width: Int, height: Int) {
        videoWidth = width
        videoHeight = height
        requestLayout()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val width = MeasureSpec.getSize(widthMeasureSpec)
        val height = MeasureSpec.getSize(heightMeasureSpec)
        // Before a video size is known, it simply takes the offered size.
        if (videoWidth == 0 || videoHeight == 0) {
            setMeasuredDimension(width, height)
            return
        }
        // For example, with 1080x1920 offered and a 1920x1080 video, max(0.5625, 1.778) gives
        // 3413x1920.
        val scale = Math.max(width.toFloat() / videoWidth, height.toFloat() / videoHeight)
        setMeasuredDimension((videoWidth * scale).toInt(), (videoHeight * scale).toInt())
    }
}
