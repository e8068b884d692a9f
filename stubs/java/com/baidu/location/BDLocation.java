package com.baidu.location;

/**
 * Stand-in for the Baidu location SDK's fix (a device): the type, position, time and address that
 * LocationClient read from the host.
 */
public class BDLocation {
    /** GPS fix. */
    public static final int TypeGpsLocation = 61;
    /** No fix: nothing to locate by. */
    public static final int TypeCriteriaException = 62;
    /** Network fix. */
    public static final int TypeNetWorkLocation = 161;

    int locType;
    double latitude, longitude;
    String time, city, district, street, addrStr;

    public int getLocType() {
        return locType;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    /** "yyyy-MM-dd HH:mm:ss" */
    public String getTime() {
        return time;
    }

    public String getCity() {
        return city;
    }

    public String getDistrict() {
        return district;
    }

    public String getStreet() {
        return street;
    }

    public String getAddrStr() {
        return addrStr;
    }

    /** Only network fixes have one ("wf", "cl", "ll"); the fixes here are GPS fixes. */
    public String getNetworkLocationType() {
        return null;
    }
}
