/*
 * Robolectric tests for the phone app's start: routing on launch, the welcome pages, the parental
 * gate, the landscape tutorial and the region check, run through the host's helpers startApp,
 * startSignedIn, next, launch and closeAll. answerGate reads the two numbers from the gate's
 * challenge text, so the tests do not depend on which numbers are shown; welcomePages and
 * parentalGate pass the gate through it before they use the welcome screen. notInRegion sets the
 * server's geofencing and answers the geocoder through PlaceGeocoder.
 */
package co.cytero.videoapp;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;
import android.widget.ViewFlipper;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLocationManager;

import co.cytero.videoapp.data.DataProvider;
import co.cytero.videoapp.data.Session;
import co.cytero.videoapp.playback.local.CyteroLocalPlayer;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The start jobs of the phone app (GUIDE §6: 1, 2, 3, 12, 38). */
public class StartJobsTest extends AppHost {

    // Job 1: a new user lands on Welcome; a signed-in user on Main; a channel deep link reaches Main with that channel.
    @Test
    public void appStart() {
        Activity signedIn = startSignedIn(null);
        assertEquals(MainActivity.class, signedIn.getClass());
        // The session holds the signed-in user's info right after start.
        assertEquals("Dana", Session.getInstance().getUserInfo().getFirstName());

        Session.getInstance().clearSession();
        // Once the session is cleared, a plain start goes to Welcome.
        assertEquals(WelcomeActivity.class, startApp(null).getClass());

        // The session is still cleared here, so a channel link reaches Main without signing in.
        Activity linked = startApp("https://cytero.example.com/app/channels/ch-videos");
        assertEquals(MainActivity.class, linked.getClass());
        // The channel loads after Main starts, so its id is read only once the channel is set.
        until(() -> DataProvider.getInstance().getChannel() != null);
        assertEquals("ch-videos", DataProvider.getInstance().getChannel().getChannelId());
    }

    // Job 2: the welcome pages turn by themselves every 5 s and wrap round; the landing video shows; skip opens Main.
    @Test
    public void welcomePages() throws Exception {
        Activity welcome = startApp(null);
        // The welcome screen sits behind the gate, so it is answered right first.
        answerGate(welcome, true);
        ViewPager pages = welcome.findViewById(R.id.pages);
        assertEquals(4, pages.getAdapter().getCount());
        assertEquals(View.VISIBLE, welcome.findViewById(R.id.video).getVisibility());
        // Each 5 s step turns one page: 0 to 1, 2 and 3, then the fourth step wraps back to 0.
        for (int page : new int[]{1, 2, 3, 0}) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
            settle();
            assertEquals(page, pages.getCurrentItem());
        }
        welcome.findViewById(R.id.skip).performClick();
        assertTrue(welcome.isFinishing());
        assertEquals(MainActivity.class, next().getClass());

        // The landing video's player is released with the screen.
        Field field = WelcomeActivity.class.getDeclaredField("mPlayer");
        field.setAccessible(true);
        CyteroLocalPlayer player = (CyteroLocalPlayer) field.get(welcome);
        assertTrue(player.isAlive());
        closeAll();
        // closeAll destroys the welcome screen, and its player must no longer be alive afterwards.
        assertFalse(player.isAlive());
    }

    // Job 3: a wrong answer shows the error; the right one closes the gate, and sign-in then opens without it.
    @Test
    public void parentalGate() {
        Activity welcome = startApp(null);
        // A wrong answer, one more than the product, leaves the gate open and shows the error.
        answerGate(welcome, false);
        assertEquals(View.VISIBLE, welcome.findViewById(R.id.errorText).getVisibility());
        answerGate(welcome, true);
        // After the right answer the challenge view is gone from the hierarchy.
        assertNull(welcome.findViewById(R.id.challengeText));
        welcome.findViewById(R.id.login_email).performClick();
        settle();
        // The email sign-in then opens directly, without a second gate.
        assertEquals(EmailAuthActivity.class, next().getClass());
    }

    // Job 12: in landscape the tutorial opens 10 s after the first video is ready; next turns its pages, the last closes it.
    @Test
    @Config(qualifiers = "w640dp-h360dp-land-xhdpi")
    public void tutorial() {
        MainActivity main = startSignedIn("https://cytero.example.com/app/channels/ch-videos");
        until(() -> main.getPlaybackState().isPlaying());
        // The tutorial has not been learned yet; otherwise it would not open.
        assertFalse(Session.getInstance().isTutorialLearned());
        // The 10 s count starts only once the first video plays.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        settle();
        TutorialActivity tutorial = next();
        assertNotNull(tutorial);
        ViewFlipper pages = tutorial.findViewById(R.id.pages);
        tutorial.findViewById(R.id.next_page).performClick();
        settle();
        // The first next shows page 1; the second next, on the last page, closes the tutorial and
        // marks it learned.
        assertEquals(1, pages.getDisplayedChild());
        tutorial.findViewById(R.id.next_page).performClick();
        settle();
        assertTrue(tutorial.isFinishing());
        assertTrue(Session.getInstance().isTutorialLearned());
    }

    // Job 38: with the consumer limited to California, a location in Paris shows the not-in-region screen; one in Los Angeles goes on.
    @Test
    @Config(shadows = PlaceGeocoder.class)
    public void notInRegion() {
        // Only the US state CA is allowed.
        mServer.setGeofencing("[{\"country\": \"US\", \"states\": [\"CA\"]}]");
        Application app = RuntimeEnvironment.getApplication();
        // The permission and the enabled GPS provider let the splash read the last known location.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        ShadowLocationManager locations = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
        locations.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // Paris has a positive longitude, so PlaceGeocoder answers FR, which is outside the
        // allowed region.
        locations.setLastKnownLocation(LocationManager.GPS_PROVIDER, place(48.86, 2.35));
        assertEquals(DisableInRegionActivity.class, startApp(null).getClass());
        // Los Angeles has a negative longitude, giving US and California, so start goes on to
        // Welcome for the signed-out user.
        locations.setLastKnownLocation(LocationManager.GPS_PROVIDER, place(34.05, -118.24));
        assertEquals(WelcomeActivity.class, startApp(null).getClass());

        // With no fix yet the splash waits; closing it removes its location updates.
        closeAll();
        // With no last known fix, the splash has to ask for location updates.
        locations.setLastKnownLocation(LocationManager.GPS_PROVIDER, null);
        launch(new Intent(app, SplashActivity.class));
        // The wait holds until the splash registers its listener; closeAll must then leave none
        // registered.
        until(() -> !locations.getLocationUpdateListeners().isEmpty());
        closeAll();
        assertTrue(locations.getLocationUpdateListeners().isEmpty());
    }

    private static Location place(double latitude, double longitude) {
        // Builds a GPS fix at the given coordinates, stamped with the current time.
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setTime(System.currentTimeMillis());
        return location;
    }

    /** The device's geocoder, answering for the two places of the region test. */
    @Implements(Geocoder.class)
    public static class PlaceGeocoder {
        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            Address address = new Address(Locale.US);
            // Only the longitude's sign decides the answer: negative gives US and California,
            // anything else FR and Ile-de-France. maxResults is ignored, and one address is always
            // returned.
            address.setCountryCode(longitude < 0 ? "US" : "FR");
            address.setAdminArea(longitude < 0 ? "California" : "Ile-de-France");
            return Collections.singletonList(address);
        }
    }

    /** Types the product of the gate's two numbers (or one more) and presses next. */
    static void answerGate(Activity activity, boolean right) {
        // Splitting on runs of non-digits leaves the two numbers first, e.g. "3 x 4 = ?" gives 3
        // and 4, typed as 12, or 13 when the answer should be wrong. A text that starts with a
        // non-digit would give an empty first element, and parseInt would throw.
        String[] sum = ((TextView) activity.findViewById(R.id.challengeText)).getText().toString().split("\\D+");
        int product = Integer.parseInt(sum[0]) * Integer.parseInt(sum[1]);
        ((TextView) activity.findViewById(R.id.challengeResult)).setText(String.valueOf(right ? product : product + 1));
        activity.findViewById(R.id.nextButton).performClick();
        // Settles so the screen's reaction to next is in place before the caller checks it.
        settle();
    }
}
