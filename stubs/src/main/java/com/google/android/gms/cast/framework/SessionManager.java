// Stand-in for Google Cast's framework.SessionManager: starts (from the MediaRouteButton or the
// second-screen picker) and ends the session with the stand-in device, telling the listeners.
package com.google.android.gms.cast.framework;

import android.content.Context;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

public class SessionManager {
    private final Context mContext;
    private final Set<SessionManagerListener<CastSession>> mListeners = new CopyOnWriteArraySet<>();
    private CastSession mCurrentSession;

    SessionManager(Context context) {
        mContext = context;
    }

    public CastSession getCurrentCastSession() {
        return mCurrentSession;
    }

    /**
     * The session class is ignored here; real Cast uses it to choose which sessions the listener
     * hears about.
     */
    public void addSessionManagerListener(SessionManagerListener<CastSession> listener, Class<CastSession> sessionClass) {
        if (listener != null) mListeners.add(listener);
    }

    public void removeSessionManagerListener(SessionManagerListener<CastSession> listener, Class<CastSession> sessionClass) {
        mListeners.remove(listener);
    }

    /**
     * stopCasting is ignored and media is stopped either way, where real Cast leaves the receiver
     * app running when it is false.
     */
    public void endCurrentSession(boolean stopCasting) {
        CastSession session = mCurrentSession;
        if (session == null) return;
        for (SessionManagerListener<CastSession> listener : mListeners) listener.onSessionEnding(session);
        mCurrentSession = null;
        session.getRemoteMediaClient().stop();
        for (SessionManagerListener<CastSession> listener : mListeners) listener.onSessionEnded(session, 0);
    }

    public void startSession() {
        CastSession session = new CastSession(mContext);
        for (SessionManagerListener<CastSession> listener : mListeners) listener.onSessionStarting(session);
        mCurrentSession = session;
        for (SessionManagerListener<CastSession> listener : mListeners) {
            listener.onSessionStarted(session, session.getSessionId());
        }
    }
}
