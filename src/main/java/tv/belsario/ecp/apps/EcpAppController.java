/*
 * Controls one app, identified by the id fixed at construction, on a device reached through HTTP
 * requests built from the device's base URL. Keypresses, the content-id launch and the installed
 * check call the AsyncHttp singleton directly and turn the response into a Boolean on an
 * ICommandCallback. Launching with parameters and opening the app store go through separate
 * command objects with their own retry settings, and a plain launch is handed to an
 * EcpCommandHelper. The paths appended here have no leading slash, so device.baseUrl is expected
 * to end with one.
 */
package tv.belsario.ecp.apps;

import java.util.Map;

import tv.belsario.core.apps.controllers.base.common.EcpAppService;
import tv.belsario.core.apps.controllers.base.common.EcpCommandHelper;
import tv.belsario.core.devices.model.Device;
import tv.belsario.utils.Async.AsyncHttp;
import tv.belsario.utils.Async.AsyncHttpResponseHandler;
import tv.belsario.utils.Async.AsyncXMLHttpResponseHandler;
import tv.belsario.utils.Async.Header;
import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.Logger;
import tv.belsario.utils.BelsarioError;

public class EcpAppController implements EcpAppService {

    private static final String LOG_TAG = EcpAppController.class.getSimpleName();

    /* Our private data */
    private String appId;
    /**
     * Its baseUrl is read anew at every request, so later calls see any change to it.
     */
    private Device device;
    /**
     * launchApp delegates to this helper, which is given this controller at construction.
     */
    private EcpCommandHelper commandHelper;

    /* Constructor */
    public EcpAppController(String appId, Device device) {
        this.appId = appId;
        this.device = device;

        commandHelper =new EcpCommandHelper(this);
    }



    // Ecp paths
    // Path to fetch the list of apps on the device
    public static final String QUERY_APPS_PATH = "query/apps";
    // Path to launch an app
    public static final String LAUNCH_PATH = "launch/";
    // Path to launch an app store app with contentID
    public static final String LAUNCH_CONTENT_PATH = "launch/11?contentID=";
    // Path for keypress
    public static final String KEYPRESS_PATH = "keypress/";
    // Keypress value for HOME
    public static final String KEYPRESS_HOME_PATH = KEYPRESS_PATH + "home";
    // Keypress value for SELECT
    public static final String KEYPRESS_SELECT_PATH = KEYPRESS_PATH + "select";
    // Keypress value for Lit_z
    public static final String KEYPRESS_LIT_Z_PATH = KEYPRESS_PATH + "Lit_z";


    /**
     * keyCode is appended as is, so "home" gives baseUrl + "keypress/home", the same path as
     * KEYPRESS_HOME_PATH.
     */
    public void sendKeypress(String keyCode, final ICommandCallback<Boolean> callback) {
        String url = device.baseUrl + KEYPRESS_PATH + keyCode;

        AsyncHttp httpClient = AsyncHttp.getInstance();

        httpClient.post(url, null, new AsyncHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] res, Throwable error) {
                // In case of failure, just send failure to the command callback
                if (callback != null) {
                    // The error text comes from the throwable when present, otherwise a fixed
                    // default message.
                    callback.onFailure(BelsarioError.newError(
                            "GENERIC_ERROR",
                            error != null ? error.getLocalizedMessage() : "Unknown ECP error launching app store"));
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] res) {

                // Only status 200 counts as success. Any other status that still reaches onSuccess
                // produces onSuccess(false) rather than a failure, so callers must check the
                // Boolean.
                if (statusCode == 200) {
                    if (callback != null) {
                        callback.onSuccess(true);
                    }
                } else {
                    if (callback != null) {
                        callback.onSuccess(false);
                    }
                }
            }
        });
    }

    public void launchAppWithParams(Map<String, String> deepLink, ICommandCallback<Boolean> callback) {
        String url =device.baseUrl;
        // The parameterised launch is given 20 retries and a timeout of 60000, while
        // launchAppStore gets only 2 retries.
        new LaunchAppWithParamsCommand(appId, url, deepLink).setRetries(20).setTimeout(60000L).execute(callback);
    }

    public void launchAppStore(ICommandCallback<Boolean> callback) {
        new LaunchAppStoreCommand(device).setRetries(2).execute(callback);
    }

    public void launchApp(ICommandCallback<Boolean> callback) {
        // The launch itself is performed by the helper rather than by a request built here.
        commandHelper.launchApp(callback);
    }

    public void launchAppStoreWithContentId(final ICommandCallback<Boolean> callback) {
        // With appId "12345", the URL becomes baseUrl + "launch/11?contentID=12345".
        String url = device.baseUrl + LAUNCH_CONTENT_PATH + appId;

        AsyncHttp httpClient = AsyncHttp.getInstance();

        httpClient.post(url, null, new AsyncHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] res, Throwable error) {
                // In case of failure, just send failure to the command callback
                callback.onFailure(BelsarioError.newError(
                        "GENERIC_ERROR",
                        error != null ? error.getLocalizedMessage() : "Unknown ECP error launching app store"));
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] res) {
                // As in sendKeypress, a non-200 response is reported as onSuccess(false), not as a
                // failure.
                callback.onSuccess(statusCode == 200);
            }
        });
    }

    public void pressLitZ(ICommandCallback<Boolean> callback) {
        // Produces baseUrl + "keypress/Lit_z", the same path as KEYPRESS_LIT_Z_PATH.
        sendKeypress("Lit_z", callback);
    }

    /**
     * Query the app list known to the device, and look for this app
     */
    @Override
    public void isAppInstalled(final ICommandCallback<Boolean> callback) {

        // The handler is kept in a final local so that onSuccess can read its found flag after
        // parsing.
        final AppSearchHandler handler = new AppSearchHandler(appId);

        String url = device.baseUrl + QUERY_APPS_PATH;
        Logger.v(LOG_TAG, "Polling for app with id " + appId);

        AsyncHttp.getInstance().get(url, new AsyncXMLHttpResponseHandler<AppSearchHandler>(handler) {
            @Override
            public void  onSuccess (int statusCode, Header[] headers) {
                // The handler sets found to true just before throwing its interruption exception
                // at the first app element whose id matches appId ignoring case; if no element
                // matches, found stays false.
                callback.onSuccess(handler.found);
                Logger.d(LOG_TAG, "Is App with id " + appId + " installed? " + handler.found);
            }

            @Override
            public void onFailure (int statusCode, Header[] headers, Throwable throwable) {
                // Transport or parse failures are reported as GENERIC_ERROR, which is distinct
                // from the app simply not being listed.
                callback.onFailure(BelsarioError.newError(
                        "GENERIC_ERROR",
                        throwable != null ? throwable.getLocalizedMessage() : "Unknown ECP error check if app is available"));
            }
        });

    }

    @Override
    public String getAppId() {
        return appId;
    }


}
