/*
 * An activity whose whole content is SettingsActivityFragment, placed in the root content view on
 * first creation.
 */
package com.selvoto.pharmacyapp.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.selvoto.pharmacyapp.fragment.SettingsActivityFragment;

/**
 * Hosts the settings screen.
 */
public class SettingsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On recreation the fragment manager already restores the fragment, so a new one is
        // created only when there is no saved state.
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction()
                    .replace(android.R.id.content, new SettingsActivityFragment()).commit();
        }
    }
}
