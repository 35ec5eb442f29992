// Stand-in for ExoPlayer 2's source.dash.DefaultDashChunkSource (no chunks are fetched).
package com.google.android.exoplayer2.source.dash;

import com.google.android.exoplayer2.upstream.DataSource;

public final class DefaultDashChunkSource {

    public static final class Factory {

        /**
         * The data source factory is ignored; ExoPlayer's factory keeps it for chunk loads.
         */
        public Factory(DataSource.Factory dataSourceFactory) {
        }
    }

    private DefaultDashChunkSource() {
    }
}
