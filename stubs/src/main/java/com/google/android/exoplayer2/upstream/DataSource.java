// Stand-in for ExoPlayer 2's upstream.DataSource: open, read (-1 at the end), close.
package com.google.android.exoplayer2.upstream;

import java.io.IOException;

public interface DataSource {

    long open(DataSpec dataSpec) throws IOException;

    int read(byte[] buffer, int offset, int readLength) throws IOException;

    void close() throws IOException;

    interface Factory {
        DataSource createDataSource();
    }
}
