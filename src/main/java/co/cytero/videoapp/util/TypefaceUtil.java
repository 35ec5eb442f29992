/*
 * Returns the two label typefaces from platform font families, using one eagerly created shared
 * instance.
 */
package co.cytero.videoapp.util;

import android.content.Context;
import android.graphics.Typeface;

/**
 * Typefaces of the time labels: the platform sans-serif in bold and light weights.
 */
public class TypefaceUtil {
    private static final TypefaceUtil sInstance = new TypefaceUtil();

    public static TypefaceUtil getInstance() {
        return sInstance;
    }

    public Typeface getJustLolBoldTypeface(Context context) {
        return Typeface.create("sans-serif", Typeface.BOLD);
    }

    public Typeface getJustLolLightTypeface(Context context) {
        // The light weight comes from the family name; NORMAL keeps it upright and not bold.
        return Typeface.create("sans-serif-light", Typeface.NORMAL);
    }
}
