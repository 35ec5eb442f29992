/*
 * Builds share links for channels, movies, series and live events from string-resource formats,
 * shortens them through the injected data repository and opens the share chooser. Each public
 * method formats a URL from the base domain, the lowercase channel code and, for videos, the item
 * uid; share then composes the message and calls shareShortenedUrl. That chain maps the
 * shortener's answer to a link, does the network work on an io thread and opens the chooser on the
 * main thread. A BaseFragment caller shows progress while it waits and holds the subscription
 * until detach.
 */
package co.cytero.videoapp.util;

import android.app.Activity;
import android.content.res.Resources;
import android.support.v4.app.Fragment;

import co.cytero.common.analytics.ShareType;
import co.cytero.common.data.IDataRepository;
import co.cytero.core.analytics.AnalyticsHelper;
import co.cytero.core.api.model.Channel;
import co.cytero.core.api.model.VideoItem;
import co.cytero.core.api.model.response.ShortenUrlResponse;
import co.cytero.core.util.DPLog;
import co.cytero.videoapp.CyteroApplication;
import co.cytero.videoapp.R;
import co.cytero.videoapp.ui.base.BaseFragment;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import javax.inject.Inject;

/**
 * Shares a link after shortening it; the long link is shared when shortening fails.
 */
public class ShareUrlHelper {
    /**
     * One request code for every share started here, so results can't tell a channel share from a
     * video share.
     */
    private static final int SHARE_REQUEST = 1083;

    /**
     * Public because Dagger cannot inject private fields.
     */
    @Inject
    public IDataRepository mDataRepository;

    public ShareUrlHelper() {
        // Injection in the constructor sets mDataRepository before any method can use it.
        CyteroApplication.getInstance().getAppComponent().inject(this);
    }

    /**
     * Emits the shared link once the chooser opened with text and link.
     */
    public Observable<String> shareShortenedUrl(Activity activity, int requestCode, String url, String text) {
        // If the answer's url is null, map fails in RxJava 2, so onErrorReturnItem also falls back
        // to the long url; doOnSuccess sits after observeOn, so the chooser opens on the main
        // thread.
        return mDataRepository.shortenUrl(url)
                .map(ShortenUrlResponse::getUrl)
                .onErrorReturnItem(url)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSuccess(link -> ShareHelper.share(activity, requestCode, text + "\n" + link))
                .toObservable();
    }

    public void shareChannelDetails(Fragment fragment, Channel channel) {
        Resources res = fragment.getResources();
        // Channel shares send no analytics event; only shareVideo reports one.
        share(fragment, res.getString(R.string.share_channel_url_format, res.getString(R.string.base_domain),
                channel.getCodeLowercase()), channel.getTitle());
    }

    public void shareMovieDetails(Fragment fragment, Channel channel, VideoItem movie) {
        shareVideo(fragment, R.string.share_video_url_format_movie, channel, movie);
    }

    public void shareSeriesDetails(Fragment fragment, Channel channel, VideoItem series) {
        shareVideo(fragment, R.string.share_series_url_format, channel, series);
    }

    public void shareLiveEvent(BaseFragment fragment, Channel channel, VideoItem liveEvent) {
        shareVideo(fragment, R.string.share_video_url_format_live, channel, liveEvent);
    }

    private void shareVideo(Fragment fragment, int urlFormat, Channel channel, VideoItem video) {
        Resources res = fragment.getResources();
        share(fragment, res.getString(urlFormat, res.getString(R.string.base_domain), channel.getCodeLowercase(),
                video.getUid()), video.getTitle());
        // Sent when the chooser is requested, before shortening finishes and whether or not the
        // user picks a target.
        AnalyticsHelper.shareEvent(channel, null, ShareType.VIDEO, video);
    }

    private void share(Fragment fragment, String url, String title) {
        Resources res = fragment.getResources();
        // The link is appended later on its own line by shareShortenedUrl.
        String text = res.getString(R.string.share_video_text_format, title, res.getString(R.string.app_name),
                res.getString(R.string.share_app_url));
        // A plain Fragment gets no progress indicator, and its subscription runs to its end.
        BaseFragment baseFragment = fragment instanceof BaseFragment ? (BaseFragment) fragment : null;
        if (baseFragment != null) {
            baseFragment.showLoadingProgress();
        }
        // getActivity is read now; if it is null, ShareHelper.share returns without opening
        // anything.
        Disposable disposable = shareShortenedUrl(fragment.getActivity(), SHARE_REQUEST, url, text)
                .subscribe(link -> {
                    if (baseFragment != null) {
                        // The emitted link is not needed here, because the chooser already opened
                        // in doOnSuccess.
                        baseFragment.hideLoadingProgress();
                    }
                }, DPLog::e);
        if (baseFragment != null) {
            // Disposing on detach keeps the chooser from opening for a fragment that has gone.
            baseFragment.disposeOnDetach(disposable);
        }
    }
}
