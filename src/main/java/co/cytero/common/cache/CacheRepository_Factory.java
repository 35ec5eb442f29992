/*
 * A Dagger factory whose get builds a new CacheRepository on each call, while create always
 * returns the same single factory.
 */
package co.cytero.common.cache;

import dagger.internal.Factory;

public final class CacheRepository_Factory implements Factory<CacheRepository> {
  private static final CacheRepository_Factory INSTANCE = new CacheRepository_Factory();

  @Override
  public CacheRepository get() {
    return new CacheRepository();
  }

  public static Factory<CacheRepository> create() {
    return INSTANCE;
  }
}
