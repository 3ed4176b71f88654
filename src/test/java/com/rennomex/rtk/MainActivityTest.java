/*
 * Launches MainActivity under Robolectric after AndroidHost.useNewsServer and checks what a launch
 * leaves behind. The first instance is expected to start a second MainActivity and then finish.
 * The second instance must neither start another activity nor finish, so the relaunch happens
 * once. The relaunched instance is then checked for its drawer rows, for the category names saved
 * in default shared preferences under their ids, for the setLanguage flag and APICONFIG.Language,
 * and for MenuItems.MenuWithIDs read as a list indexed by category id. A second test recreates the
 * relaunched activity and counts its Home fragments.
 */
package com.rennomex.rtk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void launchAppliesTheLanguageOnceThenListsTheDrawerAndStoresTheCategoryNames() throws Exception {
        AndroidHost.useNewsServer();
        MainActivity first = Robolectric.buildActivity(MainActivity.class).setup().get();
        // setup() drives the activity through create, start and resume, so the intent it started
        // is already recorded here. The test follows that intent rather than the first instance,
        // which is closing.
        Intent relaunch = shadowOf(first).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), relaunch.getComponent().getClassName());

        assertTrue(first.isFinishing());

        MainActivity main = Robolectric.buildActivity(MainActivity.class, relaunch).setup().get();
        // Runs whatever the launch posted to the main looper before anything is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(main).getNextStartedActivity());
        assertFalse(main.isFinishing());

        // Drawer order is not id order: Ekonomi is stored under id 1 below but is the sixth of
        // these 21 rows, and Live heads the list.
        assertEquals(Arrays.asList("Live", "Aktuale", "Sport", "Nacionale", "Kronika e zezë", "Ekonomi",
                "Kulturë", "Intervistë", "Libri & Ideja", "Rajoni & Bota", "Magazinë", "Stil jetese & Shëndet",
                "Kuriozitete", "Shqiptarët", "Bota", "Histori", "Teknologji", "Auto & Moto", "Bugajski",
                "Shëndetësi", "Kuzhinë"), AndroidHost.rows((RecyclerView) main.findViewById(R.id.menuRecycler)));

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(main);
        assertEquals("Ekonomi", preferences.getString("1", null));
        assertEquals("Kuzhinë", preferences.getString("22", null));
        assertEquals("Të rekomanduara", preferences.getString("51", null));
        // No category has id 19, which matches the UNDEFINED entry at index 19 further down.
        assertFalse(preferences.contains("19"));
        // A default of true would pass through if the key had never been written, so reading false
        // proves the flag was stored as false.
        assertFalse(preferences.getBoolean("setLanguage", true));
        assertEquals("sq", APICONFIG.Language);

        // The labels by category id: Live at 0, a category at its id, and none for 19.
        assertEquals(Arrays.asList("Live", "Ekonomi", "Intervistë"), MenuItems.MenuWithIDs.subList(0, 3));
        // subList(18, 24) covers indices 18 to 23: Histori at 18, a gap at 19, Kuzhinë at 22 as
        // under key "22", and another gap at 23.
        assertEquals(Arrays.asList("Histori", "UNDEFINED", "Bugajski", "Shëndetësi", "Kuzhinë", "UNDEFINED"),
                MenuItems.MenuWithIDs.subList(18, 24));
        assertEquals(Arrays.asList("Të fundit", "Të rekomanduara"), MenuItems.MenuWithIDs.subList(50, 52));
        // 52 entries give indices 0 to 51, and the last index is the one whose name is stored
        // under key "51".
        assertEquals(52, MenuItems.MenuWithIDs.size());
    }

    @Test
    public void aRecreatedActivityKeepsItsOneHome() throws Exception {
        AndroidHost.useNewsServer();
        MainActivity first = Robolectric.buildActivity(MainActivity.class).setup().get();
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class,
                shadowOf(first).getNextStartedActivity()).setup();
        // recreate() destroys the activity and rebuilds it from its saved state. Restored
        // fragments and any Home added anew would both show up in the count, and exactly one Home
        // must remain.
        main.recreate();
        int homes = 0;
        for (Fragment fragment : main.get().getSupportFragmentManager().getFragments()) {
            homes += fragment instanceof Home ? 1 : 0;
        }
        assertEquals(1, homes);
    }
}
