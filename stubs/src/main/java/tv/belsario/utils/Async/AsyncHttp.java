// Stand-in for the second-screen SDK's tv.belsario.utils.Async.AsyncHttp: GET and body-less or text
// POST over OkHttp; answers reach the handler on the main looper.
package tv.belsario.utils.Async;

import android.os.Handler;
import android.os.Looper;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class AsyncHttp {
    private static AsyncHttp sInstance;

    private final OkHttpClient mClient = new OkHttpClient();
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    public static synchronized AsyncHttp getInstance() {
        if (sInstance == null) {
            sInstance = new AsyncHttp();
        }
        return sInstance;
    }

    public void get(String url, AsyncHttpResponseHandler handler) {
        send(url, null, handler);
    }

    public void post(String url, String body, AsyncHttpResponseHandler handler) {
        send(url, RequestBody.create(null, body != null ? body : ""), handler);
    }

    private void send(String url, RequestBody body, final AsyncHttpResponseHandler handler) {
        Request request;
        try {
            Request.Builder builder = new Request.Builder().url(url);
            request = (body != null ? builder.post(body) : builder).build();
        } catch (IllegalArgumentException e) {
            mHandler.post(() -> handler.onFailure(0, null, null, e));
            return;
        }
        mClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                mHandler.post(() -> handler.onFailure(0, null, null, e));
            }

            @Override
            public void onResponse(Call call, Response response) {
                Header[] headers = new Header[response.headers().size()];
                for (int i = 0; i < headers.length; i++) {
                    headers[i] = new Header(response.headers().name(i), response.headers().value(i));
                }
                byte[] res;
                try (ResponseBody responseBody = response.body()) {
                    res = responseBody.bytes();
                } catch (IOException e) {
                    onFailure(call, e);
                    return;
                }
                mHandler.post(() -> handler.onSuccess(response.code(), headers, res));
            }
        });
    }
}
