// Stand-in for Google Cast's framework.CastSession: a session with the stand-in receiver device.
package com.google.android.gms.cast.framework;

import android.content.Context;

import com.google.android.gms.cast.CastDevice;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;

import java.util.UUID;

public class CastSession {
    /**
     * One fixed device here; a real session reflects the device the user chose.
     */
    private final CastDevice mCastDevice = new CastDevice("Stand-in receiver");
    private final String mSessionId = UUID.randomUUID().toString();
    private final RemoteMediaClient mRemoteMediaClient;

    CastSession(Context context) {
        mRemoteMediaClient = new RemoteMediaClient(context);
    }

    public CastDevice getCastDevice() {
        return mCastDevice;
    }

    public String getSessionId() {
        return mSessionId;
    }

    public RemoteMediaClient getRemoteMediaClient() {
        return mRemoteMediaClient;
    }
}
