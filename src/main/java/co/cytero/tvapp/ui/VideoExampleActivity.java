/*
 * Starts playback on TV: newIntent packs the uids and flags into extras, and onCreate sets the
 * video layout and adds the player fragment that reads them. getAdsContainer hands the ads view to
 * that fragment.
 */
package co.cytero.tvapp.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;

import co.cytero.core.BaseActivity;
import co.cytero.videoapp.R;

/**
 * Hosts the TV player over the ads container; the extras name what VideoConsumptionExampleFragment
 * plays.
 */
public class VideoExampleActivity extends BaseActivity {
    private ViewGroup mAdsContainer;

    /**
     * Both items must be cached. A series uid queues its episodes; otherwise isVideo queues the
     * channel's videos.
     */
    public static Intent newIntent(Context context, String videoUid, String channelId, String seriesUid, boolean isVideo) {
        // The extra keys are literal strings that the player fragment must read under the same
        // names; seriesUid may be null.
        return new Intent(context, VideoExampleActivity.class)
                .putExtra("videoUid", videoUid)
                .putExtra("channelId", channelId)
                .putExtra("seriesUid", seriesUid)
                .putExtra("isVideo", isVideo);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tv_activity_video);
        // set before the fragment is created, because its playback manager reads it there
        mAdsContainer = findViewById(R.id.tv_ads_container);
        // Runs only on a fresh start; after recreation the restored fragment is kept rather than
        // starting a second player.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().replace(R.id.tv_video_fragment, new VideoConsumptionExampleFragment()).commit();
        }
    }

    public ViewGroup getAdsContainer() {
        return mAdsContainer;
    }
}
