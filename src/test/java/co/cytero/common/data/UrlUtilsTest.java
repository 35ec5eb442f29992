/*
 * Checks that UrlUtils.checkUrl maps null, empty and the "video/..." marker paths to their failure
 * states, and lets anything else through as CORRECT.
 */
package co.cytero.common.data;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The marker URLs the backend gives instead of a stream, which the player must not load. */
@RunWith(RobolectricTestRunner.class)
public class UrlUtilsTest {

    /**
     * null and "" count as unplayable just like the explicit marker. Only a real URL yields
     * CORRECT.
     */
    @Test
    public void markersAreFailuresAndAnythingElsePlays() {
        assertEquals(UrlCheckState.UNPLAYBLE, UrlUtils.checkUrl(null));
        assertEquals(UrlCheckState.UNPLAYBLE, UrlUtils.checkUrl(""));
        assertEquals(UrlCheckState.UNPLAYBLE, UrlUtils.checkUrl("video/unplayable"));
        assertEquals(UrlCheckState.GEOBLOCKING, UrlUtils.checkUrl("video/geoblocked"));
        assertEquals(UrlCheckState.PRIVATE, UrlUtils.checkUrl("video/private"));
        assertEquals(UrlCheckState.UNAUTHORIZED, UrlUtils.checkUrl("video/unauthorized"));
        assertEquals(UrlCheckState.CORRECT, UrlUtils.checkUrl("http://localhost:8080/media/v1/master.m3u8"));
    }
}
