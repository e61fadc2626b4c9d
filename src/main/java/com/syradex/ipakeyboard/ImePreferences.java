package com.syradex.ipakeyboard;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import android.content.SharedPreferences;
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
    public static final Companion Companion = new Companion(null);
    private final String tag;
    private SharedPreferences preferences;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_prefs);

        // This is set here so that onResume, which always follows onCreate, finds it already
        // assigned.
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        SharedPreferences sharedPreferences = preferences;
        Intrinsics.checkNotNull(sharedPreferences);
        // This must pair with the register call in onResume, so change callbacks arrive only while
        // the panel is in the foreground.
        sharedPreferences.unregisterOnSharedPreferenceChangeListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        SharedPreferences sharedPreferences = preferences;
        Intrinsics.checkNotNull(sharedPreferences);
        // Registering here rather than in onCreate mirrors the unregister in onPause and avoids
        // double registration on resume.
        sharedPreferences.registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {

        Intrinsics.checkNotNullParameter(sharedPreferences, "pref");

        Log.d(tag, "Preferences Changed ("+key+")");

        // Only the vibrate setting triggers any action. Changes to other keys are just logged.
        if ("vibrate_on_press".equals(key)) {
            // The permission is requested only when vibration is switched on and not yet granted,
            // where 0 is PERMISSION_GRANTED.
            if (sharedPreferences.getBoolean("vibrate_on_press", true) &&
                    ContextCompat.checkSelfPermission(this, "android.permission.VIBRATE") != 0) {
                ActivityCompat.requestPermissions(this, new String[]{"android.permission.VIBRATE"},
                            12345);
            }
        }
    }

    /**
     * companion object.
     */
    public static final class Companion {
        private Companion() {}

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }


    public ImePreferences() {
        this.tag = "ImePreferences";
    }
}
