/*
 * Preference screen that loads its entries from the preferences XML and, when its view is created,
 * adds one checkbox per topic. While resumed it listens to the shared preferences, and a change of
 * the "Language" key switches the resources' locale to the stored value, with "sq" as fallback.
 */
package com.rennomex.rtk;

import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.Locale;

public class SettingsFragment  extends PreferenceFragment implements SharedPreferences.OnSharedPreferenceChangeListener {
    private Locale myLocale;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, container, savedInstanceState);
        // The loaded XML must contain "mainPreferenceScreen" and, within it, a "topics" screen for
        // the checkboxes to be added.
        PreferenceScreen preferenceScreen = (PreferenceScreen) findPreference("mainPreferenceScreen");
        orderTopicsScreen(preferenceScreen);
        // A clickable root consumes touches on empty areas instead of passing them to views
        // beneath it.
        v.setClickable(true);
        return v;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i("Creating", "True");
        addPreferencesFromResource(R.xml.preferences);
        // With readAgain false, defaults are applied only if this has not run before, so saved
        // choices are kept.
        PreferenceManager.setDefaultValues(getActivity(), R.xml.preferences, false);
    }

    public void onResume() {
        super.onResume();
        // Registered here and unregistered in onPause, so changes made while paused are not seen.
        getPreferenceScreen().getSharedPreferences()
                .registerOnSharedPreferenceChangeListener(this);
    }

    public void onPause() {
        super.onPause();
        getPreferenceScreen().getSharedPreferences()
                .unregisterOnSharedPreferenceChangeListener(this);
    }

    public void setLocale(String lang) {
        myLocale = new Locale(lang);
        Resources res = getResources();
        DisplayMetrics dm = res.getDisplayMetrics();
        Configuration conf = res.getConfiguration();
        conf.locale = myLocale;
        // Only resources loaded after this call use the new locale; text already shown is not
        // changed here.
        res.updateConfiguration(conf, dm);

    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        Log.i("Erdh", "Yess");
        if (key.equals("Language")) {
            Log.i("Erdh", "Yess");
            String language = sharedPreferences.getString("Language", "sq");
            setLocale(language);
        }
    }

    private void orderTopicsScreen(PreferenceScreen parentScreen) {
        PreferenceScreen topicPreferenceScreen = (PreferenceScreen) parentScreen.findPreference("topics");
        // SettingIds and Titles are read by the same index, so Titles must be at least as long.
        // The key is the topic's settings id, and each topic is checked by default.
        for (int i = 0; i < MenuItems.SettingIds.length; i++) {
            CheckBoxPreference checkBoxPreference = new CheckBoxPreference(getActivity());
            checkBoxPreference.setKey(MenuItems.SettingIds[i]);
            checkBoxPreference.setTitle(MenuItems.Titles[i]);
            checkBoxPreference.setDefaultValue(true);
            topicPreferenceScreen.addPreference(checkBoxPreference);
        }
    }
}
