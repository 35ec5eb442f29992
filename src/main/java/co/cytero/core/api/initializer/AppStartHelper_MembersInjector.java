/*
 * Dagger member injector for AppStartHelper: injectMembers takes one IDataRepository from the
 * provider it was built with and writes it into the instance's mDataRepository field through the
 * static injectMDataRepository helper.
 */
package co.cytero.core.api.initializer;

import co.cytero.common.data.IDataRepository;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class AppStartHelper_MembersInjector implements MembersInjector<AppStartHelper> {
  private final Provider<IDataRepository> mDataRepositoryProvider;

  public AppStartHelper_MembersInjector(Provider<IDataRepository> mDataRepositoryProvider) {
    this.mDataRepositoryProvider = mDataRepositoryProvider;
  }

  public static MembersInjector<AppStartHelper> create(
      Provider<IDataRepository> mDataRepositoryProvider) {
    return new AppStartHelper_MembersInjector(mDataRepositoryProvider);
  }

  @Override
  public void injectMembers(AppStartHelper instance) {
    // get() is called on every injection, so whether injected instances share one repository
    // depends on how the provider is scoped.
    injectMDataRepository(instance, mDataRepositoryProvider.get());
  }

  public static void injectMDataRepository(AppStartHelper instance, IDataRepository mDataRepository) {
    instance.mDataRepository = mDataRepository;
  }
}
