package tv.belsario.ecp.apps;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

import tv.belsario.core.devices.model.Device;

/**
 * A handler that parses the device info response
 * and sets it into the device object.
 */
public class DeviceInfoHandler extends DefaultHandler {

    /**
     * Text of the current element, rebuilt at each element start and added to by every
     * characters() chunk.
     */
    private StringBuffer fInnerXML;
    /**
     * Last element name started. It is not cleared at element end.
     */
    private String fNodeName;
    private Device device;

    public DeviceInfoHandler(Device device) {
        this.device = device;
    }

    @Override
    public void startElement(
            String namespaceURI, String localName, String qName,
            Attributes atts) {
        fNodeName = qName;
        fInnerXML = new StringBuffer();
    }

    @Override
    public void characters(char[] ch, int start, int length) {
        // Whitespace between elements trims to empty (or to the value already set) below, so the
        // stale node name never writes a blank value.
        if (length > 0) {
            fInnerXML.append(ch, start, length);
        }
        String nodeVal = fInnerXML.toString().trim();
        if (!(nodeVal.length() > 0))
            return;

        // Only these five elements are copied into the device. Other elements are ignored.
        switch (fNodeName) {
            case "advertising-id":
                device.advertisingId = nodeVal;
                break;
            case "serial-number":
                device.serialNumber = nodeVal;
                break;
            case "network-name":
                device.networkName = nodeVal; // WiFi network SSID
                break;
            case "wifi-mac":
                device.wifiMac = nodeVal;
                break;
            case "ethernet-mac":
                device.ethernetMac = nodeVal;
                break;
        }
    }
}
