/*
 * Exercises the article screen reached from the Home list. Before each test the app is pointed at
 * the news server. Each test then opens an item of homeRecycler and waits through waitForArticle,
 * which polls until the top fragment is a NewsFragment whose contentTitle shows the expected
 * title. The tests check the app bar, the article fields, and the four related items of the same
 * category, one of which is opened in turn. They also check sharing through the system chooser and
 * through the app's own shareDialog. Last, they open articles with AndroidHost.unreachable set
 * first to news.php and then to rss.php.
 */
package com.rennomex.rtk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;


import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class NewsTest {

    @Before
    public void useNewsServer() throws Exception {
        AndroidHost.useNewsServer();
    }

    @Test
    public void articleShowsItsTextAndFourRelatedOfItsCategoryWhichOpenInTurn() throws Exception {
        MainActivity main = openFirstHomeArticle();
        // The article fields are read from the top fragment's view, while the app bar title below
        // is read from the activity itself.
        View article = AndroidHost.top(main).getView();

        // The app bar shows the article's category name, not its title.
        assertEquals("Aktuale", text(main.findViewById(R.id.title_appbar)));
        assertEquals("Nëntitull: lajmi kryesor i ditës", text(article.findViewById(R.id.contentSubtitle)));
        assertEquals("09:30 / 2026.12.17", text(article.findViewById(R.id.contentDate)));
        // The two paragraphs are expected run together, with no space or line break between them.
        assertEquals("Teksti i lajmit 1001, lajmi kryesor i ditës.Paragrafi i dytë.", text(article.findViewById(R.id.contentText)));
        // The related titles are checked in slot order 1 to 4, and each is of the same category as
        // the open article.
        assertEquals("Aktuale: analizë e shkurtër", text(article.findViewById(R.id.othersTitle1)));
        assertEquals("Aktuale: njoftim i ri", text(article.findViewById(R.id.othersTitle2)));
        assertEquals("Aktuale: raport nga terreni", text(article.findViewById(R.id.othersTitle3)));
        assertEquals("Aktuale: deklaratë zyrtare", text(article.findViewById(R.id.othersTitle4)));

        // Tapping the second related image must replace the article with that one, which
        // waitForArticle confirms through its contentTitle.
        article.findViewById(R.id.othersImage2).performClick();
        waitForArticle(main, "Aktuale: njoftim i ri");
    }

    @Test
    public void shareSendsTheArticleAddressThroughTheChooserAndShareDialogStartsTheChosenTarget() throws Exception {
        MainActivity main = openFirstHomeArticle();
        // The expected share text is the article address built from id 1001 of the first home
        // item.
        String address = "http://news-portal.example/sq/news-single.php?ID=1001";

        MenuItem share = ((Toolbar) main.findViewById(R.id.app_bar)).getMenu().findItem(R.id.share);
        assertTrue(share.isVisible());
        // The handler is called directly instead of clicking the toolbar item, and the chooser it
        // starts must wrap an ACTION_SEND intent in EXTRA_INTENT.
        main.onOptionsItemSelected(share);
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(address, send.getStringExtra(Intent.EXTRA_TEXT));

        // One share target is registered with the shadow package manager for a SEND intent of type
        // text/plain, so the dialog list has a single row. nonLocalizedLabel supplies the label
        // without any resources.
        ResolveInfo target = new ResolveInfo();
        target.activityInfo = new ActivityInfo();
        target.activityInfo.packageName = "org.example.messenger";
        target.activityInfo.name = "org.example.messenger.ShareActivity";
        target.activityInfo.applicationInfo = new ApplicationInfo();
        target.activityInfo.applicationInfo.packageName = "org.example.messenger";
        target.activityInfo.applicationInfo.nonLocalizedLabel = "Messenger";
        shadowOf(main.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_SEND).setType("text/plain"), target);

        main.shareDialog();
        ListView targets = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // The row is built through the adapter, because the dialog's ListView need not have laid
        // out any children in this test.
        View row = targets.getAdapter().getView(0, null, targets);
        assertEquals("Messenger", text(row.findViewById(R.id.shareName)));
        // Clicking position 0 must start the chosen component explicitly, carrying the same
        // address as the chooser path.
        targets.performItemClick(row, 0, 0);
        Intent chosen = shadowOf(main).getNextStartedActivity();
        assertEquals("org.example.messenger.ShareActivity", chosen.getComponent().getClassName());
        assertEquals(address, chosen.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void anArticleKeepsItsTitleWithoutItsTextAndLoadsWithoutItsRelatedItems() throws Exception {
        AndroidHost.watchTasks();
        MainActivity main = AndroidHost.launch();
        AndroidHost.loadedHome(main);
        // This is set only after the home list has loaded, so just the article request is
        // affected. The title and related titles checked next must still appear.
        AndroidHost.unreachable = "news.php";
        ((RecyclerView) main.findViewById(R.id.homeRecycler)).findViewHolderForAdapterPosition(0).itemView.performClick();
        AndroidHost.settle();
        View article = AndroidHost.top(main).getView();
        assertEquals("Aktuale", text(main.findViewById(R.id.title_appbar)));
        assertEquals("Aktuale: analizë e shkurtër", text(article.findViewById(R.id.othersTitle1)));

        // Now the related-items page is affected instead, and tapping a related image must still
        // open that article.
        AndroidHost.unreachable = "rss.php";
        article.findViewById(R.id.othersImage1).performClick();
        waitForArticle(main, "Aktuale: analizë e shkurtër");
        AndroidHost.settle();
    }

    private static MainActivity openFirstHomeArticle() throws InterruptedException {
        MainActivity main = AndroidHost.launch();
        AndroidHost.loadedHome(main);
        RecyclerView home = (RecyclerView) main.findViewById(R.id.homeRecycler);
        home.findViewHolderForAdapterPosition(0).itemView.performClick();
        // The first home item is expected to be this headline of the Aktuale category.
        waitForArticle(main, "Aktuale: lajmi kryesor i ditës");
        return main;
    }

    /**
     * Each condition guards the next: the top fragment must be a NewsFragment and must have
     * created its view before contentTitle can be read. AndroidHost.waitFor repeats the check
     * until it holds.
     */
    static void waitForArticle(MainActivity main, String title) throws InterruptedException {
        AndroidHost.waitFor(() -> AndroidHost.top(main) instanceof NewsFragment && AndroidHost.top(main).getView() != null
                && title.equals(text(AndroidHost.top(main).getView().findViewById(R.id.contentTitle))));
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }
}
