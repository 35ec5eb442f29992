/*
 * Small dialog and toast helpers shared by screens: a short toast, error text picked from a
 * throwable, a plain error alert, a blocking progress spinner, and a yes/no question wrapped as an
 * Observable. The caller owns the spinner dialog and must dismiss it; the confirm dialog answers
 * only through its subscriber.
 */
package co.cytero.videoapp.ui.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.widget.Toast;

import co.cytero.videoapp.R;

import io.reactivex.Observable;

import java.io.IOException;

public class AlertHelper {

    /**
     * Does nothing without a context.
     */
    public static void toast(Context context, int messageResId) {
        if (context != null) {
            Toast.makeText(context, messageResId, Toast.LENGTH_SHORT).show();
        }
    }

    public static void toast(Fragment fragment, int messageResId) {
        // A fragment that is not attached gives a null context, so no toast appears.
        toast(fragment.getContext(), messageResId);
    }

    /**
     * I/O failures read as a missing connection, anything else as a failed request.
     */
    public static int getErrorResId(Throwable throwable) {
        // For example, a SocketTimeoutException, being an IOException, shows the no-connection
        // text.
        return throwable instanceof IOException ? R.string.error_no_connection : R.string.error_request_failed;
    }

    public static void showRequestError(Activity activity, Throwable throwable) {
        new AlertDialog.Builder(activity)
                .setMessage(getErrorResId(throwable))
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    /**
     * A spinner dialog that only the caller's dismiss closes.
     */
    public static Dialog showModalLoading(Activity activity) {
        // Null title and message, indeterminate, and not cancelable by back or by an outside
        // touch.
        return ProgressDialog.show(activity, null, null, true, false);
    }

    /**
     * Emits true for yes, false for no or cancel, then completes.
     */
    public static Observable<Boolean> confirm(Context context, int messageResId) {
        // Each subscription shows a new dialog built on the subscribing thread, so subscribe on
        // the main thread.
        return Observable.create(emitter -> new AlertDialog.Builder(context)
                .setMessage(messageResId)
                .setPositiveButton(android.R.string.yes, (dialog, which) -> {
                    emitter.onNext(true);
                    emitter.onComplete();
                })
                .setNegativeButton(android.R.string.no, (dialog, which) -> {
                    emitter.onNext(false);
                    emitter.onComplete();
                })
                .setOnCancelListener(dialog -> {
                    emitter.onNext(false);
                    emitter.onComplete();
                })
                .show());
    }
}
