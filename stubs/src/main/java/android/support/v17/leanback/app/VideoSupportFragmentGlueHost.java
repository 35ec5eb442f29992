// Stand-in for leanback's android.support.v17.leanback.app.VideoSupportFragmentGlueHost: hosts a glue
// in a VideoSupportFragment.
package android.support.v17.leanback.app;

import android.support.v17.leanback.media.PlaybackGlueHost;
import android.support.v17.leanback.widget.PlaybackRowPresenter;
import android.support.v17.leanback.widget.Row;

/**
 * Extends PlaybackGlueHost directly; leanback's class extends PlaybackSupportFragmentGlueHost and
 * also implements SurfaceHolderGlueHost.
 */
public class VideoSupportFragmentGlueHost extends PlaybackGlueHost {
    private final VideoSupportFragment mFragment;
    private final PlayerCallback mPlayerCallback = new PlayerCallback() {
        @Override
        public void onVideoSizeChanged(int videoWidth, int videoHeight) {
            mFragment.onVideoSizeChanged(videoWidth, videoHeight);
        }
    };

    public VideoSupportFragmentGlueHost(VideoSupportFragment fragment) {
        mFragment = fragment;
    }

    @Override
    public void setHostCallback(HostCallback callback) {
        mFragment.setHostCallback(callback);
    }

    @Override
    public void setPlaybackRow(Row row) {
        mFragment.setPlaybackRow(row);
    }

    @Override
    public void setPlaybackRowPresenter(PlaybackRowPresenter presenter) {
        mFragment.setPlaybackRowPresenter(presenter);
    }

    @Override
    public PlayerCallback getPlayerCallback() {
        return mPlayerCallback;
    }
}
