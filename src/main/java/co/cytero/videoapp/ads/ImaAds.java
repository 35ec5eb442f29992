package co.cytero.videoapp.ads;

import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import co.cytero.core.analytics.AnalyticsHelper;
import co.cytero.core.util.DPLog;
import co.cytero.videoapp.CyteroApplication;
import co.cytero.videoapp.ads.presenters.AdsInfo;
import co.cytero.videoapp.util.LogTags;

import com.google.ads.interactivemedia.v3.api.AdDisplayContainer;
import com.google.ads.interactivemedia.v3.api.AdErrorEvent;
import com.google.ads.interactivemedia.v3.api.AdEvent;
import com.google.ads.interactivemedia.v3.api.AdsLoader;
import com.google.ads.interactivemedia.v3.api.AdsRequest;
import com.google.ads.interactivemedia.v3.api.ImaSdkFactory;
import com.google.ads.interactivemedia.v3.api.player.VideoProgressUpdate;

import java.util.Map;

/**
 * Bridges the IMA SDK loader and ads manager to AdsManager, turning SDK ad events and errors into
 * AdsState changes.
 */
public class ImaAds implements AdEvent.AdEventListener, AdErrorEvent.AdErrorListener{
	
	private static final String TAG = LogTags.ADS;

	private final AdsManager mAdsManager;

	private AdEvent.AdEventType prevAdEventType = null;

	private ImaSdkFactory mSdkFactory;
	private AdsLoader mAdsLoader;
	private com.google.ads.interactivemedia.v3.api.AdsManager mImaAdsManager;
	private IAdsPlayerConnector mPlayerConnector;
	private ViewGroup mContainer;

	private boolean mIsManagerPaused = false;
	private boolean mIsAdDisplaying = false;
	/**
	 * Starts true so that onVideoCompleted reports true when no ad break was ever started;
	 * clearFlags restores this.
	 */
	private boolean mAllAdsCompleted = true;
	private boolean mContentCompleted = false;

	public ImaAds(AdsManager adsManager){
		mAdsManager = adsManager;
	}

	public void init() {
		DPLog.checkpoint(TAG);
		if (mImaAdsManager != null) {
			mImaAdsManager.destroy();
			mImaAdsManager = null;
		}
		// Any previous IMA manager is destroyed and the flags are reset before a new loader is
		// made, so a repeated init starts from a clean state.
		clearFlags();
		// Create an AdsLoader.
		mSdkFactory = ImaSdkFactory.getInstance();
		mAdsLoader = mSdkFactory.createAdsLoader(CyteroApplication.getInstance());
		// Add listeners for when ads are loaded and for errors.
		mAdsLoader.addAdErrorListener(this);
		mAdsLoader.addAdsLoadedListener(adsManagerLoadedEvent -> {
			// Ads were successfully loaded, so get the AdsManager instance. AdsManager has
			// events for ad playback and errors.
			mImaAdsManager = adsManagerLoadedEvent.getAdsManager();

			// Attach event and error event listeners.
			mImaAdsManager.addAdErrorListener(this);
			mImaAdsManager.addAdEventListener(this);
			// Listeners are attached before init() so that events fired once the manager starts
			// are delivered here.
			mImaAdsManager.init();
			if (mPlayerConnector != null) {
				mPlayerConnector.onIMAAdsLoaded(mImaAdsManager);
			}
		});
	}

	void clear() {
		Log.d(TAG, "ControlsState ImaAds clear");
		mPlayerConnector = null;
		mContainer = null;
	}

	/**
	 * Setup connection between player and adsManager
	 */
	void prepare(AdsInfo adsInfo, IAdsPlayerConnector adsPlayerConnector, ViewGroup container) {
		this.mPlayerConnector = adsPlayerConnector;
		this.mContainer = container;
		// Playlist items count as content already finished, so ALL_ADS_COMPLETED goes straight on
		// to CONTENT_AND_ADS_COMPLETED.
		if (adsInfo.getType() == AdsInfo.Type.PlylistItem) {
			mContentCompleted = true;
		}
		requestAds(adsInfo);
	}

	/**
	 * Creates an ads requests for specified ad tag and sets content and ad display container
	 */
	private void requestAds(AdsInfo adsInfo) {
		DPLog.dt(TAG, "IMA ads info: [%s]", adsInfo);
		// Requires init() to have run and prepare() to have set a container, since both
		// mSdkFactory and mContainer are used directly.
		hideAdsContainer();
		// Create the ads request.
		AdDisplayContainer adDisplayContainer = mSdkFactory.createAdDisplayContainer();
		adDisplayContainer.setAdContainer(mContainer);
		AdsRequest adsRequest = mSdkFactory.createAdsRequest();
		adsRequest.setAdTagUrl(adsInfo.getAdTagUrl());
		adsRequest.setAdsResponse(adsInfo.getAdsResponse());
		adsRequest.setAdDisplayContainer(adDisplayContainer);
		adsRequest.setContentProgressProvider(() -> {
			// Reports not ready while an ad plays, after clear() has dropped the connector, or
			// while the duration is still unknown (zero or less).
			if (mIsAdDisplaying || mPlayerConnector == null || mPlayerConnector.getDuration() <= 0) {
				return VideoProgressUpdate.VIDEO_TIME_NOT_READY;
			}
			return new VideoProgressUpdate(mPlayerConnector.getCurrentPosition(), mPlayerConnector.getDuration());
		});
		// Request the ad, after the ad is loaded, the ads loaded listener will be called.
		mAdsLoader.requestAds(adsRequest);

		AnalyticsHelper.INSTANCE.onAdRequested();
	}

	private void hideAdsContainer() {
		mContainer.setVisibility(View.INVISIBLE);
	}

	private void showAdsContainer() {
		mContainer.setVisibility(View.VISIBLE);
	}

	public void pause() {
		DPLog.checkpoint(TAG);
		// The flag is also read on LOADED, which pauses again right after start(), so it is kept
		// while no manager has loaded yet.
		mIsManagerPaused = true;
		if(mImaAdsManager != null){
			mImaAdsManager.pause();
		}
	}

	public void resume() {
		DPLog.checkpoint(TAG);
		mIsManagerPaused = false;
		if(mImaAdsManager != null){
			mImaAdsManager.resume();
		}
	}

	/**
	 * Pauses ads manager, removes pending ads from container and detaches listeners
	 */
	public void forceStop() {
		DPLog.checkpoint(TAG);
		if (mImaAdsManager != null) {
			mImaAdsManager.pause();
			if (mContainer != null) {
				mContainer.removeAllViews();
			}
			mImaAdsManager.removeAdErrorListener(this);
			mImaAdsManager.removeAdEventListener(this);
			// The manager is only paused and detached here, not destroyed. Resetting the flags
			// makes onVideoCompleted return true afterwards.
			clearFlags();
		}
	}

	private void clearFlags() {
		mIsAdDisplaying = false;
		mAllAdsCompleted = true;
		mContentCompleted = false;
	}

	@Override
	public void onAdError(AdErrorEvent adErrorEvent) {
		DPLog.et(TAG, "Ad Error: [%s]", adErrorEvent.getError());
		// Every loader or manager error hands control back to content instead of stopping
		// playback.
		mAdsManager.changeState(AdsState.CONTENT_RESUME_REQUESTED);
	}

	@Override
	public void onAdEvent(AdEvent adEvent) {
		if (prevAdEventType == null || prevAdEventType != adEvent.getType()) {
			// log only type changes, so repeated events such as [AD_PROGRESS] are not spammed
			DPLog.it(TAG, "Doubleclick AdEvent. Type changed from [%s] to [%s]", prevAdEventType, adEvent.getType());
		}
		switch (adEvent.getType()) {
			case LOG:
				Map<String, String> adData = adEvent.getAdData();
				if (adData != null) {
					for (String key : adData.keySet()) {
						DPLog.dt(TAG, "Ad data: [%s] -> [%s]", key, adData.get(key));
					}
				} else {
					DPLog.wt(TAG, "No adData");
				}
				break;
			case LOADED:
				mAdsManager.changeState(AdsState.LOADED);
				// AdEventType.LOADED will be fired when ads are ready to be played.
				// AdsManager.start() begins ad playback. This method is ignored for VMAP or
				// ad rules playlists, as the SDK will automatically start executing the
				// playlist.
				mImaAdsManager.start();
				if (mIsManagerPaused) {
					// pause may have been requested before LOADED was received
					mImaAdsManager.pause();
				}
				AnalyticsHelper.INSTANCE.onAdPlayingStarted();
				break;

			case CONTENT_PAUSE_REQUESTED:
				// AdEventType.CONTENT_PAUSE_REQUESTED is fired immediately before a video
				// ad is played.
				mAllAdsCompleted = false;
				mIsAdDisplaying = true;
				showAdsContainer();
				mAdsManager.changeState(AdsState.CONTENT_PAUSE_REQUESTED);
				break;

			case CONTENT_RESUME_REQUESTED:
				// AdEventType.CONTENT_RESUME_REQUESTED is fired when the ad is completed
				// and you should start playing your content.
				mAllAdsCompleted = false;
				mIsAdDisplaying = false;
				mAdsManager.changeState(AdsState.CONTENT_RESUME_REQUESTED);
				hideAdsContainer();
				break;
			case ALL_ADS_COMPLETED:
				mAllAdsCompleted = true;
				if (mImaAdsManager != null) {
					// Nulling the manager makes any later pause, resume or forceStop a no-op.
					mImaAdsManager.destroy();
					mImaAdsManager = null;
				}
				if (mContentCompleted) {
					// this happens after video has completed
					// and this means we should complete playback
					new Handler().post(() -> {
						mAdsManager.changeState(AdsState.CONTENT_AND_ADS_COMPLETED);
					});
				}
				break;

			case CLICKED:
				onAdsClicked();
				break;
			case COMPLETED:
			case AD_BREAK_ENDED:
				mIsAdDisplaying = false;
				break;
			default:
				break;
		}
		// Recorded after handling so the log check above compares against the previous event.
		prevAdEventType = adEvent.getType();
	}

	private void onAdsClicked() {
		DPLog.checkpoint(LogTags.ADS);
	}


	/**
	 * This event should be invoked when video playback reaches end
	 * @return <b>false</b> if ads are still being played
	 */
	public boolean onVideoCompleted() {
		// Lets the loader play any ads due after content ends. Returns false while an ad break is
		// still pending.
		mContentCompleted = true;
		if (mAdsLoader != null) {
			mAdsLoader.contentComplete();
		}
		return mAllAdsCompleted;
	}
}
