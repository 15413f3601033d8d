// Stand-in for the e-sign REST client library's model (not served by any registry): plain Java, get/set accessors.

package com.dalvoza.esign.model;

public class OfflineAttributes {
    private String accountEsignId;
    private String offlineSigningHash;
    private String gpsLatitude;
    private String gpsLongitude;
    private String deviceModel;
    private String deviceName;

    public String getAccountEsignId() { return accountEsignId; }

    public void setAccountEsignId(String accountEsignId) { this.accountEsignId = accountEsignId; }

    public String getOfflineSigningHash() { return offlineSigningHash; }

    public void setOfflineSigningHash(String offlineSigningHash) { this.offlineSigningHash = offlineSigningHash; }

    public String getGpsLatitude() { return gpsLatitude; }

    public void setGpsLatitude(String gpsLatitude) { this.gpsLatitude = gpsLatitude; }

    public String getGpsLongitude() { return gpsLongitude; }

    public void setGpsLongitude(String gpsLongitude) { this.gpsLongitude = gpsLongitude; }

    public String getDeviceModel() { return deviceModel; }

    public void setDeviceModel(String deviceModel) { this.deviceModel = deviceModel; }

    public String getDeviceName() { return deviceName; }

    public void setDeviceName(String deviceName) { this.deviceName = deviceName; }
}
