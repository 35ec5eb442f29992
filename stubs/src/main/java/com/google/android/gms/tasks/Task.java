// Stand-in for Google Play services' com.google.android.gms.tasks.Task: completes once (see Tasks);
// listeners run on the main looper, those bound to an activity only while it is not finishing.
package com.google.android.gms.tasks;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class Task<TResult> {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private final List<Runnable> mListeners = new ArrayList<>();
    private boolean mComplete;
    private TResult mResult;
    private Exception mException;

    Task() {
    }

    public synchronized boolean isSuccessful() {
        return mComplete && mException == null;
    }

    /**
     * Returns null on failure, where the real getResult throws.
     */
    public synchronized TResult getResult() {
        return mResult;
    }

    public synchronized Exception getException() {
        return mException;
    }

    public Task<TResult> addOnCompleteListener(OnCompleteListener<TResult> listener) {
        return listen(null, () -> listener.onComplete(this));
    }

    public Task<TResult> addOnSuccessListener(Activity activity, OnSuccessListener<? super TResult> listener) {
        return listen(activity, () -> {
            if (mException == null) listener.onSuccess(mResult);
        });
    }

    public Task<TResult> addOnFailureListener(OnFailureListener listener) {
        return addOnFailureListener(null, listener);
    }

    public Task<TResult> addOnFailureListener(Activity activity, OnFailureListener listener) {
        return listen(activity, () -> {
            if (mException != null) listener.onFailure(mException);
        });
    }

    synchronized void complete(TResult result, Exception exception) {
        mResult = result;
        mException = exception;
        mComplete = true;
        for (Runnable listener : mListeners) MAIN.post(listener);
        mListeners.clear();
    }

    private synchronized Task<TResult> listen(Activity activity, Runnable listener) {
        Runnable call = () -> {
            // Real activity-scoped listeners are removed when the activity stops; here only a
            // finishing or destroyed activity skips the call.
            if (activity == null || !(activity.isFinishing() || activity.isDestroyed())) listener.run();
        };
        if (mComplete) MAIN.post(call); else mListeners.add(call);
        return this;
    }
}
