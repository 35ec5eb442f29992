/*
 * Checks how UrlLoader turns the play-url answer from the data repository into a UrlData or a
 * LoadUrlException with an ExceptionType and a message. Each test builds a loader whose repository
 * is a dynamic proxy that returns one canned Single, so only the mapping logic is exercised. A
 * successful answer is read with blockingGet. A failing one goes through failure, which insists
 * the stream ended with a LoadUrlException and no value.
 */
package co.cytero.common.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import co.cytero.common.data.youtube.YoutubeRepository;
import co.cytero.core.BaseSession;
import co.cytero.core.api.model.VideoItem;
import co.cytero.core.api.model.response.CyteroUrlResponse;
import co.cytero.videoapp.repositories.BaseDPLog;

import com.google.gson.Gson;

import io.reactivex.Single;

import java.lang.reflect.Proxy;

import okhttp3.MediaType;
import okhttp3.ResponseBody;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import retrofit2.HttpException;
import retrofit2.Response;

/** How the play-url answer becomes a playable URL or a typed failure. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class UrlLoaderTest {

    /**
     * Runs before every test, so each load already has the advertising id in the session. The
     * anonymous subclass only supplies clearSession so that a BaseSession can be instantiated
     * here.
     */
    @Before
    public void setUp() {
        // The play URL's placeholders read the session's advertising id.
        new BaseSession() {
            @Override
            public void clearSession() {
            }
        }.setGAID("gaid");
    }

    /**
     * Parses with a plain Gson, so the test JSON's keys must match CyteroUrlResponse's field names
     * as that class maps them.
     */
    private static Single<CyteroUrlResponse> answer(String json) {
        return Single.just(new Gson().fromJson(json, CyteroUrlResponse.class));
    }

    /**
     * Wraps a Retrofit error response with the given status and JSON body in an HttpException.
     * This is the error a Retrofit Single emits for a non-2xx reply, so the loader sees it as a
     * real HTTP failure.
     */
    private static Single<CyteroUrlResponse> httpError(int code, String body) {
        return Single.error(new HttpException(Response.error(code, ResponseBody.create(MediaType.parse("application/json"), body))));
    }

    /**
     * get(0) throws if the stream completed without any error. A missing failure therefore fails
     * the test as well as a failure of the wrong kind does.
     */
    private static LoadUrlException failure(Single<CyteroUrlResponse> answer) {
        Throwable error = load(answer).test().assertNoValues().errors().get(0);
        assertTrue(error instanceof LoadUrlException);
        return (LoadUrlException) error;
    }

    private static Single<UrlData> load(Single<CyteroUrlResponse> answer) {
        // Every IDataRepository method, whatever its arguments, returns the same Single, so the
        // test does not depend on which repository call the loader makes.
        IDataRepository data = (IDataRepository) Proxy.newProxyInstance(UrlLoaderTest.class.getClassLoader(),
                new Class[]{IDataRepository.class}, (proxy, method, args) -> answer);
        // The last two strings come back as exception messages. "unspecified" is used when the
        // answer has no msg, and "geoblocked" for the geoblocked case, as the tests below assert.
        UrlLoader loader = new UrlLoader(new YoutubeRepository("unplayable", false), data, new BaseDPLog(),
                false, "unspecified", "geoblocked");
        VideoItem item = new VideoItem();
        item.setUid("v1");
        return loader.load(item);
    }

    @Test
    public void playableAnswerGivesUrl() {
        UrlData data = load(answer("{\"success\":true,\"url\":\"http://127.0.0.1/v1.m3u8\",\"type\":\"hls\",\"paidAccess\":true}"))
                .blockingGet();
        assertEquals("http://127.0.0.1/v1.m3u8", data.getUrl());
        assertEquals("hls", data.getUrlType());
        assertTrue(data.getPaidAccess());
    }

    /**
     * Order of the checks as asserted: bundleIds together with requiresLogin gives PRIVATE and
     * keeps the server's msg. requiresLogin alone gives LOGIN_REQUIRED with the fallback text.
     * success with an empty url gives UNPLAYABLE, and an HTTP 401 gives LOGIN_REQUIRED.
     */
    @Test
    public void failuresAreTyped() {
        LoadUrlException e = failure(answer("{\"success\":false,\"bundleIds\":[\"b1\"],\"requiresLogin\":true,\"msg\":\"Buy it\"}"));
        assertEquals(ExceptionType.PRIVATE, e.getExceptionType());
        assertEquals("Buy it", e.getMessage());

        e = failure(answer("{\"success\":false,\"requiresLogin\":true}"));
        assertEquals(ExceptionType.LOGIN_REQUIRED, e.getExceptionType());
        assertEquals("unspecified", e.getMessage());

        assertEquals(ExceptionType.UNPLAYABLE, failure(answer("{\"success\":true,\"url\":\"\"}")).getExceptionType());
        assertEquals(ExceptionType.LOGIN_REQUIRED, failure(httpError(401, "")).getExceptionType());
    }

    /**
     * A 403 is split on the body's code. 121 gives GEOBLOCKED with the loader's own message,
     * ignoring the body's "blocked". Any other code, such as 7, gives UNPLAYABLE and keeps the
     * body's message.
     */
    @Test
    public void forbiddenWithCode121IsGeoblocked() {
        LoadUrlException e = failure(httpError(403, "{\"code\":121,\"message\":\"blocked\"}"));
        assertEquals(ExceptionType.GEOBLOCKED, e.getExceptionType());
        assertEquals("geoblocked", e.getMessage());

        e = failure(httpError(403, "{\"code\":7,\"message\":\"not allowed\"}"));
        assertEquals(ExceptionType.UNPLAYABLE, e.getExceptionType());
        assertEquals("not allowed", e.getMessage());
    }
}
