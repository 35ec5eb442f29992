/*
 * Implements Robolectric's environment lifecycle hook so these settings apply when application
 * state is set up, before the app exists.
 */
package co.cytero.videoapp;

import com.facebook.soloader.SoLoader;

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;
import org.robolectric.shadows.ShadowChoreographer;

import java.time.Duration;

/**
 * The host's part before the app is created: Robolectric runs on the JVM, where no Android native
 * library can load, so Fresco's SoLoader is put in its test mode (System.loadLibrary only). Frames
 * come as on a device, one each 16 ms of the looper's clock, so a screen that asks for a layout
 * from its layout listener (the parental gate does) doesn't keep an idle looper busy for ever.
 */
public class HostSetup implements TestEnvironmentLifecyclePlugin {
    @Override
    public void onSetupApplicationState() {
        SoLoader.setInTestMode();
        // Pausing the choreographer makes frames wait for the looper's clock instead of running at
        // once.
        ShadowChoreographer.setPaused(true);
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(16));
    }
}
