// Stand-in for the second-screen SDK's tv.belsario.core.devices.model.Device: a TV box's address
// (baseUrl, ending in "/") and the facts its device info gives.
package tv.belsario.core.devices.model;

public class Device {
    public String baseUrl;
    public String advertisingId;
    public String serialNumber;
    public String networkName;
    public String wifiMac;
    public String ethernetMac;
}
