// Stand-in for Google Cast's com.google.android.gms.cast.MediaLoadOptions.
package com.google.android.gms.cast;

public class MediaLoadOptions {
    private boolean mAutoplay = true;
    private long mPlayPosition;

    public boolean getAutoplay() {
        return mAutoplay;
    }

    public long getPlayPosition() {
        return mPlayPosition;
    }

    public static class Builder {
        private final MediaLoadOptions mOptions = new MediaLoadOptions();

        public Builder setAutoplay(boolean autoplay) {
            mOptions.mAutoplay = autoplay;
            return this;
        }

        public Builder setPlayPosition(long playPosition) {
            mOptions.mPlayPosition = playPosition;
            return this;
        }

        public MediaLoadOptions build() {
            return mOptions;
        }
    }
}
