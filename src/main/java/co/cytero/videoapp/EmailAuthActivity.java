/*
 * Hosts the email sign-in flow in one fragment container and acts as the callback target for its
 * fragments. On first creation it clears the back stack and shows either sign-up or login,
 * depending on a settings flag. The fragments then ask it to swap in the login, password-reset,
 * recovered or forced-reset screens, and to show or hide a progress overlay while requests run.
 * The caller's EXTRA_FROM value is echoed back in both the initial canceled result and the OK
 * result set once authorization succeeds.
 */
package co.cytero.videoapp;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import butterknife.ButterKnife;

import co.cytero.core.BaseActivity;
import co.cytero.videoapp.ui.fragment.BaseAuthFragment;
import co.cytero.videoapp.ui.fragment.BaseInputFragment;
import co.cytero.videoapp.ui.fragment.EmailLoginFragment;
import co.cytero.videoapp.ui.fragment.PasswordRecoveredFragment;
import co.cytero.videoapp.ui.fragment.RequiredResetPasswordFragment;
import co.cytero.videoapp.ui.fragment.ResetPasswordFragment;
import co.cytero.videoapp.ui.fragment.SignUpFragment;
import co.cytero.videoapp.ui.util.AndroidBug5497Workaround;
import co.cytero.videoapp.util.AnimUtil;
import co.cytero.videoapp.util.AppSettings;

/**
 * Email authentication activity.
 */
public class EmailAuthActivity extends BaseActivity implements BaseInputFragment.RequestCallbacks, BaseAuthFragment.Callbacks, ResetPasswordFragment.Callbacks {

    public static final String EXTRA_FROM = "extra_from";
    public static final String TAG_LOGIN = "login";
    public static final String EXTRA_SHOW_PROFILE = "SHOW_PROFILE";
    public static final String EXTRA_SHOW_NOTIFICATION_DIALOG    = "EXTRA_SHOW_NOTIFICATION_DIALOG";
    public static final String EXTRA_ADDITIONAL_MESSAGE = "additional_message";
    public static final String EXTRA_IGNORE_PROFILE_INFO = "IGNORE_PROFILE_INFO";
    public static final String FROM_LIVE_CHAT = "from_live_chat";
    public static final String FROM_VIDEO_FEED = "from_video_feed";
    public static final String FROM_LIVE_EVENT = "from_live_event";
    public static final String FROM_VIDEO = "from_video";
    public static final String FROM_EPISODE = "from_episode";
    public static final String FROM_MOVIE = "from_movie";
    public static final String FROM_SUBSCRIPTION = "from_subscription";

    private String mExtraFrom;

    /**
     * Faded in by onRequestStarted and faded out by onRequestFinished while a fragment's request
     * runs.
     */
    protected View mProgressShadow;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setVisibleSystemNavigationBar(true);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_email_auth);
        ButterKnife.bind(this);

        // Runs only on a fresh start. After recreation the fragment manager restores the current
        // screen, and replacing it here would throw away the user's place.
        if (savedInstanceState == null) {
            Intent launchIntent = getIntent();
            // 0 means no extra message resource; the value is passed to the sign-up screen
            // unchanged.
            int additionalMessageResId = 0;
            if (launchIntent != null) {
                additionalMessageResId = launchIntent.getIntExtra(EXTRA_ADDITIONAL_MESSAGE, 0);
            }

            FragmentManager manager = getSupportFragmentManager();
            // Popping inclusively with a null name removes every entry, so the first screen sits
            // at the bottom of an empty stack.
            manager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
            FragmentTransaction transaction = manager.beginTransaction();
            if(AppSettings.isEmailSignUpEnabled())
                transaction.replace(R.id.fragment_container, SignUpFragment.newInstance(additionalMessageResId));
            else
                transaction.replace(R.id.fragment_container, new EmailLoginFragment());
            transaction.commit();
        }
        // Runs on every creation, including recreation, so mExtraFrom and the default result are
        // set again after a configuration change.
        mExtraFrom = getIntent().getStringExtra(EXTRA_FROM);
        Intent intent = new Intent();
        intent.putExtra(EXTRA_FROM, mExtraFrom);
        // Setting a canceled result up front means that leaving the flow with back still returns
        // the caller's from value.
        setResult(RESULT_CANCELED, intent);
        AndroidBug5497Workaround.assistActivity(this);
    }

    @Override
    public void finish() {
        super.finish();
        // Applied after super.finish, so this slide replaces the default exit transition.
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
    }

    /**
     * Switches to the login screen.
     */
    @Override
    public void onLoginRequested() {
        // Login is pushed under the name TAG_LOGIN, so it can later be popped by that name, and
        // back reverses it with the right-hand slides.
        getSupportFragmentManager().beginTransaction()
                .setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_left, R.anim.slide_in_right, R.anim.slide_out_right)
                .addToBackStack(TAG_LOGIN)
                .replace(R.id.fragment_container, new EmailLoginFragment())
                .commit();
    }

    @Override
    public void onResetPasswordRequested() {
        getSupportFragmentManager().beginTransaction()
                .setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_left, R.anim.slide_in_right, R.anim.slide_out_right)
                .addToBackStack(null)
                .replace(R.id.fragment_container, new ResetPasswordFragment())
                .commit();
    }

    @Override
    public void onRequestStarted() {
        AnimUtil.showWithFade(mProgressShadow);
    }

    @Override
    public void onRequestFinished() {
        AnimUtil.hideWithFade(mProgressShadow);
    }

    /**
     * Being called when user is authorized
     */
    @Override
    public void onAuthorized(boolean isNewLogin) {
        boolean hasFirebaseNotifications = getResources().getBoolean(R.bool.firebase_notifications_enabled);
        boolean hasParentalGate = getResources().getBoolean(R.bool.parental_gate_enabled);
        // show notifications dialog for channels that have both notifications and parental gate
        closeAuthActivity(isNewLogin, hasFirebaseNotifications && hasParentalGate);
    }

    @Override
    public void onResetPasswordEmailSent() {
        getSupportFragmentManager().beginTransaction()
                .setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_left, R.anim.slide_in_right, R.anim.slide_out_right)
                .addToBackStack(null)
                .replace(R.id.fragment_container, new PasswordRecoveredFragment())
                .commit();
    }

    @Override
    public void onRequiredResetPasswordRequested(String userEmail) {
        // Slides vertically instead of horizontally. Within one transaction, calling
        // addToBackStack after replace works the same as calling it before.
        getSupportFragmentManager().beginTransaction()
                .setCustomAnimations(R.anim.slide_in_up, R.anim.slide_out_up, R.anim.slide_in_down, R.anim.slide_out_down)
                .replace(R.id.fragment_container, RequiredResetPasswordFragment.newInstance(userEmail))
                .addToBackStack(null)
                .commit();
    }

    private void closeAuthActivity(boolean isNewLogin, boolean shouldShowNotificationDialog) {
        Intent intent = new Intent();
        // EXTRA_SHOW_PROFILE is added only for new logins. It is true unless the launching intent
        // set EXTRA_IGNORE_PROFILE_INFO to true.
        if (isNewLogin) {
            intent.putExtra(EXTRA_SHOW_PROFILE, !getIntent().getBooleanExtra(EXTRA_IGNORE_PROFILE_INFO, false));
        }

        intent.putExtra(EXTRA_SHOW_NOTIFICATION_DIALOG , shouldShowNotificationDialog);
        intent.putExtra(EXTRA_FROM, mExtraFrom);
        // The result has to be set before finish for the caller to receive it.
        setResult(RESULT_OK, intent);
        finish();
        // finish has already applied a right-hand slide; for subscription callers this later call
        // replaces it with a left-hand slide.
        if (FROM_SUBSCRIPTION.equals(mExtraFrom)) {
            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
        }
    }
}
