/*
 * Starts a Google Cast receiver application by the id given to the constructor and reports the new
 * session id through an ICommandCallback. action takes the shared GoogleApiClient from the
 * GoogleCastFacade singleton and fails immediately with GENERIC_ERROR if it is null or not
 * connected. Only then is Cast.CastApi.launchApplication called. Its asynchronous result callback
 * turns a successful status into onSuccess(sessionId) and any other status into a COMMAND_FAILED
 * error carrying the status message.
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
 * Command that is used to launch a ChromeCast app.
 */
public class LaunchAppCommand extends Command<String> {

    /**
     * Receiver application id, fixed at construction, logged and passed as is to
     * launchApplication.
     */
    private String appStoreId;

    public LaunchAppCommand(String appStoreId) {
        this.appStoreId = appStoreId;
    }

    @Override
    protected void action(final ICommandCallback callback) {
		// Check whether we have a Google API Client
    	GoogleApiClient googleApiClient = GoogleCastFacade.getInstance().getGoogleApiClient();
    	
    	// These checks answer synchronously and return early, so launchApplication is only reached
    	// with a connected client.
    	if (googleApiClient == null) {
    		Logger.w(LOG_TAG, "Trying to launch Google Cast App when GoogleApiClient is null!");
    		callback.onFailure(BelsarioError.newError("GENERIC_ERROR", "GoogleApiClient is null"));
    		return;
    	}

    	if (!googleApiClient.isConnected()) {
    		Logger.w(LOG_TAG, "Trying to launch Google Cast App when GoogleApiClient is not connected!");
    		callback.onFailure(BelsarioError.newError("GENERIC_ERROR", "GoogleApiClient is not connected"));
    		return;
    	}
    	
        Logger.d(LOG_TAG, "Launching app with appStoreID=" + appStoreId);
        // Launch the ChromeCast app on the chromecast device using the googleApiClient
        Cast.CastApi.launchApplication(
                googleApiClient,
                appStoreId)
            .setResultCallback(
            new ResultCallback<Cast.ApplicationConnectionResult>() {
                // report success or failure based on the result of the launch application call
                @Override
                public void onResult(Cast.ApplicationConnectionResult result) {
                    // Invoked once the Cast API finishes the launch; the status decides between
                    // the success and failure branches.
                    Status status = result.getStatus();
                    if (status.isSuccess()) {
                        ApplicationMetadata applicationMetadata =
                                result.getApplicationMetadata();
                        String sessionId = result.getSessionId();
                        String applicationStatus = result.getApplicationStatus();
                        // These values only feed the debug log; the launch result passed on is the
                        // session id alone.
                        boolean wasLaunched = result.getWasLaunched();
                        Logger.d(LOG_TAG, "Received sessionID =" + sessionId +
                                " wasLaunched=" + wasLaunched + " appStatus=" +
                                applicationStatus + " appData=" + applicationMetadata.toString());

                        // inform those interested that the Chromecast app launch is successful
                        if (callback != null) {
                            callback.onSuccess(sessionId);
                        }
                    } else {
                        // The status message becomes the detail of the COMMAND_FAILED error given
                        // to onFailure.
                        String statusMessage = result != null && result.getStatus() != null ?
                                result.getStatus().getStatusMessage() :
                                "";
                        Logger.e(LOG_TAG, "error launching app: error = " + statusMessage);
                        // inform those interested that the Chromecast launch failed
                        if (callback != null) {
                            callback.onFailure(BelsarioError.newError("COMMAND_FAILED", statusMessage));
                        }
                    }
                }
            });
    }
}
