/*
 * Dagger factory for IApplicationInitializer. get() pulls an IRemoteConfig from the held provider,
 * passes it to AppModule.provideApplicationInitializer, and throws a NullPointerException with the
 * shown message if the result is null. Nothing is cached here: each get() call runs the provider
 * method again.
 */
package co.cytero.videoapp.repositories;

import co.cytero.core.api.initializer.IApplicationInitializer;
import co.cytero.videoapp.remote.config.IRemoteConfig;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class AppModule_ProvideApplicationInitializerFactory implements Factory<IApplicationInitializer> {
    private final Provider<IRemoteConfig> remoteConfigProvider;

    public AppModule_ProvideApplicationInitializerFactory(Provider<IRemoteConfig> remoteConfigProvider) {
        this.remoteConfigProvider = remoteConfigProvider;
    }

    @Override
    public IApplicationInitializer get() {
        return Preconditions.checkNotNull(AppModule.provideApplicationInitializer(remoteConfigProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
    }

    public static Factory<IApplicationInitializer> create(Provider<IRemoteConfig> provider) {
        return new AppModule_ProvideApplicationInitializerFactory(provider);
    }

    /**
     * Calls the provider method directly with a ready IRemoteConfig and skips the null check, so a
     * null result passes through unchanged.
     */
    public static IApplicationInitializer proxyProvideApplicationInitializer(IRemoteConfig iRemoteConfig) {
        return AppModule.provideApplicationInitializer(iRemoteConfig);
    }
}
