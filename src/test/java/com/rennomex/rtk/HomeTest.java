/*
 * Exercises the Home feed against the local news server: what a topic preference keeps out, the
 * headers and the cache, failed, silent and detached loads, reloads by swipe and by logo tap, taps
 * on headers, and the offline paths. Tests that must know when background loads end call
 * watchTasks first and settle afterwards; the others poll the screen with waitFor. goOffline is
 * also used by CategoryPageTest.
 */
package com.rennomex.rtk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.List;
import java.util.concurrent.Semaphore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    @Before
    public void useNewsServer() throws Exception {
        AndroidHost.useNewsServer();
    }

    @Test
    public void feedDropsSwitchedOffTopicsPastTheFirst16AddsHeadersAndIsCached() throws Exception {
        // Sport is switched off before launch, so the first load already applies it.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("settings_sport", false).commit();
        MainActivity main = AndroidHost.launch();
        List<String> rows = AndroidHost.loadedHome(main);

        assertEquals("Aktuale: lajmi kryesor i ditës", rows.get(0));
        // Following the test's name, items among the first 16 stay even for a switched-off topic,
        // so a Sport item remains at row 1, while every later row must not start with Sport.
        assertEquals("Sport: zhvillim i ri", rows.get(1));
        for (String row : rows.subList(2, rows.size())) {
            assertFalse(row, row.startsWith("Sport"));
        }
        assertTrue(rows.contains("Intervistë"));
        int last = rows.indexOf("Të fundit");
        // A header row shows only its label; the row after "Të fundit" shows a title and its
        // category.
        assertEquals("Magazinë: raport nga terreni | Magazinë", rows.get(last + 1));
        // "Të rekomanduara" comes four rows later, so the latest section holds three items.
        assertEquals("Të rekomanduara", rows.get(last + 4));
        assertEquals("Histori: lajmi kryesor i ditës", rows.get(last + 5));

        List<ClassXML> cached = (List<ClassXML>) Cache.readObject(main, "Home_XML");
        // Home_XML holds the same number of rows as shown, headers included, each with its section
        // flag.
        assertEquals(rows.size(), cached.size());
        assertTrue(cached.get(last).isSection());

        // A held header bound after the list asked the type of a photo row still binds as a header.
        RecyclerView home = (RecyclerView) main.findViewById(R.id.homeRecycler);
        RecyclerView.Adapter adapter = home.getAdapter();
        RecyclerView.ViewHolder header = adapter.createViewHolder(home, adapter.getItemViewType(last));
        // Asking the type of row 0, a photo row, before the bind checks that the bind decides by
        // its own position and not by the type asked last.
        adapter.getItemViewType(0);
        adapter.bindViewHolder(header, last);
        assertEquals("Të fundit", ((TextView) header.itemView.findViewById(R.id.category_label)).getText().toString());
    }

    @Test
    public void aFailedOrUnansweredLoadSaysThereIsNoDataAndARefreshThenLoadsTheFeed() throws Exception {
        AndroidHost.watchTasks();
        // The first load fails, and settle waits for it so the no-data toast can be read.
        AndroidHost.unreachable = "home.php";
        MainActivity main = AndroidHost.launch();
        AndroidHost.settle();
        assertEquals("Nuk ka të dhëna", ShadowToast.getTextOfLatestToast());
        Home home = (Home) homeFragment(main);

        String newsServer = APICONFIG.Base_URL;
        // Backlog 1 and no accept: a connection is made but no reply ever comes, so only the read
        // timeout ends the load.
        try (ServerSocket silent = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            APICONFIG.Base_URL = "http://127.0.0.1:" + silent.getLocalPort() + "/";
            AndroidHost.unreachable = null;
            ShadowToast.reset();
            home.getNewData();
            // Restored right after the call, since the request already holds the silent address;
            // the next refresh then reaches the real server.
            APICONFIG.Base_URL = newsServer;
            Thread.sleep(10000); // the app's read timeout
            AndroidHost.settle();
            assertEquals("Nuk ka të dhëna", ShadowToast.getTextOfLatestToast());
        }

        home.getNewData();
        // With the server reachable again, the same Home loads the full feed.
        assertTrue(AndroidHost.loadedHome(main).contains("Intervistë"));
    }

    @Test
    public void aLoadEndingAfterHomeWasDetachedEndsQuietly() throws Exception {
        Semaphore gate = new Semaphore(0);
        // The gate holds the single task thread, so Home's load queues behind it until Home has
        // been removed.
        AndroidHost.watchTasks().execute(gate::acquireUninterruptibly);
        AndroidHost.unreachable = "home.php";
        MainActivity main = AndroidHost.launch();
        main.getSupportFragmentManager().beginTransaction().remove(homeFragment(main)).commitNow();
        gate.release();
        // Passes only if the late load and the handling of its result throw nothing once Home is
        // gone.
        AndroidHost.settle();
    }

    @Test
    public void swipeAndLogoTapReloadTheFeedAlsoWhenBothComeAtOnce() throws Exception {
        AndroidHost.watchTasks();
        MainActivity main = AndroidHost.launch();
        List<String> rows = AndroidHost.loadedHome(main);
        RecyclerView home = (RecyclerView) main.findViewById(R.id.homeRecycler);

        RecyclerView.Adapter shown = home.getAdapter();
        ((Home) homeFragment(main)).getNewData();
        // A reload shows as a new adapter; its rows must equal the first load's.
        AndroidHost.waitFor(() -> home.getAdapter() != shown && home.getChildCount() > 0);
        assertEquals(rows, AndroidHost.rows(home));

        RecyclerView.Adapter reloaded = home.getAdapter();
        main.findViewById(R.id.logo).performClick();
        AndroidHost.waitFor(() -> home.getAdapter() != reloaded && home.getChildCount() > 0);
        assertEquals(rows, AndroidHost.rows(home));

        ((Home) homeFragment(main)).getNewData();
        main.findViewById(R.id.logo).performClick();
        // Both fetches finish before the main looper runs, so their results are handled back to
        // back; the rows must still equal a single load.
        Thread.sleep(1000); // both fetches end while the main thread is busy
        AndroidHost.settle();
        assertEquals(rows, AndroidHost.rows(home));
    }

    @Test
    public void aHeaderOpensItsCategoryButTheLatestAndRecommendedHeadersOpenNothing() throws Exception {
        MainActivity main = AndroidHost.launch();
        List<String> rows = AndroidHost.loadedHome(main);
        tap(main, rows.indexOf("Të fundit"));
        tap(main, rows.indexOf("Të rekomanduara"));
        shadowOf(Looper.getMainLooper()).idle();
        // Taps on the latest and recommended headers push nothing onto the back stack.
        assertEquals(0, main.getSupportFragmentManager().getBackStackEntryCount());

        tap(main, rows.indexOf("Intervistë"));
        AndroidHost.waitFor(() -> main.findViewById(R.id.pageRecycler) != null
                && ((RecyclerView) main.findViewById(R.id.pageRecycler)).getChildCount() > 0);
        assertEquals("Intervistë", ((TextView) main.findViewById(R.id.title_appbar)).getText().toString());
        // The Intervistë header opens that category's page, with its title and its own items.
        assertTrue(AndroidHost.rows((RecyclerView) main.findViewById(R.id.pageRecycler)).get(0).startsWith("Intervistë: "));
    }

    @Test
    public void offlineTheCachedFeedIsShownAndRefreshSaysThereIsNoConnection() throws Exception {
        // The online launch fills the cache that the offline launch then shows unchanged.
        List<String> online = AndroidHost.loadedHome(AndroidHost.launch());
        goOffline();

        MainActivity main = AndroidHost.launch();
        assertEquals(online, AndroidHost.loadedHome(main));
        ((Home) homeFragment(main)).getNewData();
        // A refresh while offline toasts the no-connection text instead of loading.
        assertEquals("Nuk ka lidhje me internetin", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void offlineWithNothingCachedShowsTheNoConnectionScreen() throws Exception {
        goOffline();
        MainActivity main = AndroidHost.launch();
        // With nothing cached, Home's whole view is a bare TextView.
        TextView shown = (TextView) homeFragment(main).getView();
        assertEquals("Nuk ka lidhje me internetin", shown.getText().toString());
    }

    private static void tap(MainActivity main, int position) throws InterruptedException {
        RecyclerView home = (RecyclerView) main.findViewById(R.id.homeRecycler);
        // A row off screen has no holder to click until it is scrolled to and laid out, hence the
        // wait.
        home.scrollToPosition(position);
        AndroidHost.waitFor(() -> home.findViewHolderForAdapterPosition(position) != null);
        home.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    private static Fragment homeFragment(MainActivity main) {
        // Searches all fragments, since Home need not be on top; a missing Home fails the test.
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof Home) {
                return fragment;
            }
        }
        throw new AssertionError("no Home");
    }

    static void goOffline() {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the connection check report none.
        shadowOf(connectivity).setActiveNetworkInfo(null);
    }
}
