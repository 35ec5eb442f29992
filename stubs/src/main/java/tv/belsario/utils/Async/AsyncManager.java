// Stand-in for the second-screen SDK's tv.belsario.utils.Async.AsyncManager: delayed runnables on the
// main looper.
package tv.belsario.utils.Async;

import android.os.Handler;
import android.os.Looper;

public class AsyncManager {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    public static void runOnUIDelayed(Runnable runnable, long delayMillis) {
        MAIN.postDelayed(runnable, delayMillis);
    }

    public static void cancelUIRunnable(Runnable runnable) {
        MAIN.removeCallbacks(runnable);
    }
}
