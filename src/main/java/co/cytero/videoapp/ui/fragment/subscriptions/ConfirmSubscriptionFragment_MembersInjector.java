/*
 * Injects a billing service and a data repository into a ConfirmSubscriptionFragment's fields for
 * Dagger. Each instance keeps the two providers passed to create or the constructor. On each call,
 * injectMembers asks both providers for a value and assigns billing first, then the repository,
 * through the static helpers. The helpers can also be called directly with ready values.
 */
package co.cytero.videoapp.ui.fragment.subscriptions;

import co.cytero.common.data.IDataRepository;
import co.cytero.core.api.billingV2.IBilling;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ConfirmSubscriptionFragment_MembersInjector implements MembersInjector<ConfirmSubscriptionFragment> {
    private final Provider<IBilling> billingProvider;
    private final Provider<IDataRepository> dataRepositoryProvider;

    public ConfirmSubscriptionFragment_MembersInjector(Provider<IBilling> billingProvider, Provider<IDataRepository> dataRepositoryProvider) {
        this.billingProvider = billingProvider;
        this.dataRepositoryProvider = dataRepositoryProvider;
    }

    public static MembersInjector<ConfirmSubscriptionFragment> create(Provider<IBilling> billingProvider, Provider<IDataRepository> dataRepositoryProvider) {
        return new ConfirmSubscriptionFragment_MembersInjector(billingProvider, dataRepositoryProvider);
    }

    @Override
    public void injectMembers(ConfirmSubscriptionFragment instance) {
        injectBilling(instance, billingProvider.get());
        injectDataRepository(instance, dataRepositoryProvider.get());
    }

    public static void injectBilling(ConfirmSubscriptionFragment instance, IBilling billing) {
        // Writes the field directly, so the fragment's field must not be private and must be
        // reachable from this package.
        instance.billing = billing;
    }

    public static void injectDataRepository(ConfirmSubscriptionFragment instance, IDataRepository dataRepository) {
        instance.dataRepository = dataRepository;
    }
}
