/*
 * Shows a dialog for one video moment: its title, tag and time, a preview image, and buttons to
 * share the moment link or to create and then share a GIF of it. newInstance arguments supply the
 * moment, the video and either a local frame file or a thumbnail URL. onActivityCreated fills the
 * views and posts showFrame so it runs once the preview container has been measured. Sharing a
 * moment and creating a GIF need a logged-in session and otherwise open the welcome screen.
 * Progress stays visible until the network call emits or fails.
 */
package co.cytero.videoapp.ui.fragment;

import android.graphics.drawable.Animatable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import co.cytero.common.analytics.ShareType;
import co.cytero.common.data.IDataRepository;
import co.cytero.core.analytics.AnalyticsHelper;
import co.cytero.core.api.model.Moment;
import co.cytero.core.api.model.VideoGroup;
import co.cytero.core.api.model.VideoItem;
import co.cytero.core.util.DPLog;
import co.cytero.core.util.WindowUtil;
import co.cytero.videoapp.MainActivity;
import co.cytero.videoapp.R;
import co.cytero.videoapp.CyteroApplication;
import co.cytero.videoapp.WelcomeActivity;
import co.cytero.videoapp.data.DataProvider;
import co.cytero.videoapp.data.Session;
import co.cytero.videoapp.ui.util.AlertHelper;
import co.cytero.videoapp.util.AppSettings;
import co.cytero.videoapp.util.FormatUtil;
import co.cytero.videoapp.util.ShareHelper;
import co.cytero.videoapp.util.ShareUrlHelper;

import com.bumptech.glide.Glide;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.image.ImageInfo;

import io.reactivex.android.schedulers.AndroidSchedulers;

import javax.inject.Inject;

public class ShareMomentFragment extends BaseMomentFragment {
	private static final String ARG_MOMENT = "moment";
	private static final String ARG_VIDEO = "video";
	private static final String ARG_THUMB = "thumb";
	protected TextView mTagText;
	protected Button mContinueButton;
	protected Button mGifButton;
	protected View mShareMomentButton;
	protected SimpleDraweeView mNetworkImageView;
	protected TextView mTimeMarkerView;
	protected TextView mVideoTitleView;
	protected FrameLayout mPreviewContainer;
	@Inject
	public IDataRepository mDataRepository;
	private Moment mMoment;
	private VideoItem mVideo;
	/**
	 * Captured at construction; login state is read from it at click time.
	 */
	private Session mSession = Session.getInstance();

	/**
	 * The frame path goes into the base arguments through createArgs; the thumbnail URL is stored
	 * as a Serializable and read back with getString in showFrame.
	 */
	public static ShareMomentFragment newInstance(VideoItem video, Moment moment, String frameFilePath,
	                                              String thumbUrl) {
		Bundle args = createArgs(frameFilePath);
		args.putSerializable(ARG_MOMENT, moment);
		args.putSerializable(ARG_VIDEO, video);
		args.putSerializable(ARG_THUMB, thumbUrl);

		ShareMomentFragment fragment = new ShareMomentFragment();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_share_moment, container, false);
		ButterKnife.bind(this, view);
		return view;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Injection must come before createGif uses mDataRepository.
		CyteroApplication.getInstance().getAppComponent().inject(this);
		Bundle bundle = getArguments();
		mMoment = (Moment) bundle.getSerializable(ARG_MOMENT);
		mVideo = (VideoItem) bundle.getSerializable(ARG_VIDEO);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		WindowUtil.hideSystemUiForOnActivityCreated(getActivity(), getDialog());
		mVideoTitleView.setText(mVideo.getTitle());
		mTagText.setText(mMoment.getTag());
		mTimeMarkerView.setText(getString(R.string.share_time_marker_format,
				FormatUtil.formatTimeInSec(mMoment.getTimeMarker())));
		// wait for layout
		mPreviewContainer.post(this::showFrame);
		// Without GIF support the GIF button is removed and the share button takes a solid
		// background instead.
		if (!AppSettings.isGifEnabled()) {
			mGifButton.setVisibility(View.GONE);
			mShareMomentButton.setBackgroundResource(R.drawable.btn_solid);
		}
		setupEvents();
	}

	private void setupEvents() {
		mContinueButton.setOnClickListener(view -> dismiss());
		// The first tap creates the GIF; createGif replaces this listener after a successful
		// response.
		mGifButton.setOnClickListener(view -> {
			if (mSession.isLoggedIn()) {
				createGif();
			} else {
				WelcomeActivity.showWelcome(getActivity(), "app", true);
			}
		});
	}

	/**
	 * The result is observed on the main thread because it updates views. On success the preview
	 * shows the GIF and the button becomes a share button for that URL, so later taps share
	 * instead of creating again. A failed response and an error both hide progress and show the
	 * same toast.
	 */
	private void createGif() {
		showLoadingProgress();
		disposeOnDismiss(mDataRepository
				.createGif(mVideo.getUid(), mMoment.getTimeMarker())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(
						response -> {
							hideLoadingProgress();
							if (response.isSuccess()) {
								showGif(response.getUrl());
								mGifButton.setText(R.string.share_gif);
								mGifButton.setOnClickListener(v -> shareGif(response.getUrl()));
							} else {
								AlertHelper.toast(getContext(), R.string.error_gif_not_available);
							}
						},
						throwable -> {
							hideLoadingProgress();
							AlertHelper.toast(getContext(), R.string.error_gif_not_available);
						}));
	}

	private void showFrame() {
		// A local frame is preferred and loaded with Glide; without a frame path the thumbnail URL
		// is loaded with Fresco, and if that is empty too nothing is shown.
		if (null != mFrameFilePath) {
			Glide.with(getContext()).load(mFrameFilePath).into(mMomentPreview);
			setPreviewContainerSize();
		} else {
			String url = getArguments().getString(ARG_THUMB);
			if (!TextUtils.isEmpty(url)) {
				// The container is resized only once Fresco has set the final image, and the
				// network view replaces the frame view.
				AbstractDraweeController controller = Fresco.newDraweeControllerBuilder()
				                                    .setUri(Uri.parse(url))
																						.setControllerListener(new BaseControllerListener<ImageInfo>() {
																							@Override
																							public void onFinalImageSet(String id, ImageInfo imageInfo,
																									Animatable animatable) {
																								setPreviewContainerSize();
																							}
																						})
				                                    .build();
				mNetworkImageView.setController(controller);
				mNetworkImageView.setVisibility(View.VISIBLE);
				mMomentPreview.setVisibility(View.GONE);
			}
		}
	}

	private void setPreviewContainerSize() {
		// Forces a 16:9 box from the measured width with integer division: a width of 1080 gives
		// 1080 * 9 / 16 = 607. The width is 0 before layout, hence the post in onActivityCreated.
		// The new params are LinearLayout ones, so the container is expected inside a
		// LinearLayout.
		int height = mPreviewContainer.getMeasuredWidth() * 9 / 16;
		int measuredWidth = mPreviewContainer.getMeasuredWidth();
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(measuredWidth, height);
		mPreviewContainer.setLayoutParams(layoutParams);
	}

	private void showGif(String gifUrl) {
		// Auto-play starts an animated GIF as soon as it loads, and the container is resized to
		// 16:9 once the final image is set.
		AbstractDraweeController controller = Fresco.newDraweeControllerBuilder()
		                                    .setUri(Uri.parse(gifUrl))
		                                    .setAutoPlayAnimations(true)
																				.setControllerListener(new BaseControllerListener<ImageInfo>() {
																					@Override
																					public void onFinalImageSet(String id, ImageInfo imageInfo,
																							Animatable animatable) {
																						setPreviewContainerSize();
																					}
																				})
		                                    .build();
		mNetworkImageView.setController(controller);
		mNetworkImageView.setVisibility(View.VISIBLE);
	}

	private void shareGif(String gifUrl) {
		VideoGroup videoGroup = DataProvider.getInstance().getChannel();
		// Analytics credits the current channel, or the playlist when no channel is set.
		AnalyticsHelper.shareEvent((videoGroup == null) ? DataProvider.getInstance().getPlaylist() : videoGroup, null,
				ShareType.GIF, mVideo);
		// The GIF URL itself goes into the share text, along with the app name and app link.
		String text = getString(R.string.share_gif_text_format, gifUrl, getString(R.string.app_name),
				getString(R.string.share_app_url));
		ShareHelper.share(getActivity(), MainActivity.REQUEST_SHARE_MOMENT, text);
	}

	protected void shareMoment() {
		DPLog.checkpoint();
		if (mSession.isLoggedIn()) {
			showLoadingProgress();
			DataProvider provider = DataProvider.getInstance();
			String playlist = provider.getCurrentGroupTag();
			// The moment URL is not in the body text; it goes separately to shareShortenedUrl
			// together with the body.
			String momentUrl = provider.getShareMomentUrl(getResources(), mVideo, mMoment.getId());
			String body = getString(R.string.share_moment_text_format,
					FormatUtil.formatTimeInSec(mMoment.getTimeMarker()),
					playlist,
					getString(R.string.app_name),
					getString(R.string.share_app_url)
			);

			VideoGroup videoGroup = DataProvider.getInstance().getChannel();
			AnalyticsHelper.shareEvent((videoGroup == null) ? DataProvider.getInstance().getPlaylist() : videoGroup,
					mMoment.getId(), ShareType.MOMENT, mVideo);
			// The loading indicator is hidden when the shortened-URL share emits a response or fails.
			disposeOnDismiss(new ShareUrlHelper().shareShortenedUrl(getActivity(), MainActivity.REQUEST_SHARE_MOMENT,
					momentUrl, body)
					.subscribe(anyResponse -> hideLoadingProgress(), error -> {
						hideLoadingProgress();
						DPLog.e(error);
					}));
		} else {
			WelcomeActivity.showWelcome(getActivity(), "app", true);
		}
	}
}
