/*
 * Asks a Google Cast receiver to join the already running receiver application whose id is given
 * to the constructor, and reports the outcome through an ICommandCallback. action first reads the
 * shared GoogleApiClient from the GoogleCastFacade singleton. It fails at once with GENERIC_ERROR
 * when that client is missing or not connected. Otherwise the join runs asynchronously, and the
 * Cast result callback later hands either the session id to onSuccess or a COMMAND_FAILED error
 * with the status message to onFailure.
 */
package tv.belsario.cast.commands;

import com.google.android.gms.cast.ApplicationMetadata;
import com.google.android.gms.cast.Cast;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;

import tv.belsario.sync.channel.implementations.googlecast.GoogleCastFacade;
import tv.belsario.utils.Command;
import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.Logger;
import tv.belsario.utils.BelsarioError;

/**
 * The String result type is the Cast session id that a successful join passes to onSuccess.
 */
public class JoinAppCommand extends Command<String> {

    /**
     * Application id set once in the constructor, logged and passed unchanged to joinApplication.
     */
    private String appStoreId;
    public JoinAppCommand(String appStoreId) {
        this.appStoreId = appStoreId;
    }
    @Override
    protected void action(final ICommandCallback callback) {
		// Check whether we have a Google API Client
    	GoogleApiClient googleApiClient = GoogleCastFacade.getInstance().getGoogleApiClient();
    	
    	// Both precondition checks report synchronously, before any Cast call, and return so that
    	// no join is attempted on a missing or disconnected client.
    	if (googleApiClient == null) {
    		Logger.w(LOG_TAG, "Trying to Join Google Cast App when GoogleApiClient is null!");
    		callback.onFailure(BelsarioError.newError("GENERIC_ERROR", "GoogleApiClient is null"));
    		return;
    	}

    	if (!googleApiClient.isConnected()) {
    		Logger.w(LOG_TAG, "Trying to Join Google Cast App when GoogleApiClient is not connected!");
    		callback.onFailure(BelsarioError.newError("GENERIC_ERROR", "GoogleApiClient is not connected"));
    		return;
    	}
    	
        Logger.d(LOG_TAG, "Joining app with appStoreID=" + appStoreId);
        // Join the ChromeCast app on the chromecast device using the googleApiClient
        Cast.CastApi.joinApplication(googleApiClient, this.appStoreId)
            .setResultCallback(
            new ResultCallback<Cast.ApplicationConnectionResult>() {
                // report success or failure based on the result of the join application call
                @Override
                public void onResult(Cast.ApplicationConnectionResult result) {
                    // Runs later, when the Cast API completes the join; callback is the final
                    // parameter captured from action.
                    Status status = result.getStatus();
                    if (status.isSuccess()) {
                        ApplicationMetadata applicationMetadata =
                                result.getApplicationMetadata();
                        String sessionId = result.getSessionId();
                        String applicationStatus = result.getApplicationStatus();
                        // wasLaunched, the application status and the metadata are only logged;
                        // the callback receives just the session id.
                        boolean wasLaunched = result.getWasLaunched();
                        Logger.d(LOG_TAG, "Received sessionID =" + sessionId +
                                " wasLaunched=" + wasLaunched + " appStatus=" +
                                applicationStatus + " appData=" + applicationMetadata.toString());

                        // inform those interested that the Chromecast app connect is successful
                        if (callback != null) {
                            callback.onSuccess(sessionId);
                        }
                    } else {
                        // The failure detail is the status text from the result, wrapped as a
                        // COMMAND_FAILED error.
                        String statusMessage = result != null && result.getStatus() != null ?
                                result.getStatus().getStatusMessage() :
                                "";
                        Logger.e(LOG_TAG, "Error joining app: error = " + statusMessage);
                        // inform those interested that the Chromecast connect failed
                        if (callback != null) {
                            callback.onFailure(BelsarioError.newError("COMMAND_FAILED", statusMessage));
                        }
                    }
                }
            });
    }
}
