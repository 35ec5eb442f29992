// Stand-in for the second-screen SDK's tv.belsario.api.ISmartPlayAdapter: the app's answers about its
// own video objects.
package tv.belsario.api;

import android.content.Context;

import tv.belsario.utils.ICommandCallback;

public interface ISmartPlayAdapter {
    void getVideoInfoByGUID(String guid, ICommandCallback<Object> callback);

    void getMetadataFromVideo(Object appVideoObject, ICommandCallback<VideoMetadata> callback);

    void getStreamingInfoFromVideo(Object appVideoObject, ScreenType screenType,
                                   ICommandCallback<VideoStreamInfo> callback);

    void playOnLocalDevice(Context context, Object videoObject, long position, boolean autoPlay);
}
