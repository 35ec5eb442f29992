/*
 * Writes one value of any supported type through a single editor.
 */
package co.cytero.common.utils

import android.content.SharedPreferences

/**
 * Stores the value under its own type (Int as int, Boolean as boolean, ...); null removes the key.
 */
fun SharedPreferences.set(key: String, value: Any?) {
    val editor = edit()
    when (value) {
        null -> editor.remove(key)
        is String -> editor.putString(key, value)
        is Int -> editor.putInt(key, value)
        is Boolean -> editor.putBoolean(key, value)
        is Float -> editor.putFloat(key, value)
        is Long -> editor.putLong(key, value)
        else -> throw UnsupportedOperationException("Not yet implemented")
    }
    // apply writes in the background; an unsupported type throws before this line, so nothing is
    // stored for it.
    editor.apply()
}
