/*
 * Replaces Pushwoosh's handling of an opened notification by starting the app's launcher activity
 * itself. The push's custom JSON data is copied into that launch intent as string extras, one per
 * top-level key, so the launched screen can read them.
 */
package co.cytero.videoapp

import android.content.Intent
import android.text.TextUtils

import co.cytero.core.util.DPLog
import co.cytero.videoapp.util.LogTags

import com.pushwoosh.notification.NotificationServiceExtension
import com.pushwoosh.notification.PushMessage

import org.json.JSONException
import org.json.JSONObject

class PushReceiver : NotificationServiceExtension() {

    private val TAG = LogTags.PUSH

    override fun startActivityForPushMessage(message: PushMessage) {
        handlePush(message)
    }

    private fun handlePush(message: PushMessage) {
        val context = applicationContext
        val packageManager = context.packageManager
        val launchIntent = packageManager.getLaunchIntentForPackage(context.packageName)
        launchIntent.addCategory(Intent.CATEGORY_LAUNCHER)
        // NEW_TASK is needed because startActivity is called on the application context, not on an
        // activity.
        launchIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED
        addCustomDataAsExtras(message.customData, launchIntent)
        context.startActivity(launchIntent)
    }

    private fun addCustomDataAsExtras(customData: String?, launchIntent: Intent) {
        DPLog.dt(TAG, "Custom data: [%s]", customData)
        if (!TextUtils.isEmpty(customData)) {
            try {
                val customJson = JSONObject(customData)
                val keys = customJson.keys()
                while (keys.hasNext()) {
                    val key = keys.next()
                    // getString turns non-string values into text, so {"id": 5} becomes the extra
                    // "id" = "5", and a nested object becomes its JSON string.
                    launchIntent.putExtra(key, customJson.getString(key))
                }
            } catch (e: JSONException) {
                DPLog.e(e)
            }

        }
    }
}
