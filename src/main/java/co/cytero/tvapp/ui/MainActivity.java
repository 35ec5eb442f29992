/*
 * Routes the TV's navigation: it hosts the channel rows in one container and swaps other screens
 * into it. Before handing uids to those screens it caches the channel and item, because they read
 * both from the cache. It also runs code sign-in: it fetches a code over the network, shows it in
 * UserCodeActivity, and reloads history progress when that screen returns OK. The router field
 * lets shared code reach this activity's routing through IRouter.Owner.
 */
package co.cytero.tvapp.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.widget.Toast;

import co.cytero.common.api.RetrofitInstance;
import co.cytero.common.cache.ICacheRepository;
import co.cytero.core.BaseActivity;
import co.cytero.core.api.model.Channel;
import co.cytero.core.api.model.VideoItem;
import co.cytero.core.util.DPLog;
import co.cytero.tvapp.CyteroTVApi;
import co.cytero.tvapp.Utils;
import co.cytero.tvapp.ui.fragments.ChannelRowsFragment;
import co.cytero.tvapp.ui.liveevent.LiveEventInactiveFragment;
import co.cytero.tvapp.ui.settings.SettingsFragment;
import co.cytero.videoapp.CyteroApplication;
import co.cytero.videoapp.R;
import co.cytero.videoapp.repositories.progress.IHistoryProgressRepository;
import co.cytero.videoapp.ui.IRouter;
import co.cytero.videoapp.ui.MainRouterTVImpl;
import co.cytero.videoapp.util.AppSettings;

import javax.inject.Inject;

import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The TV launcher: the channel rows, with search and settings above them. Details, search,
 * settings and inactive live events open over the rows, on the back stack.
 */
public class MainActivity extends BaseActivity implements IRouter.Owner {
    /**
     * Request code that onActivityResult matches to recognise the return from the code screen.
     */
    private static final int REQUEST_USER_CODE = 1;

    @Inject
    ICacheRepository mCacheRepository;
    @Inject
    IHistoryProgressRepository mHistoryProgressRepository;

    /**
     * Created with the activity itself, so it lives exactly as long as this instance.
     */
    private final MainRouterTVImpl mRouter = new MainRouterTVImpl(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CyteroApplication.getInstance().getAppComponent().inject(this);
        setContentView(R.layout.tv_activity_main);
        findViewById(R.id.tv_btn_search).setOnClickListener(v -> showFragment(new MySearchFragment()));
        findViewById(R.id.tv_btn_settings).setOnClickListener(v -> showFragment(new SettingsFragment()));
        // Runs only on a fresh start; after recreation the fragment manager restores the rows or
        // the screen above them, and replacing here would drop them.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().replace(R.id.tv_main_container, new ChannelRowsFragment()).commit();
        }
    }

    @Override
    public IRouter getRouter() {
        return mRouter;
    }

    /**
     * Each screen goes on the back stack, so Back returns to the one it replaced, down to the
     * rows.
     */
    private void showFragment(Fragment fragment) {
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.tv_main_container, fragment)
                .addToBackStack(null)
                .commit();
    }

    /**
     * A live event plays or shows its state; anything else opens its details.
     */
    public void openItem(Channel channel, VideoItem item) {
        if (item.isLiveEvent()) {
            onLiveEventSelected(channel, item);
            return;
        }
        cache(channel, item);
        showFragment(ItemDetailsFragment.newInstance(channel.getChannelId(), item.getUid()));
    }

    public void onLiveEventSelected(Channel channel, VideoItem videoItem) {
        cache(channel, videoItem);
        // A started event goes straight to the player with no series and no video queue; one that
        // has not started shows its inactive screen.
        if (videoItem.getLiveStarted()) {
            startActivity(VideoExampleActivity.newIntent(this, videoItem.getUid(), channel.getChannelId(), null, false));
        } else {
            showFragment(LiveEventInactiveFragment.newInstance(channel.getChannelId(), videoItem.getUid()));
        }
    }

    /**
     * The next screens look both up by uid; an item already cached (perhaps with more data) stays.
     */
    private void cache(Channel channel, VideoItem item) {
        mCacheRepository.putItem(channel);
        if (mCacheRepository.getItemByUid(item.getUid()) == null) mCacheRepository.putItem(item);
    }

    /**
     * Gets a sign-in code for this device and shows it on the user code screen.
     */
    public void openAuthorization() {
        CyteroTVApi api = RetrofitInstance.getRetrofitInstance().create(CyteroTVApi.class);
        // UI work in both callbacks is posted with runOnUiThread, so it runs on the main thread
        // whichever thread Retrofit calls back on.
        api.getLoginCode(AppSettings.getMicrosite(), Utils.getDeviceId(), "android_tv").enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    String code = new JSONObject(response.body().string()).getString("code");
                    // The code travels as an extra; UserCodeActivity shows it, and its result
                    // comes back under REQUEST_USER_CODE.
                    runOnUiThread(() -> startActivityForResult(new Intent(MainActivity.this, UserCodeActivity.class)
                            .putExtra(UserCodeActivity.KEY_LOGIN_CODE, code), REQUEST_USER_CODE));
                } catch (Exception e) {
                    // no body (an error status) or no code in it
                    onFailure(call, e);
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // Network errors and bad responses both end here: they are logged, then shown as a
                // short toast.
                DPLog.e(t);
                runOnUiThread(() -> Toast.makeText(MainActivity.this, R.string.tv_login_code_failed, Toast.LENGTH_SHORT).show());
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK from the code screen reloads progress; cancelling leaves progress as it
        // was.
        if (requestCode == REQUEST_USER_CODE && resultCode == RESULT_OK) {
            mHistoryProgressRepository.loadProgresses();
        }
    }
}
