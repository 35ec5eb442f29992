// Stand-in for Google Play services' com.google.android.gms.common.api.GoogleApiClient: a
// connection flag that its owner sets.
package com.google.android.gms.common.api;

public class GoogleApiClient {
    private volatile boolean mConnected;

    /**
     * Connects at once here; the real connect is asynchronous.
     */
    public void connect() {
        mConnected = true;
    }

    public void disconnect() {
        mConnected = false;
    }

    public boolean isConnected() {
        return mConnected;
    }
}
