/*
 * Schedules the start of the requested video on the active device, after an implicit stop, as one
 * transaction that can be replaced or refused while it is pending. beginTransaction increments a
 * shared counter, keeps the callback and picks a synchronous or asynchronous path. Both paths copy
 * the requested video and position from the VideoSessionManager and post a StartTask on the UI
 * thread after 100 ms, or after 2000 ms when a current video had to be stopped first. The
 * synchronous path sets the current video at once and answers the callback immediately, saving the
 * old current video so a cancel can restore it. The asynchronous path hands the callback to the
 * StartTask instead. The in-progress flag, the saved video and the counter are static, so every
 * instance shares them, and the StartTask clears the flag and the saved video when it runs.
 */
package tv.belsario.video.session;

import java.util.Locale;
import java.util.concurrent.atomic.AtomicInteger;

import tv.belsario.core.devices.model.DeviceInstance;
import tv.belsario.core.session.device.DeviceSessionManager;
import tv.belsario.model.VideoInfo;
import tv.belsario.utils.Async.AsyncManager;
import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.Logger;
import tv.belsario.utils.BelsarioError;

public class StartVideoTransaction {

    private static final String logTag = "StartVideoTransaction";

    private VideoSessionManager sessionManager;

    /**
     * Copy of the current video taken by a synchronous run before the current video is
     * overwritten. A cancel restores it, and a finishing StartTask clears it.
     */
    private static volatile VideoInfo savedCurrentVideo;
    /**
     * True from scheduling until the StartTask runs or the transaction is cancelled.
     * beginTransaction checks it to decide whether to replace the pending transaction or refuse
     * the new one.
     */
    private static volatile boolean transactionInProgress;
    /**
     * Transaction id source: it is incremented once per accepted beginTransaction, and each
     * StartTask is stamped with the value for logging.
     */
    private static AtomicInteger transactionCounter;

    /**
     * Callback of the latest accepted transaction. cancelPendingTransaction fails it if it is
     * still set.
     */
    private ICommandCallback<Boolean> callback;
    /**
     * Pending runnable, kept so cancelPendingTransaction can remove it from the UI queue.
     */
    private StartTask scheduledTask;

    /**
     * Because the counter and the flag are static, each construction resets them for all
     * instances.
     */
    StartVideoTransaction(VideoSessionManager sessionManager) {
        this.sessionManager = sessionManager;
        StartVideoTransaction.transactionCounter = new AtomicInteger(0);
        transactionInProgress = false;
    }

    /**
     * The session's current video is set before the device start, so getCurrentVideo returns the
     * new video during the delay. The StartTask gets no callback and completesTransaction false,
     * so when it runs it only clears the requested video and ends the transaction.
     */
    private void executeSynchronous() {

        if (sessionManager.getRequestedVideo() != null) {

            // Save the current video.  This needs to be restored if the transaction is cancelled
            saveCurrentVideo();
            long scheduleTime = 100L;

            // Stop implicitly
            if (sessionManager.stopImplicitly()) {
                // A stop was sent, so the start waits longer. That stop also cleared the session's
                // current video, which is why saveCurrentVideo has to run before stopImplicitly.
                scheduleTime = 2000L;
            }

            logTransactionState("ExecuteSynchronousTransaction");

            // Start new video
            VideoInfo videoInfo = sessionManager.getRequestedVideo().copy();
            long videoPosition = sessionManager.getRequestedPosition();

            // Set CurrentVideo as this becomes the current video
            sessionManager.setCurrentVideo(videoInfo, videoPosition);

            // Schedule start
            logTransactionState(String.format(Locale.US,
                    "Transaction [%d]: Scheduling with delay [%d]",
                    transactionCounter.get(), scheduleTime));


            // The id is captured now for the task's logs. The callback is null because success is
            // reported below, not by the task.
            scheduledTask = new StartTask(videoInfo, videoPosition,
                    sessionManager, null, transactionCounter.get(), false);

            AsyncManager.runOnUIDelayed(scheduledTask, scheduleTime);

            transactionInProgress = true;

        } else {
            Logger.w(logTag, "Not executing transaction, requested video is null");
        }

        // Success is reported even when nothing was scheduled because there was no request. The
        // callback is then dropped, so a later cancel does not also fail it.
        if (callback != null) {
            callback.onSuccess(true);
            callback = null;
        }
    }

    /**
     * Reads state through the singleton rather than an instance field, so the static StartTask can
     * call it as well. A null video is logged as N/A.
     */
    private static void logTransactionState(String message) {
        VideoInfo requestedVideo = VideoSessionManager.getInstance().getRequestedVideo();
        VideoInfo currentVideo = VideoSessionManager.getInstance().getCurrentVideo();
        Logger.d(logTag, String.format("%s\n\tRequestedVideo = %s\n\tCurrentVideo = %s",
               message,
               requestedVideo != null ? requestedVideo.getTitle() : "N/A",
                currentVideo != null ? currentVideo.getTitle() : "N/A"));
    }

    /**
     * Unlike the synchronous path, it stops before checking the request and neither saves nor sets
     * the current video. It passes the callback into the StartTask, which reports success only
     * after the device start is issued. With no request, the stop has already happened and the
     * callback fails.
     */
    private void executeAsynchronous() {

        long scheduleTime = 100L;

        // Stop implicitly
        if (sessionManager.stopImplicitly()) {
            scheduleTime = 2000L;
        }

        logTransactionState("ExecuteAsynchronousTransaction");

        // Start new video
        if (sessionManager.getRequestedVideo() != null) {

            VideoInfo videoInfo = sessionManager.getRequestedVideo().copy();
            long videoPosition = sessionManager.getRequestedPosition();

            // Schedule start
            logTransactionState(String.format(Locale.US,
                    "Transaction [%d]: Scheduling with delay [%d]",
                    transactionCounter.get(), scheduleTime));

            // true makes the task set the current video and clear the request after starting.
            scheduledTask = new StartTask(videoInfo, videoPosition,
                    sessionManager, callback, transactionCounter.get(), true);

            AsyncManager.runOnUIDelayed(scheduledTask, scheduleTime);

            transactionInProgress = true;

        } else if (callback != null) {
            callback.onFailure(BelsarioError.newError("GENERIC_ERROR",
                    "Trying to start video with null requested video"));
        }
    }

    /**
     * Acts only while a transaction is flagged. After a synchronous run the callback is already
     * null, so only an asynchronous caller is told of the cancel.
     */
    private void cancelPendingTransaction() {
        if (transactionInProgress) {

            if (scheduledTask != null) {
                AsyncManager.cancelUIRunnable(scheduledTask);
                scheduledTask = null;
            }

            // Do this here, since the StartTask Runnable may not run
            restoreSavedCurrentVideo();
            transactionInProgress = false;

            if (callback != null) {
                callback.onFailure(BelsarioError.newError("COMMAND_CANCELLED",
                        "Old start video transaction cancelled"));
            }
            logTransactionState(String.format(Locale.US, "Transaction [%d]: Cancelled", transactionCounter.get()));
        }
    }

    /**
     * With no current video, the saved value is left as it was.
     */
    private void saveCurrentVideo() {
        if (sessionManager.getCurrentVideo() != null) {
            savedCurrentVideo = sessionManager.getCurrentVideo().copy();
        }
    }

    private static void clearSavedCurrentVideo() {
        savedCurrentVideo = null;
    }

    /**
     * Restores at position 0, not the old position, and clears the saved copy so it is restored at
     * most once.
     */
    private void restoreSavedCurrentVideo() {
        if (savedCurrentVideo != null) {
            sessionManager.setCurrentVideo(savedCurrentVideo, 0);
            clearSavedCurrentVideo();
        }
    }

    /**
     * While a transaction is in progress, replaceExisting chooses between cancelling that
     * transaction and failing the new callback without touching any state. For example, a second
     * start with replaceExisting false while the first task is still queued gets
     * COMMAND_CANCELLED, and the first task continues.
     */
    public void beginTransaction(final ICommandCallback<Boolean> callback, boolean replaceExisting,
                                 boolean executeSync) {
        if (transactionInProgress) {
            if (replaceExisting) {
                // Start this new transaction
                Logger.v(logTag, "Cancelling previous transaction");
                cancelPendingTransaction();
            } else {
                // Just do nothing
                Logger.v(logTag, "Cancelling new transaction, transaction already in progress");
                if (callback != null) {
                    callback.onFailure(BelsarioError.newError("COMMAND_CANCELLED",
                            "New start video transaction cancelled"));
                }
                return;
            }
        }

        // Increment the transaction ID
        transactionCounter.getAndIncrement();
        logTransactionState(String.format(Locale.US, "Transaction [%d]: Executing", transactionCounter.get()));

        // The callback is kept so a later cancel can fail it; a synchronous run answers and drops it at once.
        this.callback = callback;

        if (executeSync) {
            executeSynchronous();
        } else {
            executeAsynchronous();
        }
    }

    /**
     * Captures the video and position at scheduling time, so it starts the video chosen then even
     * if the session's request changes during the delay. It looks up the active device only when
     * it runs.
     */
    private static class StartTask implements Runnable {
        private VideoInfo video;
        private long position;
        private VideoSessionManager sessionManager;
        private ICommandCallback<Boolean> callback;
        private int transactionId;
        private boolean completesTransaction;

        StartTask(VideoInfo video, long position, VideoSessionManager sessionManager,
                  ICommandCallback<Boolean> callback, int transactionId, boolean completesTransaction) {
            this.video = video;
            this.position = position;
            this.sessionManager = sessionManager;
            this.callback = callback;
            this.transactionId = transactionId;
            this.completesTransaction = completesTransaction;
        }

        @Override
        public void run() {
            DeviceInstance connectedDevice =
                    DeviceSessionManager.getInstance().getActiveDevice();

            // A video, an active device and its controller must all be present when the task runs;
            // otherwise it logs them and falls through to the failure tail.
            if (video != null && connectedDevice != null && connectedDevice.controller != null) {
                logTransactionState(String.format(Locale.US,
                        "Transaction [%d] Executing start video: %s",
                        transactionId, video.getTitle()));

                connectedDevice.controller.start(video, position);

                if(completesTransaction) {
                    // Explicitly set the current video
                    sessionManager.setCurrentVideo(video, position);

                    // Clear requested video so that it doesn't play ever again
                    sessionManager.setRequestedVideo(null, 0);

                    // Transaction is complete
                    clearSavedCurrentVideo();
                    transactionInProgress = false;

                    logTransactionState(String.format(Locale.US, "Transaction [%d]: Finished",
                            transactionId));
                    if (callback != null) {
                        callback.onSuccess(true);
                        callback = null;
                    }
                    // Returns early so that the shared tail below, which reports failure, is
                    // skipped.
                    return;
                } else {
                    sessionManager.setRequestedVideo(null, 0);
                }
            } else {
                logTransactionState(String.format(Locale.US,
                        "Transaction [%d] Failed: Video not started: " +
                                "requestedVideo = %s," +
                                "connectedDevice = %s, " +
                                "controller = %s",
                        transactionId,
                        video,
                        connectedDevice,
                        connectedDevice != null ? connectedDevice.controller : "null"));
            }
            // Reached after a start with completesTransaction false or after a missing device or
            // controller, and the transaction ends here in both cases. Only the asynchronous path
            // gives the task a callback, so only there does a missing device lead to onFailure.
            clearSavedCurrentVideo();
            transactionInProgress = false;

            logTransactionState(String.format(Locale.US, "Transaction [%d]: Finished",
                    transactionId));

            if (callback != null) {
                callback.onFailure(BelsarioError.newError(""));
                callback = null;
            }
        }
    }
}
