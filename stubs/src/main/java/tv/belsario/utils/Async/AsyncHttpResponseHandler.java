// Stand-in for the second-screen SDK's tv.belsario.utils.Async.AsyncHttpResponseHandler: an HTTP
// answer of any status goes to onSuccess, a failed exchange to onFailure (statusCode 0).
package tv.belsario.utils.Async;

public abstract class AsyncHttpResponseHandler {
    public abstract void onSuccess(int statusCode, Header[] headers, byte[] res);

    public abstract void onFailure(int statusCode, Header[] headers, byte[] res, Throwable error);
}
