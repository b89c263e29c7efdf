// Stand-in for the AMap location SDK (device): answers a request with the device's last network
// fix from Android's LocationManager as provider "lbs", or with an error when there is none. The
// answer comes later on the main thread, never from inside the request.
package com.amap.api.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

public class LocationManagerProxy {

    private static final String LBS = "lbs";
    private static final int ERROR_NO_FIX = 33;

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());

    private LocationManagerProxy(Context context) {
        this.context = context;
    }

    public static LocationManagerProxy getInstance(Context context) {
        return new LocationManagerProxy(context.getApplicationContext());
    }

    public void requestLocationData(String provider, long minTime, float minDistance,
                                    final AMapLocationListener listener) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
                Location fix = manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                AMapLocation location;
                if (fix == null) {
                    location = new AMapLocation(new Location(LBS),
                            new AMapLocException(ERROR_NO_FIX, "没有网络定位结果"));
                } else {
                    location = new AMapLocation(fix, new AMapLocException(0, "success"));
                    location.setProvider(LBS);
                }
                listener.onLocationChanged(location);
            }
        });
    }

    /** Only network fixes are served, so GPS stays off whatever is asked. */
    public void setGpsEnable(boolean enable) {
    }
}
