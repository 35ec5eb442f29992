// Stand-in for ExoPlayer 2's upstream.RawResourceDataSource: reads a raw resource by its
// rawresource:///<id> URI.
package com.google.android.exoplayer2.upstream;

import android.content.Context;
import android.content.res.Resources;
import android.net.Uri;

import java.io.IOException;
import java.io.InputStream;

public final class RawResourceDataSource extends StreamDataSource {

    public static final class RawResourceDataSourceException extends IOException {

        RawResourceDataSourceException(Throwable cause) {
            super(cause);
        }
    }

    private final Context mContext;

    public RawResourceDataSource(Context context) {
        mContext = context;
    }

    public static Uri buildRawResourceUri(int rawResourceId) {
        return Uri.parse("rawresource:///" + rawResourceId);
    }

    @Override
    public long open(DataSpec dataSpec) throws RawResourceDataSourceException {
        try {
            // Returns -1 (length unknown), where ExoPlayer's source gives the resource's length
            // when its descriptor knows it.
            return super.open(dataSpec);
        } catch (IOException e) {
            throw new RawResourceDataSourceException(e);
        }
    }

    @Override
    InputStream openStream(Uri uri) throws IOException {
        try {
            return mContext.getResources().openRawResource(Integer.parseInt(uri.getLastPathSegment()));
        } catch (Resources.NotFoundException | NumberFormatException e) {
            throw new IOException(e);
        }
    }
}
