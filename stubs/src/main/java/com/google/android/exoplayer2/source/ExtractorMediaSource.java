// Stand-in for ExoPlayer 2's source.ExtractorMediaSource (a progressive file): load opens the file,
// which proves it can be read; no extractor runs, so its duration stays unknown.
package com.google.android.exoplayer2.source;

import android.net.Uri;
import android.os.Handler;

import com.google.android.exoplayer2.extractor.ExtractorsFactory;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DataSpec;

import java.io.IOException;

public final class ExtractorMediaSource extends MediaSource {
    public static final int DEFAULT_LOADING_CHECK_INTERVAL_BYTES = 1024 * 1024;

    public interface EventListener {
        void onLoadError(IOException error);
    }

    private final Handler mEventHandler;
    private final EventListener mEventListener;

    public ExtractorMediaSource(Uri uri, DataSource.Factory dataSourceFactory, ExtractorsFactory extractorsFactory,
            Handler eventHandler, EventListener eventListener) {
        this(uri, dataSourceFactory, extractorsFactory, 0, eventHandler, eventListener, null,
                DEFAULT_LOADING_CHECK_INTERVAL_BYTES);
    }

    public ExtractorMediaSource(Uri uri, DataSource.Factory dataSourceFactory, ExtractorsFactory extractorsFactory,
            int minLoadableRetryCount, Handler eventHandler, EventListener eventListener, String customCacheKey,
            int continueLoadingCheckIntervalBytes) {
        // The extractors factory, retry count, cache key and check interval are ignored, so the
        // file is opened once with no retry. ExoPlayer retries failed loads and parses the file
        // with the extractors.
        super(uri, dataSourceFactory);
        mEventHandler = eventHandler;
        mEventListener = eventListener;
    }

    @Override
    public void load() throws IOException {
        DataSource dataSource = mDataSourceFactory.createDataSource();
        try {
            dataSource.open(new DataSpec(mUri));
        } catch (IOException e) {
            if (mEventHandler != null && mEventListener != null) mEventHandler.post(() -> mEventListener.onLoadError(e));
            throw e;
        } finally {
            dataSource.close();
        }
    }
}
