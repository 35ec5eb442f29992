/*
 * Decides when to prompt the user to rate the app, based on how many video changes have happened.
 * A counter starts at 10 and drops by one on each onVideoChanged. The dialog can appear once the
 * counter reaches zero, if the session still allows it. It can appear at most once per video
 * change, since each check call sets a per-video flag. Choosing "later" or cancelling resets the
 * counter to 20. Accepting opens the store listing and tells the session not to ask again.
 */
package co.cytero.videoapp.util;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.support.v7.app.AlertDialog;

import co.cytero.core.util.AppUtil;
import co.cytero.videoapp.MainActivity;
import co.cytero.videoapp.R;
import co.cytero.videoapp.data.Session;

public class RateUsManager {
    private static final int COUNTER_MAX_INIT = 10;
    private static final int COUNTER_MAX = 20;


    private MainActivity mActivity;
    private int mCounter = COUNTER_MAX_INIT;
    private boolean mCountedForRateUs = false;
    private Session mSession = Session.getInstance();


    /**
     * Cancelling the dialog is routed here as a negative click, so back-press and "later" share
     * the same reset and close notification.
     */
    private DialogInterface.OnClickListener mRateDialogListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            switch (which) {
                case AlertDialog.BUTTON_POSITIVE:
                    final Intent goToMarket = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + AppUtil.getPackageName(mActivity)));
                    mActivity.startActivityForResult(goToMarket, MainActivity.REQUEST_RATE);
                    mSession.setDontShowRateAgain();
                    dialog.dismiss();
                    break;
                case AlertDialog.BUTTON_NEGATIVE:
                    // Setting the counter to 20 means the prompt can return only after another 20
                    // video changes.
                    mCounter = COUNTER_MAX;
                    dialog.dismiss();
                    mActivity.onRateUsDialogClosed();
                    break;
                default:
                    break;

            }
        }
    };

    public RateUsManager(MainActivity activity) {
        this.mActivity = activity;
        this.mCounter = COUNTER_MAX_INIT;
    }

    /**
     * The counter keeps decreasing below zero. Clearing the flag permits one more check for the
     * new video.
     */
    public void onVideoChanged() {
        mCounter--;
        mCountedForRateUs = false;
    }

    public void showRateUsDialogIfNeeded() {
        if (mSession.shouldShowRate() && mCounter <= 0 && !mCountedForRateUs) {
            mActivity.onRateUsDialogOpened();

            Resources resources = mActivity.getResources();
            new AlertDialog.Builder(mActivity)
                    .setMessage(resources.getString(R.string.rate_message_format, resources.getString(R.string.app_name)))
                    .setPositiveButton(resources.getString(R.string.rate_proceed_format, resources.getString(R.string.app_name)), mRateDialogListener)
                    .setNegativeButton(R.string.rate_later, mRateDialogListener)
                    .setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            mRateDialogListener.onClick(dialog, AlertDialog.BUTTON_NEGATIVE);
                        }
                    })
                    .show();
        }
        // The flag is set even when no dialog was shown, so repeated calls for the same video do
        // nothing until the next onVideoChanged.
        mCountedForRateUs = true;
    }

}
