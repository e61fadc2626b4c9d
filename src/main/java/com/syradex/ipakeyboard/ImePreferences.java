/*
 * Shows the preferences layout and listens for changes to the default shared preferences while the
 * activity is in the foreground. The listener is registered in onResume and removed in onPause, so
 * only changes made between those two calls are seen. A change to the vibration setting may lead
 * to a runtime request for the vibrate permission.
 */
package com.syradex.ipakeyboard;

import kotlin.jvm.internal.Intrinsics;

import android.Manifest;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

/**
 *  ImePreferences handles the preferences panel.
 */
public final class ImePreferences extends AppCompatActivity implements SharedPreferences.OnSharedPreferenceChangeListener {
    /**
     * Log tag, set in the constructor and used for every log line this activity writes.
     */
    private final String tag;
    private SharedPreferences preferences;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_prefs);

        // Must be assigned here, because onResume reads it right after onCreate to register the
        // listener.
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // This pairs with the registration in onResume, so the activity does not keep receiving
        // callbacks while it is paused.
        preferences.unregisterOnSharedPreferenceChangeListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        preferences.registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {

        // Throws if the callback is ever given a null preferences object, before anything is
        // logged.
        Intrinsics.checkNotNullParameter(sharedPreferences, "pref");

        Log.d(tag, "Preferences Changed ("+key+")");

        // Only the vibration key is acted on, and a missing value is read as true, that is,
        // vibration enabled.
        if ("vibrate_on_press".equals(key)) {
            // The permission is requested only when vibration is switched on and not yet granted.
            if (sharedPreferences.getBoolean("vibrate_on_press", true) &&
                    ContextCompat.checkSelfPermission(this, Manifest.permission.VIBRATE) != PackageManager.PERMISSION_GRANTED) {
                // The request code 12345 only labels this request, and no result handler for it is
                // defined in this class.
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.VIBRATE},
                            12345);
            }
        }
    }


    public ImePreferences() {
        this.tag = "ImePreferences";
    }
}
