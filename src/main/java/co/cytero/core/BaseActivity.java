/*
 * Every activity extending this gets its fields injected right after super.onCreate, so the
 * injected fields are null before that point and in anything super.onCreate itself triggers. The
 * navigation-bar flag is read in onCreate and again on each onResume, so a subclass must set it
 * before it calls super.onCreate. onResume and onPause report to BaseCyteroApplication in matching
 * pairs.
 */
package co.cytero.core;

import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import co.cytero.core.api.initializer.IApplicationInitializer;
import co.cytero.core.util.WindowUtil;
import co.cytero.videoapp.CyteroApplication;
import co.cytero.videoapp.repositories.IOrientationRepository;

import javax.inject.Inject;

/**
 * Injects itself on create, hides the system bars unless asked to keep the navigation bar, tracks
 * whether an activity is in front and feeds orientation changes to the orientation repository.
 */
public class BaseActivity extends AppCompatActivity {
    @Inject
    IOrientationRepository orientationRepository;

    @Inject
    protected IApplicationInitializer mApplicationInitializer;

    /**
     * False by default, so an activity hides the system bars unless it opts out.
     */
    private boolean mVisibleSystemNavigationBar;

    /**
     * Call before super.onCreate.
     */
    protected void setVisibleSystemNavigationBar(boolean visible) {
        mVisibleSystemNavigationBar = visible;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CyteroApplication.getInstance().getAppComponent().inject(this);
        hideSystemUi();
    }

    @Override
    protected void onResume() {
        super.onResume();
        BaseCyteroApplication.activityResumed();
        hideSystemUi();
    }

    @Override
    protected void onPause() {
        super.onPause();
        BaseCyteroApplication.activityPaused();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Only changes are forwarded; the orientation at creation is not sent from here.
        orientationRepository.setOrientation(newConfig.orientation);
    }

    private void hideSystemUi() {
        if (!mVisibleSystemNavigationBar) {
            WindowUtil.hideSystemUiForResume(getWindow());
        }
    }
}
