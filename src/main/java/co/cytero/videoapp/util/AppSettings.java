/*
 * Static lookups for app-wide feature flags and settings, drawing on three sources: remote
 * settings held by the application singleton, bundled resource values, and user preferences from
 * the default Prefs store. Some flags combine sources, so a remote switch can be vetoed by a build
 * resource or a user preference. For example, moments need the remote flag, a non-kids build and
 * the user's own toggle. Nothing is cached, so each call reflects the current remote settings and
 * preferences.
 */
package co.cytero.videoapp.util;

import android.content.Context;
import android.text.TextUtils;

import co.cytero.common.utils.Prefs;
import co.cytero.videoapp.R;
import co.cytero.videoapp.CyteroApplication;
import co.cytero.videoapp.remote.config.model.RemotePubNubConfiguration;
import co.cytero.videoapp.remote.config.model.RemoteSettingsLinks;
import co.cytero.videoapp.remote.config.model.SettingsLink;

import java.util.ArrayList;
import java.util.List;

public class AppSettings {

    /**
     * A non-null remote microsite overrides the bundled string resource, and the resource is only
     * the fallback.
     */
    public static String getMicrosite() {
        String microsite = CyteroApplication.getInstance().getRemoteSettings().getMicrosite();
        if (microsite != null) {
            return microsite;
        }
        return CyteroApplication.getInstance().getString(R.string.microsite);
    }

    public static String getChromecastAppId(Context context) {
        return context.getString(R.string.chromecast_app_id);
    }

    public static boolean isFeaturedVideoInfoEnabled() {
        return CyteroApplication.getInstance().getResources().getBoolean(R.bool.featured_video_info_enabled);
    }

    public static boolean isVideoInfoEnabled() {
        return CyteroApplication.getInstance().getResources().getBoolean(R.bool.video_info_enabled);
    }

    public static boolean getShowChannelThumbnails(Context context) {
        return context.getResources().getBoolean(R.bool.show_channel_thumbnails);
    }

    public static String getWebAppURL() {
        return CyteroApplication.getInstance().getString(R.string.base_domain);
    }

    public static boolean isKidsRestrictedApplication() {
        return CyteroApplication.getInstance().getResources().getBoolean(R.bool.kids_restricted_application);
    }

    /**
     * This is true only when moments are allowed and the user has not turned them off. A missing
     * preference counts as on.
     */
    public static boolean isMomentsEnabled() {
        return isMomentsAllowed() && Prefs.defaultPrefs().getBoolean(Prefs.Keys.MomentsEnabled.toString(), true);
    }

    /**
     * The remote flag alone is not enough, because a kids-restricted build always disables
     * moments.
     */
    public static boolean isMomentsAllowed() {
        return CyteroApplication.getInstance().getRemoteSettings().isMomentsEnabled() && !isKidsRestrictedApplication();
    }

    /**
     * Tutorials are suppressed in kids-restricted builds even when the resource enables them.
     */
    public static boolean isTutorialEnabled() {
        return CyteroApplication.getInstance().getResources().getBoolean(R.bool.tutorial_enabled) && !isKidsRestrictedApplication();
    }

    public static boolean hideUserProfileBirthday() {
        return CyteroApplication.getInstance().getResources().getBoolean(R.bool.user_info_hide_birthday);
    }

    /**
     * Notifications stay off until the preference has been explicitly set to true.
     */
    public static boolean isNotificationsEnabled() {
        return Prefs.defaultPrefs().getBoolean(Prefs.Keys.NotificationsEnabled.toString(), false);
    }

    public static boolean isFirebaseNotificationEnabled() {
        return CyteroApplication.getInstance().getResources().getBoolean(R.bool.firebase_notifications_enabled);
    }

    public static boolean isParentalGateEnabled() {
        return CyteroApplication.getInstance().getResources().getBoolean(R.bool.parental_gate_enabled);
    }

    public static boolean isEmailSignUpEnabled(){
        return CyteroApplication.getInstance().getResources().getBoolean(R.bool.email_sign_up_enabled);
    }

    /**
     * The resource integer is widened to long for callers that need seconds as a long.
     */
    public static long firebaseMinimumFetchIntervalInSeconds() {
        return CyteroApplication.getInstance().getResources().getInteger(R.integer.firebase_minimum_fetch_interval_in_seconds);
    }

    public static boolean showSeriesEpisodeNumber() {
        return CyteroApplication.getInstance().getResources().getBoolean(R.bool.show_series_episode_number);
    }

    public static String getAppearance() {
        return CyteroApplication.getInstance().getResources().getString(R.string.appearance);
    }

    public static boolean showPublishDate() {
        return CyteroApplication.getInstance().getRemoteSettings().getShowPublishDate();
    }

    public static boolean isEmailEditEnabled() {
        return CyteroApplication.getInstance().getResources().getBoolean(R.bool.email_edit_enabled);
    }

    public static String[] getSortedSearchTypes() {
        return CyteroApplication.getInstance().getResources().getStringArray(R.array.sorted_search_types);
    }

    public static boolean isGifEnabled() {
        return CyteroApplication.getInstance().getRemoteSettings().isGifEnabled();
    }

    public static boolean isIapEnabled() {
        return CyteroApplication.getInstance().getRemoteSettings().isIapEnabled();
    }

    public static boolean showBundleContent() {
        return CyteroApplication.getInstance().getRemoteSettings().getShowBundleContent();
    }

    /**
     * All four conditions must hold: the configuration exists and is enabled, and both keys are
     * non-empty. A null or empty key disables PubNub.
     */
    public static boolean isPubNubEnabled() {
        RemotePubNubConfiguration pubnub = CyteroApplication.getInstance().getRemoteSettings().getPubnub();
        return pubnub != null && pubnub.getEnabled() && !TextUtils.isEmpty(pubnub.getPublishKey()) && !TextUtils.isEmpty(pubnub.getSubscribeKey());
    }


    /**
     * With no remote links block, this returns a fresh empty mutable list rather than null.
     * Otherwise it hands back whatever list the remote object holds.
     */
    public static List<SettingsLink> getSettingsCustomLinks() {
        RemoteSettingsLinks settingsCustomLinks = CyteroApplication.getInstance().getRemoteSettings().getSettingsCustomLinks();
        if (settingsCustomLinks == null) {
            return new ArrayList<SettingsLink>();
        }

        return settingsCustomLinks.getCustomLinks();
    }
}
