package tv.belsario.ecp.apps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import java.io.StringReader;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.xml.parsers.SAXParserFactory;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.xml.sax.InputSource;

import tv.belsario.core.devices.model.Device;
import tv.belsario.utils.BelsarioError;
import tv.belsario.utils.ICommandCallback;

/** The TV-box remote protocol through EcpAppController, against a loopback box. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class EcpAppControllerTest {

    private MockWebServer box;
    private EcpAppController controller;

    @Before
    public void setUp() throws Exception {
        box = new MockWebServer();
        box.start();
        Device device = new Device();
        device.baseUrl = box.url("/").toString();
        controller = new EcpAppController("dev.app", device);
    }

    @After
    public void tearDown() throws Exception {
        box.shutdown();
    }

    @Test
    public void isAppInstalledReadsQueryApps() throws Exception {
        box.enqueue(new MockResponse().setBody("<?xml version=\"1.0\"?><apps>"
                + "<app id=\"12\" version=\"1.0\">Other</app><app id=\"dev.app\" version=\"2.1\">Ours</app></apps>"));
        box.enqueue(new MockResponse().setBody("<apps><app id=\"12\">Other</app></apps>"));

        Answer<Boolean> installed = new Answer<>();
        controller.isAppInstalled(installed);
        assertEquals(Boolean.TRUE, installed.await());
        RecordedRequest request = box.takeRequest();
        assertEquals("GET", request.getMethod());
        assertEquals("/query/apps", request.getPath());

        Answer<Boolean> missing = new Answer<>();
        controller.isAppInstalled(missing);
        assertEquals(Boolean.FALSE, missing.await());
    }

    @Test
    public void keypressIsTrueOnlyOn200() throws Exception {
        box.enqueue(new MockResponse());
        box.enqueue(new MockResponse().setResponseCode(404));

        Answer<Boolean> ok = new Answer<>();
        controller.sendKeypress("home", ok);
        assertEquals(Boolean.TRUE, ok.await());
        RecordedRequest request = box.takeRequest();
        assertEquals("POST", request.getMethod());
        assertEquals("/keypress/home", request.getPath());

        Answer<Boolean> refused = new Answer<>();
        controller.pressLitZ(refused);
        assertEquals(Boolean.FALSE, refused.await());
        assertEquals("/keypress/Lit_z", box.takeRequest().getPath());
    }

    @Test
    public void launchAppWithParamsPostsThem() throws Exception {
        box.enqueue(new MockResponse());
        Map<String, String> params = new LinkedHashMap<>();
        params.put("contentId", "video 42");
        params.put("mediaType", "movie");

        Answer<Boolean> launched = new Answer<>();
        controller.launchAppWithParams(params, launched);
        assertEquals(Boolean.TRUE, launched.await());
        RecordedRequest request = box.takeRequest();
        assertEquals("POST", request.getMethod());
        assertEquals("/launch/dev.app?contentId=video%2042&mediaType=movie", request.getPath());
    }

    @Test
    public void deviceInfoKeepsValuesParsedInChunks() throws Exception {
        Device device = new Device();
        SAXParserFactory.newInstance().newSAXParser().parse(new InputSource(new StringReader("<device-info>\n"
                + "  <serial-number>X00400ABC</serial-number>\n  <network-name>Home &amp; Office</network-name>\n</device-info>")),
                new DeviceInfoHandler(device));
        assertEquals("X00400ABC", device.serialNumber);
        assertEquals("Home & Office", device.networkName);
    }

    /** Collects a callback's answer, running the main looper until it comes. */
    private static class Answer<T> implements ICommandCallback<T> {
        private T result;
        private BelsarioError error;
        private boolean done;

        @Override
        public void onSuccess(T result) {
            this.result = result;
            done = true;
        }

        @Override
        public void onFailure(BelsarioError error) {
            this.error = error;
            done = true;
        }

        T await() throws InterruptedException {
            for (int i = 0; i < 500 && !done; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                if (!done) Thread.sleep(10);
            }
            assertTrue("no answer", done);
            assertNull(error);
            return result;
        }
    }
}
