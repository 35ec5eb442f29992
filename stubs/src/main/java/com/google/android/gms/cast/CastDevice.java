// Stand-in for Google Cast's com.google.android.gms.cast.CastDevice: the stand-in receiver's name.
package com.google.android.gms.cast;

public class CastDevice {
    private final String mFriendlyName;

    public CastDevice(String friendlyName) {
        mFriendlyName = friendlyName;
    }

    public String getFriendlyName() {
        return mFriendlyName;
    }
}
