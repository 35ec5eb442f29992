// Stand-in for the second-screen SDK's tv.belsario.api.VideoMetadata: what the app tells about a video.
package tv.belsario.api;

public class VideoMetadata {
    private String mGUID;
    private String mTitle;
    private String mImageURL;

    public String getGUID() {
        return mGUID;
    }

    public void setGUID(String GUID) {
        mGUID = GUID;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public void setImageURL(String imageURL) {
        mImageURL = imageURL;
    }

    @Override
    public String toString() {
        return "[" + mGUID + " \"" + mTitle + "\" " + mImageURL + "]";
    }
}
