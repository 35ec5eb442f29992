// Stand-in for the second-screen SDK's tv.belsario.api.BelsarioContext: holds the app, its adapter and
// UI config; smartPlay sends a video to the connected stand-in TV (see DeviceSessionManager) through
// the app's VideoSessionManager, or answers false when no TV is connected; playOnLocalDevice hands a
// video back to the activity that sent it.
package tv.belsario.api;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import tv.belsario.core.session.device.DeviceSessionManager;
import tv.belsario.model.VideoInfo;
import tv.belsario.utils.BelsarioError;
import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.Logger;
import tv.belsario.video.session.VideoSessionManager;

public class BelsarioContext {
    private static BelsarioContext sInstance;

    private Application mApplication;
    private Activity mActivity;
    private String mAppId;
    private ISmartPlayAdapter mAdapter;
    private LayoutsConfig mUiConfig;

    public static synchronized BelsarioContext getInstance() {
        if (sInstance == null) {
            sInstance = new BelsarioContext();
        }
        return sInstance;
    }

    public void init(Application application, String appId, ISmartPlayAdapter adapter) {
        mApplication = application;
        mAppId = appId;
        mAdapter = adapter;
    }

    public void setUiConfig(LayoutsConfig uiConfig) {
        mUiConfig = uiConfig;
    }

    public Context getContext() {
        return mApplication;
    }

    public ISmartPlayAdapter getSmartPlayAdapter() {
        return mAdapter;
    }

    public boolean smartPlay(final Activity activity, final Object video, final long position) {
        if (mAdapter == null || DeviceSessionManager.getInstance().getConnectedDevice() == null) {
            return false;
        }
        mActivity = activity;
        mAdapter.getMetadataFromVideo(video, new ICommandCallback<VideoMetadata>() {
            @Override
            public void onSuccess(VideoMetadata metadata) {
                VideoInfo videoInfo = new VideoInfo();
                videoInfo.setGUID(metadata.getGUID());
                VideoSessionManager.getInstance().setRequestedVideo(videoInfo, position);
                VideoSessionManager.getInstance().startVideo(null);
            }

            @Override
            public void onFailure(BelsarioError error) {
                Logger.w("BelsarioContext", "No metadata, playing on the phone: " + error);
                mAdapter.playOnLocalDevice(activity, video, position, true);
            }
        });
        return true;
    }

    public void playOnLocalDevice(String guid, final long position) {
        mAdapter.getVideoInfoByGUID(guid, new ICommandCallback<Object>() {
            @Override
            public void onSuccess(Object video) {
                mAdapter.playOnLocalDevice(mActivity, video, position, true);
            }

            @Override
            public void onFailure(BelsarioError error) {
                Logger.w("BelsarioContext", "Not handed back to the phone: " + error);
            }
        });
    }
}
