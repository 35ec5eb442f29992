/*
 * Shows the welcome screen: a pager of four intro pages that advances on its own, an optional
 * looping background video, terms text whose links sit behind a parental gate, and Skip and email
 * login buttons. It runs in two modes chosen by the sender extra. With a non-empty sender it was
 * opened from inside the app and reports back through setResult. With no sender it acts as the
 * launch flow: it restores saved data, opens the parental gate at once and moves on to
 * MainActivity. Each gated action has its own request code, and onParentalGateCompleted routes the
 * outcome by that code. A single Handler drives auto-scrolling; it is stopped in onStop and while
 * the user drags the pager.
 */
package co.cytero.videoapp;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Annotation;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.SpannedString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import co.cytero.core.analytics.AnalyticsHelper;
import co.cytero.core.analytics.Screen;
import co.cytero.core.analytics.ScreenSelection;
import co.cytero.core.util.DPLog;
import co.cytero.videoapp.data.DataProvider;
import co.cytero.videoapp.playback.local.PlayerFactory;
import co.cytero.videoapp.playback.local.CyteroLocalPlayer;
import co.cytero.videoapp.ui.parental.gate.ParentalGateActivity;
import co.cytero.videoapp.ui.parental.gate.Settings;
import co.cytero.videoapp.ui.view.FullScreenVideoSurfaceView;
import co.cytero.videoapp.util.ActivityUtil;
import co.cytero.videoapp.util.LogTags;
import co.cytero.videoapp.util.UrlLinkSpan;

import com.google.android.exoplayer2.SimpleExoPlayer;
import com.viewpagerindicator.CirclePageIndicator;

public class WelcomeActivity extends ParentalGateActivity {
    /**
     * Request codes that tell onParentalGateCompleted which action opened the gate: the screen's
     * first gate, login, the terms link or the privacy link.
     */
    private static final int CREATE_REQUEST = 4001;
    private static final int LOGIN_REQUEST = 4002;
    private static final int TERMS_REQUEST = 4003;
    private static final int PRIVACY_REQUEST = 4004;

    /**
     * Sender values for EXTRA_SENDER_SCREEN; any non-empty sender makes isFromApp true.
     */
    public static final String FROM_APP = "app";
    public static final String FROM_SUBSCRIPTION = "subscription";
    public static final String FROM_RATE = "rate";
    public static final String FROM_SIGN_OUT = "sign_out";

    private static final String STATE_DATA = "data";
    public static final String EXTRA_SENDER_SCREEN = "sender_screen";

    public static final String EXTRA_IS_COMPLETED_PARENTAL_GATE = "extra_is_completed_parental_gate";
    /**
     * Delay in milliseconds between automatic page advances, and also the wait before the first
     * advance.
     */
    private static final long AUTO_SCROLL_INTERVAL = 5000;
    @BindView(R.id.terms)
    protected TextView mTermsTextView;
    @BindView(R.id.pages)
    protected ViewPager mViewPager;

    @BindView(R.id.page_indicator)
    protected CirclePageIndicator mPageIndicator;

    @BindView(R.id.video)
    protected FullScreenVideoSurfaceView mVideoView;
    /**
     * Nullable because some layouts have no logo view; whether it is present selects the pager
     * adapter in onCreate.
     */
    @Nullable
    @BindView(R.id.logo)
    protected View mLogoView;
    private String mExtraFrom;

    private CyteroLocalPlayer mPlayer;
    private UrlLinkSpan mTermsUrl;
    private UrlLinkSpan mPrivacyUrl;
    /**
     * Starts from the intent extra and is then overwritten by every gate result, so a failed gate
     * clears an earlier success.
     */
    private boolean mIsCompletedParentalGate = false;
    private int mLinkTextColor;
    private Handler mHandler = new Handler();


    /**
     * Adapter used when the layout has no logo view: each page inflates its own full layout. It
     * has four pages, which the auto-scroll wrap relies on.
     */
    private class LandWelcomeAdapter extends PagerAdapter {
        private final int[] mLayouts = {
                R.layout.page_welcome_info,
                R.layout.page_welcome_channels,
                R.layout.page_welcome_rate,
                R.layout.page_welcome_moments,
        };

        @Override
        public int getCount() {
            return mLayouts.length;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The view is inflated without attaching and then added by hand, so it is added
            // exactly once; destroyItem removes the same instance.
            final View view = LayoutInflater.from(WelcomeActivity.this)
                    .inflate(mLayouts[position], container, false);
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }

    /**
     * Adapter used when a logo view exists. Every page inflates one shared text layout and shows a
     * different string, and there are four pages, matching the auto-scroll wrap.
     */
    private class PortWelcomeAdapter extends PagerAdapter {
        private final int[] mItems = {
                R.string.welcome_page_info,
                R.string.welcome_page_channels,
                R.string.welcome_page_rate,
                R.string.welcome_page_moments,
        };

        @Override
        public int getCount() {
            return mItems.length;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            final TextView view = (TextView) LayoutInflater.from(WelcomeActivity.this)
                    .inflate(R.layout.page_welcome, container, false);
            // The text is pushed down to 20 px below the logo's bottom edge. This is correct only
            // once the logo has been laid out, which is why onCreate sets this adapter from a
            // posted runnable.
            view.setPadding(0, mLogoView.getBottom() + 20, 0, 0);
            view.setText(mItems[position]);
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_welcome);

        // The player is created before view binding; onDestroy releases it.
        mPlayer = PlayerFactory.createPlayer(this, null);

        final Intent i = getIntent();
        if (i != null) {
            mExtraFrom = i.getStringExtra(EXTRA_SENDER_SCREEN);
            mIsCompletedParentalGate = i.getBooleanExtra(EXTRA_IS_COMPLETED_PARENTAL_GATE, false);
        }
        // Binding has to follow setContentView, because the binder searches the window's decor
        // view.
        ButterKnife.bind(this);

        if (mLogoView != null) {
            // The post defers creating the adapter until after the next layout pass, so
            // mLogoView.getBottom() returns a real position instead of 0.
            mLogoView.post(() -> {
                mViewPager.setAdapter(new PortWelcomeAdapter());
                mPageIndicator.setViewPager(mViewPager);
            });
        } else {
            mViewPager.setAdapter(new LandWelcomeAdapter());
            mPageIndicator.setViewPager(mViewPager);
        }

        // The colour must be resolved before bindTermsText, because the link spans capture it when
        // they are constructed.
        mLinkTextColor = ContextCompat.getColor(this, R.color.accent2);
        bindTermsText();
        setupEvents();
        setupAutoScroll();
        startLandingVideo(mVideoView);

        // The shared data is restored only in the launch flow, which is the only flow in which
        // onSaveInstanceState writes it.
        if (savedInstanceState != null && !isFromApp()) {
            DataProvider.SavedState state = savedInstanceState.getParcelable(STATE_DATA);
            if (state != null) {
                DataProvider.getInstance().restore(state);
            }
        }
        // In the launch flow the gate opens straight away with CREATE_REQUEST; if it is not
        // passed, onParentalGateCompleted treats that as Skip.
        if (!isFromApp()) {
            Settings settings = new Settings();
            settings.setStartAnim(false);
            settings.setCloseScreenForSkip(false);
            openParentalGateScreen(CREATE_REQUEST, savedInstanceState, settings);
        }
    }


    @Override
    public void onBackPressed() {
        // Back behaves exactly like Skip, so the launch flow still ends up in MainActivity instead
        // of leaving the app with nothing open.
        onSkipClick();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        DPLog.dt(LogTags.LIFECYCLE, "Welcome.onActivityResult requestCode=[%d], resultCode=[%d]",
                requestCode, resultCode);
        // REQUEST_AUTH is the request code used to start EmailAuthActivity
        if (requestCode == MainActivity.REQUEST_AUTH && resultCode == RESULT_OK) {
            // In-app mode returns the original intent, with the auth result's extras merged in, to
            // whoever opened this screen; the launch flow starts the main screen instead.
            if (isFromApp()) {
                final Intent i = getIntent();
                if (data != null) {
                    i.putExtras(data);
                }
                setResult(RESULT_OK, i);
                finish();
            } else {
                goToVideos(data);
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stops paging while the activity is not visible; onRestart starts it again.
        mHandler.removeCallbacks(mAutoScrollRunnable);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Restarts auto-scroll after onStop cancelled it; onCreate has already scheduled the first
        // run, so this covers only later returns to the screen.
        setupAutoScroll();
    }

    @Override
    protected void onDestroy() {
        mPlayer.release();
        super.onDestroy();
    }

    /**
     * Starts MainActivity as the only activity in a fresh task. It carries this screen's launch
     * extras, and then the auth data, which overwrites any extras with the same key.
     */
    private void goToVideos(Intent data) {
        final Intent mainIntent = new Intent(getApplicationContext(), MainActivity.class);
        mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                Intent.FLAG_ACTIVITY_CLEAR_TOP |
                Intent.FLAG_ACTIVITY_CLEAR_TASK);

        ActivityUtil.copyIntentExtras(mainIntent, getIntent());
        if (data != null) {
            mainIntent.putExtras(data);
        }

        startActivity(mainIntent);
        // Closes this activity and any below it in the same affinity, so Back from MainActivity
        // cannot return here.
        finishAffinity();
    }

    private void startLandingVideo(SurfaceView videoView) {
        // When the flag is off the video view is hidden and no playback is set up.
        if (!getResources().getBoolean(R.bool.show_landing_video)) {
            mVideoView.setVisibility(View.GONE);
            return;
        }
        // getIdentifier returns 0 when there is no raw resource named landing. In that case the
        // view stays visible but nothing plays.
        final int videoResId = getResources().getIdentifier("landing", "raw", getPackageName());
        if (videoResId != 0) {
            mPlayer.initRawLoopedPlayback(this, videoResId, new SimpleExoPlayer.VideoListener() {
                @Override
                public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {
                    // Passes the decoded size to the view, so it can size itself to the video's
                    // proportions.
                    mVideoView.setVideoSize(width, height);
                }

                @Override
                public void onRenderedFirstFrame() {
                }
            });

            mPlayer.setPlaybackSurface(videoView);
        }
    }

    /**
     * Turns each range of the terms string marked with a link annotation into a clickable span. An
     * annotation value of termsOfServices opens the terms URL, privacyPolicy opens the privacy
     * URL, and any other value is left as plain text. The cast needs the resource to contain
     * markup, so that getText returns a SpannedString. Both spans are kept in fields so that a
     * successful gate can replay the click.
     */
    private void bindTermsText() {
        final SpannedString allText = (SpannedString) getText(R.string.terms);
        final SpannableString ss = new SpannableString(allText);
        // The spans are read from the immutable original, but they are set on the copy, so the
        // positions found here apply unchanged to ss.
        for (Annotation ann : allText.getSpans(0, allText.length(), Annotation.class)) {
            if (ann.getKey().equals("link")) {
                switch (ann.getValue()) {
                    case "termsOfServices":
                        ss.setSpan(mTermsUrl = new UrlLinkSpan(this, mLinkTextColor, R.string.terms_url) {
                                    @Override
                                    public void onClick(View widget) {
                                        // Before the gate has been passed, a click opens the gate
                                        // with TERMS_REQUEST instead of the URL.
                                        if (mIsCompletedParentalGate) {
                                            super.onClick(widget);
                                        } else {
                                            openParentalGateScreen(TERMS_REQUEST);
                                        }
                                    }
                                },
                                allText.getSpanStart(ann), allText.getSpanEnd(ann), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        break;
                    case "privacyPolicy":
                        ss.setSpan(mPrivacyUrl = new UrlLinkSpan(this, mLinkTextColor, R.string.privacy_url) {
                                    @Override
                                    public void onClick(View widget) {
                                        if (mIsCompletedParentalGate) {
                                            super.onClick(widget);
                                        } else {
                                            openParentalGateScreen(PRIVACY_REQUEST);
                                        }
                                    }
                                },
                                allText.getSpanStart(ann), allText.getSpanEnd(ann), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        break;
                }
            }
        }
        // Without LinkMovementMethod the clickable spans would receive no touch events; the
        // transparent highlight hides the tap highlight on a link.
        mTermsTextView.setMovementMethod(LinkMovementMethod.getInstance());
        mTermsTextView.setText(ss, TextView.BufferType.SPANNABLE);
        mTermsTextView.setHighlightColor(Color.TRANSPARENT);
    }

    /**
     * True for any non-empty sender extra. A null or empty sender, including a launch with no
     * extras at all, selects the launch flow.
     */
    private boolean isFromApp() {
        return !TextUtils.isEmpty(mExtraFrom);
    }

    private void setupEvents() {
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // A drag cancels the pending advance, and returning to idle starts a new full
                // interval, so the page does not flip just after the user swipes.
                if (state == ViewPager.SCROLL_STATE_IDLE) {
                    setupAutoScroll();
                } else {
                    cancelAutoScroll();
                }
            }
        });

    }

    @OnClick(R.id.skip)
    protected void onSkipClick() {
        // In the launch flow Skip opens MainActivity in an empty stack, passing this screen's
        // extras along with fade animations. Both modes then finish with RESULT_CANCELED and echo
        // the sender back.
        if (!isFromApp()) {
            final Intent i = getIntent();
            Bundle b = i != null ? i.getExtras() : null;
            ActivityUtil.openActivityInEmptyStack(this, MainActivity.class, b,
                    R.anim.fade_in, R.anim.fade_out);
        }
        final Intent i = new Intent().putExtra(EXTRA_SENDER_SCREEN, mExtraFrom);
        setResult(RESULT_CANCELED, i);
        finish();
    }

    @OnClick(R.id.login_email)
    protected void onLoginClick() {
        // Login goes straight to the email screen once the gate has been passed; otherwise the
        // gate is opened first, and a successful result continues in onParentalGateCompleted.
        if (mIsCompletedParentalGate) {
            openLoginScreen();
        } else {
            openParentalGateScreen(LOGIN_REQUEST);
        }
    }

    private void openLoginScreen() {
        final Intent authIntent = new Intent(this, EmailAuthActivity.class);
        // The result arrives in onActivityResult under REQUEST_AUTH.
        startActivityForResult(authIntent, MainActivity.REQUEST_AUTH);
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
    }

    private void setupAutoScroll() {
        // Schedules a single run of mAutoScrollRunnable; the runnable then keeps rescheduling
        // itself.
        mHandler.postDelayed(mAutoScrollRunnable, AUTO_SCROLL_INTERVAL);
    }

    private void cancelAutoScroll() {
        mHandler.removeCallbacks(mAutoScrollRunnable);
    }

    /**
     * Moves forward one page with a smooth scroll and wraps after the fourth page: from position
     * 3, (3 + 1) % 4 = 0 brings back the first page. It then reposts itself, so paging continues
     * until the callbacks are removed.
     */
    private Runnable mAutoScrollRunnable = new Runnable() {
        @Override
        public void run() {
            mViewPager.setCurrentItem((mViewPager.getCurrentItem() + 1) % 4, true);
            mHandler.postDelayed(this, AUTO_SCROLL_INTERVAL);
        }
    };

    /**
     * A null or empty sender makes the screen run the launch flow, not the in-app flow.
     */
    public static void showWelcome(Activity activity, String sender, boolean isCompletedParentalGate) {
        activity.startActivity(createIntent(activity, sender, isCompletedParentalGate));
    }

    public static void showWelcome(Activity activity, String sender) {
        activity.startActivity(createIntent(activity, sender, false));
    }

    public static void showWelcomeForResult(Activity activity, String sender) {
        // Callers match REQUEST_WELCOME in their onActivityResult.
        activity.startActivityForResult(createIntent(activity, sender, false), MainActivity.REQUEST_WELCOME);
    }

    /**
     * Puts both extras that onCreate reads back.
     */
    private static Intent createIntent(Activity activity, String sender, boolean isCompletedParentalGate) {
        final Intent i = new Intent(activity, WelcomeActivity.class);
        i.putExtra(EXTRA_SENDER_SCREEN, sender);
        i.putExtra(EXTRA_IS_COMPLETED_PARENTAL_GATE, isCompletedParentalGate);
        return i;
    }

    @Override
    public void onParentalGateCompleted(boolean success, int requestCode) {
        // The outcome is stored before routing, so later link or login clicks skip the gate after
        // a success.
        mIsCompletedParentalGate = success;
        switch (requestCode) {
            case CREATE_REQUEST:
                // Failing the screen's first gate acts as Skip.
                if (!success) {
                    onSkipClick();
                }
                break;
            case LOGIN_REQUEST:
                if (success) {
                    openLoginScreen();
                }
                break;
            case TERMS_REQUEST:
                // The link opens only if the gate just succeeded; a cancelled or failed gate
                // leaves the screen as it was.
                if (success && mTermsUrl != null) {
                    mTermsUrl.onClick(mTermsTextView);
                }
                break;
            case PRIVACY_REQUEST:
                // Null only when the terms string had no privacyPolicy annotation, so there is no
                // span to replay.
                if (success && mPrivacyUrl != null) {
                    mPrivacyUrl.onClick(mTermsTextView);
                }
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reported on every resume, so returning from the gate, login or a link counts as another
        // visit to this screen.
        AnalyticsHelper.INSTANCE.goingToScreen(new ScreenSelection(Screen.WELCOME));
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Only the launch flow saves the shared data; onCreate restores it under the same
        // condition and key.
        if (!isFromApp()) {
            outState.putParcelable(STATE_DATA, DataProvider.getInstance().getSavedState());
        }
        super.onSaveInstanceState(outState);
    }
}
