/*
 * Reads and writes the app's default SharedPreferences, using the Keys enum names as preference
 * keys. set writes through a SharedPreferences set extension and then emits the key on a
 * PublishSubject, which onKeyChanged filters per key. Only changes made through set are emitted,
 * and a subscriber sees only keys set after it subscribed.
 */
package co.cytero.common.utils

import android.content.SharedPreferences
import android.preference.PreferenceManager

import co.cytero.videoapp.CyteroApplication

import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject

object Prefs {
    private val keyChangedSubject = PublishSubject.create<Keys>()

    @JvmStatic
    fun defaultPrefs() : SharedPreferences =
        PreferenceManager.getDefaultSharedPreferences(CyteroApplication.getInstance())

    @JvmStatic
    fun SharedPreferences.edit(operation: (SharedPreferences.Editor) -> Unit) {
        val editor = edit()
        operation(editor)
        editor.apply()
    }

    @JvmStatic
    fun set(key : Keys, value : Any?){
        defaultPrefs().set(key.name, value)
        keyChangedSubject.onNext(key)
    }

    @JvmStatic
    inline fun <reified T : Any> get(key : Keys, defValue: T? = null) : T? {
        // T is fixed at each call site; with a null defValue, absent Int, Boolean, Float and Long
        // keys read as -1, false, -1f and -1L, so only String can yield null.
        return when(T::class){
            String::class -> defaultPrefs().getString(key.name, defValue as? String) as T?
            Int::class -> defaultPrefs().getInt(key.name, defValue as? Int ?: -1) as T?
            Boolean::class -> defaultPrefs().getBoolean(key.name, defValue as? Boolean ?: false) as T?
            Float::class -> defaultPrefs().getFloat(key.name, defValue as? Float ?: -1f) as T?
            Long::class -> defaultPrefs().getLong(key.name, defValue as? Long ?: -1L) as T?
            else -> throw UnsupportedOperationException("Not yet implemented")
        }
    }

    @JvmStatic
    fun getString(key : Keys, defValue: String? = null) : String? = defaultPrefs().getString(key.name, defValue)

    @JvmStatic
    fun getBoolean(key : Keys, defValue: Boolean? = null) : Boolean? = defaultPrefs().getBoolean(key.name, defValue ?: false)

    /**
     * The stream is hot, so keys set before subscribing are not replayed.
     */
    @JvmStatic
    fun onKeyChanged(key : Keys) : Observable<Keys> = keyChangedSubject.filter { it == key }

    @JvmStatic
    fun getInt(key: Keys, defValue : Int?=null) : Int? = defaultPrefs().getInt(key.name, defValue ?: -1)

    enum class Keys {
        TvLoggedInAsEmail, MomentsEnabled, NotificationsEnabled, DefaultVideoQuality
    }
}
