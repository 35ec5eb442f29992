/*
 * Landscape action bar that shows the current video's title, a gradient behind the toolbar and the
 * player settings button, depending on the action bar state. While the view exists, it follows the
 * playback manager's subtitle list and records whether that list is empty. Each state change is
 * paired with the videos view model's info-active flag before refreshByState decides which views
 * to show.
 */
package co.cytero.videoapp.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.ButterKnife;

import co.cytero.core.api.model.VideoItem;
import co.cytero.videoapp.MainActivity;
import co.cytero.videoapp.R;
import co.cytero.videoapp.data.DataProvider;
import co.cytero.videoapp.ui.util.ActionBarState;
import co.cytero.videoapp.util.AppSettings;

import io.reactivex.Observable;
import io.reactivex.disposables.CompositeDisposable;

import kotlin.Pair;

public class LandscapeActionBarFragment extends BaseActionBarFragment {

    protected TextView mTitle;
    protected View mToolbarGradient;

    private CompositeDisposable mCompositeDisposable = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_action_bar_land, container, false);
        ButterKnife.bind(this, view);

        initViews(view);

        // A new composite is made for each view and disposed in onDestroyView, so the subtitle
        // subscription ends with the view.
        mCompositeDisposable = new CompositeDisposable();
        // Throws ClassCastException if the fragment is hosted by any activity other than
        // MainActivity.
        MainActivity activity = (MainActivity)getActivity();

        mCompositeDisposable.add(activity.getPlaybackManager().onSubtitlesChanged().subscribe(list -> {
            getActionBarStateHelper().setSubtitlesEmpty(list.isEmpty());
        }));

        return view;
    }

    @Override
    public Observable<Pair<ActionBarState, Boolean>> onStateChanged() {
        // combineLatest emits nothing until both sources have emitted, then emits one pair for
        // each new value from either source.
        return Observable.combineLatest(
                getActionBarStateHelper().onActionBarStateChanged(),
                getVideosViewModel().onInfoActiveState(),
                Pair::new
        );
    }

    @Override
    public void onDestroyView() {
        if (mCompositeDisposable != null && !mCompositeDisposable.isDisposed()) {
            mCompositeDisposable.dispose();
            mCompositeDisposable = null;
        }
        super.onDestroyView();
    }

    @Override
    protected void refreshByState(ActionBarState state, boolean fullScreen) {
        switch (state.getState()){
            case VIDEOS_LAND:
                changeVisibilityState(mTitle, state.getMenuVisibility() && !fullScreen, state.getAnimated());
                changeVisibilityState(mToolbarGradient, (state.getMenuVisibility() || state.getRightContainerVisibility()) && !fullScreen, state.getAnimated());
                VideoItem currentVideo = DataProvider.getInstance().getCurrentVideo();
                mTitle.setText(currentVideo != null ? currentVideo.getTitle() : null);
                // && binds before ||, so settings are hidden when subtitles are empty and moments
                // are not allowed, or in full screen. With empty subtitles, moments allowed and no
                // full screen, they show.
                getMPlayerSettings().setVisibility(state.getSubtitlesEmpty() && !AppSettings.isMomentsAllowed() || fullScreen? View.GONE : View.VISIBLE);
                super.refreshByState(state, fullScreen);
                break;
            case VIDEOS_PORT:
                // Portrait hides everything here, with the menu and right buttons hidden without
                // animation, and skips the superclass refresh.
                changeVisibilityState(mTitle, false, state.getAnimated());
                changeVisibilityState(mToolbarGradient, false, state.getAnimated());
                changeVisibilityState(getMenuButton(), false, false);
                changeVisibilityState(getRightButtonsContainer(), false, false);
                break;
            default:
                changeVisibilityState(mTitle, false, state.getAnimated());
                changeVisibilityState(mToolbarGradient, false, state.getAnimated());
                changeVisibilityState(getMPlayerSettings(), false, state.getAnimated());
                super.refreshByState(state, fullScreen);
                break;
        }
    }
}
