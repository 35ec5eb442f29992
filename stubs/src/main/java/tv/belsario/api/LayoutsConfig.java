// Stand-in for the second-screen SDK's tv.belsario.api.LayoutsConfig: UI options, kept only.
package tv.belsario.api;

public class LayoutsConfig {
    public enum ChromecastSyncType {
        DEFAULT
    }

    private ChromecastSyncType mChromecastSyncType;
    private boolean mRepeatSmartPlay;
    private int mSmartPlayCardFrequency;

    public static LayoutsConfig getDefaultLayoutForBelsarioFutura() {
        return new LayoutsConfig();
    }

    public void setChromecastSyncType(ChromecastSyncType type) {
        mChromecastSyncType = type;
    }

    public void setShouldRepeatSmartPlayUntilUserSelectsDevice(boolean repeat) {
        mRepeatSmartPlay = repeat;
    }

    public void setSmartPlayCardFrequency(int frequency) {
        mSmartPlayCardFrequency = frequency;
    }
}
