/*
 * Holds the video state for the connected device: the video the user requested, the video the
 * device is playing (current) and a cast-icon video, each with a position. Device state changes
 * arrive through onConnectedDeviceStateChange, which subscribes to the device's sync channel,
 * adopts any video already in progress and starts the requested video through
 * StartVideoTransaction. Status messages from the device then update or clear the current video
 * and are re-emitted to this emitter's receivers; stops and disconnects emit INTERRUPTED or FAILED
 * messages of their own. Metadata arrives asynchronously through fetchVideoInfo, which replaces
 * the current or requested video only while the fetched GUID still matches.
 */
package tv.belsario.video.session;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import tv.belsario.api.ScreenType;
import tv.belsario.api.VideoStreamInfo;
import tv.belsario.api.BelsarioContext;
import tv.belsario.core.devices.model.DeviceInstance;
import tv.belsario.core.remote.controller.sync.channel.status.StatusSyncChannel;
import tv.belsario.core.remote.controller.sync.channel.status.VideoStatusInfo;
import tv.belsario.core.session.device.DeviceSession;
import tv.belsario.core.session.device.DeviceSessionManager;
import tv.belsario.model.VideoInfo;
import tv.belsario.sync.channel.base.SyncMessageEmitter;
import tv.belsario.sync.message.HelloMessage;
import tv.belsario.sync.message.SyncMessage;
import tv.belsario.sync.message.VideoStatusMessage;
import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.Logger;
import tv.belsario.utils.BelsarioError;

public class VideoSessionManager extends SyncMessageEmitter
        implements SyncMessageEmitter.SyncMessageReceiver {

    private final String logTag = getClass().getSimpleName();

    /**
     * Created lazily by getInstance. StartVideoTransaction logs through it, while each transaction
     * acts on the manager that created it.
     */
    private static VideoSessionManager sInstance;

    /**
     * Device whose sync channel this object receives. It is set in onConnectedDeviceStateChange
     * and cleared by onDisconnect.
     */
    private DeviceInstance connectedDevice;

    /**
     * Video to start next. A StartTask clears it after a device start, and
     * switchRequestedToCurrent and clearRequestedAndCurrent also clear it.
     */
    private VideoInfo requestedVideo;
    private long requestedPosition;

    private VideoInfo castIconVideo;
    private long castIconPosition;

    /**
     * Reset to false by setRequestedVideo, saveCurrentToRequested, switchRequestedToCurrent and
     * clearRequestedAndCurrent, but not by switchCastIconToRequested. In this class it is read
     * only by describeState and isAutoPlayDisabled.
     */
    private boolean autoPlayDisabled;

    /**
     * Video the device is playing, as far as this object knows. Status messages and start
     * transactions set it, and stop, finish, failure and disconnect clear it.
     */
    private VideoInfo currentVideo;
    private long currentPosition;

    /**
     * Built with this instance, so each manager has its own transaction object, although the
     * transaction's flag and counter are static and shared.
     */
    private StartVideoTransaction startTransaction;

    public static VideoSessionManager getInstance() {
        if(sInstance == null) {
            sInstance = new VideoSessionManager();
        }
        return sInstance;
    }

    public VideoSessionManager() {
        startTransaction = new StartVideoTransaction(this);
    }

    /**
     * Fails the callback without starting when no device is attached, nothing is requested, or the
     * requested GUID equals the current one ignoring case. For example, requesting "ABC" while
     * "abc" is current fails at once. Otherwise it fetches stream info for the device's screen
     * type.
     */
    private void startRequestedVideo(final ICommandCallback<Boolean> callback,
                                     final boolean replaceExisting, final boolean synchronous) {

        if (connectedDevice == null) {
            String msg = "start: Error - connectedDevice is null";
            Logger.e(logTag,msg);

            if (callback != null) {
                callback.onFailure(BelsarioError.newError(""));
            }
            return;
        }

        ScreenType screenType = connectedDevice.getDeviceInfo().getScreenType();

        if (requestedVideo == null || (currentVideo != null
                && currentVideo.getGUID().equalsIgnoreCase(requestedVideo.getGUID()))) {

            String msg = "start: Error - Requesting video\n" +
                    requestedVideo + "\n" +
                    "CurrentVideo " + currentVideo + "\n";

            Logger.e(logTag,msg);

            if (callback != null) {
                callback.onFailure(BelsarioError.newError(""));
            }
            return;
        }

        // The transaction begins only after stream info arrives, so replaceExisting is applied
        // against whatever is pending at that later moment. A fetch failure passes its error to
        // the callback.
        requestedVideo.fetchStreamInfo(screenType, new ICommandCallback<VideoStreamInfo>() {
            @Override
            public void onSuccess(VideoStreamInfo videoStreamInfo) {
                startTransaction.beginTransaction(callback, replaceExisting, synchronous);
            }

            @Override
            public void onFailure(final BelsarioError error) {
                String msg = "WARNING - Could not fetch streaminfo for %@. " +
                        "Will try to play on phone by default." + requestedVideo;
                Log.w("VZBSDK", msg);

                Logger.w("VZBSDK", msg);

                if (callback != null) {
                    callback.onFailure(error);
                }
            }
        });
    }

    /**
     * Sent through LocalBroadcastManager, so only receivers registered with it in this app get the
     * intent.
     */
    private void broadcastVideoInfoUpdate() {
        // Broadcast notification indicating that the current video info is updated
        Context context = BelsarioContext.getInstance().getContext();
        LocalBroadcastManager.getInstance(context).sendBroadcast(
                new Intent("tv.belsario.action.CURRENT_VIDEO_INFO_UPDATED"));
    }

    /**
     * Builds the multi-line dump used in debug logs. The auto-play line shows the inverse of
     * autoPlayDisabled.
     */
    private String describeState() {

        String description =
            "\n" +
            "------------------------------------\n" +
            "Current Video Model\n" +
            "------------------------------------\n";

        description +=
                String.format("CurrentVideoInfo               = %s\n", currentVideo) +
                String.format("CurrentVideoPosition           = %s\n", currentPosition) +
                String.format("RequestedCastIconVideoInfo     = %s\n", castIconVideo) +
                String.format("RequestedCastIconVideoPosition = %s\n", castIconPosition) +
                String.format("RequestedVideoInfo             = %s\n", requestedVideo) +
                String.format("RequestedVideoPosition         = %s\n", requestedPosition) +
                String.format("RequestedVideoAutoPlay         = %s\n", !autoPlayDisabled) +
                "------------------------------------\n";

        return description;
    }

    // ---------------------------------------------------------
    // Current Video
    // ---------------------------------------------------------

    public void seek(long position) {
        // Ignored without a current video, a device or a controller; play and pause below follow
        // the same rule.
        if (currentVideo != null && connectedDevice != null && connectedDevice.controller != null) {
            Logger.d(logTag, "Calling seek on " + currentVideo + " to " + position);
            connectedDevice.controller.seek(currentVideo, position);
        }
    }

    /**
     * Builds a new current video only when the GUID differs from the current one. It starts from a
     * bare VideoInfo holding the GUID and live flag, then uses a copy of the requested video if
     * the GUIDs match, and otherwise fetches metadata in the background. For example, a status for
     * the requested GUID at 30000 makes the current video a copy of the request at position 30000.
     */
    public void setCurrentVideoFromStatus(String guid, boolean isLive, long position, long duration) {
        if (currentVideo == null || !currentVideo.getGUID().equals(guid)) {
            VideoInfo videoInfo = new VideoInfo();
            videoInfo.setGUID(guid);
            videoInfo.setLive(isLive);
            currentVideo = videoInfo;
            currentPosition = position;

            if(requestedVideo != null && guid.equals(requestedVideo.getGUID())) {
                currentVideo = requestedVideo.copy();
            } else {
                fetchVideoInfo(guid);
            }

            Logger.d(logTag, "Updated with new video\n " + describeState());
        }
        // Applied on every call, including when the GUID is unchanged, so repeated status messages
        // keep the position up to date.
        currentPosition = position;
    }

    /**
     * Gets the requested video by the user
     * @return the requested video info object
     */
    public VideoInfo getRequestedVideo() {
        return requestedVideo;
    }

    public long getRequestedPosition() {
        return requestedPosition;
    }

    /**
     * Sets the requested video to be played by the user
     */
    public void setRequestedVideo(VideoInfo videoInfo, long videoPosition) {
        // Passing null clears the request, as the StartTask does after a start. A non-null video
        // whose info is not fetched starts a metadata fetch, which later replaces requestedVideo
        // if the GUID still matches.
        requestedVideo = videoInfo;
        requestedPosition = videoPosition;
        autoPlayDisabled = false;

        if (videoInfo != null && !videoInfo.isInfoFetched()) {
            fetchVideoInfo(requestedVideo.getMetadata().getGUID());
        }

        Logger.d(logTag, "After setRequestedVideo\n" + describeState());
    }

    /**
     * Replaces any pending transaction and takes the synchronous path, so the callback succeeds
     * once the start is scheduled, not when the device actually starts.
     */
    public void startVideo(final ICommandCallback<Boolean> callback) {
        startRequestedVideo(callback, true, true);
    }

    /**
     * StartVideoTransaction calls this before each start, and a true result selects the 2000 ms
     * delay.
     */
    public boolean stopImplicitly() {
        return stopVideo("stop_implicit");
    }

    public void setAutoPlayDisabled(boolean autoPlayDisabled) {
        this.autoPlayDisabled = autoPlayDisabled;
    }

    /**
     * Stops the current video
     *
     * @return true if stop was successfully issued, false if there isn't a valid current video
     * for stop
     */
    public boolean stopVideo(String reason) {
        // Emits INTERRUPTED and clears the current video even when there is no controller to
        // receive the stop.
        if (currentVideo != null) {
            Logger.d(logTag, "Calling stop on " + currentVideo);

            if (connectedDevice != null && connectedDevice.controller != null) {
                connectedDevice.controller.stop(currentVideo, reason);
            }

            VideoStatusMessage message = new VideoStatusMessage();
            message.setGUID(currentVideo.getGUID());
            message.setVideoStatus("INTERRUPTED");

            emit(message);

            clearCurrentVideo();
            return true;
        }
        return false;
    }

    public void playCurrentVideo() {
        if (currentVideo != null && connectedDevice != null && connectedDevice.controller != null) {
            Logger.d(logTag, "Calling play on " + currentVideo);
            connectedDevice.controller.play(currentVideo);
        }
    }

    public void pauseCurrentVideo() {
        if (currentVideo != null && connectedDevice != null && connectedDevice.controller != null) {
            Logger.d(logTag, "Calling pause on " + currentVideo);
            connectedDevice.controller.pause(currentVideo);
        }
    }

    /**
     * Only DISCONNECTED and SCREEN_CONNECTED are handled. If the device is the same one, nothing
     * happens. A different non-null device replaces the old one after onDisconnect, and a null
     * device means disconnect.
     */
    public void onConnectedDeviceStateChange() {

        DeviceSession.State state = DeviceSessionManager.getInstance().getState();
        DeviceInstance device = DeviceSessionManager.getInstance().getConnectedDevice();
        // Only handle the disconnected and screen connected states
        if (state != DeviceSession.State.DISCONNECTED && state != DeviceSession.State.SCREEN_CONNECTED) {
            return;
        }

        Logger.d(logTag, "onConnectedDeviceStateChange");

        if (connectedDevice != null && connectedDevice.equals(device)) {
            // No change in target device. Ignore
            return;
        }

        if (device != null) {
            // Possible edge case: a new device while the existing one is not disconnected
            if (connectedDevice != null) {
                onDisconnect();
            }

            this.connectedDevice = device;

            // Connect to the device and listen to syncChannel updates
            connectedDevice.controller.getSyncChannel().addReceiver(this);

            // Check if VIP on screen
            if (connectedDevice.controller.isVideoInProgress()) {
                Logger.d(logTag, String.format("[%s] VIP on device", connectedDevice.friendlyName));

                // The cast requires the controller's sync channel to be a StatusSyncChannel.
                VideoStatusInfo statusInfo =
                        ((StatusSyncChannel)connectedDevice.controller.getSyncChannel()).getVideoStatusInfo();

                setCurrentVideoFromStatus(statusInfo.guid, statusInfo.isLive,
                        statusInfo.position, statusInfo.duration);

            } else {
                Logger.d(logTag, String.format("[%s] NO VIP on device", connectedDevice.friendlyName));
            }

            // Checked after the in-progress video has been adopted, so a device already playing
            // the requested video is not restarted.
            if (requestedVideo != null &&
                    (currentVideo == null || !currentVideo.getGUID().equals(requestedVideo.getGUID()))) {

                // Start the requested video if it isn't already the current one
                Logger.v(logTag, String.format("Starting video from model: [\"%s\" %s on %s",
                        requestedVideo.getTitle(),
                        requestedPosition,
                        device.friendlyName));

                startRequestedVideo(new ICommandCallback<Boolean>() {
                    @Override
                    public void onSuccess(Boolean started) {
                        Logger.v(logTag, "Start video from model success");
                    }

                    @Override
                    public void onFailure(BelsarioError error) {
                        Logger.e(logTag, "Start video from model failure");
                    }
                }, false, false);
            }

        } else {
            onDisconnect();
        }
    }

    /**
     * Because fetchVideoInfo replaces the current video only when its GUID matches, and the
     * current video is now null, the fetch updates the requested video if it has this GUID and
     * leaves the current video null.
     */
    public void replaceCurrentVideo(String GUID) {
        currentVideo = null;
        currentPosition = 0;

        fetchVideoInfo(GUID);
    }

    // ---------------------------------------------------------
    // Cast Icon Video
    // ---------------------------------------------------------

    public void setCastIconVideo(VideoInfo videoInfo, long videoPosition) {
        castIconVideo = videoInfo;
        castIconPosition = videoPosition;

        Logger.d(logTag, "After setRequestedCastIconVideo\n" + describeState());
    }

    public VideoInfo getCastIconVideo() {
        return castIconVideo;
    }

    /**
     * Requires a cast-icon video, since it is copied. Unlike setRequestedVideo, this starts no
     * metadata fetch and leaves autoPlayDisabled unchanged.
     */
    public void switchCastIconToRequested() {
        requestedVideo = castIconVideo.copy();
        requestedPosition = castIconPosition;

        castIconVideo = null;
        castIconPosition = 0;

        Logger.d(logTag, "After switchCastIconVideoToRequestedVideo\n" + describeState());
    }

    // ---------------------------------------------------------
    // Current Video Metadata
    // ---------------------------------------------------------

    /**
     * Gets the current played video info (i.e current video)
     *
     * @return the current video info
     */
    public VideoInfo getCurrentVideo() {
        return currentVideo;
    }

    public long getCurrentPosition() {
        return currentPosition;
    }

    public boolean isAutoPlayDisabled() {
        return autoPlayDisabled;
    }

    /**
     * Requires a current video. Its position becomes the requested position, which a later start
     * passes to the controller.
     */
    public void saveCurrentToRequested() {
        requestedVideo = currentVideo.copy();
        requestedPosition = currentPosition;
        autoPlayDisabled = false;

        Logger.d(logTag, "After saveCurrentToRequestedVideo\n" + describeState());
    }

    /**
     * Requires a requested video. It moves the request to current without contacting the device.
     */
    public void switchRequestedToCurrent() {
        currentVideo = requestedVideo.copy();
        currentPosition = requestedPosition;

        requestedVideo = null;
        requestedPosition = 0;
        autoPlayDisabled = false;

        Logger.d(logTag, "After switchRequestedToCurrentVideo\n" + describeState());
    }

    /**
     * Only VideoStatusMessage is handled. A finished, interrupted or failed video, or an
     * interrupted ad, for the current GUID is re-emitted and clears the current video; such a
     * message for another GUID is dropped. Any other status updates the current video and position
     * and is then re-emitted, unless it is a HelloMessage reporting no video in progress.
     */
    @Override
    public void onReceive(SyncMessage message) {
        Logger.v(logTag, "Sync message update: " + message.toString());
        if (message instanceof VideoStatusMessage) {
            VideoStatusMessage videoMessage = (VideoStatusMessage)message;

            if(("FINISHED").equals(videoMessage.getVideoStatus()) ||
                    ("INTERRUPTED").equals(videoMessage.getVideoStatus()) ||
                    ("INTERRUPTED").equals(videoMessage.getAdStatus()) ||
                    ("FAILED").equals(videoMessage.getVideoStatus())) {
                // Do not process the message if it is not for the current video
                if(currentVideo != null && videoMessage.getGUID().equals(currentVideo.getGUID())) {
                    Logger.d(logTag, "Current video finished/interrupted/failed");
                    emit(videoMessage);
                    clearCurrentVideo();
                }

            } else {
                if((message instanceof HelloMessage) &&
                        !((HelloMessage)message).isVideoInProgress()) {
                    // No video in progress, nothing to update
                    return;
                }

                // Updating info on current video here
                setCurrentVideoFromStatus(videoMessage.getGUID(),
                        videoMessage.isLive(),
                        videoMessage.getVideoPosition(),
                        videoMessage.getVideoDuration());

                emit(videoMessage);
            }
        }
    }

    public void clearRequestedAndCurrent() {
        clearCurrentVideo();

        requestedVideo = null;
        requestedPosition = 0;
        autoPlayDisabled = false;

        Logger.d(logTag, "After clearRequestedAndCurrentVideo\n" + describeState());
    }

    /**
     * Neither emits a message nor contacts the device. stopVideo and onDisconnect emit their
     * message before calling this.
     */
    public void clearCurrentVideo() {
        currentVideo = null;
        currentPosition = 0;

        Logger.d(logTag, "After clearCurrentVideo\n" + describeState());
    }

    /**
     * Does nothing when no device is attached. The requested video is kept, so it is started when
     * the next device connects.
     */
    public void onDisconnect() {
        if (connectedDevice != null) {
            if (connectedDevice.controller != null) {
                connectedDevice.controller.getSyncChannel().removeReceiver(this);
            }

            if (currentVideo != null) {
                VideoStatusMessage message = new VideoStatusMessage();
                message.setGUID(currentVideo.getGUID());
                message.setVideoStatus("FAILED");

                emit(message);
            }

            clearCurrentVideo();
            connectedDevice = null;
        }
    }

    /**
     * Fetches through a throwaway VideoInfo. On success it replaces whichever of the current and
     * requested videos has the fetched GUID, so a result that arrives after the video changed is
     * ignored. Only a current-video update is broadcast, and failures are only logged.
     */
    public void fetchVideoInfo(final String GUID) {
        new VideoInfo().fetchVideoInfo(GUID, new ICommandCallback<VideoInfo>() {
            @Override
            public void onSuccess(VideoInfo fetchedVideo) {
                if(currentVideo != null &&
                        currentVideo.getGUID().equals(fetchedVideo.getGUID())) {

                    currentVideo = fetchedVideo;
                    Logger.d(logTag, "Fetched current video info\n" + describeState());

                    broadcastVideoInfoUpdate();
                }

                if(requestedVideo != null &&
                        requestedVideo.getGUID().equals(fetchedVideo.getGUID())) {
                    requestedVideo = fetchedVideo;
                    Logger.d(logTag, "Fetched requested video info\n" + describeState());
                }
            }

            @Override
            public void onFailure(BelsarioError error) {
                Logger.d(logTag, String.format("[%s] Failed to fetch videoInfo  %s", GUID, error.getMessage()));
            }
        });
    }

    /**
     * Stores videoInfo.copy(), so videoInfo must not be null. StartVideoTransaction uses this both
     * to start and to restore the saved video at position 0.
     */
    public void setCurrentVideo(VideoInfo videoInfo, long videoPosition) {
        currentVideo = videoInfo.copy();
        currentPosition = videoPosition;
    }
}
