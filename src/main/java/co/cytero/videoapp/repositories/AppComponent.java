/*
 * Declares the single app-wide Dagger component, whose object graph comes from AppModule alone.
 * Each method here fills the @Inject fields and methods of an object the app already holds, such
 * as an activity, fragment, presenter, view model, player or helper, using the bindings from
 * AppModule. Because the component is @Singleton-scoped, every @Singleton binding in AppModule is
 * built once per component and shared by all targets injected through it. A target's injected
 * fields stay null until its inject call has run, so that call has to come before the fields are
 * read.
 */
package co.cytero.videoapp.repositories;

import co.cytero.common.data.BaseViewModel;
import co.cytero.common.data.VideoItemViewModel;
import co.cytero.common.playback.BasePlaybackManager;
import co.cytero.common.playback.tv.TVPlaybackManager;
import co.cytero.core.BaseActivity;
import co.cytero.core.api.billingV2.Billing;
import co.cytero.core.api.initializer.AppStartHelper;
import co.cytero.core.api.model.serializer.LeftMenuDeserializer;
import co.cytero.tvapp.CategoriesLab;
import co.cytero.tvapp.ui.ItemDetailsFragment;
import co.cytero.tvapp.ui.MainActivity;
import co.cytero.tvapp.ui.MySearchFragment;
import co.cytero.tvapp.ui.VideoConsumptionExampleFragment;
import co.cytero.tvapp.ui.VideoExampleActivity;
import co.cytero.tvapp.ui.details.MovieDetailsInfoBlockPresenter;
import co.cytero.tvapp.ui.fragments.ChannelRowsFragment;
import co.cytero.tvapp.ui.settings.SettingsFragment;
import co.cytero.videoapp.SplashActivity;
import co.cytero.videoapp.SubscriptionsActivity;
import co.cytero.videoapp.CyteroApplication;
import co.cytero.videoapp.data.DataProvider;
import co.cytero.videoapp.playback.PlaybackManager;
import co.cytero.videoapp.playback.chromecast.CyteroChromecastPlayer;
import co.cytero.videoapp.playback.local.CyteroExoPlayer;
import co.cytero.videoapp.playback.belsario.CyteroSmartPlayAdapter;
import co.cytero.videoapp.ui.MainRouterMobileImpl;
import co.cytero.videoapp.ui.activity.movie.MovieInfoFragment;
import co.cytero.videoapp.ui.chat.ChatFragment;
import co.cytero.videoapp.ui.dialog.PlayerSettingsDialog;
import co.cytero.videoapp.ui.fragment.AddMomentFragment;
import co.cytero.videoapp.ui.fragment.EmailLoginFragment;
import co.cytero.videoapp.ui.fragment.LeftMenuFragment;
import co.cytero.videoapp.ui.fragment.MovieEpisodesFragment;
import co.cytero.videoapp.ui.fragment.MovieExtrasFragment;
import co.cytero.videoapp.ui.fragment.PortraitActionBarFragment;
import co.cytero.videoapp.ui.fragment.ResetPasswordFragment;
import co.cytero.videoapp.ui.fragment.ShareMomentFragment;
import co.cytero.videoapp.ui.fragment.SignUpFragment;
import co.cytero.videoapp.ui.fragment.channeldetails.ChannelDetailsFragment;
import co.cytero.videoapp.ui.fragment.directory.DirectoryFragment;
import co.cytero.videoapp.ui.fragment.discover.DiscoverFragment;
import co.cytero.videoapp.ui.fragment.discover.DiscoverModel;
import co.cytero.videoapp.ui.fragment.epg.EpgPresenter;
import co.cytero.videoapp.ui.fragment.epg.EpgStateHandler;
import co.cytero.videoapp.ui.fragment.subscriptions.ConfirmSubscriptionFragment;
import co.cytero.videoapp.ui.fragment.subscriptions.ManageSubscriptionsFragment;
import co.cytero.videoapp.ui.fragment.subscriptions.SubscriptionsFragment;
import co.cytero.videoapp.ui.fragment.videos.LandscapeBehavior;
import co.cytero.videoapp.ui.fragment.videos.VideosFragment;
import co.cytero.videoapp.ui.fragment.videos.videoinfo.VideoInfoPresenter;
import co.cytero.videoapp.ui.liveevent.inactive.LiveEventInactivePresenter;
import co.cytero.videoapp.ui.liveevent.info.LiveEventInfoPresenter;
import co.cytero.videoapp.ui.userinfo.edit.details.EditDetailsPresenter;
import co.cytero.videoapp.ui.userinfo.edit.email.EditEmailPresenter;
import co.cytero.videoapp.ui.userinfo.edit.password.EditPasswordPresenter;
import co.cytero.videoapp.ui.userinfo.view.UserInfoPresenter;
import co.cytero.videoapp.ui.util.DataViewModel;
import co.cytero.videoapp.ui.viewmodel.playback.PlaybackControlsViewModel;
import co.cytero.videoapp.util.AppLoader;
import co.cytero.videoapp.util.ShareUrlHelper;

import dagger.Component;

import javax.inject.Singleton;

/**
 * @Component annotation is used to generate a dagger component
 * The Singleton annotation declares a component to ensure the dependency is scoped to the
 * lifetime of the application
 * <p/>
 * This component is built by the Dagger annotation processor using the module set in the modules
 * attribute.
 */
@Singleton
@Component(modules = {AppModule.class})
public interface AppComponent {

    // Dagger matches these overloads by the declared parameter type. A class with its own @Inject
    // members therefore needs its own method here. If a subclass is passed to a supertype's
    // method, only the members Dagger sees on that declared type are filled, and the subclass's
    // own fields stay null.
    void inject(PlaybackControlsViewModel target);
    void inject(CyteroApplication target);
    void inject(DataViewModel target);
    // Java picks the overload at compile time from the argument's declared type, not its runtime
    // class. This matters wherever a target is passed through a base-type reference such as
    // BaseViewModel or BasePlaybackManager.
    void inject(BaseViewModel target);
    void inject(VideoItemViewModel target);
    void inject(BasePlaybackManager target);
    void inject(TVPlaybackManager target);
    void inject(AppLoader target);
    // Billing is also constructed directly in AppModule.provideBilling. Dagger does not fill
    // @Inject members of objects made inside a @Provides method, so any such members of Billing
    // are set only if this method is called on that instance.
    void inject(Billing billing);
    void inject(CyteroChromecastPlayer cyteroChromecastPlayer);
    void inject(CyteroExoPlayer cyteroExoPlayer);

    void inject(SplashActivity splashActivity);
    void inject(co.cytero.videoapp.MainActivity target);
    void inject(MainRouterMobileImpl target);

    void inject(PlaybackManager target);
    void inject(LeftMenuFragment leftMenuFragment);

    void inject(PortraitActionBarFragment target);
    void inject(SettingsFragment target);
    void inject(PlayerSettingsDialog target);
    void inject(EpgPresenter target);

    void inject(UserInfoPresenter target);
    void inject(EditDetailsPresenter target);
    void inject(EditEmailPresenter target);
    void inject(EditPasswordPresenter target);

    void inject(ShareMomentFragment shareMomentFragment);
    void inject(VideosFragment videosFragment);
    void inject(VideoInfoPresenter videoInfoPresenter);
    void inject(DirectoryFragment directoryFragment);
    void inject(ChannelDetailsFragment channelDetailsFragment);
    void inject(ChatFragment chatFragment);
    void inject(MovieInfoFragment target);

    void inject(SubscriptionsFragment subscriptionsFragment);
    void inject(ConfirmSubscriptionFragment confirmSubscriptionFragment);
    void inject(LiveEventInfoPresenter target);
    void inject(LiveEventInactivePresenter target);

    // Injecting through BaseActivity covers only the members Dagger sees on BaseActivity. Screens
    // that need more get their own overload, as SplashActivity and SubscriptionsActivity do here.
    void inject(BaseActivity baseActivity);
    void inject(ManageSubscriptionsFragment presenter);

    public void inject(DataProvider dataProvider);

    public void inject(AppStartHelper appStartHelper);
    public void inject(SubscriptionsActivity target);

    public void inject(ShareUrlHelper shareUrlHelper);

    public void inject(EpgStateHandler target);

    public void inject(DiscoverFragment target);

    public void inject(DiscoverModel target);
    public void inject(LandscapeBehavior target);
    public void inject(AddMomentFragment target);

    public void inject(SignUpFragment target);
    public void inject(EmailLoginFragment target);
    public void inject(ResetPasswordFragment target);
    // Helpers like this deserializer, DataProvider and ShareUrlHelper are injected by passing an
    // existing instance. The component must therefore already be built at the moment they call in.
    public void inject(LeftMenuDeserializer target);

    public void inject(MovieEpisodesFragment target);
    public void inject(MovieExtrasFragment target);

    // ---------------- TV ----------------

    void inject(ChannelRowsFragment channelRowsFragment);
    // This is co.cytero.tvapp.ui.MainActivity; the mobile one is the fully qualified overload
    // above.
    void inject(MainActivity mainActivity);
    // These TV targets go through the same component as the mobile ones above, so both sets
    // receive the same singleton instances.
    void inject(MySearchFragment mySearchFragment);
    void inject(VideoExampleActivity videoExampleActivity);
    void inject(VideoConsumptionExampleFragment videoConsumptionExampleFragment);
    void inject(CyteroSmartPlayAdapter cyteroSmartPlayAdapter);
    void inject(ItemDetailsFragment itemDetailsFragment);
    void inject(MovieDetailsInfoBlockPresenter movieDetailsInfoBlockPresenter);
    void inject(CategoriesLab categoriesLab);
}
