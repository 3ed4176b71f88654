package com.rennomex.rtk;

import android.support.v7.widget.RecyclerView;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The README's start, not part of the test run: the stub news server on 127.0.0.1, MainActivity
 * launched under Robolectric against it, and what the Home screen then shows.
 */
@RunWith(RobolectricTestRunner.class)
public class RunApp {

    @Test
    public void run() throws Exception {
        AndroidHost.useNewsServer();
        System.out.println("News server: " + APICONFIG.Base_URL);
        MainActivity main = AndroidHost.launch();
        List<String> rows = AndroidHost.loadedHome(main);
        RecyclerView home = (RecyclerView) main.findViewById(R.id.homeRecycler);

        System.out.println("Drawer:");
        for (String label : AndroidHost.rows((RecyclerView) main.findViewById(R.id.menuRecycler))) {
            System.out.println("  " + label);
        }
        System.out.println("Home:");
        for (int i = 0; i < rows.size(); i++) {
            boolean section = home.getAdapter().getItemViewType(i) == HomeAdapter.SECTION_VIEWTYPE;
            System.out.println(section ? "  == " + rows.get(i) + " ==" : "    " + rows.get(i));
        }
    }
}
