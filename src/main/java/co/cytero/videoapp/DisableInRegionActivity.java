/*
 * Shows a static layout only, with no state or listeners; back handling is AppCompatActivity's
 * default.
 */
package co.cytero.videoapp;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

/**
 * Says the app is not available in the user's region; back leaves the app.
 */
public class DisableInRegionActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_disable_in_region);
    }
}
