/*
 * Bean for one Bluetooth device. Both fields start as empty strings, not null, and the setters
 * store whatever they are given, null included.
 */
package co.fenvadex.id250t_reader.model;

/**
 * A Bluetooth device by name and MAC address.
 */
public class PeripheralModel {
    private String deviceName = "";
    private String deviceMac = "";

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public String getDeviceMac() {
        return deviceMac;
    }

    public void setDeviceMac(String deviceMac) {
        this.deviceMac = deviceMac;
    }
}
