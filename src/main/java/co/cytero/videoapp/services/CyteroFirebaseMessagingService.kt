/*
 * Receives Firebase push messages, decides from resource flags, the session and user settings
 * whether to show them, and posts a system notification that opens the app's launch activity.
 * onMessageReceived runs the message through the predicate lambdas, and an accepted message goes
 * to body, which hands it to the superclass and then to pushNotification. pushNotification copies
 * the data map, plus the fields of a JSON "u" entry, into the launch intent's extras, wraps it in
 * a pending intent and posts it on the "Default" channel.
 */
package co.cytero.videoapp.services

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import android.support.v4.app.NotificationCompat
import android.support.v4.content.ContextCompat

import co.cytero.core.util.DPLog
import co.cytero.videoapp.R
import co.cytero.videoapp.CyteroApplication
import co.cytero.videoapp.data.Session
import co.cytero.videoapp.util.AppSettings

import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage

import org.json.JSONException
import org.json.JSONObject

class CyteroFirebaseMessagingService : FirebaseMessagingService()  {

    private val tag = "CYTERO_FIREBASE"

    private val isNotificationsEnabled: (RemoteMessage) -> Boolean = {
        CyteroApplication.getInstance().resources.getBoolean(R.bool.firebase_notifications_enabled).also {
            DPLog.dt(tag, "isNotificationsEnabled == $it")
        }
    }

    private val isParentalGateEnabled: (RemoteMessage) -> Boolean = {
        CyteroApplication.getInstance().resources.getBoolean(R.bool.parental_gate_enabled).also {
            DPLog.dt(tag, "isParentalGateEnabled == $it")
        }
    }

    /**
     * Counts the user as signed in when the session holds user info.
     */
    private val isUserAuth: (RemoteMessage) -> Boolean = {
        (Session.getInstance().userInfo != null).also {
            DPLog.dt(tag, "isUserAuth == $it")
        }
    }

    private val isUserAllowedNotification: (RemoteMessage) -> Boolean = {
        AppSettings.isNotificationsEnabled()
    }

    /**
     * Shared by both accepting branches of onMessageReceived.
     */
    private val body: (RemoteMessage) -> Unit = {
        super.onMessageReceived(it)
        pushNotification(it)
    }

    override fun onNewToken(token: String?) {
        super.onNewToken(token)
        DPLog.dt(tag, "OnNewFirebaseToken: $token")
    }

    override fun onMessageReceived(remoteMessage: RemoteMessage?) {
        DPLog.dt(tag, "start onMessageReceived")

        // With the parental gate on, a message is shown only when the user is signed in and has
        // notifications on. With it off, only the resource flag matters. When the first chain
        // rejects a message, the fallback evaluates the flags again, so their log lines can appear
        // twice.
        remoteMessage
                ?.takeIf(isNotificationsEnabled)
                ?.takeIf(isParentalGateEnabled)
                ?.takeIf(isUserAuth)
                ?.takeIf(isUserAllowedNotification)
                ?.also(body)
                ?: run {
                    // notifications are enabled
                    remoteMessage
                            ?.takeIf(isNotificationsEnabled)
                            ?.takeUnless(isParentalGateEnabled)
                            ?.also(body)
                }
    }

    private fun pushNotification(remoteMessage: RemoteMessage) {
        DPLog.dt(tag, "completed validation onMessageReceived")
        val customData = remoteMessage.data

        // Starts the app's own launch activity in a new task, or brings an existing task forward.
        var resultIntent = packageManager.getLaunchIntentForPackage(packageName)
        resultIntent?.addCategory(Intent.CATEGORY_LAUNCHER)
        resultIntent?.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED

        if (customData != null && resultIntent != null) {
            addCustomDataAsExtras(customData, resultIntent)
        }

        // FLAG_ONE_SHOT lets this intent be sent only once; FLAG_UPDATE_CURRENT puts this push's
        // extras into a pending intent still unsent from an earlier push.
        val pendingIntent =
                PendingIntent.getActivity(
                        this,
                        0,
                        resultIntent,
                        PendingIntent.FLAG_ONE_SHOT or PendingIntent.FLAG_UPDATE_CURRENT
                )
        val notificationChannelId = "Default"

        // The title falls back to the app name, and the text to the data's "title" entry, when the
        // message carries no notification part.
        val notificationBuilder = NotificationCompat.Builder(this, notificationChannelId)
                .setSmallIcon(R.drawable.pw_notification)
                .setContentTitle(remoteMessage.notification?.title ?: getString(R.string.app_name))
                .setContentText(remoteMessage.notification?.body ?: customData["title"])
                .setAutoCancel(true)
                .setColor(ContextCompat.getColor(this, R.color.accent1))
                .setContentIntent(pendingIntent)

        val notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

        // Since android Oreo notification channel is needed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Runs on every push; creating a channel with an id that already exists does not add a
            // second one.
            val channel = NotificationChannel(notificationChannelId,
                    getString(R.string.app_name),
                    NotificationManager.IMPORTANCE_DEFAULT)
            notificationManager.createNotificationChannel(channel)
        }

        // The fixed id 0 makes each push replace the previous notification rather than stack with
        // it.
        notificationManager.notify(0, notificationBuilder.build())
    }

    /**
     * Puts every data entry on the intent as a string extra. The "u" entry is also parsed as JSON,
     * and its fields become extras too. Where the data and the JSON share a key, whichever is put
     * last wins.
     */
    private fun addCustomDataAsExtras(customData: Map<String?, String?>, resultIntent: Intent) {
        DPLog.dt(tag, "Custom data: $customData")
        for (key in customData.keys) {
            val value = customData[key]
            resultIntent.putExtra(key, value)
            if (key == "u") {
                addExtrasFromJson(customData[key], resultIntent)
            }
        }
    }

    /**
     * Copies only top-level String, Int, Double and Float values. For example,
     * {"id":5,"name":"a","on":true} adds id as the Int 5 and name as "a", but skips on. Nested
     * objects, arrays and numbers too big for Int are skipped too. Malformed JSON is logged, and
     * extras added before the error stay on the intent.
     */
    private fun addExtrasFromJson(json: String?, intent: Intent) {
        try {
            val jsonObject = JSONObject(json)
            val keys = jsonObject.keys()
            while (keys.hasNext()) {
                val key = keys.next()
                val value = jsonObject[key]
                when (value) {
                    is String -> {
                        intent.putExtra(key, value)
                    }
                    is Int -> {
                        intent.putExtra(key, value)
                    }
                    is Double -> {
                        intent.putExtra(key, value)
                    }
                    is Float -> {
                        intent.putExtra(key, value)
                    }
                }
            }
        } catch (e: JSONException) {
            DPLog.e(e)
        }
    }
}
