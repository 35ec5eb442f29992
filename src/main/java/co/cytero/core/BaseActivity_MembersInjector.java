/*
 * A Dagger members injector that fills the two injected fields of a BaseActivity. injectMembers
 * takes one value from each provider and writes it straight into the matching field, first the
 * orientation repository and then the application initializer. The static inject methods perform
 * the same assignment with a value the caller already has. Both fields are assigned directly, so
 * they must stay visible from this package.
 */
package co.cytero.core;

import co.cytero.core.api.initializer.IApplicationInitializer;
import co.cytero.videoapp.repositories.IOrientationRepository;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class BaseActivity_MembersInjector implements MembersInjector<BaseActivity> {
  private final Provider<IOrientationRepository> orientationRepositoryProvider;

  private final Provider<IApplicationInitializer> mApplicationInitializerProvider;

  public BaseActivity_MembersInjector(
      Provider<IOrientationRepository> orientationRepositoryProvider,
      Provider<IApplicationInitializer> mApplicationInitializerProvider) {
    this.orientationRepositoryProvider = orientationRepositoryProvider;
    this.mApplicationInitializerProvider = mApplicationInitializerProvider;
  }

  public static MembersInjector<BaseActivity> create(
      Provider<IOrientationRepository> orientationRepositoryProvider,
      Provider<IApplicationInitializer> mApplicationInitializerProvider) {
    return new BaseActivity_MembersInjector(orientationRepositoryProvider, mApplicationInitializerProvider);
  }

  @Override
  public void injectMembers(BaseActivity instance) {
    // Each injectMembers call asks the providers again, so whether an activity gets a shared or a
    // fresh object depends on how the provider is bound.
    injectOrientationRepository(instance, orientationRepositoryProvider.get());
    injectMApplicationInitializer(instance, mApplicationInitializerProvider.get());
  }

  public static void injectOrientationRepository(
      BaseActivity instance,
      IOrientationRepository orientationRepository) {
    instance.orientationRepository = orientationRepository;
  }

  public static void injectMApplicationInitializer(
      BaseActivity instance,
      IApplicationInitializer mApplicationInitializer) {
    instance.mApplicationInitializer = mApplicationInitializer;
  }
}
