// Stand-in for Google Cast's framework.CastContext: one shared context per application, whose
// SessionManager knows the one stand-in receiver device.
package com.google.android.gms.cast.framework;

import android.content.Context;

public class CastContext {
    private static CastContext sInstance;

    private final Context mContext;
    private final SessionManager mSessionManager;

    private CastContext(Context context) {
        mContext = context;
        mSessionManager = new SessionManager(context);
    }

    /**
     * Needs no OptionsProvider in the manifest, unlike the real getSharedInstance.
     */
    public static synchronized CastContext getSharedInstance(Context context) {
        Context application = context.getApplicationContext();
        if (sInstance == null || sInstance.mContext != application) sInstance = new CastContext(application);
        return sInstance;
    }

    public SessionManager getSessionManager() {
        return mSessionManager;
    }
}
