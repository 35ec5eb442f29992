// Stand-in for the second-screen SDK's tv.belsario.core.session.device.DeviceSessionManager: one
// stand-in TV that RemoteButton's picker connects or disconnects; each change is handed to the app's
// VideoSessionManager. A disconnect stops the TV's video and hands it back to the phone at the TV's position.
package tv.belsario.core.session.device;

import tv.belsario.api.BelsarioContext;
import tv.belsario.core.devices.model.DeviceInstance;
import tv.belsario.core.remote.controller.sync.channel.status.StatusSyncChannel;
import tv.belsario.core.remote.controller.sync.channel.status.VideoStatusInfo;
import tv.belsario.video.session.VideoSessionManager;

public class DeviceSessionManager {
    public static final DeviceInstance STAND_IN_TV = new DeviceInstance("Stand-in TV");

    private static DeviceSessionManager sInstance;

    private DeviceInstance mConnectedDevice;

    public static synchronized DeviceSessionManager getInstance() {
        if (sInstance == null) {
            sInstance = new DeviceSessionManager();
        }
        return sInstance;
    }

    public DeviceSession.State getState() {
        return mConnectedDevice != null ? DeviceSession.State.SCREEN_CONNECTED : DeviceSession.State.DISCONNECTED;
    }

    public DeviceInstance getConnectedDevice() {
        return mConnectedDevice;
    }

    public DeviceInstance getActiveDevice() {
        return mConnectedDevice;
    }

    public void connect(DeviceInstance device) {
        mConnectedDevice = device;
        VideoSessionManager.getInstance().onConnectedDeviceStateChange();
    }

    public void disconnect() {
        StatusSyncChannel channel = (StatusSyncChannel) mConnectedDevice.controller.getSyncChannel();
        VideoStatusInfo playing = channel.getVideoStatusInfo();
        mConnectedDevice = null;
        VideoSessionManager.getInstance().onConnectedDeviceStateChange();
        if (playing != null) {
            channel.report(playing.guid, "INTERRUPTED", playing.position);
            BelsarioContext.getInstance().playOnLocalDevice(playing.guid, playing.position);
        }
    }
}
