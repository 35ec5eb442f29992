/*
 * DefaultTrackSelector whose preferred text language comes from ClosedCaptionsManager at
 * construction and from setTextLanguage afterwards.
 */
package co.cytero.videoapp.playback.closedcaptions;

import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;

/**
 * Track selector that shows the captions of the saved language, none when it is null.
 */
public class CyteroTrackSelector extends DefaultTrackSelector {

    public CyteroTrackSelector(ClosedCaptionsManager closedCaptionsManager) {
        setTextLanguage(closedCaptionsManager.getCcLanguage());
    }

    public void setTextLanguage(String language) {
        // Parameters are immutable, so a copy is built with only the text language changed and
        // then set back.
        setParameters(getParameters().buildUpon().setPreferredTextLanguage(language).build());
    }
}
