/*
 * Wraps one SharedPreferences instance with one-call typed getters and setters. Every write opens
 * its own editor and commits with apply(), so it is visible in memory at once and written to disk
 * in the background, and consecutive puts are not grouped into one commit. String sets are copied
 * into a fresh HashSet before being changed, since SharedPreferences does not allow changing the
 * set it returns. Getters without a default fall back to 0, false or null.
 */
package co.cytero.videoapp.data;

import android.content.SharedPreferences;
import android.os.Build;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class DPStorage {

    /**
     * Set only by the package-private constructor, so instances are created inside this package.
     */
    private SharedPreferences mSharedPreferences;

    DPStorage(SharedPreferences sharedPreferences) {
        this.mSharedPreferences = sharedPreferences;
    }

    public void putLong(String key, long value) {
        mSharedPreferences.edit().putLong(key, value).apply();
    }

    public void putBoolean(String key, boolean value) {
        mSharedPreferences.edit().putBoolean(key, value).apply();
    }

    public void putString(String key, String value) {
        mSharedPreferences.edit().putString(key, value).apply();
    }

    public void putInt(String key, int value) {
        mSharedPreferences.edit().putInt(key, value).apply();
    }

    public void putFloat(String key, float value) {
        mSharedPreferences.edit().putFloat(key, value).apply();
    }

    public void putStringSet(String key, Set<String> value) {
        // String sets need Honeycomb or later; older devices get an UnsupportedOperationException
        // rather than a silent no-op.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            SharedPreferences.Editor editor = mSharedPreferences.edit();
            editor.putStringSet(key, value);
            editor.apply();
        } else {
            throw new UnsupportedOperationException("Cannot use putStringSet on pre-Honeycomb devices");
        }
    }

    public void putStringSet(String key, String... values) {
        // Duplicates collapse in the HashSet, so putStringSet(k, "a", "a") stores one element, and
        // passing no values stores an empty set.
        Set<String> valueSet = new HashSet<String>();

        Collections.addAll(valueSet, values);

        putStringSet(key, valueSet);
    }

    public void addToStringSet(String key, String... values) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            Set<String> stringSet = mSharedPreferences.getStringSet(key, new HashSet<String>());
            // The copy matters: adding straight into the returned set would change the
            // preferences' own instance without marking it as changed.
            stringSet = new HashSet<String>(stringSet);
            Collections.addAll(stringSet, values);
            putStringSet(key, stringSet);

        } else {
            throw new UnsupportedOperationException("Cannot use addToStringSet on pre-Honeycomb devices");
        }
    }

    public void removeFromStringSet(String key, String... values) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            Set<String> stringSet = mSharedPreferences.getStringSet(key, new HashSet<String>());
            stringSet = new HashSet<String>(stringSet);
            // Values not in the set are ignored; if none remain, the key still holds an empty set
            // rather than being removed.
            for (String each : values) {
                stringSet.remove(each);
            }
            putStringSet(key, stringSet);
        } else {
            throw new UnsupportedOperationException("Cannot use removeFromStringSet on pre-Honeycomb devices");
        }
    }

    /**
     * All keys go through one editor, so the removals commit together in a single apply().
     */
    public void remove(String... keys) {
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        for (String each : keys) {
            editor.remove(each);
        }
        editor.apply();
    }

    public boolean contains(String key) {
        return mSharedPreferences.contains(key);
    }

    /**
     * SharedPreferences throws ClassCastException when the key holds another type, for example a
     * value stored with putInt and read with getLong.
     */
    public long getLong(String key, long defaultValue) {
        return mSharedPreferences.getLong(key, defaultValue);
    }

    public long getLong(String key) {
        return getLong(key, 0);
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return mSharedPreferences.getBoolean(key, defaultValue);
    }

    public boolean getBoolean(String key) {
        return getBoolean(key, false);
    }

    public String getString(String key, String defaultValue) {
        return mSharedPreferences.getString(key, defaultValue);
    }

    public String getString(String key) {
        return getString(key, null);
    }

    public int getInt(String key, int defaultValue) {
        return mSharedPreferences.getInt(key, defaultValue);
    }

    public int getInt(String key) {
        return getInt(key, 0);
    }

    public float getFloat(String key, float defaultValue) {
        return mSharedPreferences.getFloat(key, defaultValue);
    }

    public float getFloat(String key) {
        return getFloat(key, 0);
    }

    public Set<String> getStringSet(String key, Set<String> defaultValue) {
        return mSharedPreferences.getStringSet(key, defaultValue);
    }

    public Set<String> getStringSet(String key) {
        return getStringSet(key, null);
    }
}
