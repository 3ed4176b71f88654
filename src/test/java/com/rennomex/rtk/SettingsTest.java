/*
 * Opens SettingsActivity through the settings item of MainActivity's toolbar, changes one
 * preference, and returns to MainActivity to check the result. Switching off one topic checkbox
 * must drop that category from the drawer. Switching the language from "sq" to "en" must change
 * APICONFIG.Language, the drawer, the stored category names and the first home item. The helpers
 * follow the intents the activities start. On back, SettingsActivity must start MainActivity with
 * FLAG_ACTIVITY_CLEAR_TOP.
 */
package com.rennomex.rtk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    @Before
    public void useNewsServer() throws Exception {
        AndroidHost.useNewsServer();
    }

    @Test
    public void topicsListOneCheckboxPerCategoryAndOneSwitchedOffLeavesTheDrawer() throws Exception {
        SettingsActivity settings = openSettings(AndroidHost.launch());
        PreferenceScreen topics = (PreferenceScreen) fragment(settings).findPreference("topics");
        // There are 20 topic checkboxes against 21 drawer rows, because Live has no checkbox.
        // Unchecking Sport leaves 21 − 1 = 20 rows.
        assertEquals(20, topics.getPreferenceCount());
        CheckBoxPreference sport = (CheckBoxPreference) topics.findPreference("settings_sport");
        assertEquals("Sport", sport.getTitle());
        assertTrue(sport.isChecked());
        // setChecked also persists the new value to the preference's shared preferences, which
        // MainActivity reads after going back.
        sport.setChecked(false);

        MainActivity main = backToMain(settings);
        List<String> drawer = AndroidHost.rows((RecyclerView) main.findViewById(R.id.menuRecycler));
        assertEquals(20, drawer.size());
        // Sport was the third row, so Nacionale moves up into its place.
        assertEquals(Arrays.asList("Live", "Aktuale", "Nacionale"), drawer.subList(0, 3));
        assertFalse(drawer.contains("Sport"));
    }

    @Test
    @Config(qualifiers = "sq")
    public void englishGivesTheEnglishFeedDrawerAndNamesOnRelaunch() throws Exception {
        SettingsActivity settings = openSettings(AndroidHost.launch());
        ListPreference language = (ListPreference) fragment(settings).findPreference("Language");
        assertEquals("sq", language.getValue());
        language.setValue("en");

        MainActivity main = backToMain(settings);
        // The choice "en" appears in APICONFIG.Language as "en-new".
        assertEquals("en-new", APICONFIG.Language);
        assertEquals(Arrays.asList("Live", "Current", "Economy", "Sport", "Culture", "History", "RTK"),
                AndroidHost.rows((RecyclerView) main.findViewById(R.id.menuRecycler)));
        // Key "1" now holds the English name, replacing the one stored before.
        assertEquals("Economy", PreferenceManager.getDefaultSharedPreferences(main).getString("1", null));
        RecyclerView home = (RecyclerView) main.findViewById(R.id.homeRecycler);
        // The home feed loads after the launch, so the test polls until its first row shows the
        // English top story.
        AndroidHost.waitFor(() -> home.getChildCount() > 0
                && AndroidHost.rows(home).get(0).equals("Current: top story of the day"));
    }

    private static SettingsActivity openSettings(MainActivity main) throws InterruptedException {
        Toolbar toolbar = (Toolbar) main.findViewById(R.id.app_bar);
        // The toolbar menu may not be inflated yet right after launch, so the test waits until
        // findItem stops returning null.
        AndroidHost.waitFor(() -> toolbar.getMenu().findItem(R.id.action_settings) != null);
        MenuItem item = toolbar.getMenu().findItem(R.id.action_settings);
        main.onOptionsItemSelected(item);
        Intent intent = shadowOf(main).getNextStartedActivity();
        return Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
    }

    private static SettingsFragment fragment(SettingsActivity settings) {
        // SettingsActivity holds an android.app fragment, so it is found through
        // getFragmentManager and not the support manager.
        return (SettingsFragment) settings.getFragmentManager().findFragmentById(R.id.main_settings);
    }

    /** Back starts MainActivity in place of the one under the settings, which it closes with them. */
    private static MainActivity backToMain(SettingsActivity settings) {
        settings.onBackPressed();
        Intent main = shadowOf(settings).getNextStartedActivity();
        // Masking with the flag checks that the CLEAR_TOP bit is set, whatever other flags the
        // intent carries.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, main.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return AndroidHost.launch(main);
    }
}
