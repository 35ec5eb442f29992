/*
 * Sends a launch request for one app to a device over HTTP and reports the result through the
 * command callback. The URL joins the base URL, the launch path and the app id, with each param
 * key and value percent-encoded into a query string; the POST has no body. Status 200 reports
 * true, while any other status or a transport failure reports an error, so false is never sent.
 */
package tv.belsario.ecp.apps;

import android.net.Uri;

import java.util.Map;

import tv.belsario.utils.Async.AsyncHttp;
import tv.belsario.utils.Async.AsyncHttpResponseHandler;
import tv.belsario.utils.Async.Header;
import tv.belsario.utils.BelsarioError;
import tv.belsario.utils.Command;
import tv.belsario.utils.ICommandCallback;

/**
 * Launches an app on the device with deep-link params: POST baseUrl + "launch/{appId}?{params}".
 * Only HTTP 200 succeeds; any other answer fails, so the command retries.
 */
public class LaunchAppWithParamsCommand extends Command<Boolean> {

    private String appId;
    private String baseUrl;
    private Map<String, String> params;

    public LaunchAppWithParamsCommand(String appId, String baseUrl, Map<String, String> params) {
        this.appId = appId;
        this.baseUrl = baseUrl;
        this.params = params;
    }

    @Override
    protected void action(final ICommandCallback<Boolean> callback) {
        StringBuilder url = new StringBuilder(baseUrl).append(EcpAppController.LAUNCH_PATH).append(appId);
        if (params != null) {
            // The first pair follows '?' and the rest follow '&', in the map's iteration order;
            // for example {a: "x y", b: "1"} gives "?a=x%20y&b=1".
            char separator = '?';
            for (Map.Entry<String, String> param : params.entrySet()) {
                url.append(separator).append(Uri.encode(param.getKey()))
                        .append('=').append(Uri.encode(param.getValue()));
                separator = '&';
            }
        }

        AsyncHttp.getInstance().post(url.toString(), null, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] res) {
                if (statusCode == 200) {
                    callback.onSuccess(true);
                } else {
                    // Another 2xx status such as 204 also lands here and counts as a failure.
                    callback.onFailure(BelsarioError.newError("COMMAND_FAILED", "ECP launch answered " + statusCode));
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] res, Throwable error) {
                // Uses the throwable's message, or a fixed text when no throwable is given.
                callback.onFailure(BelsarioError.newError("GENERIC_ERROR",
                        error != null ? error.getLocalizedMessage() : "Unknown ECP error launching app"));
            }
        });
    }
}
