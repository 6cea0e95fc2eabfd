/*
 * Plain holder for details read from a device: firmware version, serial number, an identifier and
 * whether SRED is enabled, each with a getter and a setter.
 */
package com.torbetix.wpk.hal.device.wrapper.objects;

public class DeviceInfo {

    /**
     * The fields have package access, so classes in this package can set them without the setters.
     */
    String firmwareVersion;
    String serialNumber;
    String verifonePtid;
    boolean isSredEnable;

    public String getFirmwareVersion() {
        return firmwareVersion;
    }

    public void setFirmwareVersion(String firmwareVersion) {
        this.firmwareVersion = firmwareVersion;
    }

    public void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
    }

    public String getSerialNumber() {
        return this.serialNumber;
    }

    public boolean isSredEnable() {
        return isSredEnable;
    }

    public void setSredEnable(boolean sredEnable) {
        isSredEnable = sredEnable;
    }

    public String getVerifonePtid() {
        return verifonePtid;
    }

    public void setVerifonePtid(String verifonePtid) {
        this.verifonePtid = verifonePtid;
    }
}
