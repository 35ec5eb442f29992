// Stand-in for Google Cast's com.google.android.gms.cast.MediaMetadata (the stand-in receiver shows
// no metadata).
package com.google.android.gms.cast;

public class MediaMetadata {
    public static final int MEDIA_TYPE_MOVIE = 1;
    public static final String KEY_TITLE = "com.google.android.gms.cast.metadata.TITLE";

    public MediaMetadata(int mediaType) {
    }

    /**
     * Discards the value; Play services stores it.
     */
    public void putString(String key, String value) {
    }
}
