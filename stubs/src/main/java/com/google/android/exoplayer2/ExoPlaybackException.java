// Stand-in for ExoPlayer 2's com.google.android.exoplayer2.ExoPlaybackException: a load failure of
// the media source.
package com.google.android.exoplayer2;

import java.io.IOException;

/**
 * Only the cause is kept: unlike ExoPlayer's exception, this one has no type field and no
 * getSourceException accessor.
 */
public final class ExoPlaybackException extends Exception {

    private ExoPlaybackException(IOException cause) {
        super(cause);
    }

    public static ExoPlaybackException createForSource(IOException cause) {
        return new ExoPlaybackException(cause);
    }
}
