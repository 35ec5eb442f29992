// Stand-in for ExoPlayer 2's source.MediaSource: load(), run by the player on a loader thread, reads
// the media through the DataSource.Factory and fills in the manifest and the duration.
package com.google.android.exoplayer2.source;

import android.net.Uri;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DataSpec;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URI;

import okhttp3.HttpUrl;

/**
 * ExoPlayer's MediaSource is an interface that the player prepares internally. Here it is a class
 * whose load, manifest and duration the player in this stub set reads directly.
 */
public abstract class MediaSource {
    protected final Uri mUri;
    protected final DataSource.Factory mDataSourceFactory;

    public Object manifest;
    public long durationMs = C.TIME_UNSET;

    protected MediaSource(Uri uri, DataSource.Factory dataSourceFactory) {
        mUri = uri;
        mDataSourceFactory = dataSourceFactory;
    }

    public abstract void load() throws IOException;

    public String readText(String uri) throws IOException {
        DataSource dataSource = mDataSourceFactory.createDataSource();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            dataSource.open(new DataSpec(Uri.parse(uri)));
            byte[] buffer = new byte[8192];
            for (int n; (n = dataSource.read(buffer, 0, buffer.length)) != -1; ) out.write(buffer, 0, n);
        } finally {
            dataSource.close();
        }
        return out.toString("UTF-8");
    }

    /** Resolves a playlist's reference against the playlist's own URI. */
    public static String resolve(String base, String reference) {
        HttpUrl url = HttpUrl.parse(base);
        return url != null ? String.valueOf(url.resolve(reference)) : URI.create(base).resolve(reference).toString();
    }
}
