// Stand-in for Fabric's io.fabric.sdk.android.Fabric: notes the kits; they report to the log.
package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

import java.util.Arrays;

public class Fabric {
    /**
     * Only logs the kits, unlike Fabric, which starts them and returns its instance.
     */
    public static void with(Context context, Kit... kits) {
        Log.i("Fabric", "kits " + Arrays.toString(kits));
    }
}
