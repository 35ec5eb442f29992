/*
 * Startup screen that turns an incoming link into intent extras, runs the app initializer, then
 * gates entry on geofencing before opening the app. The flow goes loginAndRequestData →
 * checkGeofencing → permission dialog or GeofencingValidator callbacks → getClientInfo →
 * retrieveAdConfiguration → openApp → cacheData → MainActivity or WelcomeActivity. A failed region
 * check ends at DisableInRegionActivity. Every Rx request joins mCompositeDisposable, which is
 * cleared on start and on destroy. mConsumer carries the initializer's result across the
 * asynchronous steps to openApp.
 */
package co.cytero.videoapp;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.view.animation.AnimationUtils;

import co.cytero.common.cache.ICacheRepository;
import co.cytero.common.data.IDataRepository;
import co.cytero.core.BaseActivity;
import co.cytero.core.api.model.ClientInfo;
import co.cytero.core.api.model.Consumer;
import co.cytero.core.api.model.Geofencing;
import co.cytero.core.api.model.VideoItem;
import co.cytero.core.api.util.GeofencingValidator;
import co.cytero.core.util.DPLog;
import co.cytero.core.util.WindowUtil;
import co.cytero.videoapp.data.DataProvider;
import co.cytero.videoapp.data.Session;
import co.cytero.videoapp.remote.config.IRemoteConfig;
import co.cytero.videoapp.ui.util.AlertHelper;
import co.cytero.videoapp.util.ActivityUtil;
import co.cytero.videoapp.util.AppSettings;

import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;

public class SplashActivity extends BaseActivity implements ActivityCompat.OnRequestPermissionsResultCallback, GeofencingValidator.GeofencingValidatorCallback {
    /**
     * Request code matched in onRequestPermissionsResult.
     */
    private static final int PERMISSION_REQUEST_LOCATION = 0;

    @Inject
    public IDataRepository mDataRepository;

    @Inject
    public ICacheRepository mCacheRepository;

    @Inject
    public IRemoteConfig mRemoteConfig;

    /**
     * Created only when the consumer has geofences. It is set before the permission dialog can
     * open, so onRequestPermissionsResult can use it.
     */
    private GeofencingValidator mGeofencingValidator;

    private View mLayout;

    private CompositeDisposable mCompositeDisposable = new CompositeDisposable();

    /**
     * Holds the initializer's consumer so openApp can hand it to DataProvider after the
     * client-info and start-info requests finish.
     */
    private Consumer mConsumer;
    private View mLogoView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        CyteroApplication.getInstance().getAppComponent().inject(this);

        setContentView(R.layout.activity_splash);

        mLogoView = findViewById(R.id.logo);
        // The pulse runs until the flow leaves this screen, or until an initializer error clears
        // it.
        mLogoView.startAnimation(AnimationUtils.loadAnimation(this, R.anim.pulse));

        mLayout = findViewById(R.id.main_layout);

        View cyteroLogo = findViewById(R.id.cytero_logo);

        // The layout may not contain this view; when it does, a boolean resource decides whether
        // it shows.
        if(cyteroLogo != null){
            boolean show = getResources().getBoolean(R.bool.show_cytero_logo);
            cyteroLogo.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

        // This runs on every start, so coming back from location settings or a permission prompt
        // restarts the whole flow. The requests of an earlier pass are disposed first.
        mCompositeDisposable.clear();
        loginAndRequestData();
    }

    @Override
    protected void onResume() {
        super.onResume();

        WindowUtil.hideSystemUiForResume(getWindow());
    }

    private void loginAndRequestData() {
        Session session = Session.getInstance();

        if (!AppSettings.isKidsRestrictedApplication() && session.isLoggedIn()) {
            session.getEmail();
            session.getPassword();
        }

        // Check if we have open action
        Intent intent = getIntent();
        String path;

        if (intent != null) {
            path = intent.getDataString();
        } else {
            path = null;
        }

        // The link must start with the exact concatenation of the two resource strings plus a
        // slash. Everything after that prefix is read as alternating key/value segments.
        if (path != null) {
            String deepLinkPath = getString(
                    R.string.base_domain) + getString(
                    R.string.deep_link_path_prefix) + "/";
            String watchPath = getString(
                    R.string.base_domain) + getString(
                    R.string.watch_path_prefix) + "/";

            if (path.startsWith(deepLinkPath)) {
                String[] segments = path.replace(deepLinkPath, "").split(
                        "/");
                Map<String, String> deepLinkMap= new HashMap<>();

                // Segments are read in pairs, and an odd trailing segment is dropped:
                // "channels/12/movies/34" gives {channels=12, movies=34}, while
                // "channels/12/movies" gives {channels=12}. For a repeated key, the later value
                // wins.
                for (int i = 0; i + 1 < segments.length; i += 2) {
                    deepLinkMap.put(segments[i], segments[i + 1]);
                }

                String epgId = deepLinkMap.get("epg");
                String channelId = null;
                String categoryId = null;

                // When an epg segment is present, the "channels" value is treated as a category,
                // so the channel branch below is skipped. In that case the value still ends up
                // under the "channelId" extra.
                if (epgId != null) {
                    categoryId = deepLinkMap.get("channels");
                } else {
                    channelId = deepLinkMap.get("channels");
                }

                String movieId = deepLinkMap.get("movies");
                String seriesId = deepLinkMap.get("series");
                String videoId = deepLinkMap.get("videos");
                String episodeId = deepLinkMap.get("episodes");
                String liveId = deepLinkMap.get("live");

                // Only the first present key in the order movie, series, video, episode, live is
                // used; with none of them, the contentType is "channel". For example,
                // "channels/12/series/7/episodes/9" gives contentType series and seriesId 7, and
                // the episode is ignored. With neither a channel nor an epg segment, no extras are
                // added.
                if (channelId != null) {
                    intent.putExtra("channelId", channelId);

                    if (movieId != null) {
                        intent.putExtra("contentType", "movie");
                        intent.putExtra("videoId", movieId);
                    } else if (seriesId != null) {
                        intent.putExtra("contentType", "series");
                        intent.putExtra("seriesId", seriesId);
                    } else if (videoId != null) {
                        intent.putExtra("contentType", "video");
                        intent.putExtra("videoId", videoId);
                    } else if (episodeId != null) {
                        intent.putExtra("contentType", "episode");
                        intent.putExtra("videoId", episodeId);
                    } else if (liveId != null){
                        intent.putExtra("contentType", "live");
                        intent.putExtra("videoId", liveId);
                    } else {
                        intent.putExtra("contentType", "channel");
                    }
                } else if (epgId != null) {
                    intent.putExtra("contentType", "epg");
                    intent.putExtra("epgId", epgId);

                    if (categoryId != null) {
                        intent.putExtra("channelId", categoryId);
                    }
                }
            } else if (path.startsWith(watchPath)) {
                String[] segments = path.replace(watchPath, "").split(
                        "/");
                Map<String, String> deepLinkMap= new HashMap<>();

                for (int i = 0; i + 1 < segments.length; i += 2) {
                    deepLinkMap.put(segments[i], segments[i + 1]);
                }

                String channelId = deepLinkMap.get("channel");
                String movieId = deepLinkMap.get("movie");
                String seriesId = deepLinkMap.get("series");
                String episodeId = deepLinkMap.get("episode");

                if (channelId != null) {
                    intent.putExtra("channelId", channelId);

                    if (movieId != null) {
                        intent.putExtra("contentType", "movie");
                        intent.putExtra("videoId", movieId);
                    } else if (seriesId != null) {
                        intent.putExtra("contentType", "series");
                        intent.putExtra("seriesId", seriesId);
                    } else if (episodeId != null) {
                        intent.putExtra("contentType", "episode");
                        intent.putExtra("videoId", episodeId);
                    } else {
                        intent.putExtra("contentType", "channel");
                    }
                }
            }
        }

        // The initializer comes from the base activity. On error the pulse stops, a request error
        // is shown, and the flow goes no further.
        mCompositeDisposable.add(mApplicationInitializer.init()
                .subscribe(consumer -> {
                    mConsumer = consumer;
                    checkGeofencing(consumer);
                }, throwable -> {
                    mLogoView.clearAnimation();
                    AlertHelper.showRequestError(this, throwable);
                })
        );
    }

    /**
     * With no geofences, the location checks are skipped and the flow goes straight to client
     * info.
     */
    private void checkGeofencing(Consumer consumer) {
        mConsumer = consumer;
        ArrayList<Geofencing> geofencings = consumer.getGeofencing();

        if (geofencings != null && !geofencings.isEmpty()) {
            mGeofencingValidator = new GeofencingValidator(this, geofencings, this);

            // If permission is already granted, the explanation dialog is skipped.
            if (isLocationPermissionGranted(this)) {
                mGeofencingValidator.validateCurrentLocation();
            } else {
                requestLocationPermissions();
            }
        } else {
            getClientInfo();
        }
    }

    /**
     * A client-info failure is not fatal: the error is logged, an empty ClientInfo is stored in
     * its place, and both paths continue to retrieveAdConfiguration.
     */
    private void getClientInfo() {
        mCompositeDisposable.add(mDataRepository.getClientInfo()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((ClientInfo clientInfo) -> {
                    Session.getInstance().setClientInfo(clientInfo);
                    retrieveAdConfiguration();
                }, t -> {
                    DPLog.e("GetClientInfo", t.getMessage());
                    Session.getInstance().setClientInfo(new ClientInfo());
                    retrieveAdConfiguration();
                }));
    }

    /**
     * The start-info result is ignored. The app opens whether this request succeeds or fails.
     */
    private void retrieveAdConfiguration() {
        mCompositeDisposable.add(mDataRepository.receiveStartInfo()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(status -> {
                    openApp(mConsumer);
                }, t -> openApp(mConsumer)));
    }

    private void openApp(Consumer consumer) {
        DataProvider dataProvider = DataProvider.getInstance();
        dataProvider.setConsumer(consumer);
        Bundle bundle = new Bundle();
        Intent currentIntent = getIntent();
        // These extras include the deep-link extras that loginAndRequestData wrote onto this same
        // intent.
        Bundle currentExtras = currentIntent != null ? currentIntent.getExtras() : null;

        if (currentExtras != null) {
            bundle.putAll(currentExtras);
        }

        Session session = Session.getInstance();

        // An anonymous user of a non-kids build with no channel or epg deep link goes to
        // WelcomeActivity. For example, a logged-out user who opens a channels/12 link still goes
        // on to MainActivity.
        if (bundle.get("epgId") == null && bundle.get("channelId") == null && !session.isLoggedIn() && !AppSettings.isKidsRestrictedApplication()) {
            DPLog.i("User is anonymous, no video uid passed and no deep link provided");
            ActivityUtil.openActivityInEmptyStack(this, WelcomeActivity.class, bundle, android.R.anim.fade_in, android.R.anim.fade_out);
        } else {
            // cacheData maps every error to a value, so MainActivity opens even when prefetching
            // fails.
            mCompositeDisposable.add(cacheData(bundle)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(res -> ActivityUtil.openActivityInEmptyStack(this, MainActivity.class, bundle, android.R.anim.fade_in, android.R.anim.fade_out)));
        }
    }

    /**
     * Prefetches whatever the deep-link extras point at before MainActivity opens. With no
     * matching extras the list is empty, toList emits an empty list, and the result is true.
     */
    private Single<Boolean> cacheData(Bundle bundle) {
        String channelId = bundle.getString("channelId");
        String videoId = bundle.getString("videoId");
        String seriesId = bundle.getString("seriesId");
        String deepLinkAim = bundle.getString("contentType");

        List<Observable> cacheObservables = new ArrayList<>();

        if (channelId != null) {
            cacheObservables.add(mDataRepository.getChannelDetails(channelId).toObservable());
        }

        if ("video".equals(deepLinkAim) && videoId != null) {
            cacheObservables.add(mDataRepository.getVideo(videoId).toObservable());
        }

        if ("movie".equals(deepLinkAim) && videoId != null) {
            cacheObservables.add(mDataRepository.getMovie(videoId).toObservable());
        }

        if ("series".equals(deepLinkAim) && seriesId != null) {
            cacheObservables.add(mDataRepository.getSeries(seriesId).toObservable());
        }

        // An episode link fetches the video, then reads its series uid. It uses the cached series
        // if there is one, otherwise it fetches the series. It then loads that series' episodes
        // and stores the series in the cache. A failure anywhere in this chain is absorbed by the
        // per-request handler below.
        if ("episode".equals(deepLinkAim) && videoId != null) {
            cacheObservables.add(mDataRepository.getVideo(videoId).toObservable()
                    .map(episode -> episode.getEpisodeData().getSeriesUid())
                    .flatMap(episodeSeriesUid -> {
                        VideoItem series = mCacheRepository.getItemByUid(episodeSeriesUid);

                        if (series != null) {
                            return Observable.just(series);
                        }

                        return mDataRepository.getSeries(episodeSeriesUid).toObservable();
                    })
                    .flatMap(series -> mDataRepository.getSeriesEpisodes(series.getUid()).toObservable().map(receivedEpisodes -> series))
                    .doOnNext(series -> mCacheRepository.putItem(series))
            );
        }

        // A live link needs both a video id and a channel id.
        if ("live".equals(deepLinkAim) && videoId != null && channelId != null) {
            cacheObservables.add(mDataRepository.getVideo(videoId).toObservable());
        }

        // flatMap runs the requests concurrently. Replacing each request's error with a single
        // item keeps one failure from cancelling the others, and toList waits for all of them to
        // finish.
        return Observable.fromIterable(cacheObservables)
                .flatMap(req -> req
                        .onErrorResumeNext(Observable.just(false)) // Skip failed requests
                        .map(f -> Observable.just(true))) // Skip request result
                .toList()
                .map(dummyList -> true) // Skip request results
                .onErrorResumeNext(Single.just(false)); // Forward after previous operator will only happen on error
    }

    private boolean isLocationPermissionGranted(Context context) {
        // Only fine location is checked and requested.
        return ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Explains the need for location before the system prompt. The dialog cannot be cancelled, so
     * the user has to choose a button.
     */
    private void requestLocationPermissions() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

        // Setup the dialog box
        alertDialogBuilder.setTitle(getResources().
                getString(R.string.allow_location_dialog_title))
                .setMessage(R.string.allow_location_dialog_text)
                .setCancelable(false)
                .setPositiveButton(R.string.allow,
                        (dialog, id) -> {
                            // User clicked Allow, so display the Android location permission dialog box
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                // Request for permission
                                requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                                        PERMISSION_REQUEST_LOCATION);
                            } else {
                                ActivityCompat.requestPermissions(SplashActivity.this,
                                        new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                                        PERMISSION_REQUEST_LOCATION);
                            }
                        });
        // Denying here never shows the system prompt. The user is sent to the region-disabled
        // screen and the splash finishes.
        alertDialogBuilder.setNegativeButton(R.string.dont_allow,
                (dialog, id) -> {
                    // User clicked Deny
                    openDisableInRegionActivity();
                    dialog.cancel();
                    finish();
                });
        alertDialogBuilder.setCancelable(false);
        alertDialogBuilder.create().show();
    }

    private void openDisableInRegionActivity() {
        ActivityUtil.openActivityInEmptyStack(this, DisableInRegionActivity.class, new Bundle(), android.R.anim.fade_in, android.R.anim.fade_out);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Required to run after the user makes a choice in the permission dialog box
        if (requestCode == PERMISSION_REQUEST_LOCATION) {
            // One permission was requested, so exactly one result is expected. An empty array,
            // such as from an interrupted request, counts as a denial.
            if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                mGeofencingValidator.validateCurrentLocation();
            } else {
                openDisableInRegionActivity();
                finish();
            }
        }
    }

    @Override
    public void onValidationCompleted(boolean isInBound) {
        // Inside a geofence the startup flow continues; outside, the user is sent to the
        // region-disabled screen.
        if (isInBound) {
            getClientInfo();
        } else {
            openDisableInRegionActivity();
        }
    }

    @Override
    public void onEnableGPSRequest() {
        // Called when location services are off. The Settings button leaves this activity, and on
        // return onStart restarts the whole flow, which runs validation again.
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

        // Setup the dialog box
        alertDialogBuilder.setTitle(getResources().getString(R.string.location_service_disable))
                .setMessage(R.string.location_service_requires)
                .setCancelable(false)
                .setPositiveButton(R.string.settings,
                        (dialog, id) -> {
                            // User clicked Allow, so display the Android settings menu
                            startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                        });
        alertDialogBuilder.setNegativeButton(R.string.cancel,
                (dialog, id) -> {
                    // User clicked Deny
                    dialog.cancel();
                    openDisableInRegionActivity();
                });
        alertDialogBuilder.setCancelable(false);
        alertDialogBuilder.create().show();
    }

    @Override
    public void onFailure(Exception exception) {
        openDisableInRegionActivity();
    }

    @Override
    protected void onDestroy() {
        // Disposing pending requests stops their callbacks from touching this activity after it is
        // destroyed.
        mCompositeDisposable.clear();
        super.onDestroy();
    }
}
