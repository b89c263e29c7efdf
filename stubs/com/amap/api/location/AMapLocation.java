// Stand-in for the AMap location SDK (device): a fix whose place names are read from its extras
// (city, citycode, district, adcode, street, address, desc).
package com.amap.api.location;

import android.location.Location;
import android.os.Bundle;

public class AMapLocation extends Location {

    private final AMapLocException exception;

    public AMapLocation(Location fix, AMapLocException exception) {
        super(fix);
        this.exception = exception;
    }

    public AMapLocException getAMapException() {
        return exception;
    }

    public String getCity() {
        return extra("city");
    }

    public String getCityCode() {
        return extra("citycode");
    }

    public String getDistrict() {
        return extra("district");
    }

    public String getAdCode() {
        return extra("adcode");
    }

    public String getStreet() {
        return extra("street");
    }

    public String getAddress() {
        return extra("address");
    }

    private String extra(String key) {
        Bundle extras = getExtras();
        return extras == null ? null : extras.getString(key);
    }
}
