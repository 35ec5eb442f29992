/*
 * Base for full-screen overlay dialogs that report themselves when the device is in an orientation
 * the subclass does not support. The host activity becomes the overlay callbacks once it exists.
 * Each start or configuration change tests the current orientation against the subclass's bit mask
 * and reports a mismatch through those callbacks. Disposables registered with disposeOnDismiss
 * live until the dialog is dismissed, when they are disposed and a MainActivity host is notified.
 */
package co.cytero.videoapp.ui.fragment;

import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import co.cytero.core.util.DPLog;
import co.cytero.videoapp.MainActivity;
import co.cytero.videoapp.R;
import co.cytero.videoapp.util.AnimUtil;
import co.cytero.videoapp.util.LogTags;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

public abstract class BaseDialogFragment extends DialogFragment {
    protected BaseOverlayFragment.OverlayCallbacks mOverlayCallbacks;
    /**
     * Created once per instance and disposed on the first dismiss. After that it stays disposed,
     * so RxJava disposes anything later passed to disposeOnDismiss at once.
     */
    private CompositeDisposable mDismissDisposable = new CompositeDisposable();

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // A transparent drawable, so no window background from the theme shows behind the
        // dialog's own layout.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getDialog().getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        // Throws ClassCastException if the host activity does not implement OverlayCallbacks. The
        // field is cleared in onDetach, so no callback reaches a detached activity.
        mOverlayCallbacks = (BaseOverlayFragment.OverlayCallbacks) getActivity();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mOverlayCallbacks = null;
    }

    public void disposeOnDismiss(Disposable disposable){
        this.mDismissDisposable.add(disposable);
    }

    @Override
    public void onStart() {
        super.onStart();
        DPLog.checkpoint(LogTags.LIFECYCLE);
        // Checked on start as well as on configuration change, so a dialog shown while the device
        // is already in a disallowed orientation is reported too.
        closeIfUnavailableOrientation(getResources().getConfiguration().orientation);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        DPLog.checkpoint(LogTags.LIFECYCLE);
        closeIfUnavailableOrientation(newConfig.orientation);
    }

    private void closeIfUnavailableOrientation(int newOrientation) {
        if (!isOrientationAvailable(newOrientation)) {
            DPLog.wt(LogTags.LIFECYCLE, "Orientation [%d] is not available for fragment [%s]", newOrientation, DPLog.asString(this));
            if (mOverlayCallbacks != null) {
                mOverlayCallbacks.onIncompatibleOverlayOrientation();
            }
        } else {
            DPLog.dt(LogTags.LIFECYCLE, "Orientation [%d] is available for fragment [%s]", newOrientation, DPLog.asString(this));
        }
    }

    protected boolean isOrientationAvailable(int orientation) {
        // Orientation constants act as bits: PORTRAIT is 1 and LANDSCAPE is 2. A mask of 2 rejects
        // portrait (1 & 2 = 0), a mask of 3 accepts both, and UNDEFINED (0) never passes.
        return (orientation & getAvailableOrientations()) != 0;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Subscriptions end before the activity is notified and before the superclass handles the
        // dismiss.
        mDismissDisposable.dispose();
        FragmentActivity activity = getActivity();
        if (activity instanceof MainActivity) {
            ((MainActivity) activity).onOverlayDialogDismiss();
        }
        super.onDismiss(dialog);
    }

    protected abstract int getAvailableOrientations();

    protected abstract View getLoadingProgressView();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NORMAL, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
    }

    public final void showLoadingProgress() {
        // Skipped when the fragment is not attached; a null progress view also makes this a no-op.
        if (isAdded()) {
            View progressView = getLoadingProgressView();
            if (progressView != null) {
                AnimUtil.showWithFade(progressView);
            }
        }
    }

    public final void hideLoadingProgress() {
        if (isAdded()) {
            View progressView = getLoadingProgressView();
            if (progressView != null) {
                AnimUtil.hideWithFade(progressView);
            }
        }
    }
}
