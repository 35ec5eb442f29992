/*
 * Sets up process-wide services when the app process starts. It records itself as the shared
 * instance, loads channels and the session, and builds the dependency graph that injects the
 * remote config. It then starts optional SDKs only when their ids or keys, from string resources
 * or manifest metadata, are non-empty. attachBaseContext runs before onCreate, so MultiDex is
 * installed before any of this. getSegmentSdk, getAppComponent and getRemoteSettings all depend on
 * onCreate having completed.
 */
package co.cytero.videoapp;

import android.content.Context;
import android.support.multidex.MultiDex;
import android.text.TextUtils;

import co.cytero.core.BaseCyteroApplication;
import co.cytero.core.api.model.Channel;
import co.cytero.core.util.AppUtil;
import co.cytero.core.util.DPLog;
import co.cytero.videoapp.data.Session;
import co.cytero.videoapp.playback.belsario.CyteroSmartPlayAdapter;
import co.cytero.videoapp.remote.config.IRemoteConfig;
import co.cytero.videoapp.remote.config.Settings;
import co.cytero.videoapp.repositories.AppComponent;
import co.cytero.videoapp.repositories.AppModule;
import co.cytero.videoapp.repositories.DaggerAppComponent;
import co.cytero.videoapp.util.ImageUtil;
import co.cytero.videoapp.util.LogTags;

import com.facebook.appevents.AppEventsLogger;
import com.pushwoosh.Pushwoosh;
import com.segment.analytics.Analytics;

import javax.inject.Inject;

import tv.belsario.api.LayoutsConfig;
import tv.belsario.api.BelsarioContext;

public class CyteroApplication extends BaseCyteroApplication {
  /**
   * Assigned in onCreate, so getInstance returns null until the application object has been
   * created.
   */
  private static CyteroApplication instance;
  /**
   * Built once in onCreate; getAppComponent returns null before that.
   */
  private AppComponent appComponent;

  @Inject
  IRemoteConfig remoteConfig;

  public static CyteroApplication getInstance() {
    return instance;
  }

  @Override
  public void onCreate() {
    super.onCreate();
    // Log only if logging tag [co.cytero.videoapp.util.LogTags.LIFECYCLE] is enabled.
    DPLog.checkpoint(LogTags.LIFECYCLE);

    instance = this;
    Channel.initChannels(getResources());

    Session.createInstance(getApplicationContext());

    appComponent = DaggerAppComponent.builder()
            .appModule(new AppModule(
                    getApplicationContext()))
            .build();
    // Injection must happen before remoteConfig.init below, because until then the injected field
    // is still null.
    appComponent.inject(this);

    remoteConfig.init();

    String belsarioAppId = getString(R.string.belsario_app_id);
    // An empty app id resource skips Belsario entirely; the UI config is set on the context before
    // init is called.
    if (!TextUtils.isEmpty(belsarioAppId)) {
      LayoutsConfig uiConfig = LayoutsConfig.getDefaultLayoutForBelsarioFutura();
      uiConfig.setChromecastSyncType(LayoutsConfig.ChromecastSyncType.DEFAULT);
      uiConfig.setShouldRepeatSmartPlayUntilUserSelectsDevice(true);
      uiConfig.setSmartPlayCardFrequency(3);
      BelsarioContext.getInstance().setUiConfig(uiConfig);

      // The adapter passed here is what Belsario calls back into for smart play.
      BelsarioContext.getInstance().init(this, belsarioAppId, new CyteroSmartPlayAdapter());
    }

    ImageUtil.configureFresco(this);

    // Mutes log output for these three tags from this point on.
    DPLog.ignoreTag(LogTags.WHEEL);
    DPLog.ignoreTag(LogTags.WHEEL_EVEN_DYNAMICS);
    DPLog.ignoreTag(LogTags.NAVIGATION_DRAWER);

    // As with Belsario, an empty app id resource means push registration is skipped.
    String pushwooshAppId = getString(R.string.pushwoosh_app_id);
    if (!TextUtils.isEmpty(pushwooshAppId)) {
      Pushwoosh.getInstance().registerForPushNotifications();
    }

    // The Facebook id comes from manifest metadata rather than a string resource; an empty value
    // skips event logging.
    final String appId = AppUtil.getMetadata(this, "com.facebook.sdk.ApplicationId");
    DPLog.d("Facebook app id: [%s]", appId);
    if (!TextUtils.isEmpty(appId)) {
      AppEventsLogger.activateApp(this);
      DPLog.i("Initialized Facebook events");
    }

    final String segmentSdkKey = getSegmentSdkKey();
    if (!TextUtils.isEmpty(segmentSdkKey)) {
      Analytics.Builder builder = new Analytics.Builder(this, segmentSdkKey)
              // Enable this to record certain application events automatically!
              .trackApplicationLifecycleEvents();

      builder.logLevel(Analytics.LogLevel.INFO);
      // Registers the built client as the process singleton that Analytics.with returns from then
      // on.
      Analytics.setSingletonInstance(builder.build());
    }
  }

  /**
   * Returns null when the key is empty, mirroring the guard in onCreate, so callers only reach the
   * singleton when it was actually set up.
   */
  public Analytics getSegmentSdk() {
    if (!TextUtils.isEmpty(getSegmentSdkKey())) {
      return Analytics.with(this);
    }
    return null;
  }

  public AppComponent getAppComponent() {
    return appComponent;
  }

  @Override
  protected void attachBaseContext(Context base) {
    super.attachBaseContext(base);
    // Log only if logging tag [co.cytero.videoapp.util.LogTags.LIFECYCLE] is enabled.
    DPLog.checkpoint(LogTags.LIFECYCLE);

    // MultiDex has to be installed here, before onCreate runs, so that classes in secondary dex
    // files can be loaded.
    MultiDex.install(this);
  }

  private String getSegmentSdkKey() {
    return getString(R.string.segment_sdk_key);
  }

  /**
   * Delegates to the injected remote config, so it is valid only after onCreate has injected and
   * initialised it.
   */
  public Settings getRemoteSettings() {
    return remoteConfig.getData();
  }
}
