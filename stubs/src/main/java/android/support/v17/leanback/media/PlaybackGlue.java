// Stand-in for leanback's android.support.v17.leanback.media.PlaybackGlue: play/pause over a host,
// with the player callbacks.
package android.support.v17.leanback.media;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public abstract class PlaybackGlue {

    public static abstract class PlayerCallback {
        public void onPreparedStateChanged(PlaybackGlue glue) {
        }

        public void onPlayStateChanged(PlaybackGlue glue) {
        }

        public void onPlayCompleted(PlaybackGlue glue) {
        }
    }

    private final Context mContext;
    private final List<PlayerCallback> mPlayerCallbacks = new ArrayList<>();
    private PlaybackGlueHost mHost;

    public PlaybackGlue(Context context) {
        mContext = context;
    }

    public Context getContext() {
        return mContext;
    }

    public boolean isPrepared() {
        return true;
    }

    public void addPlayerCallback(PlayerCallback playerCallback) {
        mPlayerCallbacks.add(playerCallback);
    }

    public void removePlayerCallback(PlayerCallback callback) {
        mPlayerCallbacks.remove(callback);
    }

    /** A copy, so a callback may remove itself while it is called. */
    protected List<PlayerCallback> getPlayerCallbacks() {
        return new ArrayList<>(mPlayerCallbacks);
    }

    public void play() {
    }

    public void pause() {
    }

    public boolean isPlaying() {
        return false;
    }

    public final void setHost(PlaybackGlueHost host) {
        if (mHost == host) return;
        if (mHost != null) {
            onDetachedFromHost();
            mHost.setHostCallback(null);
        }
        mHost = host;
        if (host != null) {
            // In this stub setHost installs and clears the host callback itself, whereas in
            // leanback the base onAttachedToHost installs it and onDetachedFromHost clears it, so
            // an override skipping super loses host events there but not here.
            host.setHostCallback(new PlaybackGlueHost.HostCallback() {
                @Override
                public void onHostStart() {
                    PlaybackGlue.this.onHostStart();
                }

                @Override
                public void onHostStop() {
                    PlaybackGlue.this.onHostStop();
                }

                @Override
                public void onHostDestroy() {
                    setHost(null);
                }
            });
            onAttachedToHost(host);
        }
    }

    public PlaybackGlueHost getHost() {
        return mHost;
    }

    protected void onAttachedToHost(PlaybackGlueHost host) {
    }

    protected void onDetachedFromHost() {
    }

    protected void onHostStart() {
    }

    protected void onHostStop() {
    }
}
