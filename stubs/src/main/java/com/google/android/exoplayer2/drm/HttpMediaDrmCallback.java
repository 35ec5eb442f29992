// Stand-in for ExoPlayer 2's drm.HttpMediaDrmCallback (no license is ever requested).
package com.google.android.exoplayer2.drm;

import com.google.android.exoplayer2.upstream.HttpDataSource;

public class HttpMediaDrmCallback {

    public HttpMediaDrmCallback(String defaultLicenseUrl, HttpDataSource.Factory dataSourceFactory) {
    }
}
