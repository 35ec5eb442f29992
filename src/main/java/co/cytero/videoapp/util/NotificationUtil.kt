/*
 * Shows a dialog that can't be cancelled and asks whether to allow push notifications, then stores
 * the answer in Prefs once the dialog closes.
 */
package co.cytero.videoapp.util

import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface

import co.cytero.common.utils.Prefs
import co.cytero.videoapp.R

import java.util.concurrent.atomic.AtomicBoolean

import kotlin.jvm.JvmStatic

object NotificationUtil {
    @JvmStatic
    fun showNotificationDialog(context: Context) {
        // Holds the button choice until the dialog is dismissed, and stays false unless Allow is
        // tapped.
        val enable = AtomicBoolean(false)
        val message = context.getString(
                R.string.push_notifications_dialog_message,
                context.getString(R.string.app_name))
        AlertDialog.Builder(context)
                .setTitle(R.string.push_notifications_dialog_title)
                .setMessage(message)
                .setCancelable(false)
                .setNegativeButton(R.string.push_notifications_dialog_deny) { _, _ -> enable.set(false) }
                .setPositiveButton(R.string.push_notifications_dialog_allow) { _, _ -> enable.set(true) }
                .setOnDismissListener { Prefs.set(Prefs.Keys.NotificationsEnabled, enable.get()) }
                .create()
                .show()
    }
}
