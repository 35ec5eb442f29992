// Stand-in for Google Cast's framework.CastButtonFactory: a click on the MediaRouteButton starts a
// session with the stand-in device, or ends the current one.
package com.google.android.gms.cast.framework;

import android.content.Context;
import android.support.v7.app.MediaRouteButton;

public final class CastButtonFactory {

    public static void setUpMediaRouteButton(Context context, MediaRouteButton button) {
        SessionManager sessionManager = CastContext.getSharedInstance(context).getSessionManager();
        // A click starts or ends the session directly here; real Cast opens a route chooser
        // dialog.
        button.setOnClickListener(v -> {
            if (sessionManager.getCurrentCastSession() == null) {
                sessionManager.startSession();
            } else {
                sessionManager.endCurrentSession(true);
            }
        });
    }

    private CastButtonFactory() {
    }
}
