/*
 * Checks the helpers away from the screens: Cache writing and reading a list, refusing a key never
 * written and saving a PNG; the static back-click listener opening and closing the drawer; and the
 * drawer fragment's preference methods.
 */
package com.rennomex.rtk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.preference.PreferenceManager;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.View;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HelpersTest {

    @Before
    public void useNewsServer() throws Exception {
        AndroidHost.useNewsServer();
    }

    @Test
    public void cacheReadsBackWhatItWroteRefusesAMissingKeyAndSavesABitmap() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        ClassXML item = new ClassXML();
        item.setTitle("Titulli");
        item.setSection(true);
        List<ClassXML> list = new ArrayList<>();
        list.add(item);
        Cache.writeObject(context, "list", list);
        List<ClassXML> read = (List<ClassXML>) Cache.readObject(context, "list");
        assertEquals("Titulli", read.get(0).getTitle());
        // The section flag survives the round trip along with the title.
        assertTrue(read.get(0).isSection());

        try {
            // A key never written surfaces as FileNotFoundException, not as null.
            Cache.readObject(context, "never-written");
            fail();
        } catch (FileNotFoundException expected) {
        }

        Bitmap image = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        assertTrue(new Cache().saveImageToInternalStorage(context, image, "photo"));
        // The image lands in the app's files directory under the given name with ".png" added, and
        // is not empty.
        assertTrue(new File(context.getFilesDir(), "photo.png").length() > 0);
    }

    @Test
    public void backClickListenerOpensAndClosesTheDrawerAndTestprefStaysApart() throws Exception {
        MainActivity main = AndroidHost.launch();
        AndroidHost.waitFor(() -> main.findViewById(3) != null);
        NavigationDrawerFragment.instantiateToggleButton();
        // The drawer layout is taken from the fragment's static state.
        DrawerLayout drawer = NavigationDrawerFragment.getDrawerLayout();

        // Each call flips the drawer: when it is open the hamburger indicator is disabled, and
        // when it is closed again the indicator is enabled.
        MainActivity.backClickListener.onClick(null);
        // drawn runs inside the wait so frames keep coming while the drawer slides.
        AndroidHost.waitFor(() -> drawn(main) && drawer.isDrawerOpen(GravityCompat.START));
        assertFalse(NavigationDrawerFragment.getToggle().isDrawerIndicatorEnabled());
        MainActivity.backClickListener.onClick(null);
        AndroidHost.waitFor(() -> drawn(main) && !drawer.isDrawerOpen(GravityCompat.START));
        assertTrue(NavigationDrawerFragment.getToggle().isDrawerIndicatorEnabled());

        NavigationDrawerFragment fragment = (NavigationDrawerFragment) main.getSupportFragmentManager()
                .findFragmentById(R.id.fragment_navigation_drawer);
        fragment.saveToPreferences(main, "Language", "en");
        assertEquals("en", fragment.readFromPreferences(main, "Language", "sq"));
        assertEquals("none", fragment.readFromPreferences(main, "never-saved", "none"));
        // The fragment saved "en" but the default shared preferences still give the fallback "sq",
        // so the fragment keeps its values in a store of its own.
        assertEquals("sq", PreferenceManager.getDefaultSharedPreferences(main).getString("Language", "sq"));
    }

    /** Draws a frame, as the screen does: the drawer slides on as it is drawn. */
    private static boolean drawn(MainActivity main) {
        // Always returns true; its work is drawing one frame of the whole window, placed inside a
        // wait condition so each poll advances the drawer's slide.
        View screen = main.getWindow().getDecorView();
        screen.draw(new Canvas(Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888)));
        return true;
    }
}
