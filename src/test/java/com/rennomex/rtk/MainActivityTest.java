package com.rennomex.rtk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.widget.Button;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void launchAppliesTheLanguageOnceThenListsTheDrawerAndStoresTheCategoryNames() throws Exception {
        AndroidHost.useNewsServer();
        MainActivity first = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent relaunch = shadowOf(first).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), relaunch.getComponent().getClassName());

        MainActivity main = Robolectric.buildActivity(MainActivity.class, relaunch).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(main).getNextStartedActivity());

        List<String> labels = new ArrayList<>();
        RecyclerView menu = (RecyclerView) main.findViewById(R.id.menuRecycler);
        RecyclerView.Adapter adapter = menu.getAdapter();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            RecyclerView.ViewHolder holder = adapter.createViewHolder(menu, adapter.getItemViewType(i));
            adapter.bindViewHolder(holder, i);
            labels.add(((Button) holder.itemView).getText().toString());
        }
        assertEquals(Arrays.asList("Live", "Aktuale", "Sport", "Nacionale", "Kronika e zezë", "Ekonomi",
                "Kulturë", "Intervistë", "Libri & Ideja", "Rajoni & Bota", "Magazinë", "Stil jetese & Shëndet",
                "Kuriozitete", "Shqiptarët", "Bota", "Histori", "Teknologji", "Auto & Moto", "Bugajski",
                "Shëndetësi", "Kuzhinë"), labels);

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(main);
        assertEquals("Ekonomi", preferences.getString("1", null));
        assertEquals("Kuzhinë", preferences.getString("22", null));
        assertEquals("Të rekomanduara", preferences.getString("51", null));
        assertFalse(preferences.contains("19"));
        assertFalse(preferences.getBoolean("setLanguage", true));
        assertEquals("sq", APICONFIG.Language);
    }
}
