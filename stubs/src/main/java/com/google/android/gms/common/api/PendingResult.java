// Stand-in for Google Play services' com.google.android.gms.common.api.PendingResult: whoever
// produces it calls setResult once; the callback gets the result on the main looper.
package com.google.android.gms.common.api;

import android.os.Handler;
import android.os.Looper;

public class PendingResult<R extends Result> {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private R mResult;
    private ResultCallback<? super R> mCallback;

    /**
     * Public here; the real PendingResult is abstract and is completed only inside Play services.
     */
    public synchronized void setResult(R result) {
        mResult = result;
        deliver();
    }

    public synchronized void setResultCallback(ResultCallback<? super R> callback) {
        mCallback = callback;
        deliver();
    }

    private void deliver() {
        if (mResult == null || mCallback == null) return;
        R result = mResult;
        ResultCallback<? super R> callback = mCallback;
        mCallback = null;
        MAIN.post(() -> callback.onResult(result));
    }
}
