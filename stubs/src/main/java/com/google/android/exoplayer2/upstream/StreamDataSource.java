// Part of the ExoPlayer 2 stand-in (no counterpart): a DataSource reading the InputStream that
// openStream gives.
package com.google.android.exoplayer2.upstream;

import android.net.Uri;

import java.io.IOException;
import java.io.InputStream;

abstract class StreamDataSource implements DataSource {
    private InputStream mStream;

    abstract InputStream openStream(Uri uri) throws IOException;

    @Override
    public long open(DataSpec dataSpec) throws IOException {
        close();
        mStream = openStream(dataSpec.uri);
        return -1;
    }

    @Override
    public int read(byte[] buffer, int offset, int readLength) throws IOException {
        return mStream.read(buffer, offset, readLength);
    }

    @Override
    public void close() throws IOException {
        if (mStream != null) {
            mStream.close();
            mStream = null;
        }
    }
}
