/*
 * Builds display strings for dates, durations and relative times. Server timestamps are parsed as
 * UTC and shown with the device's locale-aware date and time formats. Video-item helpers return an
 * empty string rather than throwing when data is missing or unparseable, so callers can show the
 * result directly. The duration helpers do plain integer arithmetic on seconds, and the "time ago"
 * helpers pick plural resources by bucketing elapsed milliseconds.
 */
package co.cytero.videoapp.util;

import android.content.res.Resources;
import android.support.annotation.NonNull;

import co.cytero.core.api.model.VideoContentDetails;
import co.cytero.core.api.model.VideoItem;
import co.cytero.core.util.DPLog;
import co.cytero.videoapp.R;
import co.cytero.videoapp.CyteroApplication;

import com.google.android.gms.common.util.Strings;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.SimpleTimeZone;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

public class FormatUtil {

    /**
     * A new formatter is built on every call, so callers never share a SimpleDateFormat instance.
     * Pinning the zone to UTC makes parsed instants independent of the device zone.
     */
    public static SimpleDateFormat getInputSimpleDateFormat(String pattern) {
        SimpleDateFormat localDateFormat = new SimpleDateFormat(pattern, Locale.getDefault());
        localDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        return localDateFormat;
    }

    /**
     * The default pattern matches ISO-8601 timestamps with milliseconds and a literal trailing Z.
     */
    public static SimpleDateFormat getInputSimpleDateFormat() {
        return getInputSimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
    }


    /**
     * The result is a "date, time" string in the device's locale and zone, for example "Mar 5,
     * 2021, 7:30 PM". It is empty when the start string is blank, cannot be parsed, or resolves to
     * an epoch at or before 1970.
     */
    public static String formatExtraInfoForLiveEvent(@NonNull VideoItem videoItem) {
        CyteroApplication application = CyteroApplication.getInstance();

        SimpleDateFormat inputSimpleDateFormat = getInputSimpleDateFormat();
        DateFormat dateFormat = android.text.format.DateFormat.getMediumDateFormat(application);
        DateFormat timeFormat = android.text.format.DateFormat.getTimeFormat(application);

        String extraInfo = "";

        if (!Strings.isEmptyOrWhitespace(videoItem.getStartLive())) {
            String dateStart = videoItem.getStartLive();
            try {
                Date date = inputSimpleDateFormat.parse(dateStart);
                if (date.getTime() > 0L) {
                    extraInfo = dateFormat.format(date.getTime());
                    extraInfo = extraInfo + ", " + timeFormat.format(date.getTime());
                }
            } catch (ParseException e) {
                DPLog.e(e, "invalid data");
            }
        }

        return extraInfo;
    }

    public static String formatExtraInfo(@NonNull VideoItem videoItem) {
        // The duration is formatted as a time of day in a zero-offset zone, which turns elapsed
        // seconds into H:mm:ss.
        SimpleDateFormat localFormat = new SimpleDateFormat("H:mm:ss", Locale.getDefault());
        SimpleTimeZone localTimeZone = new SimpleTimeZone(0, "Out Timezone");
        localFormat.setTimeZone(localTimeZone);
        DateFormat dateFormat = android.text.format.DateFormat.getMediumDateFormat(CyteroApplication.getInstance());

        String durationString = "";
        String publishDateString = "";

        final VideoContentDetails mContentDetails = videoItem.getMContentDetails();
        if (mContentDetails != null && mContentDetails.mDurationInSec != null) {
            int duration = mContentDetails.mDurationInSec * 1000;

            Calendar durationCalendar = Calendar.getInstance(localTimeZone);
            durationCalendar.setTimeInMillis(duration);

            durationString = localFormat.format(Long.valueOf(durationCalendar.getTimeInMillis()));
            // Under one hour, the leading hour is stripped. For example, 125 seconds formats as
            // "0:02:05", and removing "0:" leaves "02:05".
            if (durationCalendar.get(Calendar.HOUR_OF_DAY) == 0) {
                durationString = durationString.replaceFirst("0:", "");
            }
        }

        // A publish date appears only when the remote setting allows it and the item is not a live
        // event. Missing or non-positive dates are skipped.
        if (AppSettings.showPublishDate() && !videoItem.isLiveEvent()) {
            final Date creationDate = videoItem.getCreationDate();
            if (creationDate != null) {
                final long millis = creationDate.getTime();
                if (millis > 0) {
                    Calendar creationDateCalendar = Calendar.getInstance();
                    creationDateCalendar.setTimeInMillis(millis);
                    publishDateString = dateFormat.format(Long.valueOf(creationDateCalendar.getTimeInMillis()));
                }
            }
        }

        String extraInfo = "";

        // With both parts the result is "date | duration". With only one part, that part is
        // returned alone, and with neither the result is empty.
        if (!durationString.isEmpty() && !publishDateString.isEmpty()) {
            extraInfo = String.format("%s | %s", publishDateString, durationString);
        } else if (!publishDateString.isEmpty()) {
            extraInfo = publishDateString;
        } else if (!durationString.isEmpty()) {
            extraInfo = durationString;
        }

        return extraInfo;
    }

    /**
     * The " at " joiner is a literal English word and is not taken from resources.
     */
    public static String parseToDefaultDateFormat(long timestamp, boolean showTime) {
        Date date = new Date(timestamp);
        DateFormat dateFormat = android.text.format.DateFormat.getMediumDateFormat(CyteroApplication.getInstance());
        DateFormat timeFormat = android.text.format.DateFormat.getTimeFormat(CyteroApplication.getInstance());
        String formattedDate = dateFormat.format(date);
        if (showTime) {
            formattedDate = formattedDate + " at " + timeFormat.format(date);
        }
        return formattedDate;
    }

    /**
     * For example, 3725 seconds gives "1:02:05" and 125 seconds gives "2:05". Hours are unpadded
     * and are omitted when zero.
     */
    public static String formatTimeInSec(final long duration) {
        final long hours = duration / 3600;
        final long minutes = (duration % 3600) / 60;
        final long seconds = duration % 60;

        if (hours > 0) {
            return String.format("%d:%02d:%02d", hours, minutes, seconds);
        } else {
            return String.format("%d:%02d", minutes, seconds);
        }
    }

    /**
     * Precision drops as the length grows. For example, 3725 gives "1h 2m", 754 gives "12m", 125
     * gives "2m 5s" and 45 gives "45s".
     */
    public static String formatSecondsToVideoInfoTime(final long duration) {
        final long hours = duration / 3600;
        final long minutes = (duration % 3600) / 60;
        final long seconds = duration % 60;

        if (hours > 0) {
            return String.format("%dh %dm", hours, minutes);
        } else if (minutes >= 10) {
            return String.format("%dm", minutes);
        } else if (minutes > 0) {
            return String.format("%dm %ds", minutes, seconds);
        } else {
            return String.format("%ds", seconds);
        }
    }

    /**
     * Leftover milliseconds are truncated by the division before formatting.
     */
    public static String formatTimeInMs(final long duration) {
        return formatTimeInSec(duration / 1000);
    }

    /**
     * A timestamp in the future gives a negative delta, so every bucket is zero and the result is
     * "just now".
     */
    public static String formatTimestampAsTimeAgo(@NonNull Resources resources, long timestamp) {
        return formatTimeAgoForDelta(resources, System.currentTimeMillis() - timestamp);
    }

    /**
     * Each bucket is tested from years down to minutes, and the first non-zero bucket wins. The
     * long division truncates before Math.round sees the value, so counts are floored. For
     * example, 45 days gives 0 years and then 1 month.
     */
    private static String formatTimeAgoForDelta(@NonNull Resources resources, long deltaInMillis) {
        int years = Math.round(deltaInMillis / TimeUnit.DAYS.toMillis(365));
        if (years > 0) {
            if (years == 1) {
                return resources.getString(R.string.one_year_ago);
            } else {
                return resources.getQuantityString(R.plurals.years_ago, years, years);
            }
        }

        int months = Math.round(deltaInMillis / TimeUnit.DAYS.toMillis(30));
        if (months > 0) {
            return resources.getQuantityString(R.plurals.months_ago, months, months);
        }

        int weeks = Math.round(deltaInMillis / TimeUnit.DAYS.toMillis(7));
        if (weeks > 0) {
            return resources.getQuantityString(R.plurals.weeks_ago, weeks, weeks);
        }

        int days = Math.round(deltaInMillis / TimeUnit.DAYS.toMillis(1));
        if (days > 0) {
            return resources.getQuantityString(R.plurals.days_ago, days, days);
        }

        int hours = Math.round(deltaInMillis / TimeUnit.HOURS.toMillis(1));
        if (hours > 0) {
            return resources.getQuantityString(R.plurals.hours_ago, hours, hours);
        }

        int minutes = Math.round(deltaInMillis / TimeUnit.MINUTES.toMillis(1));
        if (minutes > 0) {
            if (minutes == 1) {
                return resources.getString(R.string.one_minute_ago);
            }
            // Exactly 30 minutes uses a dedicated half-hour string instead of the plural form.
            if (minutes == 30) {
                return resources.getString(R.string.half_hour_ago);
            }
            return resources.getQuantityString(R.plurals.minutes_ago, minutes, minutes);
        }

        return resources.getString(R.string.just_now);
    }

}
