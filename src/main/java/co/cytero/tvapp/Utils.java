/*
 * Static access to the session's device id and to the current wall-clock time in milliseconds
 * since the epoch.
 */
package co.cytero.tvapp;

import co.cytero.videoapp.data.Session;

public class Utils {

    /**
     * The install's own id, kept by the session.
     */
    public static String getDeviceId() {
        return Session.getInstance().getDeviceId();
    }

    public static long getTimestamp() {
        return System.currentTimeMillis();
    }
}
