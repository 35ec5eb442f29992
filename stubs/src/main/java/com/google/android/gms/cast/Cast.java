// Stand-in for Google Cast's com.google.android.gms.cast.Cast: CastApi launches or joins a receiver
// app on the stand-in device, which accepts any app id while the client is connected.
package com.google.android.gms.cast;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

import java.util.UUID;

public final class Cast {
    public static final CastApi CastApi = new CastApi();

    public interface ApplicationConnectionResult extends Result {
        ApplicationMetadata getApplicationMetadata();

        String getSessionId();

        String getApplicationStatus();

        boolean getWasLaunched();
    }

    public static final class CastApi {

        private CastApi() {
        }

        public PendingResult<ApplicationConnectionResult> launchApplication(GoogleApiClient client, String applicationId) {
            return connect(client, applicationId, true);
        }

        public PendingResult<ApplicationConnectionResult> joinApplication(GoogleApiClient client, String applicationId) {
            return connect(client, applicationId, false);
        }

        private static PendingResult<ApplicationConnectionResult> connect(GoogleApiClient client,
                final String applicationId, final boolean launched) {
            final Status status = client.isConnected() ? Status.RESULT_SUCCESS : new Status(7, "Not connected");
            // A join gets a fresh random session id too, unlike a real join, which returns the
            // running session's id.
            final String sessionId = UUID.randomUUID().toString();
            PendingResult<ApplicationConnectionResult> result = new PendingResult<>();
            // The result is set before returning; Play services' result completes only after the
            // receiver replies.
            result.setResult(new ApplicationConnectionResult() {
                @Override
                public Status getStatus() {
                    return status;
                }

                @Override
                public ApplicationMetadata getApplicationMetadata() {
                    return new ApplicationMetadata(applicationId);
                }

                @Override
                public String getSessionId() {
                    return sessionId;
                }

                @Override
                public String getApplicationStatus() {
                    return "";
                }

                @Override
                public boolean getWasLaunched() {
                    return launched;
                }
            });
            return result;
        }
    }

    private Cast() {
    }
}
