// Stand-in for the second-screen SDK's tv.belsario.api.VideoStreamInfo: the stream a screen plays.
package tv.belsario.api;

public class VideoStreamInfo {
    private String mGUID;
    private String mVideoURL;

    public void setGUID(String GUID) {
        mGUID = GUID;
    }

    public void setVideoURL(String videoURL) {
        mVideoURL = videoURL;
    }

    @Override
    public String toString() {
        return "[" + mGUID + " " + mVideoURL + "]";
    }
}
