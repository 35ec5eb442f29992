package co.cytero.videoapp.util;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.res.Resources;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Duration and time-ago texts; time-ago deltas keep clear of their unit boundaries. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FormatUtilTest {

    private static final long MIN = 60_000L;
    private static final long DAY = 24 * 60 * MIN;

    @Test
    public void durations() {
        assertEquals("1:02:05", FormatUtil.formatTimeInSec(3725));
        assertEquals("1:05", FormatUtil.formatTimeInSec(65));
        assertEquals("0:01", FormatUtil.formatTimeInMs(1999));
        assertEquals("1h 2m", FormatUtil.formatSecondsToVideoInfoTime(3725));
        assertEquals("12m", FormatUtil.formatSecondsToVideoInfoTime(754));
        assertEquals("2m 5s", FormatUtil.formatSecondsToVideoInfoTime(125));
        assertEquals("45s", FormatUtil.formatSecondsToVideoInfoTime(45));
    }

    @Test
    public void timeAgo() {
        Resources res = RuntimeEnvironment.getApplication().getResources();
        long now = System.currentTimeMillis();
        assertEquals("Just now", FormatUtil.formatTimestampAsTimeAgo(res, now - 20_000));
        assertEquals("Just now", FormatUtil.formatTimestampAsTimeAgo(res, now + 10 * MIN));
        assertEquals("A minute ago", FormatUtil.formatTimestampAsTimeAgo(res, now - 90_000));
        assertEquals("5 minutes ago", FormatUtil.formatTimestampAsTimeAgo(res, now - 5 * MIN - 20_000));
        assertEquals("Half an hour ago", FormatUtil.formatTimestampAsTimeAgo(res, now - 30 * MIN - 20_000));
        assertEquals("3 hours ago", FormatUtil.formatTimestampAsTimeAgo(res, now - 190 * MIN));
        assertEquals("2 days ago", FormatUtil.formatTimestampAsTimeAgo(res, now - 60 * 60 * MIN));
        assertEquals("1 week ago", FormatUtil.formatTimestampAsTimeAgo(res, now - 13 * DAY));
        assertEquals("1 month ago", FormatUtil.formatTimestampAsTimeAgo(res, now - 59 * DAY));
        assertEquals("A year ago", FormatUtil.formatTimestampAsTimeAgo(res, now - 400 * DAY));
        assertEquals("2 years ago", FormatUtil.formatTimestampAsTimeAgo(res, now - 800 * DAY));
    }
}
