/*
 * Decides whether the device's current position lies in an allowed region, and reports the answer
 * through a callback. validateCurrentLocation first checks the device's location settings, and
 * only on success requests high-accuracy updates. The first non-empty batch stops those updates
 * and is reverse-geocoded to one address. That address's country code picks the first matching
 * Geofencing, whose optional state list must then contain the address's admin area. US state names
 * are mapped to two-letter codes before that test. A lifecycle observer drops pending updates when
 * a lifecycle-aware activity is destroyed.
 */
package co.cytero.core.api.util;

import android.app.Activity;
import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleObserver;
import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.OnLifecycleEvent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Looper;
import android.util.Log;

import co.cytero.core.api.model.Geofencing;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationAvailability;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.SettingsClient;

import java.io.IOException;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class GeofencingValidator {

    /**
     * Ten seconds, used as both the normal and the fastest interval, so fixes come no more often
     * than this.
     */
    private static final long UPDATE_INTERVAL_IN_MILLISECONDS = 10000;
    /**
     * Consulted only for country "US" and matched by exact name, for example "Texas" to "TX"; a
     * name spelled any other way passes through unchanged.
     */
    private static final Map<String, String> US_STATES_ANSI_MAPPING = new HashMap<>();
    static {
        US_STATES_ANSI_MAPPING.put("Alabama", "AL");
        US_STATES_ANSI_MAPPING.put("Alaska", "AK");
        US_STATES_ANSI_MAPPING.put("Arizona", "AZ");
        US_STATES_ANSI_MAPPING.put("Arkansas", "AR");
        US_STATES_ANSI_MAPPING.put("California", "CA");
        US_STATES_ANSI_MAPPING.put("Colorado", "CO");
        US_STATES_ANSI_MAPPING.put("Connecticut", "CT");
        US_STATES_ANSI_MAPPING.put("Delaware", "DE");
        US_STATES_ANSI_MAPPING.put("District of Columbia", "DC");
        US_STATES_ANSI_MAPPING.put("Florida", "FL");
        US_STATES_ANSI_MAPPING.put("Georgia", "GA");
        US_STATES_ANSI_MAPPING.put("Hawaii", "HI");
        US_STATES_ANSI_MAPPING.put("Idaho", "ID");
        US_STATES_ANSI_MAPPING.put("Illinois", "IL");
        US_STATES_ANSI_MAPPING.put("Indiana", "IN");
        US_STATES_ANSI_MAPPING.put("Iowa", "IA");
        US_STATES_ANSI_MAPPING.put("Kansas", "KS");
        US_STATES_ANSI_MAPPING.put("Kentucky", "KY");
        US_STATES_ANSI_MAPPING.put("Louisiana", "LA");
        US_STATES_ANSI_MAPPING.put("Maine", "ME");
        US_STATES_ANSI_MAPPING.put("Maryland", "MD");
        US_STATES_ANSI_MAPPING.put("Massachusetts", "MA");
        US_STATES_ANSI_MAPPING.put("Michigan", "MI");
        US_STATES_ANSI_MAPPING.put("Minnesota", "MN");
        US_STATES_ANSI_MAPPING.put("Mississippi", "MS");
        US_STATES_ANSI_MAPPING.put("Missouri", "MO");
        US_STATES_ANSI_MAPPING.put("Montana", "MT");
        US_STATES_ANSI_MAPPING.put("Nebraska", "NE");
        US_STATES_ANSI_MAPPING.put("Nevada", "NV");
        US_STATES_ANSI_MAPPING.put("New Hampshire", "NH");
        US_STATES_ANSI_MAPPING.put("New Jersey", "NJ");
        US_STATES_ANSI_MAPPING.put("New Mexico", "NM");
        US_STATES_ANSI_MAPPING.put("New York", "NY");
        US_STATES_ANSI_MAPPING.put("North Carolina", "NC");
        US_STATES_ANSI_MAPPING.put("North Dakota", "ND");
        US_STATES_ANSI_MAPPING.put("Ohio", "OH");
        US_STATES_ANSI_MAPPING.put("Oklahoma", "OK");
        US_STATES_ANSI_MAPPING.put("Oregon", "OR");
        US_STATES_ANSI_MAPPING.put("Pennsylvania", "PA");
        US_STATES_ANSI_MAPPING.put("Rhode Island", "RI");
        US_STATES_ANSI_MAPPING.put("South Carolina", "SC");
        US_STATES_ANSI_MAPPING.put("South Dakota", "SD");
        US_STATES_ANSI_MAPPING.put("Tennessee", "TN");
        US_STATES_ANSI_MAPPING.put("Texas", "TX");
        US_STATES_ANSI_MAPPING.put("Utah", "UT");
        US_STATES_ANSI_MAPPING.put("Vermont", "VT");
        US_STATES_ANSI_MAPPING.put("Virginia", "VA");
        US_STATES_ANSI_MAPPING.put("Washington", "WA");
        US_STATES_ANSI_MAPPING.put("West Virginia", "WV");
        US_STATES_ANSI_MAPPING.put("Wisconsin", "WI");
        US_STATES_ANSI_MAPPING.put("Wyoming", "WY");
        US_STATES_ANSI_MAPPING.put("American Samoa", "AS");
        US_STATES_ANSI_MAPPING.put("Guam", "GU");
        US_STATES_ANSI_MAPPING.put("Northern Mariana Islands", "MP");
        US_STATES_ANSI_MAPPING.put("Puerto Rico", "PR");
        US_STATES_ANSI_MAPPING.put("U.S. Minor Outlying Islands", "UM");
        US_STATES_ANSI_MAPPING.put("U.S. Virgin Islands", "VI");
    }

    private final Activity mActivity;
    private final FusedLocationProviderClient mFusedLocationClient;
    private final LocationRequest mLocationRequest;
    private final SettingsClient mSettingsClient;
    private final LocationSettingsRequest mLocationSettingsRequest;
    private final Collection<Geofencing> mGeofencing;
    private final GeofencingValidatorCallback mCallback;

    private final LocationCallback mLocationCallback = new LocationCallback() {
        @Override
        public void onLocationResult(LocationResult locationResult) {
            List<Location> locations = locationResult.getLocations();
            // Only the first location of a batch is used.
            Location lastLocation = locations.isEmpty() ? null : locations.get(0);
            if (lastLocation != null) {
                // Updates are removed before reporting, so one validation yields one result
                // instead of one every ten seconds.
                mFusedLocationClient.removeLocationUpdates(mLocationCallback);
                mCallback.onValidationCompleted(isValidLocation(lastLocation));
            }
        }

        @Override
        public void onLocationAvailability(LocationAvailability availability) {
            // Updates stay registered here, so a fix that arrives after the user enables location
            // still completes the validation; this can fire more than once.
            if (!availability.isLocationAvailable()) {
                mCallback.onEnableGPSRequest();
            }
        }
    };

    public GeofencingValidator(Activity activity, Collection<Geofencing> geofencing, GeofencingValidatorCallback callback) {
        mActivity = activity;
        mGeofencing = geofencing;
        mCallback = callback;

        mFusedLocationClient = LocationServices.getFusedLocationProviderClient(mActivity);
        mSettingsClient = LocationServices.getSettingsClient(mActivity);

        mLocationRequest = new LocationRequest();
        mLocationRequest.setInterval(UPDATE_INTERVAL_IN_MILLISECONDS);
        mLocationRequest.setFastestInterval(UPDATE_INTERVAL_IN_MILLISECONDS);
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

        // Built from the same LocationRequest, so the settings check covers exactly what the later
        // update request needs.
        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder();
        builder.addLocationRequest(mLocationRequest);
        mLocationSettingsRequest = builder.build();

        // Updates with no fix yet hold the callback, and with it the activity: they go when the
        // activity is destroyed.
        if (activity instanceof LifecycleOwner) {
            ((LifecycleOwner) activity).getLifecycle().addObserver(new LifecycleObserver() {
                @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
                void onDestroy() {
                    mFusedLocationClient.removeLocationUpdates(mLocationCallback);
                }
            });
        }
    }

    /**
     * Listeners tied to the activity run on the main thread and are removed when it stops, so a
     * result arriving after onStop is dropped.
     */
    public void validateCurrentLocation() {
        mSettingsClient
                .checkLocationSettings(mLocationSettingsRequest)
                .addOnSuccessListener(mActivity, locationSettingsResponse -> {
                    try {
                        // Called from the main-thread success listener, so updates, and the
                        // geocoding they trigger, run on the main looper.
                        mFusedLocationClient.requestLocationUpdates(mLocationRequest, mLocationCallback, Looper.myLooper());
                    } catch (SecurityException exception) {
                        // A missing location permission is reported as an invalid location, not as
                        // a failure.
                        mCallback.onValidationCompleted(false);
                    }
                })
                .addOnFailureListener(mActivity, mCallback::onFailure);
    }

    /**
     * Asks for at most one address. A null or empty list and an IOException all give false, so a
     * geocoder with no network makes the location invalid.
     */
    private boolean isValidLocation(Location location) {
        Geocoder coder = new Geocoder(mActivity, Locale.getDefault());
        try {
            List<Address> addresses = coder.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
            // the geocoder may return null when no address is available
            if (addresses != null && addresses.size() > 0) {
                Address address = addresses.get(0);
                return isValidAddress(address);
            }
        } catch (IOException exception) {
            Log.d(GeofencingValidator.class.getCanonicalName(), "Cannot get address from location", exception);
        }
        return false;
    }

    /**
     * The first entry whose country equals the ISO code wins, and no match gives false. A match
     * with null or empty states allows the whole country. For example, country "US" with states
     * ["TX"] and admin area "Texas" maps to "TX" and passes, while a null admin area fails.
     */
    private boolean isValidAddress(Address address) {
        Geofencing geofencing = null;
        for (Geofencing gf: mGeofencing) {
            if (gf.getCountry() != null && gf.getCountry().equals(address.getCountryCode())) {
                geofencing = gf;
                break;
            }
        }
        if (geofencing != null) {
            if (geofencing.getStates() != null && !geofencing.getStates().isEmpty()) {
                Collection<String> states = geofencing.getStates();
                String adminArea = address.getAdminArea();
                if (adminArea != null) {
                    adminArea = getAdminAreaCode(address.getCountryCode(), adminArea);
                }
                return adminArea != null && states.contains(adminArea);
            } else {
                return true;
            }
        }
        return false;
    }

    /**
     * For example ("US", "Ohio") gives "OH", but ("CA", "Ontario") stays "Ontario". Outside the
     * US, state lists must therefore hold admin areas exactly as the geocoder names them.
     */
    private static String getAdminAreaCode(String country, String admin) {
        if ("US".equals(country) && US_STATES_ANSI_MAPPING.containsKey(admin)) {
            return US_STATES_ANSI_MAPPING.get(admin);
        }
        return admin;
    }

    /**
     * Delivers a verdict, a settings-check exception, or a request to enable location, in that set
     * of three outcomes.
     */
    public interface GeofencingValidatorCallback {
        void onValidationCompleted(boolean isValid);
        void onFailure(Exception e);
        void onEnableGPSRequest();
    }
}
