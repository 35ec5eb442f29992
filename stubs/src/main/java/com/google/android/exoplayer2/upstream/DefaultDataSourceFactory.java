// Stand-in for ExoPlayer 2's upstream.DefaultDataSourceFactory: http(s) URIs go to the given
// factory's sources; asset:///, rawresource:///, content:// and file URIs are read locally.
package com.google.android.exoplayer2.upstream;

import android.content.Context;
import android.net.Uri;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public final class DefaultDataSourceFactory implements DataSource.Factory {
    private final Context mContext;
    private final DataSource.Factory mBaseFactory;

    /**
     * The bandwidth meter is ignored; ExoPlayer passes it to the sources as their transfer
     * listener.
     */
    public DefaultDataSourceFactory(Context context, DefaultBandwidthMeter listener, DataSource.Factory baseFactory) {
        mContext = context.getApplicationContext();
        mBaseFactory = baseFactory;
    }

    @Override
    public DataSource createDataSource() {
        final DataSource http = mBaseFactory.createDataSource();
        return new StreamDataSource() {
            private boolean mHttp;

            @Override
            public long open(DataSpec dataSpec) throws IOException {
                String scheme = dataSpec.uri.getScheme();
                mHttp = "http".equals(scheme) || "https".equals(scheme);
                return mHttp ? http.open(dataSpec) : super.open(dataSpec);
            }

            @Override
            public int read(byte[] buffer, int offset, int readLength) throws IOException {
                return mHttp ? http.read(buffer, offset, readLength) : super.read(buffer, offset, readLength);
            }

            @Override
            public void close() throws IOException {
                http.close();
                super.close();
            }

            @Override
            InputStream openStream(Uri uri) throws IOException {
                String scheme = uri.getScheme();
                if ("asset".equals(scheme)) return mContext.getAssets().open(uri.getPath().substring(1));
                if ("rawresource".equals(scheme)) return new RawResourceDataSource(mContext).openStream(uri);
                if ("content".equals(scheme)) return mContext.getContentResolver().openInputStream(uri);
                return new FileInputStream(uri.getPath());
            }
        };
    }
}
