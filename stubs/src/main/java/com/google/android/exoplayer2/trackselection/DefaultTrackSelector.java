// Stand-in for ExoPlayer 2's trackselection.DefaultTrackSelector: holds the parameters (max video
// bitrate, preferred text language) and the track groups the player mapped per renderer (video,
// text); the player selects from them again whenever the parameters change.
package com.google.android.exoplayer2.trackselection;

import com.google.android.exoplayer2.source.TrackGroupArray;

public class DefaultTrackSelector {
    private Parameters mParameters = new ParametersBuilder().build();
    private MappedTrackInfo mMappedTrackInfo;
    private Runnable mInvalidationListener;

    /** Called by the player that uses this selector. */
    public final void init(Runnable invalidationListener) {
        mInvalidationListener = invalidationListener;
    }

    /** Called by the player once the media has loaded. */
    public final void setTrackGroups(TrackGroupArray... rendererTrackGroups) {
        mMappedTrackInfo = new MappedTrackInfo(rendererTrackGroups);
    }

    public final MappedTrackInfo getCurrentMappedTrackInfo() {
        return mMappedTrackInfo;
    }

    public Parameters getParameters() {
        return mParameters;
    }

    /**
     * Runs the listener on every call, even with equal parameters; ExoPlayer's selector
     * invalidates only when the parameters differ.
     */
    public void setParameters(Parameters parameters) {
        mParameters = parameters;
        if (mInvalidationListener != null) mInvalidationListener.run();
    }

    public static final class Parameters {
        public final int maxVideoBitrate;
        public final String preferredTextLanguage;

        Parameters(int maxVideoBitrate, String preferredTextLanguage) {
            this.maxVideoBitrate = maxVideoBitrate;
            this.preferredTextLanguage = preferredTextLanguage;
        }

        public ParametersBuilder buildUpon() {
            return new ParametersBuilder().setMaxVideoBitrate(maxVideoBitrate).setPreferredTextLanguage(preferredTextLanguage);
        }
    }

    public static final class ParametersBuilder {
        private int mMaxVideoBitrate = Integer.MAX_VALUE;
        private String mPreferredTextLanguage;

        public ParametersBuilder setMaxVideoBitrate(int maxVideoBitrate) {
            mMaxVideoBitrate = maxVideoBitrate;
            return this;
        }

        public ParametersBuilder setPreferredTextLanguage(String preferredTextLanguage) {
            mPreferredTextLanguage = preferredTextLanguage;
            return this;
        }

        public Parameters build() {
            return new Parameters(mMaxVideoBitrate, mPreferredTextLanguage);
        }
    }

    public static final class MappedTrackInfo {
        private final TrackGroupArray[] mRendererTrackGroups;

        MappedTrackInfo(TrackGroupArray[] rendererTrackGroups) {
            mRendererTrackGroups = rendererTrackGroups;
        }

        public int getRendererCount() {
            return mRendererTrackGroups.length;
        }

        public TrackGroupArray getTrackGroups(int rendererIndex) {
            return mRendererTrackGroups[rendererIndex];
        }
    }
}
