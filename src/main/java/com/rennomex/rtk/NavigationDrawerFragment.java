/*
 * Runs the navigation drawer. It places the Home fragment in the activity's content area, fills a
 * RecyclerView with the categories enabled in settings, and builds the toggle that links the
 * toolbar's drawer icon to the DrawerLayout. setUp hands the toggle to the Home fragment created
 * in onCreateView, so it must be called after this fragment's view exists. The toggle and layout
 * are kept in static fields, so the static getters, instantiateToggleButton and MainActivity's
 * back listener can reach them without a fragment instance.
 */
package com.rennomex.rtk;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class NavigationDrawerFragment extends Fragment {

    /**
     * Private preference file used by saveToPreferences and readFromPreferences. It is separate
     * from the default preferences that hold the category switches.
     */
    public static final String FILE_NAME ="testpref";
    private RecyclerView recyclerView;
    private FragmentManager manager;
    private FragmentTransaction transaction;
    private Home homeFragment;

    private View containerView;
    /**
     * setUp assigns the same toggle to both fields. getToggle returns staticDrawerToggle, while
     * instantiateToggleButton and the adapter use mDrawerToggle.
     */
    private static ActionBarDrawerToggle mDrawerToggle;
    private static ActionBarDrawerToggle staticDrawerToggle;
    /**
     * Static, so it outlives this fragment and holds the layout from the latest setUp.
     */
    private static DrawerLayout mDrawerLayout;
    private List<ListMenu> menuItems=new ArrayList<>();
    private FragmentActivity res;
    private AdapterMenuItems adapterMenu;
    private SharedPreferences sharedPreferences;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.fragment_navigation_drawer, container, false);
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());

        // now we will set the Home fragment visible on the activity when this activity is instantiated but on frag container
        // A recreated activity has its Home restored already, and that one is kept.

        manager=getFragmentManager();
        homeFragment=(Home) manager.findFragmentByTag("Home");
        if (homeFragment == null) {
            homeFragment=new Home();
            Bundle bundle = new Bundle();
            bundle.putString("Type","Home");
            homeFragment.setArguments(bundle);
            Log.i("navigatin","home");
            transaction=manager.beginTransaction();
            // The tag must match the lookup above, or a recreated activity would add a second
            // Home.
            transaction.add(R.id.main_content,homeFragment,"Home");
            transaction.commit();
        }

        return layout;


    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // addMenuItems appends to menuItems without clearing it. The adapter below receives the
        // static toggle and layout as they stand at this point.
        addMenuItems();
        Log.i("Size",String.valueOf(menuItems.size()));
        recyclerView = (RecyclerView) getActivity().findViewById(R.id.menuRecycler);
        adapterMenu=new AdapterMenuItems(getActivity(),menuItems,manager,mDrawerToggle, mDrawerLayout, containerView);
        recyclerView.setAdapter(adapterMenu);
        LinearLayoutManager llm = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(llm);
    }

    public void setUp(int fragmentId, DrawerLayout drawerLayout, Toolbar toolbar, final int main) {
        // Each call builds a new toggle and stores it in both static fields, so getToggle returns
        // the one from the latest call.
        containerView = getActivity().findViewById(fragmentId);
        mDrawerLayout = drawerLayout;
        mDrawerToggle = new ActionBarDrawerToggle(getActivity(), mDrawerLayout,toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close) {
            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                // Invalidating the options menu when the drawer opens or closes makes the activity
                // rebuild its action bar items.
                getActivity().invalidateOptionsMenu();
            }

            @Override
            public void onDrawerClosed(View drawerView) {

                super.onDrawerClosed(drawerView);
                getActivity().invalidateOptionsMenu();

            }
        };
        NavigationDrawerFragment.staticDrawerToggle = mDrawerToggle;
        // homeFragment is the one set in onCreateView, so the view must exist before this call.
        homeFragment.setToggle(mDrawerToggle);
        mDrawerLayout.addDrawerListener(mDrawerToggle);
        // syncState is posted so that it runs after the layout pass, once the drawer's open or
        // closed state is settled, and the icon then matches that state.
        mDrawerLayout.post(new Runnable() {
            @Override
            public void run() {
                mDrawerToggle.syncState();
            }
        });
    }

    public void saveToPreferences(Context context, String preferenceName, String preferenceValue){
        SharedPreferences sharedPreferences = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(preferenceName, preferenceValue);
        editor.commit();
    }

    public String readFromPreferences(Context context,String preferenceName, String defaultValue){
        SharedPreferences sharedPreferences = context.getSharedPreferences(FILE_NAME,Context.MODE_PRIVATE);
        return sharedPreferences.getString(preferenceName,defaultValue);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();
        // Only logs for home. Returning false in every case lets other handlers process the item.
        switch (id) {
            case android.R.id.home:
                Log.i("item","home");
                break;
            default:
                return false;
        }

        return false;

    }

    private void addMenuItems() {
        res = getActivity();
        MenuItems.setMenuItems();

        // Live always comes first, with id 0. The loop stops at the shorter of Ids and Titles, and
        // it keeps a category unless its SettingIds key is stored as false.
        menuItems.add(new ListMenu(0,getActivity().getResources().getString(R.string.live)));
        for (int a = 0; a < MenuItems.Ids.length&&a<MenuItems.Titles.length; a++) {
            if(sharedPreferences.getBoolean(MenuItems.SettingIds[a],true))
            menuItems.add(new ListMenu(MenuItems.Ids[a], MenuItems.Titles[a]));
        }
    }


    public static ActionBarDrawerToggle getToggle() {
        return staticDrawerToggle;
    }

    public static DrawerLayout getDrawerLayout() {
        return mDrawerLayout;
    }

    /**
     * Registers the current static toggle on the static layout again and resyncs its icon. Both
     * fields must already have been set by setUp.
     */
    public static void instantiateToggleButton(){
        NavigationDrawerFragment.mDrawerLayout.addDrawerListener(NavigationDrawerFragment.mDrawerToggle);
        NavigationDrawerFragment.mDrawerLayout.post(new Runnable() {
            @Override
            public void run() {
                mDrawerToggle.syncState();
            }
        });
    }

}
