package com.syradex.ipakeyboard;

import android.os.Bundle;
import android.preference.PreferenceFragment;

/**
 *  SettingsFragment shows the preferences from R.xml.prefs.
 */
public final class SettingsFragment extends PreferenceFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.prefs);
    }
}
