/*
 * Hosts the settings screen behind the parental gate. On first creation it places a tagged
 * SettingsFragment in the container, telling it whether subscriptions exist. A subscriptions tap
 * swaps in ManageSubscriptionsFragment on the back stack, so back or the toolbar up arrow returns
 * to settings. Gate results received by the base activity are handed to the tagged settings
 * fragment.
 */
package co.cytero.videoapp;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import co.cytero.core.analytics.AnalyticsHelper;
import co.cytero.core.analytics.Screen;
import co.cytero.core.analytics.ScreenSelection;
import co.cytero.videoapp.ui.fragment.SettingsFragment;
import co.cytero.videoapp.ui.fragment.subscriptions.ManageSubscriptionsFragment;
import co.cytero.videoapp.ui.parental.gate.ParentalGateActivity;

public class SettingsActivity extends ParentalGateActivity  implements SettingsFragment.Callbacks {
    /**
     * Read once in onCreate. When the extra is missing it defaults to true, but a null intent
     * yields false.
     */
    static final String EXTRA_HAS_SUBSCRIPTIONS = "has_subscriptions";
    private static final String SETTINGS_FRAGMENT_TAG = "settings_fragment_tag";
    private Handler handler = new Handler();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        Toolbar toolbar = findViewById(R.id.settings_toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        // Only on first creation. After a configuration change the fragment manager restores the
        // existing fragment, and replacing it here would build a second one.
        if (savedInstanceState == null) {
            Intent intent = getIntent();
            Fragment settingsFragment = SettingsFragment.newInstance(intent != null && intent.getBooleanExtra(EXTRA_HAS_SUBSCRIPTIONS, true));
            // The tag is how onParentalGateCompleted finds this fragment later. Because there is
            // no back stack entry, back from this fragment finishes the activity.
            getSupportFragmentManager().beginTransaction().replace(R.id.settings_fragment_container, settingsFragment, SETTINGS_FRAGMENT_TAG).commit();
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Applied after super.finish so this exit animation replaces the default transition.
        overridePendingTransition(R.anim.fade_in, R.anim.slide_out_down);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Up behaves like back: it pops the subscriptions fragment if it is showing,
                // otherwise it finishes the activity.
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    private void showFragment(Fragment fragment) {
        // Unlike the settings fragment, this one has no tag and is added to the back stack, so
        // back restores settings.
        getSupportFragmentManager().beginTransaction().replace(R.id.settings_fragment_container, fragment).addToBackStack(null).commit();
    }
    @Override
    public void onSubscriptionsClick() {
        showFragment(new ManageSubscriptionsFragment());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so returning from another activity reports the settings screen
        // again.
        AnalyticsHelper.goingToScreen(new ScreenSelection(Screen.SETTINGS));
    }

    @Override
    public void onParentalGateOpen() {

    }

    @Override
    public void onParentalGateCompleted(boolean isPassed, int requestCode) {
        // The instanceof check also covers a null result when no fragment carries the tag.
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(SETTINGS_FRAGMENT_TAG);
        if (fragment instanceof SettingsFragment) {
            ((SettingsFragment) fragment).onParentalGateCompleted(isPassed, requestCode);
        }
    }
}
