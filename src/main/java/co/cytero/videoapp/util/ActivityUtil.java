/*
 * Static helpers for activity navigation, intent extras and the soft keyboard, each acting on the
 * activity passed in. The keyboard and back helpers return quietly when given null, while
 * openActivityInEmptyStack and openInChooser need a non-null activity.
 */
package co.cytero.videoapp.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public class ActivityUtil {

    /**
     * Starts the activity as the only one in a new task and finishes the caller.
     */
    public static void openActivityInEmptyStack(Activity activity, Class<? extends Activity> cls, Bundle extras, int enterAnim, int exitAnim) {
        Intent intent = new Intent(activity, cls);
        // CLEAR_TASK takes effect only together with NEW_TASK; the pair removes every activity in
        // the target task before the new one starts.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        if (extras != null) {
            intent.putExtras(extras);
        }
        activity.startActivity(intent);
        // Must follow startActivity to apply to that transition; 0 for either resource means no
        // animation for that side.
        activity.overridePendingTransition(enterAnim, exitAnim);
        activity.finish();
    }

    /**
     * Copies every extra of from into to, overwriting keys that to already holds; a null source,
     * or one without extras, leaves to unchanged.
     */
    public static void copyIntentExtras(Intent to, Intent from) {
        if (from != null && from.getExtras() != null) {
            to.putExtras(from.getExtras());
        }
    }

    /**
     * Does nothing without an activity or a view.
     */
    public static void hideSoftKeyboard(Activity activity, View view) {
        if (activity != null && view != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            // Flags 0 hides the keyboard however it was opened; the view only supplies the window
            // token.
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public static void showSoftKeyboardNow(Activity activity, View view) {
        if (activity != null && view != null) {
            // Focus comes first because showSoftInput serves the view that has input focus;
            // SHOW_IMPLICIT is a request the system may decline.
            view.requestFocus();
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    public static void goBack(Activity activity) {
        if (activity != null) {
            // Delegates to onBackPressed, so the activity's own back handling runs instead of a
            // plain finish.
            activity.onBackPressed();
        }
    }

    public static void openInChooser(Activity activity, Intent intent, int titleResId, int requestCode) {
        // The chooser's title comes from the string resource, and the result returns to this
        // activity's onActivityResult under requestCode.
        activity.startActivityForResult(Intent.createChooser(intent, activity.getString(titleResId)), requestCode);
    }
}
