// Stand-in for leanback's android.support.v17.leanback.app.VideoSupportFragment: a playback fragment
// with a video surface under the controls, fitted to the video's aspect ratio (the stand-in player
// draws nothing on it).
package android.support.v17.leanback.app;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class VideoSupportFragment extends PlaybackSupportFragment {
    private SurfaceView mVideoSurface;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup root = (ViewGroup) super.onCreateView(inflater, container, savedInstanceState);
        // The surface stays private here; leanback's VideoSupportFragment returns it from
        // getSurfaceView and takes a SurfaceHolder.Callback through setSurfaceHolderCallback.
        mVideoSurface = new SurfaceView(inflater.getContext());
        root.addView(mVideoSurface, 0, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER));
        return root;
    }

    @Override
    public void onDestroyView() {
        mVideoSurface = null;
        super.onDestroyView();
    }

    protected void onVideoSizeChanged(int width, int height) {
        View root = getView();
        if (mVideoSurface == null || root == null || root.getWidth() == 0 || root.getHeight() == 0) return;
        ViewGroup.LayoutParams lp = mVideoSurface.getLayoutParams();
        if (width * root.getHeight() > height * root.getWidth()) {
            lp.width = root.getWidth();
            lp.height = root.getWidth() * height / width;
        } else {
            lp.height = root.getHeight();
            lp.width = root.getHeight() * width / height;
        }
        mVideoSurface.setLayoutParams(lp);
    }
}
