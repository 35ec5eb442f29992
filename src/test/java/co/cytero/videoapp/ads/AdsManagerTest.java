/*
 * Plain JUnit tests of AdsManager.generateAdsInfo, which either decides that a video gets no ads
 * (null) or builds an AdsInfo holding an ad tag URL or a ready VMAP response. The fixtures are
 * fixed: a group with code "news", a 640 by 360 surface, and configs whose break offsets are 0 and
 * 300. config builds a base or group config; tag sets an enabled group config with frequency 1 and
 * returns the URL built for one video. The first test covers the choice between base and group
 * config, frequency counting and exclusions; the second covers the URL or VMAP built for each
 * source.
 */
package co.cytero.videoapp.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import co.cytero.core.api.model.AdsConfig;
import co.cytero.core.api.model.AdsSource;
import co.cytero.core.api.model.ImaVideoGroup;
import co.cytero.core.api.model.VideoItem;
import co.cytero.core.api.model.VideoSource;
import co.cytero.videoapp.ads.presenters.AdsInfo;

import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

/** Whether a video gets ads, and the ad tag built for each ad source. */
public class AdsManagerTest {

    /**
     * The group code "news" is what replaces [CHANNEL_CODE] in the doubleclick extras, giving
     * cust=news.
     */
    private final ImaVideoGroup mGroup = new ImaVideoGroup() {
        @Override public String getChannelsTitle() { return "News"; }
        @Override public String getChannelsCode() { return "news"; }
    };

    /**
     * These sizes appear in every tag as sz, player_width and player_height, or width and height.
     */
    private final IAdsSurfaceConnector mSurface = new IAdsSurfaceConnector() {
        @Override public int getVideoSurfaceWidth() { return 640; }
        @Override public int getVideoSurfaceHeight() { return 360; }
    };

    private static AdsSource source(String json) {
        // Gson's JsonParser.parseString is lenient, so the sources below can use single quotes and
        // unquoted names.
        return new AdsSource(JsonParser.parseString(json).getAsJsonObject());
    }

    private static AdsConfig config(boolean enabled, String sourceJson, Integer... frequency) {
        // The offsets 0 and 300 become the break positions: tpos=0 and tpos=300 for freewheel, and
        // timeOffset start and 00:05:00.000 in the VMAP.
        return new AdsConfig(enabled, new ArrayList<>(Arrays.asList(0f, 300f)), Arrays.asList(frequency), source(sourceJson));
    }

    private static VideoItem video(String origin) {
        // The uid and title feed content_id, video_id and video_title; the origin decides whether
        // ads are allowed at all.
        VideoItem video = new VideoItem();
        video.setUid("v1");
        video.setTitle("Title One");
        video.setSource(new VideoSource("s1", origin));
        return video;
    }

    private AdsInfo ads(AdsManager manager, VideoItem video) {
        // A null last argument means no playlist ad source, so only the configs decide.
        return manager.generateAdsInfo(video, mGroup, mSurface, null);
    }

    private String tag(String sourceJson) {
        AdsManager manager = new AdsManager();
        // Frequency 1 means the first and every later video get ads, so each call yields a tag.
        manager.setVideosGroupAdsConfig(config(true, sourceJson, 1), false);
        return ads(manager, video("cytero")).getAdTagUrl();
    }

    @Test
    public void adsFollowTheConfigsAndTheFrequency() {
        AdsManager manager = new AdsManager();
        // With neither a base nor a group config, no ads are given.
        assertNull(ads(manager, video("cytero")));

        manager.setBaseConfig(config(true, "{name:'doubleclick', id:'/1/base', vmap:true}", 2));
        manager.setVideosGroupAdsConfig(null, false);
        List<Boolean> shown = new ArrayList<>();
        for (int i = 0; i < 5; i++) {
            shown.add(ads(manager, video("cytero")) != null);
        }
        // After a reset the first video gets ads, then every second one.
        assertEquals(Arrays.asList(true, false, true, false, true), shown);

        VideoItem paid = video("cytero");
        paid.setPaidAccess(true);
        // Paid access, or an origin other than "cytero", gives no ads whatever the frequency count
        // says.
        assertNull(ads(manager, paid));
        assertNull(ads(manager, video("Facebook")));

        manager.setVideosGroupAdsConfig(config(true, "{name:'spotx', id:'85394', vmap:true}", 1), false);
        // An enabled group config overrides the base: its spotx source builds the tag.
        assertTrue(ads(manager, video("cytero")).getAdTagUrl().startsWith("https://search.spotxchange.com/"));
        manager.setVideosGroupAdsConfig(config(false, "{name:'spotx', id:'85394', vmap:true}", 1), false);
        // A disabled group config falls back to the base source, whose unit shows up as
        // iu=/1/base.
        assertTrue(ads(manager, video("cytero")).getAdTagUrl().contains("iu=/1/base"));
        manager.setVideosGroupAdsConfig(null, true);
        assertNull(ads(manager, video("cytero")));
        // The ignore flag drops the base config only: an enabled group config still gives ads.
        manager.setVideosGroupAdsConfig(config(true, "{name:'spotx', id:'85394', vmap:true}", 1), true);
        assertTrue(ads(manager, video("cytero")).getAdTagUrl().startsWith("https://search.spotxchange.com/"));

        // A disabled base config with no group config gives no ads.
        manager.setBaseConfig(config(false, "{name:'doubleclick', id:'/1/base'}", 1));
        manager.setVideosGroupAdsConfig(null, false);
        assertNull(ads(manager, video("cytero")));
    }

    @Test
    public void eachSourceBuildsItsTag() {
        // The parameters come in fixed order; only the correlator digits vary, and the extras are
        // appended last with the group code filled in.
        assertTrue(tag("{name:'doubleclick', id:'/1/unit', sz:'640x360', vmap:true, extras:{cust:'[CHANNEL_CODE]'}}").matches(
                "https://pubads\\.g\\.doubleclick\\.net/gampad/ads\\?iu=/1/unit&sz=640x360&impl=s&gdfp_req=1&env=vp"
                        + "&output=xml_vmap1&ad_rule=1&unviewed_position_start=1&correlator=\\d+&cust=news"));
        assertTrue(tag("{name:'spotx', id:'85394', vmap:true}").matches(
                "https://search\\.spotxchange\\.com/vast/2\\.00/85394\\?player_width=640&player_height=360&content_id=v1&cb=\\d+"));
        // The ast id is used as the base URL, which already has a query, so the parameters follow
        // with &; the space in the title is encoded as +.
        assertTrue(tag("{name:'ast', id:'http://localhost/ast?k=1', vmap:true}").matches(
                "http://localhost/ast\\?k=1&video_id=v1&video_title=Title\\+One&width=640&height=360&cb=\\d+"));
        String freewheel = tag("{name:'freewheel', id:'4242', vmap:true}");
        assertTrue(freewheel.startsWith("https://4242.v.fwmrm.net/ad/g/1?flag=+aeti"));
        // One slot is built per break offset: tpos=0 as PREROLL and tpos=300 as MIDROLL.
        assertTrue(freewheel.contains("tpos=0") && freewheel.contains("PREROLL") && freewheel.contains("tpos=300") && freewheel.contains("MIDROLL"));
        Matcher slid = Pattern.compile("slid=([^&;]+)").matcher(freewheel);
        assertTrue(slid.find());
        String firstSlot = slid.group(1);
        // The two slots carry different slid values.
        assertTrue(slid.find() && !firstSlot.equals(slid.group(1)));
        // A playlist ad item shown without any config gets one preroll slot.
        assertTrue(new AdsManager().generateAdsInfo(video("cytero"), mGroup, mSurface, source("{name:'freewheel', id:'4242', vmap:true}"))
                .getAdTagUrl().contains("tpos=0"));

        // A VAST source is wrapped in a VMAP with a break at each offset.
        AdsManager manager = new AdsManager();
        manager.setVideosGroupAdsConfig(config(true, "{name:'spotx', id:'85394'}", 1), false);
        AdsInfo info = ads(manager, video("cytero"));
        // Without vmap, no tag URL is returned; the response text holds the VMAP instead, with the
        // spotx VAST URL in a CDATA section for each break.
        assertNull(info.getAdTagUrl());
        assertNotNull(info.getAdsResponse());
        assertTrue(info.getAdsResponse().contains("timeOffset=\"start\"") && info.getAdsResponse().contains("timeOffset=\"00:05:00.000\""));
        assertTrue(info.getAdsResponse().contains("<![CDATA[https://search.spotxchange.com/vast/2.00/85394?"));
    }
}
