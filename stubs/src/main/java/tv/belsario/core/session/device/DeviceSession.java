// Stand-in for the second-screen SDK's tv.belsario.core.session.device.DeviceSession: its states.
package tv.belsario.core.session.device;

public class DeviceSession {
    public enum State {
        DISCONNECTED,
        SCREEN_CONNECTED
    }
}
