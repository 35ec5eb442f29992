/*
 * Shows the settings screen: a notifications switch, a video quality picker, a logged-in line, a
 * subscriptions entry, and links for feedback, terms, privacy and server-configured custom pages.
 * The layout is inflated and bound in onCreateView. Custom link rows are appended in
 * onViewCreated, and onStart refreshes the rest each time the screen starts. Each link first opens
 * the host activity's parental gate with a request code, and onParentalGateCompleted maps that
 * code back to its action, using selectedDynamicItem for custom links. The host must implement
 * Callbacks and be a ParentalGateActivity.
 */
package co.cytero.videoapp.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SwitchCompat;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import co.cytero.common.utils.Prefs;
import co.cytero.videoapp.BuildConfig;
import co.cytero.videoapp.R;
import co.cytero.videoapp.data.Session;
import co.cytero.videoapp.remote.config.model.SettingsLink;
import co.cytero.videoapp.ui.fragment.quality.QualityDialogFragment;
import co.cytero.videoapp.ui.fragment.quality.QualityListener;
import co.cytero.videoapp.ui.parental.gate.ParentalGateActivity;
import co.cytero.videoapp.ui.util.ViewUtil;
import co.cytero.videoapp.util.ActivityUtil;
import co.cytero.videoapp.util.AppSettings;

import java.util.List;

public class SettingsFragment extends Fragment implements QualityListener {
	private static final int FEEDBACK_REQUEST = 1001;
	private static final int TERMS_REQUEST = 1002;
	private static final int PRIVACY_REQUEST = 1003;
	/**
	 * Base for custom link request codes: link i gets 3000 + i, so the third link gets 3002, clear
	 * of the fixed codes 1001 to 1003.
	 */
	private static final int START_DYNAMIC_REQUEST_CODE = 3000;
	private static final String ARG_HAS_SUBSCRIPTIONS = "has_subscriptions";
	protected View mSubscriptionsView;
	protected View mSubscriptionsDivider;
	protected TextView mLoggedInAsView;
	protected SwitchCompat mNotificationSwitch;
	protected TextView mQualitySelector;
	protected View mPushDivider;
	protected LinearLayout mSettingsContainer;
	private Callbacks mCallbacks;
	private boolean mHasSubscriptions;

	/**
	 * The subscriptions flag reaches the fragment only through these arguments; onCreate reads it
	 * back, so a fragment made with the bare constructor has no arguments to read.
	 */
	public static SettingsFragment newInstance(boolean hasSubscriptions){
		Bundle args = new Bundle();
		args.putBoolean(ARG_HAS_SUBSCRIPTIONS, hasSubscriptions);
		SettingsFragment fragment = new SettingsFragment();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mHasSubscriptions = getArguments().getBoolean(ARG_HAS_SUBSCRIPTIONS);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		addDynamicSettingsItems(view.getContext());
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Throws a ClassCastException if the host activity does not implement Callbacks; onDetach
		// clears it again, which is why onSubscriptionsClick and openParentalGateScreen check for
		// null.
		mCallbacks = (Callbacks) getActivity();
	}

	@Override
	public void onStart() {
		super.onStart();
		ActionBar actionBar = ((AppCompatActivity)getActivity()).getSupportActionBar();
		if (actionBar != null) {
			actionBar.setTitle(R.string.settings_title);
		}
		bindViews();
		// The switch and its divider appear only when both Firebase notifications and the parental
		// gate are enabled in AppSettings.
		boolean notificationsAvailable = AppSettings.isFirebaseNotificationEnabled() && AppSettings.isParentalGateEnabled();
		boolean isLoggedIn = Session.getInstance().getUserInfo() != null;
		boolean notificationsAllowed = AppSettings.isNotificationsEnabled();
		mPushDivider.setVisibility(notificationsAvailable ? View.VISIBLE : View.GONE);
		mNotificationSwitch.setVisibility(notificationsAvailable ? View.VISIBLE : View.GONE);
		mNotificationSwitch.setEnabled(isLoggedIn);
		// A logged-out user sees the switch disabled and unchecked, whatever value is stored. The
		// listener of an earlier start is dropped first, so this doesn't write to Prefs.
		mNotificationSwitch.setOnCheckedChangeListener(null);
		mNotificationSwitch.setChecked(notificationsAllowed && isLoggedIn);
		mNotificationSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> Prefs.set(Prefs.Keys.NotificationsEnabled, isChecked));
		if (!mHasSubscriptions) {
			mSubscriptionsView.setVisibility(View.GONE);
			mSubscriptionsDivider.setVisibility(View.GONE);
		}
		// Re-read on every start; onClick, from QualityListener, refreshes the same label after a
		// choice.
		bindQuality(mQualitySelector.getContext());
		mQualitySelector.setOnClickListener(view -> new QualityDialogFragment().show(getChildFragmentManager(), null));
	}

	@Override
	public void onClick(int quality) {
		Context context = getContext();
		if (context != null) {
			bindQuality(context);
		}
	}

	/**
	 * A stored quality above zero is formatted into quality_settings, so 720 gives that string
	 * with 720 in it; zero, a negative value or a missing one shows the automatic label.
	 */
	private void bindQuality(Context context) {
		String text;
		Integer quality = Prefs.getInt(Prefs.Keys.DefaultVideoQuality, 0);
		if (quality != null && quality > 0) {
			text = context.getString(R.string.quality_settings, quality);
		}
		else {
			text = context.getString(R.string.quality_settings_auto);
		}
		mQualitySelector.setText(text);
	}

	@Override
	public void onDetach() {
		super.onDetach();
		mCallbacks = null;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_settings, container, false);
		ButterKnife.bind(this, view);
		return view;
	}

	protected void onSubscriptionsClick() {
		if (mCallbacks != null) {
			mCallbacks.onSubscriptionsClick();
		}
	}

	protected void onFeedbackClick() {
		openParentalGateScreen(FEEDBACK_REQUEST);
	}

	/**
	 * Tells the callbacks only when the user is not authorised and the gate is enabled, but always
	 * hands the request code to the activity's openParentalGateScreen; the cast assumes the host
	 * context is a ParentalGateActivity.
	 */
	private void openParentalGateScreen(int requestCode){
		ParentalGateActivity activity = (ParentalGateActivity)getContext();
		if (activity != null) {
			if (!activity.isUserAuth() && activity.isParentalGateEnabled() && mCallbacks != null) {
				mCallbacks.onParentalGateOpen();
			}
			activity.openParentalGateScreen(requestCode);
		}
	}

	private void openFeedback() {
		// The address comes from the feedback_mailto resource; the body carries the app name,
		// version name and version code.
		Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse(getString(R.string.feedback_mailto)));
		String appName = getString(R.string.app_name);
		intent.putExtra("body", getString(R.string.feedback_body_format, appName, BuildConfig.VERSION_NAME, BuildConfig.VERSION_CODE));
		intent.putExtra("subject", getString(R.string.feedback_subject_format, appName));
		ActivityUtil.openInChooser(getActivity(), intent, R.string.feedback_chooser_title, 1084);
	}

	protected void onTermsClick() {
		openParentalGateScreen(TERMS_REQUEST);
	}

	protected void onPrivacyClick() {
		openParentalGateScreen(PRIVACY_REQUEST);
	}

	private void openHtmlPage(String url) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		startActivity(intent);
	}

	/**
	 * Shows the session email as HTML text when logged in and hides the line otherwise; it runs on
	 * each start, so it follows login changes.
	 */
	private void bindViews(){
		Session session = Session.getInstance();
		if (session.isLoggedIn()) {
			ViewUtil.showHtmlText(mLoggedInAsView, getString(R.string.logged_in_as_format, session.getEmail()));
			mLoggedInAsView.setVisibility(View.VISIBLE);
		}
		else
		{
			mLoggedInAsView.setVisibility(View.GONE);
		}
	}

	/**
	 * Runs once per created view, so each freshly inflated layout gets one row per configured
	 * link, and the list index becomes the request-code offset.
	 */
	private void addDynamicSettingsItems(Context context) {
		List<SettingsLink> links = AppSettings.getSettingsCustomLinks();
		for (int i = 0; i < links.size(); i++) {
			SettingsLink link = links.get(i);
			TextView view = createItem(context);
			DynamicItem item = new DynamicItem(link.getTitle(), link.getUrl(), START_DYNAMIC_REQUEST_CODE + i);
			bindItem(view, item);
		}
	}

	private TextView createItem(Context context) {
		View divider = LayoutInflater.from(context).inflate(R.layout.inc_divider, mSettingsContainer, false);
		TextView view;
		// The four-argument TextView constructor that applies a style exists only from Lollipop,
		// so older devices set padding, colour, background and text size by hand.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			view = new TextView(context, null, 0, R.style.SettingsText);
		} else {
			view = new TextView(context);
			int padding = context.getResources().getDimensionPixelSize(R.dimen.default_margin);
			view.setPaddingRelative(padding, padding, padding, padding);
			view.setTextColor(ContextCompat.getColor(context, R.color.black));
			view.setBackground(ContextCompat.getDrawable(context, R.drawable.bgr_list_item));
			// getDimension already returns pixels, so the size is applied as COMPLEX_UNIT_PX to
			// avoid scaling it twice.
			float fontSize = context.getResources().getDimension(R.dimen.bigger_font_size);
			view.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
		}
		view.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		// Both inserts go just before the container's current last child, so that child stays at
		// the end: with [A, Last] the row lands at index 1, giving [A, row, Last], then the
		// divider at index 2, giving [A, row, divider, Last].
		mSettingsContainer.addView(view, mSettingsContainer.getChildCount() - 1);
		mSettingsContainer.addView(divider, mSettingsContainer.getChildCount() - 1);
		return view;
	}

	private void bindItem(TextView view, DynamicItem item) {
		view.setText(item.getTitle());
		// Remembers the tapped link before opening the gate, because onParentalGateCompleted gets
		// only the request code and reads the URL from selectedDynamicItem in its default branch.
		view.setOnClickListener(v -> {
			selectedDynamicItem = item;
			openParentalGateScreen(item.getRequestCode());
		});
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
	}

	private DynamicItem selectedDynamicItem;

	/**
	 * Acts only when allow is true: codes 1001 to 1003 open feedback, terms and privacy, and any
	 * other code opens the remembered custom link if one is set. selectedDynamicItem is cleared in
	 * every case, so a later result can't reopen a stale link.
	 */
	public void onParentalGateCompleted(boolean allow, int requestCode) {
		if (allow) {
			switch (requestCode) {
				case FEEDBACK_REQUEST:
					openFeedback();
					break;
				case TERMS_REQUEST:
					openHtmlPage(getString(R.string.terms_url));
					break;
				case PRIVACY_REQUEST:
					openHtmlPage(getString(R.string.privacy_url));
					break;
				default:
					if (selectedDynamicItem != null) {
						openHtmlPage(selectedDynamicItem.getUrl());
					}
			}
		}
		selectedDynamicItem = null;
	}

	/**
	 * Title, URL and request code of one custom link, built from a SettingsLink in
	 * addDynamicSettingsItems.
	 */
	private static class DynamicItem {
		private String title;
		private String url;
		private int requestCode;

		DynamicItem(String title, String url, int requestCode) {
			this.title = title;
			this.url = url;
			this.requestCode = requestCode;
		}

		public String getTitle() {
			return title;
		}

		public String getUrl() {
			return url;
		}

		public int getRequestCode() {
			return requestCode;
		}
	}

	/**
	 * Implemented by the host activity: onSubscriptionsClick is forwarded from the subscriptions
	 * row, and onParentalGateOpen is sent before the gate opens for a user who is not authorised.
	 */
	public interface Callbacks {
		void onSubscriptionsClick();
		void onParentalGateOpen();
	}
}
