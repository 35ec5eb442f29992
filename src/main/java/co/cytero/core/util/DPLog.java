/*
 * Sends every public call through one private log method. That method checks the global switch and
 * the ignored tags, takes a trailing Throwable out of the arguments, formats the text with
 * Locale.US, appends any stack trace and prints the result with android.util.Log. All state is
 * static, so setEnabled and ignoreTag affect every caller in the process. Methods without a tag
 * log under TAG, while the methods ending in "t" take the tag as their first argument.
 */
package co.cytero.core.util;

import android.util.Log;

import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

/**
 * Static logger over android.util.Log. Silent until setEnabled(true); ignored tags stay silent.
 * A Throwable given as the last format argument is logged with its stack trace.
 */
public final class DPLog {
    /**
     * The default tag, also used when a null tag reaches Log.println.
     */
    private static final String TAG = "Cytero";
    /**
     * Matches tags exactly, so ignoreTag("Player") does not silence "Cytero.Player" from
     * createTag.
     */
    private static final Set<String> sIgnoredTags = new HashSet<>();
    private static boolean sEnabled;

    private DPLog() {
    }

    public static void setEnabled(boolean enabled) {
        sEnabled = enabled;
    }

    public static void ignoreTag(String tag) {
        sIgnoredTags.add(tag);
    }

    /**
     * For example, createTag("Player") gives "Cytero.Player".
     */
    public static String createTag(String name) {
        return TAG + "." + name;
    }

    public static String asString(Object object) {
        // Uses the class name plus the identity hash in hex rather than toString(), so objects
        // that override toString can still be told apart, as in "Handler@1a2b3c".
        return object == null ? "null" : object.getClass().getSimpleName() + "@" + Integer.toHexString(System.identityHashCode(object));
    }

    public static void v(String message, Object... args) {
        log(Log.VERBOSE, TAG, null, message, args);
    }

    public static void d(String message, Object... args) {
        log(Log.DEBUG, TAG, null, message, args);
    }

    public static void i(String message, Object... args) {
        log(Log.INFO, TAG, null, message, args);
    }

    public static void w(String message, Object... args) {
        log(Log.WARN, TAG, null, message, args);
    }

    public static void wtf(String message, Object... args) {
        log(Log.ASSERT, TAG, null, message, args);
    }

    public static void e(Throwable throwable) {
        // With no message, the text is empty, so the entry is a newline followed by the stack
        // trace.
        log(Log.ERROR, TAG, throwable, null);
    }

    public static void e(String message, Object... args) {
        log(Log.ERROR, TAG, null, message, args);
    }

    public static void e(Throwable throwable, String message, Object... args) {
        log(Log.ERROR, TAG, throwable, message, args);
    }

    public static void vt(String tag, String message, Object... args) {
        log(Log.VERBOSE, tag, null, message, args);
    }

    public static void dt(String tag, String message, Object... args) {
        log(Log.DEBUG, tag, null, message, args);
    }

    public static void it(String tag, String message, Object... args) {
        log(Log.INFO, tag, null, message, args);
    }

    public static void wt(String tag, String message, Object... args) {
        log(Log.WARN, tag, null, message, args);
    }

    public static void et(String tag, String message, Object... args) {
        log(Log.ERROR, tag, null, message, args);
    }

    public static void et(String tag, Throwable throwable) {
        log(Log.ERROR, tag, throwable, null);
    }

    public static void et(String tag, Throwable throwable, String message, Object... args) {
        log(Log.ERROR, tag, throwable, message, args);
    }

    /** Logs the calling method's name. */
    public static void checkpoint() {
        // trace(1) names the first frame outside DPLog, which is the method that called
        // checkpoint. No args are passed, so the text is never run through String.format.
        log(Log.DEBUG, TAG, null, trace(1));
    }

    public static void checkpoint(String tag) {
        log(Log.DEBUG, tag, null, trace(1));
    }

    /** Logs the message followed by the given number of calling frames. */
    public static void vtrace(int depth, String message, Object... args) {
        // The frames are appended to the message before formatting, so they appear after the
        // formatted text.
        log(Log.VERBOSE, TAG, null, message + trace(depth), args);
    }

    public static void vtrace(String tag, int depth, String message, Object... args) {
        log(Log.VERBOSE, tag, null, message + trace(depth), args);
    }

    public static void dtrace(int depth, String message, Object... args) {
        log(Log.DEBUG, TAG, null, message + trace(depth), args);
    }

    public static void dtrace(String tag, int depth, String message, Object... args) {
        log(Log.DEBUG, tag, null, message + trace(depth), args);
    }

    public static void itrace(String tag, int depth, String message, Object... args) {
        log(Log.INFO, tag, null, message + trace(depth), args);
    }

    private static String trace(int depth) {
        // Skips creating a Throwable and walking the stack when logging is off.
        if (!sEnabled) return "";
        StringBuilder sb = new StringBuilder();
        int shown = 0;
        for (StackTraceElement frame : new Throwable().getStackTrace()) {
            // Frames of DPLog itself, both trace and the public wrapper, are not counted.
            if (frame.getClassName().equals(DPLog.class.getName())) continue;
            // A depth below 1 still shows one frame. For example, depth 2 gives " @ A.m:10 <
            // B.n:20", the caller and then its caller.
            if (shown++ >= Math.max(depth, 1)) break;
            sb.append(shown == 1 ? " @ " : " < ").append(frame.getClassName()).append('.').append(frame.getMethodName())
                    .append(':').append(frame.getLineNumber());
        }
        return sb.toString();
    }

    private static void log(int priority, String tag, Throwable throwable, String message, Object... args) {
        // Checked first, so disabled or ignored calls skip all formatting.
        if (!sEnabled || sIgnoredTags.contains(tag)) return;
        // Only a trailing Throwable counts, and only when none was passed explicitly. It also
        // stays in args, where String.format ignores it as an extra argument.
        if (throwable == null && args != null && args.length > 0 && args[args.length - 1] instanceof Throwable) {
            throwable = (Throwable) args[args.length - 1];
        }
        String text = message == null ? "" : message;
        if (args != null && args.length > 0) {
            try {
                // Locale.US keeps number formats fixed, so "%.1f" with 1.5 gives "1.5" whatever
                // the device locale.
                text = String.format(Locale.US, text, args);
            } catch (RuntimeException ignored) {
                // the message is logged unformatted
            }
        }
        if (throwable != null) {
            text = text + '\n' + Log.getStackTraceString(throwable);
        }
        Log.println(priority, tag == null ? TAG : tag, text);
    }
}
