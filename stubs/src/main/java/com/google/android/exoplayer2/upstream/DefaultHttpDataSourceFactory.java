// Stand-in for ExoPlayer 2's upstream.DefaultHttpDataSourceFactory: data sources that fetch http(s)
// URIs with OkHttp, sending the user agent and the default request properties; a response other
// than 2xx fails with an IOException.
package com.google.android.exoplayer2.upstream;

import android.net.Uri;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public final class DefaultHttpDataSourceFactory implements HttpDataSource.Factory {
    private static final OkHttpClient CLIENT = new OkHttpClient();

    private final String mUserAgent;
    private final HttpDataSource.RequestProperties mDefaultRequestProperties = new HttpDataSource.RequestProperties();

    public DefaultHttpDataSourceFactory(String userAgent) {
        mUserAgent = userAgent;
    }

    /**
     * The bandwidth meter is ignored; ExoPlayer reports transfers to it.
     */
    public DefaultHttpDataSourceFactory(String userAgent, DefaultBandwidthMeter listener) {
        this(userAgent);
    }

    public HttpDataSource.RequestProperties getDefaultRequestProperties() {
        return mDefaultRequestProperties;
    }

    @Override
    public DataSource createDataSource() {
        return new StreamDataSource() {
            @Override
            InputStream openStream(Uri uri) throws IOException {
                Request.Builder request = new Request.Builder().url(uri.toString()).header("User-Agent", mUserAgent);
                Map<String, String> properties;
                synchronized (mDefaultRequestProperties) {
                    properties = new HashMap<>(mDefaultRequestProperties.mProperties);
                }
                for (Map.Entry<String, String> property : properties.entrySet()) {
                    request.header(property.getKey(), property.getValue());
                }
                Response response = CLIENT.newCall(request.build()).execute();
                if (!response.isSuccessful()) {
                    response.close();
                    // A plain IOException here; ExoPlayer throws InvalidResponseCodeException, an
                    // HttpDataSourceException carrying the code.
                    throw new IOException("Response code " + response.code() + " for " + uri);
                }
                return response.body().byteStream();
            }
        };
    }
}
