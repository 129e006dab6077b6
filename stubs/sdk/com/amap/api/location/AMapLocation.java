// Stand-in for the AMap location SDK (com.amap.api.location): a fix from Android's LocationManager.
// Android gives no address, so province, city, district and area code stay empty.
package com.amap.api.location;

import android.location.Location;

public class AMapLocation extends Location {

    public AMapLocation(Location location) {
        super(location);
    }

    public String getProvince() {
        return "";
    }

    public String getCity() {
        return "";
    }

    public String getDistrict() {
        return "";
    }

    public String getAdCode() {
        return "";
    }
}
