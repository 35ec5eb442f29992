package co.cytero.videoapp.remote.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import co.cytero.videoapp.repositories.BaseDPLog;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import io.reactivex.observers.TestObserver;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The microsite's remote JSON (key: the microsite with "_" for "-") becomes Settings. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RemoteConfigTest {

    private static RemoteConfig config(String microsite, String json) {
        FirebaseRemoteConfig remote = FirebaseRemoteConfig.getInstance();
        remote.setDefaultsAsync(Collections.singletonMap(microsite.replace("-", "_"), json));
        RemoteConfig config = new RemoteConfig(remote, 3600, microsite, new BaseDPLog());
        config.init();
        return config;
    }

    @Test
    public void remoteValuesOverrideDefaults() {
        RemoteConfig config = config("demo-site", "{\"iap_enabled\":{\"android\":true},\"moments_enabled\":{\"android\":false},"
                + "\"microsite_override\":{\"android\":\"other-site\"},"
                + "\"chat_configuration\":{\"android\":{\"enabled\":true,\"publish_key\":\"pub\",\"subscribe_key\":\"sub\"}},"
                + "\"settings_custom_links\":{\"android\":{\"customLinks\":[{\"title\":\"Help\",\"url\":\"http://localhost:8080/help\"}]}}}");
        Settings settings = config.getData();
        assertTrue(settings.isIapEnabled());
        assertFalse(settings.isMomentsEnabled());
        assertTrue(settings.isGifEnabled());
        assertEquals("other-site", settings.getMicrosite());
        assertTrue(settings.getPubnub().getEnabled());
        assertEquals("sub", settings.getPubnub().getSubscribeKey());
        assertEquals("Help", settings.getSettingsCustomLinks().getCustomLinks().get(0).getTitle());

        TestObserver<Settings> fetched = config.fetchAndActivateSettings().test();
        shadowOf(Looper.getMainLooper()).idle();
        fetched.assertValue(s -> s.isIapEnabled() && "pub".equals(s.getPubnub().getPublishKey()));
    }

    @Test
    public void missingOrBrokenJsonKeepsDefaults() {
        for (String json : new String[]{"", "{broken"}) {
            Settings settings = config("plain-site", json).getData();
            assertFalse(settings.isIapEnabled());
            assertTrue(settings.isMomentsEnabled());
            assertTrue(settings.getShowBundleContent());
            assertNull(settings.getMicrosite());
            assertNull(settings.getPubnub());
        }
    }
}
