// Stand-in for ExoPlayer 2's source.dash.DashMediaSource: load reads the MPD for its
// mediaPresentationDuration; no segments are fetched.
package com.google.android.exoplayer2.source.dash;

import android.net.Uri;

import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.upstream.DataSource;

import java.io.IOException;
import java.time.Duration;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class DashMediaSource extends MediaSource {

    private DashMediaSource(Uri uri, DataSource.Factory manifestDataSourceFactory) {
        super(uri, manifestDataSourceFactory);
    }

    @Override
    public void load() throws IOException {
        Matcher duration = Pattern.compile("mediaPresentationDuration=\"([^\"]+)\"").matcher(readText(mUri.toString()));
        if (duration.find()) durationMs = Duration.parse(duration.group(1)).toMillis();
    }

    public static final class Factory {
        private final DataSource.Factory mManifestDataSourceFactory;

        /**
         * The chunk source factory is dropped; ExoPlayer's factory uses it to load segments.
         */
        public Factory(DefaultDashChunkSource.Factory chunkSourceFactory, DataSource.Factory manifestDataSourceFactory) {
            mManifestDataSourceFactory = manifestDataSourceFactory;
        }

        /**
         * The count is ignored; ExoPlayer's factory applies it to manifest and chunk loads.
         */
        public Factory setMinLoadableRetryCount(int minLoadableRetryCount) {
            return this;
        }

        public DashMediaSource createMediaSource(Uri manifestUri) {
            return new DashMediaSource(manifestUri, mManifestDataSourceFactory);
        }
    }
}
