/*
 * Dagger factory for IRemoteConfig. It has no inputs, so create() always returns the shared
 * INSTANCE. Each get() runs AppModule.provideRemoteConfig afresh, including its
 * FirebaseRemoteConfig.getInstance() call, and throws if the result is null.
 */
package co.cytero.videoapp.repositories;

import co.cytero.videoapp.remote.config.IRemoteConfig;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class AppModule_ProvideRemoteConfigFactory implements Factory<IRemoteConfig> {
  private static final AppModule_ProvideRemoteConfigFactory INSTANCE = new AppModule_ProvideRemoteConfigFactory();

  @Override
  public IRemoteConfig get() {
    return Preconditions.checkNotNull(AppModule.provideRemoteConfig(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<IRemoteConfig> create() {
    return INSTANCE;
  }

  /**
   * Returns the provider method's result without the null check.
   */
  public static IRemoteConfig proxyProvideRemoteConfig() {
    return AppModule.provideRemoteConfig();
  }
}
