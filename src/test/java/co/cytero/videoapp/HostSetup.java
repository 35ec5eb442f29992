package co.cytero.videoapp;

import com.facebook.soloader.SoLoader;

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;

/**
 * The host's part before the app is created: Robolectric runs on the JVM, where no Android native
 * library can load, so Fresco's SoLoader is put in its test mode (System.loadLibrary only).
 */
public class HostSetup implements TestEnvironmentLifecyclePlugin {
    @Override
    public void onSetupApplicationState() {
        SoLoader.setInTestMode();
    }
}
