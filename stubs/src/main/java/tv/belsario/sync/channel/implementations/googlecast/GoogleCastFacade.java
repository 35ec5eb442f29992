// Stand-in for the second-screen SDK's tv.belsario.sync.channel.implementations.googlecast.GoogleCastFacade:
// gives a Cast API client that is connected while the Cast stand-in has a session.
package tv.belsario.sync.channel.implementations.googlecast;

import android.content.Context;

import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.common.api.GoogleApiClient;

import tv.belsario.api.BelsarioContext;

public class GoogleCastFacade {
    private static GoogleCastFacade sInstance;

    private final GoogleApiClient mGoogleApiClient = new GoogleApiClient();

    public static synchronized GoogleCastFacade getInstance() {
        if (sInstance == null) {
            sInstance = new GoogleCastFacade();
        }
        return sInstance;
    }

    public GoogleApiClient getGoogleApiClient() {
        Context context = BelsarioContext.getInstance().getContext();
        if (context != null
                && CastContext.getSharedInstance(context).getSessionManager().getCurrentCastSession() != null) {
            mGoogleApiClient.connect();
        } else {
            mGoogleApiClient.disconnect();
        }
        return mGoogleApiClient;
    }
}
