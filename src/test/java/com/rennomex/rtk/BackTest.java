/*
 * Drives the back button down from an opened article to the category page, then to Home, and then
 * out of the app, checking the back stack and the app bar after each press.
 */
package com.rennomex.rtk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BackTest {

    @Before
    public void useNewsServer() throws Exception {
        AndroidHost.useNewsServer();
    }

    @Test
    public void backPopsOneScreenKeepingTheTitleThenRestoresTheLogoThenGoesToTheLauncher() throws Exception {
        MainActivity main = AndroidHost.launch();
        // Opens Sport from the drawer and taps its first row, so two screens sit on the back
        // stack.
        CategoryPageTest.openSport(main).findViewHolderForAdapterPosition(0).itemView.performClick();
        NewsTest.waitForArticle(main, "Sport: zhvillim i ri");
        FragmentManager fragments = main.getSupportFragmentManager();
        TextView title = (TextView) main.findViewById(R.id.title_appbar);
        View logo = main.findViewById(R.id.logo);

        main.onBackPressed();
        // The pop runs on the main looper, so it is idled before anything is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, fragments.getBackStackEntryCount());
        assertEquals("Sport", title.getText().toString());
        assertEquals(View.VISIBLE, title.getVisibility());
        // On a category page the title shows and the logo is hidden; on Home it is the other way
        // round.
        assertEquals(View.INVISIBLE, logo.getVisibility());

        main.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, fragments.getBackStackEntryCount());
        assertEquals(View.VISIBLE, logo.getVisibility());
        assertEquals(View.INVISIBLE, title.getVisibility());
        // With the back stack empty, the drawer's hamburger indicator returns.
        assertTrue(NavigationDrawerFragment.getToggle().isDrawerIndicatorEnabled());

        main.onBackPressed();
        // Back on Home starts the launcher's home screen rather than finishing, so the activity is
        // still alive, as the last assert shows.
        Intent launcher = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_MAIN, launcher.getAction());
        assertTrue(launcher.hasCategory(Intent.CATEGORY_HOME));
        assertFalse(main.isFinishing());
    }
}
