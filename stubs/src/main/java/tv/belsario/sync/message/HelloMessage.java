// Stand-in for the second-screen SDK's tv.belsario.sync.message.HelloMessage: a screen's greeting,
// with the video it is playing, if any.
package tv.belsario.sync.message;

public class HelloMessage extends VideoStatusMessage {
    public boolean isVideoInProgress() {
        return getGUID() != null;
    }
}
