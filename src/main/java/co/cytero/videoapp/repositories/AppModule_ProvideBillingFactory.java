/*
 * Dagger factory for IBilling. Each get() fetches an IDataRepository from the held provider and
 * passes it to AppModule.provideBilling. A null result is rejected with a NullPointerException,
 * and nothing is cached between calls.
 */
package co.cytero.videoapp.repositories;

import co.cytero.common.data.IDataRepository;
import co.cytero.core.api.billingV2.IBilling;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class AppModule_ProvideBillingFactory implements Factory<IBilling> {

	private final Provider<IDataRepository> dataRepositoryProvider;

	public AppModule_ProvideBillingFactory(final Provider<IDataRepository> dataRepositoryProvider) {
		this.dataRepositoryProvider = dataRepositoryProvider;
	}

	@Override
	public IBilling get() {
		return Preconditions.checkNotNull(AppModule.provideBilling(dataRepositoryProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
	}

	public static Factory<IBilling> create(final Provider<IDataRepository> dataRepositoryProvider) {
		return new AppModule_ProvideBillingFactory(dataRepositoryProvider);
	}

	/**
	 * Unlike get(), this takes the data repository directly and returns whatever provideBilling
	 * gives, null included.
	 */
	public static IBilling proxyProvideBilling(final IDataRepository dataRepository) {
		return AppModule.provideBilling(dataRepository);
	}
}
