// Stand-in for the second-screen SDK's tv.belsario.core.remote.controller.sync.channel.status.VideoStatusInfo:
// the last reported state of the video in progress on a screen.
package tv.belsario.core.remote.controller.sync.channel.status;

public class VideoStatusInfo {
    public String guid;
    public boolean isLive;
    public long position;
    public long duration;
}
