/*
 * Fixes the launch command to a single app id with no query params, using the device's base URL.
 */
package tv.belsario.ecp.apps;

import tv.belsario.core.devices.model.Device;

/**
 * Opens the device's app store (app id 11, as in LAUNCH_CONTENT_PATH): POST baseUrl + "launch/11".
 */
public class LaunchAppStoreCommand extends LaunchAppWithParamsCommand {

    public LaunchAppStoreCommand(Device device) {
        super("11", device.baseUrl, null);
    }
}
