// Stand-in for the second-screen SDK's tv.belsario.utils.Command: runs action() on the main looper,
// retries it on failure up to setRetries times, fails with TIMEOUT after setTimeout ms, and answers
// once, on the main looper.
package tv.belsario.utils;

import android.os.Handler;
import android.os.Looper;

public abstract class Command<T> {
    private static final long RETRY_DELAY = 1000L;

    protected final String LOG_TAG = getClass().getSimpleName();

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private int mRetries;
    private long mTimeout;
    private int mAttempt;
    private boolean mDone;
    private ICommandCallback<T> mCallback;

    protected abstract void action(ICommandCallback<T> callback);

    public Command<T> setRetries(int retries) {
        mRetries = retries;
        return this;
    }

    public Command<T> setTimeout(long timeout) {
        mTimeout = timeout;
        return this;
    }

    public void execute(ICommandCallback<T> callback) {
        mCallback = callback;
        if (mTimeout > 0) {
            mHandler.postDelayed(() -> finish(null,
                    BelsarioError.newError("TIMEOUT", LOG_TAG + " timed out after " + mTimeout + " ms")), mTimeout);
        }
        mHandler.post(this::attempt);
    }

    private void attempt() {
        if (mDone) return;
        final int attempt = ++mAttempt;
        action(new ICommandCallback<T>() {
            @Override
            public void onSuccess(T result) {
                mHandler.post(() -> finish(result, null));
            }

            @Override
            public void onFailure(BelsarioError error) {
                mHandler.post(() -> {
                    if (mDone || attempt != mAttempt) return;
                    if (attempt <= mRetries) {
                        Logger.w(LOG_TAG, "Attempt " + attempt + " failed (" + error + "), retrying");
                        mHandler.postDelayed(Command.this::attempt, RETRY_DELAY);
                    } else {
                        finish(null, error);
                    }
                });
            }
        });
    }

    private void finish(T result, BelsarioError error) {
        if (mDone) return;
        mDone = true;
        mHandler.removeCallbacksAndMessages(null);
        if (mCallback == null) return;
        if (error == null) {
            mCallback.onSuccess(result);
        } else {
            mCallback.onFailure(error);
        }
    }
}
