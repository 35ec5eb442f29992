// Stand-in for the second-screen SDK's tv.belsario.model.VideoInfo: a video's GUID and metadata; the
// fetches go through the app's ISmartPlayAdapter.
package tv.belsario.model;

import tv.belsario.api.BelsarioContext;
import tv.belsario.api.ISmartPlayAdapter;
import tv.belsario.api.ScreenType;
import tv.belsario.api.VideoMetadata;
import tv.belsario.api.VideoStreamInfo;
import tv.belsario.utils.BelsarioError;
import tv.belsario.utils.ICommandCallback;

public class VideoInfo {
    private VideoMetadata mMetadata = new VideoMetadata();
    private boolean mLive;
    private boolean mInfoFetched;

    public VideoInfo copy() {
        VideoInfo copy = new VideoInfo();
        copy.mMetadata.setGUID(mMetadata.getGUID());
        copy.mMetadata.setTitle(mMetadata.getTitle());
        copy.mLive = mLive;
        copy.mInfoFetched = mInfoFetched;
        return copy;
    }

    public String getTitle() {
        return mMetadata.getTitle();
    }

    public String getGUID() {
        return mMetadata.getGUID();
    }

    public void setGUID(String GUID) {
        mMetadata.setGUID(GUID);
    }

    public void setLive(boolean live) {
        mLive = live;
    }

    public boolean isInfoFetched() {
        return mInfoFetched;
    }

    public VideoMetadata getMetadata() {
        return mMetadata;
    }

    public void fetchStreamInfo(final ScreenType screenType, final ICommandCallback<VideoStreamInfo> callback) {
        final ISmartPlayAdapter adapter = adapter(callback);
        if (adapter == null) return;
        adapter.getVideoInfoByGUID(getGUID(), new ICommandCallback<Object>() {
            @Override
            public void onSuccess(Object video) {
                adapter.getStreamingInfoFromVideo(video, screenType, callback);
            }

            @Override
            public void onFailure(BelsarioError error) {
                callback.onFailure(error);
            }
        });
    }

    public void fetchVideoInfo(String GUID, final ICommandCallback<VideoInfo> callback) {
        final ISmartPlayAdapter adapter = adapter(callback);
        if (adapter == null) return;
        adapter.getVideoInfoByGUID(GUID, new ICommandCallback<Object>() {
            @Override
            public void onSuccess(Object video) {
                adapter.getMetadataFromVideo(video, new ICommandCallback<VideoMetadata>() {
                    @Override
                    public void onSuccess(VideoMetadata metadata) {
                        VideoInfo videoInfo = new VideoInfo();
                        videoInfo.mMetadata = metadata;
                        videoInfo.mInfoFetched = true;
                        callback.onSuccess(videoInfo);
                    }

                    @Override
                    public void onFailure(BelsarioError error) {
                        callback.onFailure(error);
                    }
                });
            }

            @Override
            public void onFailure(BelsarioError error) {
                callback.onFailure(error);
            }
        });
    }

    private static ISmartPlayAdapter adapter(ICommandCallback<?> callback) {
        ISmartPlayAdapter adapter = BelsarioContext.getInstance().getSmartPlayAdapter();
        if (adapter == null) {
            callback.onFailure(BelsarioError.newError("NOT_INITIALIZED", "BelsarioContext.init was not called"));
        }
        return adapter;
    }

    @Override
    public String toString() {
        return "VideoInfo" + mMetadata + (mLive ? " live" : "");
    }
}
