/*
 * Dagger members injector for SplashActivity, holding one provider per injected field. In
 * injectMembers it first fills the two fields declared on BaseActivity through
 * BaseActivity_MembersInjector, then assigns the activity's own fields. SplashActivity triggers it
 * through the app component's inject call in onCreate, before any of those fields are read. Each
 * provider is asked once per injection, so provider scoping decides whether instances are shared.
 */
package co.cytero.videoapp;

import co.cytero.common.cache.ICacheRepository;
import co.cytero.common.data.IDataRepository;
import co.cytero.core.BaseActivity_MembersInjector;
import co.cytero.core.api.initializer.IApplicationInitializer;
import co.cytero.videoapp.remote.config.IRemoteConfig;
import co.cytero.videoapp.repositories.IOrientationRepository;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class SplashActivity_MembersInjector implements MembersInjector<SplashActivity> {
  private final Provider<IOrientationRepository> orientationRepositoryProvider;

  private final Provider<IApplicationInitializer> mApplicationInitializerProvider;

  private final Provider<ICacheRepository> mCacheRepositoryProvider;

  private final Provider<IDataRepository> mDataRepositoryProvider;

  private final Provider<IRemoteConfig> mRemoteConfigProvider;

  /**
   * The parameter order matches create and must stay in step with the component that supplies
   * these providers.
   */
  public SplashActivity_MembersInjector(
      Provider<IOrientationRepository> orientationRepositoryProvider,
      Provider<IApplicationInitializer> mApplicationInitializerProvider,
      Provider<ICacheRepository> mCacheRepositoryProvider,
      Provider<IDataRepository> mDataRepositoryProvider,
      Provider<IRemoteConfig> mRemoteConfigProvider) {
    this.orientationRepositoryProvider = orientationRepositoryProvider;
    this.mApplicationInitializerProvider = mApplicationInitializerProvider;
    this.mCacheRepositoryProvider = mCacheRepositoryProvider;
    this.mDataRepositoryProvider = mDataRepositoryProvider;
    this.mRemoteConfigProvider = mRemoteConfigProvider;
  }

  public static MembersInjector<SplashActivity> create(
      Provider<IOrientationRepository> orientationRepositoryProvider,
      Provider<IApplicationInitializer> mApplicationInitializerProvider,
      Provider<ICacheRepository> mCacheRepositoryProvider,
      Provider<IDataRepository> mDataRepositoryProvider,
      Provider<IRemoteConfig> mRemoteConfigProvider) {
    return new SplashActivity_MembersInjector(
        orientationRepositoryProvider,
        mApplicationInitializerProvider,
        mCacheRepositoryProvider,
        mDataRepositoryProvider,
        mRemoteConfigProvider);
  }

  /**
   * Inherited fields are filled before the activity's own fields. The BaseActivity helpers take
   * the subclass instance because it is also a BaseActivity.
   */
  @Override
  public void injectMembers(SplashActivity instance) {
    BaseActivity_MembersInjector.injectOrientationRepository(
        instance, orientationRepositoryProvider.get());
    BaseActivity_MembersInjector.injectMApplicationInitializer(
        instance, mApplicationInitializerProvider.get());
    injectMCacheRepository(instance, mCacheRepositoryProvider.get());
    injectMDataRepository(instance, mDataRepositoryProvider.get());
    injectMRemoteConfig(instance, mRemoteConfigProvider.get());
  }

  /**
   * These static setters assign the fields directly, which is why SplashActivity declares its
   * injected fields public.
   */
  public static void injectMCacheRepository(
      SplashActivity instance, ICacheRepository mCacheRepository) {
    instance.mCacheRepository = mCacheRepository;
  }

  public static void injectMDataRepository(
      SplashActivity instance, IDataRepository mDataRepository) {
    instance.mDataRepository = mDataRepository;
  }

  public static void injectMRemoteConfig(SplashActivity instance, IRemoteConfig mRemoteConfig) {
    instance.mRemoteConfig = mRemoteConfig;
  }
}
