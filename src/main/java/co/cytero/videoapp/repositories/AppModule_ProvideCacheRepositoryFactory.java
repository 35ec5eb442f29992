/*
 * Dagger factory for ICacheRepository. It has no dependencies, so create() hands every caller the
 * one stateless INSTANCE, yet each get() still builds a new CacheRepository and rejects a null
 * result.
 */
package co.cytero.videoapp.repositories;

import co.cytero.common.cache.ICacheRepository;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class AppModule_ProvideCacheRepositoryFactory implements Factory<ICacheRepository> {
  private static final AppModule_ProvideCacheRepositoryFactory INSTANCE = new AppModule_ProvideCacheRepositoryFactory();

  @Override
  public ICacheRepository get() {
    return Preconditions.checkNotNull(AppModule.provideCacheRepository(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<ICacheRepository> create() {
    return INSTANCE;
  }

  /**
   * Bypasses the null check that get() applies.
   */
  public static ICacheRepository proxyProvideCacheRepository() {
    return AppModule.provideCacheRepository();
  }
}
