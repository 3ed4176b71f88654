/*
 * Covers a drawer category page against the local news server: the rows it shows, a row opening
 * its article, pull-to-refresh, a partly or wholly failed feed, and having no connection. Each
 * test launches MainActivity through AndroidHost and reaches the page by tapping drawer item 3,
 * directly or through openSport.
 */
package com.rennomex.rtk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;

import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CategoryPageTest {

    @Before
    public void useNewsServer() throws Exception {
        // Points Base_URL at the local server and clears any address marked unreachable.
        AndroidHost.useNewsServer();
    }

    @Test
    public void drawerItemShowsTheTopItemFirstThenTheRestAndARowOpensItsArticle() throws Exception {
        MainActivity main = AndroidHost.launch();
        RecyclerView page = openSport(main);

        assertEquals("Sport", ((TextView) main.findViewById(R.id.title_appbar)).getText().toString());
        List<String> rows = AndroidHost.rows(page);
        // The top item comes first, then the list; each row shows its title and its time formatted
        // as hours:minutes, a slash, then the date with dots.
        assertEquals(Arrays.asList(
                "Sport: zhvillim i ri | Publikuar: 09:13 / 2026.12.17",
                "Sport: përmbledhje e javës | Publikuar: 03:33 / 2026.12.17",
                "Sport: lajmi kryesor i ditës | Publikuar: 21:53 / 2026.12.16",
                "Sport: analizë e shkurtër | Publikuar: 16:13 / 2026.12.16",
                "Sport: njoftim i ri | Publikuar: 10:33 / 2026.12.16",
                "Sport: raport nga terreni | Publikuar: 04:53 / 2026.12.16"), rows);

        // Row 2, not the first, is tapped, so the article must follow the tapped position.
        page.findViewHolderForAdapterPosition(2).itemView.performClick();
        NewsTest.waitForArticle(main, "Sport: lajmi kryesor i ditës");

        // After the list is replaced, a row opens the article that it now shows.
        ClassXML item = new ClassXML();
        item.setId("1022");
        item.setCategory("3");
        item.setTitle("Sport: përmbledhje e javës");
        item.setDate("2026-12-17 03:33");
        ((AdapterNews) page.getAdapter()).addAll(new ArrayList<>(Arrays.asList(item)));
        // addAll swaps in a single item; waiting for one laid-out child ensures the holder at
        // position 0 is bound to it before the tap, which must open item 1022.
        AndroidHost.waitFor(() -> page.getChildCount() == 1);
        page.findViewHolderForAdapterPosition(0).itemView.performClick();
        NewsTest.waitForArticle(main, "Sport: përmbledhje e javës");
    }

    @Test
    public void pullToRefreshReloadsThePageEvenWhenPulledAgainBeforeItEnds() throws Exception {
        // Lets settle know when both refresh loads and their results have ended.
        AndroidHost.watchTasks();
        MainActivity main = AndroidHost.launch();
        RecyclerView page = openSport(main);
        List<String> rows = AndroidHost.rows(page);
        RecyclerView.Adapter shown = page.getAdapter();

        ((PagesFragment) AndroidHost.top(main)).getNewData();
        ((PagesFragment) AndroidHost.top(main)).getNewData();
        // Two refreshes in a row: no task may throw, the page ends with a new adapter, and its
        // rows equal the first load, so the second refresh must neither fail nor double the rows.
        AndroidHost.settle();
        assertNotSame(shown, page.getAdapter());
        assertEquals(rows, AndroidHost.rows(page));
    }

    @Test
    public void withoutItsListAPageShowsItsTopItemAloneAndWithoutItsTopItemNothing() throws Exception {
        AndroidHost.watchTasks();
        MainActivity main = AndroidHost.launch();
        AndroidHost.waitFor(() -> main.findViewById(3) != null);
        // Only the list request fails, so the page holds just the top item.
        AndroidHost.unreachable = "rss.php";
        main.findViewById(3).performClick();
        AndroidHost.settle();
        assertEquals(Arrays.asList("Sport: zhvillim i ri | Publikuar: 09:13 / 2026.12.17"),
                AndroidHost.rows((RecyclerView) AndroidHost.top(main).getView().findViewById(R.id.pageRecycler)));

        // unreachable holds one text, so now only the top request fails; even with its list
        // loaded, the page then shows no rows.
        AndroidHost.unreachable = "top.php";
        main.findViewById(3).performClick();
        AndroidHost.settle();
        assertEquals(0, AndroidHost.rows((RecyclerView) AndroidHost.top(main).getView().findViewById(R.id.pageRecycler)).size());
    }

    @Test
    public void offlineThePageShowsTheNoConnectionScreen() throws Exception {
        MainActivity main = AndroidHost.launch();
        AndroidHost.waitFor(() -> main.findViewById(3) != null);
        // With no active network the page's view is a bare TextView carrying the no-connection
        // text.
        HomeTest.goOffline();
        main.findViewById(3).performClick();
        AndroidHost.waitFor(() -> AndroidHost.top(main) instanceof PagesFragment && AndroidHost.top(main).getView() != null);
        assertEquals("Nuk ka lidhje me internetin", ((TextView) AndroidHost.top(main).getView()).getText().toString());
    }

    /** Taps Sport (id 3) in the drawer and waits for its page. */
    static RecyclerView openSport(MainActivity main) throws InterruptedException {
        // Waits for the drawer to hold item 3, then for more than two laid-out rows, so the list
        // and not only the top item has arrived.
        AndroidHost.waitFor(() -> main.findViewById(3) != null);
        main.findViewById(3).performClick();
        AndroidHost.waitFor(() -> main.findViewById(R.id.pageRecycler) != null
                && ((RecyclerView) main.findViewById(R.id.pageRecycler)).getChildCount() > 2);
        return (RecyclerView) main.findViewById(R.id.pageRecycler);
    }
}
