/*
 * Shows the preference screen from R.xml.saves, stored in the shared preferences file named
 * "save", and sets AppConfig.changed on any edit so MainActivity reloads its config when it
 * resumes.
 */
package com.priratix.filemanager;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.support.annotation.Nullable;

public class SettingActivity extends PreferenceActivity {

    // The preferences hold their listeners only weakly, so this one is kept here.
    private SharedPreferences.OnSharedPreferenceChangeListener listener;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        // The name is set before the preferences are read and the XML is loaded, so the listener
        // and the screen use the same file.
        getPreferenceManager().setSharedPreferencesName("save");

        getPreferenceManager().getSharedPreferences().registerOnSharedPreferenceChangeListener(listener = new SharedPreferences.OnSharedPreferenceChangeListener() {

            @Override
            public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
                AppConfig.changed = true;
            }
        });

        addPreferencesFromResource(R.xml.saves);

    }
}
