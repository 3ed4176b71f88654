/*
 * Runs the app's main screen: a toolbar, a navigation drawer and a content area where fragments
 * are stacked. On creation it writes each category id's localized title into the default shared
 * preferences, builds the id-indexed title list in MenuItems, and applies the saved language,
 * which relaunches the activity once. It then makes the toolbar the action bar and hands the
 * drawer layout and toolbar to NavigationDrawerFragment.setUp, which creates the toggle that the
 * static back listener drives. Back presses switch the toolbar between logo and page title by the
 * number of back-stack entries left, and both share paths build an article link from the stored
 * currentNewsId.
 */
package com.rennomex.rtk;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.List;
import java.util.Locale;

public class MainActivity extends AppCompatActivity {

    private Toolbar toolbar;
    private ImageView logo;
    public static List<ClassXML> lista;
    // Opens the drawer when the indicator is shown, closes it otherwise
    public static View.OnClickListener backClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Log.i("Erdha te klicku", ";");
            // Turning the indicator off while opening and back on while closing makes the
            // indicator state record which way the next click goes.
            if (NavigationDrawerFragment.getToggle().isDrawerIndicatorEnabled()) {
                NavigationDrawerFragment.getToggle().setDrawerIndicatorEnabled(false);
                NavigationDrawerFragment.getDrawerLayout().openDrawer(Gravity.LEFT);
            } else {
                NavigationDrawerFragment.getToggle().setDrawerIndicatorEnabled(true);
                NavigationDrawerFragment.getDrawerLayout().closeDrawer(Gravity.LEFT);
            }
        }
    };
    private ShareIntentListAdapter objShareIntentListAdapter;
    private Locale myLocale;
    private SharedPreferences sharedPreferences;
    /**
     * Article link prefix. The currentNewsId preference is appended, so id 123 gives ...?ID=123
     * and a missing id gives ...?ID=0.
     */
    private final String newsUrl = "http://news-portal.example/sq/news-single.php?ID=";
    private TextView pageTitle;

    private DrawerLayout drawerLayout;
    private NavigationDrawerFragment drawerFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_appbar);

        logo = (ImageView) findViewById(R.id.logo);
        pageTitle = (TextView) findViewById(R.id.title_appbar);

        // MenuItems reads all its titles through this static context, so it must be set before
        // instantiateMenuItems below and before the drawer fragment calls setMenuItems.
        MenuItems.context=this;


        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        // Each category id, as a string key, maps to its title in the current resources. Ids 19
        // and 23 to 49 get no key, matching the gaps in MenuItems.MenuWithIDs. The relaunch after
        // setLocale runs this block again, so the stored titles end up in the newly applied
        // language.
        SharedPreferences.Editor editor=sharedPreferences.edit();
        editor.putString("1",getResources().getString(R.string.economy)); //Economy
        editor.putString("2",getResources().getString(R.string.interview)); //Interview
        editor.putString("3",getResources().getString(R.string.sport));//Sport
        editor.putString("4",getResources().getString(R.string.auto));//Auto&Motor
        editor.putString("5",getResources().getString(R.string.actual));//Actual
        editor.putString("6",getResources().getString(R.string.national));//National
        editor.putString("7",getResources().getString(R.string.blackChronicle));//BlackChronicle
        editor.putString("8",getResources().getString(R.string.culture));//Culture
        editor.putString("9",getResources().getString(R.string.bookIdea));//BookIdea
        editor.putString("10",getResources().getString(R.string.regionWorld));//RegionWorld
        editor.putString("11",getResources().getString(R.string.magazine));//Magazin
        editor.putString("12",getResources().getString(R.string.lifestyle));//LifestyleHealth
        editor.putString("13",getResources().getString(R.string.curiosity));//Curiosity
        editor.putString("14",getResources().getString(R.string.tech));//Tech
        editor.putString("15",getResources().getString(R.string.rtk));//RTK
        editor.putString("16",getResources().getString(R.string.albanian));//Albanian
        editor.putString("17",getResources().getString(R.string.world));//World
        editor.putString("18",getResources().getString(R.string.history));//History
        editor.putString("20",getResources().getString(R.string.bugajski));//Bugajski
        editor.putString("21",getResources().getString(R.string.health));//Health
        editor.putString("22",getResources().getString(R.string.kitchen));//Kitchen
        editor.putString("50",getResources().getString(R.string.last));//MostLatest
        editor.putString("51",getResources().getString(R.string.recommended));//Recommended
        editor.commit();
        // Must follow the context assignment above, because it reads strings through
        // MenuItems.context.
        MenuItems.instantiateMenuItems();

        Log.i("gjuha:",sharedPreferences.getString("Language", "sq"));
        // setLocale stores setLanguage=true and starts a new MainActivity in place of this one. That
        // new instance takes the else branch and clears the flag, so each language apply causes
        // exactly one relaunch rather than a loop.
        if(sharedPreferences.getBoolean("setLanguage", false) == false){
            setLocale(sharedPreferences);}
        else{
            // Reuses the editor from above. Clearing the flag means the next onCreate of a fresh
            // instance applies the language and relaunches again.
            editor.putBoolean("setLanguage", false);
            editor.commit();
        }

        toolbar = (Toolbar) findViewById(R.id.app_bar);
        toolbar.setTitle("");
        Drawable dr = toolbar.getOverflowIcon();
        toolbar.setOverflowIcon(dr);
        setSupportActionBar(toolbar);

        // Relies on setSupportActionBar above, since getSupportActionBar only returns the toolbar
        // after that call.
        setBackButtonEnable(true);

        drawerFragment = (NavigationDrawerFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_navigation_drawer);
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        // Builds the drawer toggle that backClickListener reads through getToggle. Until the first
        // call, getToggle returns null.
        drawerFragment.setUp(R.id.fragment_navigation_drawer, drawerLayout, toolbar, R.id.main_content);
    }

    @Override
    protected void onStart() {
        super.onStart();

    }


    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        Intent intent;
        switch (item.getItemId()) {
            case android.R.id.home:
                Log.i("item", "home");
                break;
            case R.id.share:
                // Shares only while the item is showing. The link uses the last stored
                // currentNewsId, or 0 if none is stored.
                if(item.isVisible()) {
                    intent = new Intent();
                    intent.setAction(Intent.ACTION_SEND);
                    intent.putExtra(Intent.EXTRA_TEXT, newsUrl + sharedPreferences.getString("currentNewsId", "0"));
                    intent.setType("text/plain");
                    startActivity(Intent.createChooser(intent, "Share via.."));
                }
                break;
            case R.id.action_settings:
                intent = new Intent(this, SettingsActivity.class);
                startActivity(intent);
                break;
            default:
                break;
        }

        // Returns false for every item, including the ones handled here, so the menu event also
        // goes on to the fragments' own onOptionsItemSelected.
        return false;
    }

    @Override
    protected void onStop() {
        super.onStop();

    }

    @Override
    public void onBackPressed() {
        // Clears the title before the uncovered fragment is resumed below. The branches further
        // down only change visibility.
        pageTitle.setText("");

        Fragment fr;
        FragmentManager fm = getSupportFragmentManager();
        if(fm!=null){
            int currentStackCount;

            currentStackCount=fm.getBackStackEntryCount();
            Log.i("GjatesiaBackStack", String.valueOf(currentStackCount));
            // The screen under the top one, which Back uncovers: the drawer when only Home is left.
            fr=fm.getFragments().get(Math.max(0, fm.getFragments().size() - 2));

            // Calls onResume directly on that fragment before the back stack is popped.
            fr.onResume();
            }
        int  count=getSupportFragmentManager().getBackStackEntryCount();
        Log.i("back", String.valueOf(count));

        // No back-stack entries means only the base screen is left. Back then shows the launcher
        // home screen instead of finishing this activity.
        if (count == 0) {
            Log.i("CountK",String.valueOf(count));
            Intent a = new Intent();
            a.setAction(Intent.ACTION_MAIN);
            a.addCategory(Intent.CATEGORY_HOME);
            startActivity(a);
        }
        else  if (count == 1) {
            Log.i("CountK",String.valueOf(count));
            logo.setVisibility(View.VISIBLE);
            pageTitle.setVisibility(View.INVISIBLE);
            drawerFragment.setUp(R.id.fragment_navigation_drawer, drawerLayout, toolbar, R.id.main_content);

            super.onBackPressed();
        }
        else{
            logo.setVisibility(View.INVISIBLE);
            pageTitle.setVisibility(View.VISIBLE);
            Log.i("CountK",String.valueOf(count));
            super.onBackPressed();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    public void setLocale(SharedPreferences sharedPreferences) {
        // APICONFIG.Language holds the API form of the code: sq stays as it is and any other code
        // gets -new, so en becomes en-new. MenuItems.setMenuItems matches on these values.
        APICONFIG.Language = sharedPreferences.getString("Language", "sq");
        if (!APICONFIG.Language.equals("sq")) APICONFIG.Language += "-new";
        myLocale = new Locale(sharedPreferences.getString("Language", "sq"));
        Resources res = getResources();
        DisplayMetrics dm = res.getDisplayMetrics();
        Configuration conf = res.getConfiguration();
        // Writes the locale into the shared Resources configuration, so later getString calls
        // return the chosen language. The version checks below then set it again through the API
        // each platform level offers.
        conf.locale = myLocale;
        res.updateConfiguration(conf, dm);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {// use latest API
            conf.setLocale(myLocale);
        } else {
            // use legacy API
            conf.locale = myLocale;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {// use latest API
            createConfigurationContext(conf);
        } else {
            // use legacy API
            res.updateConfiguration(conf, dm);
        }
        // Sets the flag before relaunching so the new instance skips setLocale. The new instance
        // takes this one's place.
        SharedPreferences.Editor editor=sharedPreferences.edit();
        editor.putBoolean("setLanguage",true);
        editor.commit();
        // Calling finish after startActivity means the new instance replaces this one instead of
        // stacking on top of it.
        Intent refresh = new Intent(this, MainActivity.class);
        startActivity(refresh);
        finish();
    }

    /**
     * Builds its own chooser: it lists every activity that accepts a plain-text SEND, and on a
     * pick sends the article link to that one activity only.
     */
    public void shareDialog() {
        Intent sharingIntent = new Intent("android.intent.action.SEND");
        sharingIntent.setType("text/plain");

        final PackageManager pm = getPackageManager();
        final List<ResolveInfo> matches = pm.queryIntentActivities(sharingIntent, 0);

        this.objShareIntentListAdapter = new ShareIntentListAdapter(this, matches.toArray());

        final AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setTitle("Share via");
        builder.setAdapter(objShareIntentListAdapter, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {

                ResolveInfo info = (ResolveInfo) objShareIntentListAdapter.getItem(item);


                // Shows the chosen package name as a toast before launching it.
                Toast.makeText(getApplicationContext(), info.activityInfo.packageName, Toast.LENGTH_LONG).show();
                Intent itemIntent = new Intent("android.intent.action.SEND");
                itemIntent.setClassName(info.activityInfo.packageName, info.activityInfo.name);
                itemIntent.setType("text/plain");

                itemIntent.putExtra(android.content.Intent.EXTRA_TEXT, newsUrl+ sharedPreferences.getString("currentNewsId", "0"));

                startActivity(itemIntent);
            }
        });
        AlertDialog shareDialog = builder.create();
        shareDialog.show();


    }

    /**
     * Needs the toolbar to be set as the support action bar first, or getSupportActionBar returns
     * null.
     */
    public void setBackButtonEnable(boolean enable) {
        getSupportActionBar().setDisplayHomeAsUpEnabled(enable);
        getSupportActionBar().setHomeButtonEnabled(enable);
    }
}
