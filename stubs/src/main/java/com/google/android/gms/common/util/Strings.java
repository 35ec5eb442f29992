// Stand-in for Google Play services' com.google.android.gms.common.util.Strings.
package com.google.android.gms.common.util;

public final class Strings {
    private Strings() {
    }

    public static boolean isEmptyOrWhitespace(String s) {
        return s == null || s.trim().isEmpty();
    }
}
