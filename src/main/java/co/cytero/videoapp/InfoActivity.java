/*
 * Shows a video's info screen by adding a VideoInfoFragment built from the launch extras, with a
 * visible close button that finishes the activity with a slide-down exit.
 */
package co.cytero.videoapp;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import butterknife.ButterKnife;

import co.cytero.videoapp.ui.fragment.videos.videoinfo.VideoInfoFragment;

/**
 * The activity, which shows the info for the selected video.
 */
public class InfoActivity extends AppCompatActivity {

    public static final String KEY_PLAYLIST_ID = "PLAYLIST_ID";
    public static final String KEY_CHANNEL_ID = "CHANNEL_ID";
    public static final String KEY_VIDEO_ITEM_UID = "VIDEO_ITEM_UID";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_info);
        findViewById(R.id.btn_close).setVisibility(View.VISIBLE);
        ButterKnife.bind(this);
        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = manager.beginTransaction();

        // The fragment receives the whole extras bundle. A missing bundle or video uid crashes the
        // activity instead of showing an empty screen.
        Bundle extras = getIntent().getExtras();
        if (extras != null && extras.getString(KEY_VIDEO_ITEM_UID) != null) {
            fragmentTransaction.add(R.id.fragment_container, VideoInfoFragment.newInstance(extras)).commit();
        } else {
            throw new RuntimeException("Pass video uid for info displaying");
        }
    }

    @Override
    public void finish() {
        super.finish();
        // 0 gives the activity coming back into view no enter animation while this one slides
        // down.
        overridePendingTransition(0, R.anim.slide_out_down);
    }

    protected void onCloseClicked() {
        finish();
    }
}
