// Stand-in for ExoPlayer 2's util.Util: the user agent and the content type by file extension.
package com.google.android.exoplayer2.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import com.google.android.exoplayer2.C;

import java.util.Locale;

public final class Util {

    public static String getUserAgent(Context context, String applicationName) {
        String versionName;
        try {
            versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            versionName = "?";
        }
        // Omits the library version that ExoPlayer's Util appends.
        return applicationName + "/" + versionName + " (Linux;Android " + Build.VERSION.RELEASE + ")";
    }

    @C.ContentType
    public static int inferContentType(String fileName) {
        String name = fileName == null ? "" : fileName.toLowerCase(Locale.US);
        // .ism names give TYPE_OTHER here, not ExoPlayer's TYPE_SS.
        return name.endsWith(".mpd") ? C.TYPE_DASH : name.endsWith(".m3u8") ? C.TYPE_HLS : C.TYPE_OTHER;
    }

    private Util() {
    }
}
