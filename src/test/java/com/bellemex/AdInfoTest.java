/*
 * Checks how AdInfo parses the server's JSON reply. One test feeds a full reply with layout,
 * animations, credentials and media. The other feeds short replies for no ad and for an error. The
 * assertions pin how fields map, including defaults for missing values.
 */
package com.bellemex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.bellemex.internal.entity.AudioObject;
import com.bellemex.internal.entity.VideoObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AdInfoTest {

    @Test
    public void parsesAFullAdResponse() throws Exception {
        // A single string covers every parsed section. The adLayout values are strings, while
        // updateFrequency and ttl are numbers.
        AdInfo adInfo = new AdInfo("{\"status\":\"ok\",\"reqId\":\"r1\",\"adId\":\"a1\",\"type\":\"splash\","
                + "\"code\":\"<p>ad</p>\",\"updateFrequency\":30,\"ttl\":300,"
                + "\"inAnimation\":\"left fade\",\"outAnimation\":\"zoomOut\","
                + "\"adLayout\":{\"width\":\"320\",\"height\":\"50\",\"autoScale\":true},"
                + "\"nuance_credential\":{\"ndevAppId\":\"x\"},"
                + "\"contentObject\":{\"audio\":{\"jingle\":{\"src\":\"http://h/a.mp3\"}},"
                + "\"video\":{\"autoPlay\":{\"src\":\"http://h/v.mp4\",\"width\":\"200\",\"closable\":false}}}}");

        assertEquals(AdInfo.AdStatus.OK, adInfo.getStatus());
        assertEquals(AdInfo.AdType.SPLASH, adInfo.getType());
        assertEquals("r1", adInfo.getRequestId());
        assertEquals("<p>ad</p>", adInfo.getCode());
        assertEquals(30, adInfo.getUpdateFrequency());
        assertEquals(300, adInfo.getAdTTL());
        // "left fade" is read as the LEFT animation plus the fade flag, while "zoomOut" alone
        // leaves the out fade flag false.
        assertEquals(AdInfo.AdAnimationType.LEFT, adInfo.getInAnimation());
        assertTrue(adInfo.isFadeInAnimation());
        assertEquals(AdInfo.AdAnimationType.ZOOM_OUT, adInfo.getOutAnimation());
        assertFalse(adInfo.isFadeOutAnimation());
        assertNotNull(adInfo.getSpeechKitInfo());

        assertTrue(adInfo.hasMediaContent());
        // The audio sits under the key "jingle" and is expected to take that key as its name and
        // not auto-play. The video sits under "autoPlay" and is expected to auto-play.
        AudioObject audio = adInfo.getContentObject().getAudios().get(0);
        assertEquals("jingle", audio.getName());
        assertFalse(audio.isAutoPlay());
        VideoObject video = adInfo.getContentObject().getVideos().get(0);
        assertEquals("http://h/v.mp4", video.getSrc());
        assertTrue(video.isAutoPlay());
        assertEquals("200", video.getWidth());
        // The video's JSON gives no height, so the expected value is the default "auto".
        assertEquals("auto", video.getHeight());
        assertFalse(video.isClosable());
    }

    @Test
    public void noAdAndErrorResponses() throws Exception {
        AdInfo noAd = new AdInfo("{\"status\":\"noAd\"}");
        assertEquals(AdInfo.AdStatus.NO_AD, noAd.getStatus());
        assertFalse(noAd.hasMediaContent());

        // With an error status the reply's code is expected to be dropped, so getCode is null even
        // though the JSON has one.
        AdInfo error = new AdInfo("{\"status\":\"error\",\"errorText\":\"bad sid\",\"code\":\"<p/>\"}");
        assertEquals(AdInfo.AdStatus.ERROR, error.getStatus());
        assertEquals("bad sid", error.getErrorText());
        assertNull(error.getCode());
    }
}
