// Stand-in for Google Play services' com.google.android.gms.location.FusedLocationProviderClient:
// hands on to android.location.LocationManager (GPS, else network). A fix is the provider's last
// known location, then each update; with no provider enabled the callback hears unavailability.
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class FusedLocationProviderClient {
    private final Context mContext;
    private final Map<LocationCallback, LocationListener> mListeners = new HashMap<>();

    FusedLocationProviderClient(Context context) {
        mContext = context;
    }

    static String bestProvider(Context context) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (manager.isProviderEnabled(LocationManager.GPS_PROVIDER)) return LocationManager.GPS_PROVIDER;
        if (manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) return LocationManager.NETWORK_PROVIDER;
        return null;
    }

    /**
     * Only request.mInterval is used; the fastest interval and priority are ignored, which the
     * fused provider honours.
     */
    public Task<Void> requestLocationUpdates(LocationRequest request, LocationCallback callback, Looper looper) {
        LocationManager manager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
        Handler handler = new Handler(looper != null ? looper : Looper.getMainLooper());
        String provider = bestProvider(mContext);
        if (provider == null) {
            // Reports unavailability yet returns a successful task, and availability true is never
            // reported here.
            handler.post(() -> callback.onLocationAvailability(new LocationAvailability(false)));
            return Tasks.forResult(null);
        }
        LocationListener listener = new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                callback.onLocationResult(LocationResult.create(Collections.singletonList(location)));
            }

            @Override
            public void onProviderDisabled(String disabled) {
                callback.onLocationAvailability(new LocationAvailability(false));
            }
        };
        removeLocationUpdates(callback);
        Location last = manager.getLastKnownLocation(provider);
        if (last != null) {
            handler.post(() -> {
                synchronized (mListeners) {
                    if (mListeners.get(callback) != listener) return;
                }
                listener.onLocationChanged(last);
            });
        }
        manager.requestLocationUpdates(provider, request.mInterval, 0, listener, handler.getLooper());
        synchronized (mListeners) {
            mListeners.put(callback, listener);
        }
        return Tasks.forResult(null);
    }

    public Task<Void> removeLocationUpdates(LocationCallback callback) {
        LocationListener listener;
        synchronized (mListeners) {
            listener = mListeners.remove(callback);
        }
        if (listener != null) {
            ((LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE)).removeUpdates(listener);
        }
        return Tasks.forResult(null);
    }
}
