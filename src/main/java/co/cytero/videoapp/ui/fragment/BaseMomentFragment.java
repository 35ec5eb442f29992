/*
 * Base for landscape-only dialogs that show a captured frame. The frame's file path travels in the
 * fragment arguments built by createArgs and is read back in onCreate. The progress shadow serves
 * as the loading view.
 */
package co.cytero.videoapp.ui.fragment;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

public abstract class BaseMomentFragment extends BaseDialogFragment {
    private static final String ARG_FRAME_FILE_PATH = "frame_file_path";

    protected ImageView mMomentPreview;
    protected View mProgressShadow;

    protected String mFrameFilePath;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requires arguments to have been set, such as those from createArgs; if the key is absent
        // the path is null.
        mFrameFilePath = getArguments().getString(ARG_FRAME_FILE_PATH);
    }

    protected static Bundle createArgs(String previewFilePath) {
        Bundle args = new Bundle();
        args.putString(ARG_FRAME_FILE_PATH, previewFilePath);
        return args;
    }

    @Override
    protected View getLoadingProgressView() {
        return mProgressShadow;
    }

    @Override
    protected int getAvailableOrientations() {
        // Only landscape, so starting or rotating into portrait reports the overlay as
        // incompatible to the callbacks.
        return Configuration.ORIENTATION_LANDSCAPE;
    }
}
