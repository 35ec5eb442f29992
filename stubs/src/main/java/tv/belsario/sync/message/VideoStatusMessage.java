// Stand-in for the second-screen SDK's tv.belsario.sync.message.VideoStatusMessage: a screen's report
// on one video.
package tv.belsario.sync.message;

public class VideoStatusMessage extends SyncMessage {
    private String mGUID;
    private String mVideoStatus;
    private String mAdStatus;
    private boolean mLive;
    private long mVideoPosition;
    private long mVideoDuration;

    public String getGUID() {
        return mGUID;
    }

    public void setGUID(String GUID) {
        mGUID = GUID;
    }

    public String getVideoStatus() {
        return mVideoStatus;
    }

    public void setVideoStatus(String videoStatus) {
        mVideoStatus = videoStatus;
    }

    public String getAdStatus() {
        return mAdStatus;
    }

    public boolean isLive() {
        return mLive;
    }

    public void setLive(boolean live) {
        mLive = live;
    }

    public long getVideoPosition() {
        return mVideoPosition;
    }

    public void setVideoPosition(long videoPosition) {
        mVideoPosition = videoPosition;
    }

    public long getVideoDuration() {
        return mVideoDuration;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "[" + mGUID + " " + mVideoStatus + " at " + mVideoPosition + "]";
    }
}
