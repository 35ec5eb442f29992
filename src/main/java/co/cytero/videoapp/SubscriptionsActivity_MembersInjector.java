/*
 * Dagger members injector for SubscriptionsActivity. It fills only the two BaseActivity fields,
 * the orientation repository and the application initializer, through
 * BaseActivity_MembersInjector, getting each from its provider once per injectMembers call.
 */
package co.cytero.videoapp;

import co.cytero.core.BaseActivity_MembersInjector;
import co.cytero.core.api.initializer.IApplicationInitializer;
import co.cytero.videoapp.repositories.IOrientationRepository;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class SubscriptionsActivity_MembersInjector implements MembersInjector<SubscriptionsActivity> {
  private final Provider<IOrientationRepository> orientationRepositoryProvider;

  private final Provider<IApplicationInitializer> mApplicationInitializerProvider;

  /**
   * The providers are stored in the order create receives them.
   */
  public SubscriptionsActivity_MembersInjector(
      Provider<IOrientationRepository> orientationRepositoryProvider,
      Provider<IApplicationInitializer> mApplicationInitializerProvider) {
    this.orientationRepositoryProvider = orientationRepositoryProvider;
    this.mApplicationInitializerProvider = mApplicationInitializerProvider;
  }

  public static MembersInjector<SubscriptionsActivity> create(
      Provider<IOrientationRepository> orientationRepositoryProvider,
      Provider<IApplicationInitializer> mApplicationInitializerProvider) {
    return new SubscriptionsActivity_MembersInjector(
        orientationRepositoryProvider, mApplicationInitializerProvider);
  }

  @Override
  public void injectMembers(SubscriptionsActivity instance) {
    BaseActivity_MembersInjector.injectOrientationRepository(
        instance, orientationRepositoryProvider.get());
    BaseActivity_MembersInjector.injectMApplicationInitializer(
        instance, mApplicationInitializerProvider.get());
  }
}
