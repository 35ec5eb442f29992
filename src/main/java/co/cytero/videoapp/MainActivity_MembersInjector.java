/*
 * Injects ten dependencies into an already created main activity from a set of providers. The
 * constructor and create take the providers in the same fixed order. injectMembers pulls one
 * instance from each provider per call, first filling the two fields owned by the base activity
 * through its injector, then the activity's own eight fields. The static inject methods set a
 * single field without touching the rest.
 */
package co.cytero.videoapp;

import co.cytero.common.cache.ICacheRepository;
import co.cytero.common.data.IDataRepository;
import co.cytero.common.data.PrepareManager;
import co.cytero.core.BaseActivity_MembersInjector;
import co.cytero.core.api.billingV2.IBilling;
import co.cytero.core.api.initializer.IApplicationInitializer;
import co.cytero.videoapp.ads.IAdsManager;
import co.cytero.videoapp.repositories.IOrientationRepository;
import co.cytero.videoapp.repositories.IPlaybackRepository;
import co.cytero.videoapp.repositories.progress.IHistoryProgressRepository;
import co.cytero.videoapp.ui.viewmodel.search.ISearchRepository;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class MainActivity_MembersInjector implements MembersInjector<MainActivity> {
  /**
   * Each field holds a provider rather than an instance, so values are fetched only when an
   * activity is injected.
   */
  private final Provider<IOrientationRepository> orientationRepositoryProvider;

  private final Provider<IApplicationInitializer> mApplicationInitializerProvider;

  private final Provider<ICacheRepository> mCacheRepositoryProvider;

  private final Provider<IDataRepository> mDataRepositoryProvider;

  private final Provider<PrepareManager> mPrepareManagerProvider;

  private final Provider<IPlaybackRepository> mPlaybackRepositoryProvider;

  private final Provider<IBilling> mBillingProvider;

  private final Provider<IHistoryProgressRepository> historyProgressRepositoryProvider;

  private final Provider<IAdsManager> mAdsManagerProvider;

  private final Provider<ISearchRepository> searchRepositoryProvider;

  /**
   * The parameter order differs from the field declaration order. Every parameter has a distinct
   * type, so passing them out of order fails to compile.
   */
  public MainActivity_MembersInjector(
      Provider<IOrientationRepository> orientationRepositoryProvider,
      Provider<IApplicationInitializer> mApplicationInitializerProvider,
      Provider<IAdsManager> mAdsManagerProvider,
      Provider<ISearchRepository> searchRepositoryProvider,
      Provider<IHistoryProgressRepository> historyProgressRepositoryProvider,
      Provider<ICacheRepository> mCacheRepositoryProvider,
      Provider<IDataRepository> mDataRepositoryProvider,
      Provider<PrepareManager> mPrepareManagerProvider,
      Provider<IPlaybackRepository> mPlaybackRepositoryProvider,
      Provider<IBilling> mBillingProvider) {
    this.orientationRepositoryProvider = orientationRepositoryProvider;
    this.mApplicationInitializerProvider = mApplicationInitializerProvider;
    this.mAdsManagerProvider = mAdsManagerProvider;
    this.searchRepositoryProvider = searchRepositoryProvider;
    this.historyProgressRepositoryProvider = historyProgressRepositoryProvider;
    this.mCacheRepositoryProvider = mCacheRepositoryProvider;
    this.mDataRepositoryProvider = mDataRepositoryProvider;
    this.mPrepareManagerProvider = mPrepareManagerProvider;
    this.mPlaybackRepositoryProvider = mPlaybackRepositoryProvider;
    this.mBillingProvider = mBillingProvider;
  }

  /**
   * A static factory that returns a new injector on each call; it keeps the providers themselves,
   * not values taken from them.
   */
  public static MembersInjector<MainActivity> create(
      Provider<IOrientationRepository> orientationRepositoryProvider,
      Provider<IApplicationInitializer> mApplicationInitializerProvider,
      Provider<IAdsManager> mAdsManagerProvider,
      Provider<ISearchRepository> searchRepositoryProvider,
      Provider<IHistoryProgressRepository> historyProgressRepositoryProvider,
      Provider<ICacheRepository> mCacheRepositoryProvider,
      Provider<IDataRepository> mDataRepositoryProvider,
      Provider<PrepareManager> mPrepareManagerProvider,
      Provider<IPlaybackRepository> mPlaybackRepositoryProvider,
      Provider<IBilling> mBillingProvider) {
    return new MainActivity_MembersInjector(
      orientationRepositoryProvider,
      mApplicationInitializerProvider,
      mAdsManagerProvider,
      searchRepositoryProvider,
      historyProgressRepositoryProvider,
      mCacheRepositoryProvider,
      mDataRepositoryProvider,
      mPrepareManagerProvider,
      mPlaybackRepositoryProvider,
      mBillingProvider);
  }

  /**
   * Provider.get runs on every injection, so whether two activities share an instance depends on
   * how each provider is scoped.
   */
  @Override
  public void injectMembers(MainActivity instance) {
    // The base-class fields are set first, through the base activity's own injector, before the
    // subclass fields.
    BaseActivity_MembersInjector.injectOrientationRepository(instance, orientationRepositoryProvider.get());
    BaseActivity_MembersInjector.injectMApplicationInitializer(instance, mApplicationInitializerProvider.get());
    injectMAdsManager(instance, mAdsManagerProvider.get());
    injectSearchRepository(instance, searchRepositoryProvider.get());
    injectHistoryProgressRepository(instance, historyProgressRepositoryProvider.get());
    injectMCacheRepository(instance, mCacheRepositoryProvider.get());
    injectMDataRepository(instance, mDataRepositoryProvider.get());
    injectMPrepareManager(instance, mPrepareManagerProvider.get());
    injectMPlaybackRepository(instance, mPlaybackRepositoryProvider.get());
    injectMBilling(instance, mBillingProvider.get());
  }

  /**
   * Assigns the field directly, so the field must be visible to this class and cannot be private.
   */
  public static void injectMAdsManager(MainActivity instance, IAdsManager mAdsManager) {
    instance.mAdsManager = mAdsManager;
  }

  public static void injectSearchRepository(MainActivity instance, ISearchRepository searchRepository) {
    instance.searchRepository = searchRepository;
  }

  public static void injectHistoryProgressRepository(MainActivity instance,
      IHistoryProgressRepository historyProgressRepository) {
    instance.historyProgressRepository = historyProgressRepository;
  }

  public static void injectMCacheRepository(MainActivity instance,
      ICacheRepository mCacheRepository) {
    instance.mCacheRepository = mCacheRepository;
  }

  public static void injectMDataRepository(MainActivity instance,
      IDataRepository mDataRepository) {
    instance.mDataRepository = mDataRepository;
  }

  public static void injectMPrepareManager(MainActivity instance,
      PrepareManager mPrepareManager) {
    instance.mPrepareManager = mPrepareManager;
  }

  public static void injectMPlaybackRepository(MainActivity instance,
      IPlaybackRepository mPlaybackRepository) {
    instance.mPlaybackRepository = mPlaybackRepository;
  }

  /**
   * Like the other setters, this overwrites any value already in the field.
   */
  public static void injectMBilling(MainActivity instance, IBilling mBilling) {
    instance.mBilling = mBilling;
  }
}
