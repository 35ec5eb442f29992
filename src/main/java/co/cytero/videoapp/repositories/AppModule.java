/*
 * Supplies AppComponent's bindings: the Context handed in at construction, plus one shared
 * instance each of the search, history progress, cache, data, closed captions, ads, prepare,
 * orientation, playback, remote config, billing and initializer objects. Every provider except the
 * Context one is static and declares its inputs as parameters. Dagger resolves the chain itself:
 * Context and ICacheRepository feed IDataRepository, which then feeds PrepareManager and IBilling,
 * while IRemoteConfig feeds IApplicationInitializer. The remote config, billing and initializer
 * providers reach the application through CyteroApplication.getInstance() rather than the injected
 * Context.
 */
package co.cytero.videoapp.repositories;

import android.content.Context;

import co.cytero.common.api.RetrofitInstance;
import co.cytero.common.cache.CacheRepository;
import co.cytero.common.cache.ICacheRepository;
import co.cytero.common.data.DataRepository;
import co.cytero.common.data.IDataRepository;
import co.cytero.common.data.LoadingItemsState;
import co.cytero.common.data.PrepareManager;
import co.cytero.core.analytics.AnalyticsListener;
import co.cytero.core.api.billingV2.Billing;
import co.cytero.core.api.billingV2.IBilling;
import co.cytero.core.api.initializer.ApplicationInitializer;
import co.cytero.core.api.initializer.IApplicationInitializer;
import co.cytero.videoapp.R;
import co.cytero.videoapp.CyteroApplication;
import co.cytero.videoapp.ads.AdsManager;
import co.cytero.videoapp.ads.IAdsManager;
import co.cytero.videoapp.api.CyteroApi;
import co.cytero.videoapp.data.Session;
import co.cytero.videoapp.playback.closedcaptions.ClosedCaptionsManager;
import co.cytero.videoapp.remote.config.IRemoteConfig;
import co.cytero.videoapp.remote.config.RemoteConfig;
import co.cytero.videoapp.repositories.progress.HistoryProgressRepository;
import co.cytero.videoapp.repositories.progress.IHistoryProgressRepository;
import co.cytero.videoapp.ui.viewmodel.search.ISearchRepository;
import co.cytero.videoapp.ui.viewmodel.search.SearchRepository;
import co.cytero.videoapp.util.AppSettings;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import dagger.Provides;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.concurrent.TimeUnit;

import javax.inject.Singleton;

/**
 * @Module annotation denotes an annotated class that is going to provide out dependencies
 */
@dagger.Module
public class AppModule {

    /**
     * Held for as long as the module and its component live, and handed to every provider that
     * takes a Context, including the advertising ID lookup below.
     */
    private final Context context;

    public AppModule(Context context) {
        this.context = context;
    }


    @Provides
    @Singleton
    static ISearchRepository provideSearchRepository(Context context) {
        return new SearchRepository(context);
    }

    /**
     * Receives the same singleton ICacheRepository that the data repository and PrepareManager
     * use.
     */
    @Provides
    @Singleton
    static IHistoryProgressRepository provideHistoryProgressRepository(Context context, ICacheRepository cacheRepository) {
        return new HistoryProgressRepository(context, cacheRepository);
    }

    /**
     * @Provides is used to annotated the provider method of a particular type
     * The @Singleton annotation should also be added to ensure the dependency is scoped to the
     * lifetime of the dependent component
     */
    @Provides
    @Singleton
    static ICacheRepository provideCacheRepository() {
        return new CacheRepository();
    }

    @Provides
    @Singleton
    static IDataRepository provideDataRepository(ICacheRepository cacheRepository, Context context) {
        // Assumes the application object is an CyteroApplication; any other type throws
        // ClassCastException here.
        CyteroApplication cyteroApplication = (CyteroApplication) context.getApplicationContext();

        // A Retrofit service proxy is created per call, but since this provider is @Singleton it
        // runs once per component.
        CyteroApi cyteroApi = RetrofitInstance.getRetrofitInstance().create(CyteroApi.class);
        // Read once here, so a later change to this setting does not reach the repository already
        // built.
        boolean isSeriesCounterEnabled = AppSettings.showSeriesEpisodeNumber();
        // The same log object goes both to DataRepository and to its LoadingItemsState, so both
        // write to one log.
        BaseDPLog dpLog = new BaseDPLog();

        // Microsite and session are passed as method references rather than values, so
        // DataRepository reads them when it calls them, not here at construction.
        return new DataRepository(
                cacheRepository,
                AppSettings::getMicrosite,
                cyteroApi,
                cyteroApplication.getDb(),
                Session::getInstance,
                dpLog,
                AndroidSchedulers.mainThread(),
                new LoadingItemsState(dpLog),
                () -> {
                    // This lookup runs only when DataRepository invokes the supplier. Any
                    // exception it throws, such as Google Play services being unavailable, becomes
                    // a null result, which the caller must handle.
                    try {
                        return AdvertisingIdClient.getAdvertisingIdInfo(context);
                    } catch (Exception e) {
                        return null;
                    }
                },
                new AnalyticsListener(),
                TimeUnit.SECONDS,
                isSeriesCounterEnabled
        );
    }

    /**
     * Provides the context passed in when the module was created.
     */
    @Provides
    @Singleton
    Context provideApplicationContext() {
        return context;
    }

    @Provides
    @Singleton
    static ClosedCaptionsManager provideClosedCaptionsManager() {
        return new ClosedCaptionsManager();
    }

    @Provides
    @Singleton
    static IAdsManager provideAdsManager() {
        return new AdsManager();
    }

    @Provides
    @Singleton
    static PrepareManager providePrepareManager(IDataRepository dataRepository, ICacheRepository cacheRepository) {
        return new PrepareManager(dataRepository, cacheRepository);
    }

    @Provides
    @Singleton
    static IOrientationRepository provideOrientationRepository() {
        return new OrientationRepository();
    }

    @Provides
    @Singleton
    static IPlaybackRepository providePlaybackRepository() {
        return new PlaybackRepository();
    }

    @Provides
    @Singleton
    static IRemoteConfig provideRemoteConfig() {
        // The fetch interval and the microsite text are read once when this runs. The microsite
        // here comes from the R.string.microsite resource, whereas DataRepository gets it through
        // AppSettings.getMicrosite.
        return new RemoteConfig(FirebaseRemoteConfig.getInstance(),
                AppSettings.firebaseMinimumFetchIntervalInSeconds(),
                CyteroApplication.getInstance().getResources().getString(R.string.microsite),
                new BaseDPLog()
        );
    }

    @Provides
    @Singleton
    static IBilling provideBilling(IDataRepository dataRepository) {
        // Billing is tied to the singleton data repository, so requesting IBilling first builds
        // the cache and data repositories.
        return new Billing(CyteroApplication.getInstance(), dataRepository);
    }

    @Provides
    @Singleton
    static IApplicationInitializer provideApplicationInitializer(IRemoteConfig remoteConfig) {
        // Requesting the initializer first builds IRemoteConfig, which calls
        // FirebaseRemoteConfig.getInstance().
        return new ApplicationInitializer(CyteroApplication.getInstance(), remoteConfig);
    }

}
