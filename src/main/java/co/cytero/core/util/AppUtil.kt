/*
 * Reads facts about the app and the device from a given Context: its flags, manifest meta-data,
 * resources looked up by name, and the device type. Meta-data values of any type come back through
 * toString, so an integer 3 reads as "3". getSource asks the UiModeManager of the given context,
 * while DeviceUtils.isTV reads the system resources instead. @JvmStatic lets Java call each
 * function as a static.
 */
package co.cytero.core.util

import android.app.UiModeManager
import android.content.Context
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.content.res.Configuration

object AppUtil {
    /**
     * Tests the FLAG_DEBUGGABLE bit. The infix "and" binds tighter than "!=", so the expression
     * reads as (flags and FLAG_DEBUGGABLE) != 0.
     */
    @JvmStatic
    fun isDebuggable(context: Context): Boolean =
        context.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE != 0

    /**
     * A manifest meta-data value of the application as text, null when absent.
     */
    @JvmStatic
    fun getMetadata(context: Context, name: String): String? =
        context.packageManager.getApplicationInfo(context.packageName, PackageManager.GET_META_DATA)
            .metaData?.get(name)?.toString()

    /**
     * 0 when the app has no resource of that type and name.
     */
    @JvmStatic
    fun getResId(context: Context, type: String, name: String): Int =
        context.resources.getIdentifier(name, type, context.packageName)

    /**
     * Null when the app has no string resource of that name.
     */
    @JvmStatic
    fun getResourceString(context: Context, name: String): String? =
        getResId(context, "string", name).let { if (it == 0) null else context.getString(it) }

    /**
     * The device type sent with API calls: "tv" when the UI mode is television, else "phone".
     */
    @JvmStatic
    fun getSource(context: Context): String =
        if ((context.getSystemService(Context.UI_MODE_SERVICE) as UiModeManager).currentModeType == Configuration.UI_MODE_TYPE_TELEVISION)
            "tv" else "phone"

    /**
     * Exposes the context's package name to Java callers as a static call.
     */
    @JvmStatic
    fun getPackageName(context: Context): String = context.packageName
}
