// Stand-in for Google Play services' com.google.android.gms.location.SettingsClient: the settings
// suffice when LocationManager has the GPS or network provider enabled.
package com.google.android.gms.location;

import android.content.Context;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class SettingsClient {
    private final Context mContext;

    SettingsClient(Context context) {
        mContext = context;
    }

    public Task<LocationSettingsResponse> checkLocationSettings(LocationSettingsRequest request) {
        if (FusedLocationProviderClient.bestProvider(mContext) != null) {
            return Tasks.forResult(new LocationSettingsResponse());
        }
        // Real Play services fails with a resolvable ApiException instead of this.
        return Tasks.forException(new IllegalStateException("location is off"));
    }
}
