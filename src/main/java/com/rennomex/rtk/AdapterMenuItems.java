/*
 * Binds a list of menu entries to buttons in a navigation drawer and opens a fragment in the main
 * content area when one is tapped. Binding stores each entry's item id as the button's view id,
 * and the click handler reads that id back to choose the target. Id 0 adds the live fragment. Any
 * other id adds a pages fragment with "Sport" as its "Type" and the id as its "Cat" argument.
 * After either choice the drawer indicator is hidden and the drawer is closed.
 */
package com.rennomex.rtk;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import java.util.Collections;
import java.util.List;

public class AdapterMenuItems extends RecyclerView.Adapter<AdapterMenuItems.MyViewHolder> {

    /**
     * Starts as an empty list. The constructor and addAll replace it with the caller's list, held
     * by reference, so clearAll empties the caller's list as well.
     */
    private List<ListMenu> menuItems = Collections.emptyList();

    private LayoutInflater inflater;

    private int count = 0;

    private int type;

    private Context context;

    private SharedPreferences sharedPreferences;

    private FragmentTransaction transaction;
    private ActionBarDrawerToggle mDrawerToggle;
    private FragmentManager manager;
    private DrawerLayout mDrawerLayout;
    private View containerView;

    public AdapterMenuItems(Context context, List<ListMenu> menuItems, FragmentManager manager, ActionBarDrawerToggle mDrawerToggle, DrawerLayout mDrawerLayout, View containerView) {
        Log.i("Menu", String.valueOf(menuItems.size()));
        inflater = LayoutInflater.from(context);
        this.menuItems = menuItems;
        this.context = context;
        this.mDrawerToggle = mDrawerToggle;
        this.mDrawerLayout = mDrawerLayout;
        this.containerView = containerView;
        this.manager = manager;
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final View view = inflater.inflate(R.layout.menu_items, parent, false);
        final MyViewHolder holder = new MyViewHolder(view);

        Log.i("Id e holderit:", String.valueOf(view.getId()));

        return holder;
    }

    @Override
    public void onBindViewHolder(MyViewHolder myViewHolder, int i) {
        // A new typeface is loaded from the assets on every bind.
        Typeface typeface = Typeface.createFromAsset(context.getAssets(), "fonts/Montserrat-Bold.ttf");
        myViewHolder.item.setTypeface(typeface);
        // The click handler depends on this id, so an entry whose item id is 0 opens the live
        // fragment instead of a category page.
        myViewHolder.item.setId(menuItems.get(i).getItemId());
        myViewHolder.item.setText(menuItems.get(i).getItemText());
    }

    @Override
    public int getItemCount() {
        return menuItems.size();
    }

    class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private Button item;

        public MyViewHolder(View itemView) {
            super(itemView);
            // The listener is set once per holder, and the target is chosen at click time from the
            // button's current id, so rebinding to another entry needs no new listener.
            this.item = (Button) itemView.findViewById(R.id.menu_item);
            item.setOnClickListener(this);

        }

        @Override
        public void onClick(View v) {
            Log.i("Fucking", "Success");
            if (v.getId() == 0) {
                LiveFragment liveFragment = new LiveFragment();
                transaction = manager.beginTransaction();
                // Using add rather than replace leaves the current fragment underneath, and the
                // named back stack entry lets Back remove the live fragment again.
                transaction.add(R.id.main_content, liveFragment, "LiveTAG");
                transaction.addToBackStack("LiveTAG");
                transaction.commit();

            } else {
                Bundle arguments = new Bundle();
                arguments.putString("Type", "Sport");
                arguments.putInt("Cat", v.getId());

                PagesFragment fragment = new PagesFragment();
                fragment.setArguments(arguments);

                transaction = manager.beginTransaction();
                transaction.add(R.id.main_content, fragment);
                transaction.addToBackStack(null);
                transaction.commit();

            }
            mDrawerToggle.setDrawerIndicatorEnabled(false);
            mDrawerLayout.closeDrawer(containerView);
        }
    }

    public void clearAll() {
        menuItems.clear();
        notifyDataSetChanged();
    }

    /**
     * Replaces the held list with the given one instead of appending to it, then redraws every
     * row.
     */
    public void addAll(List<ListMenu> menuItems) {
        this.menuItems = menuItems;
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        // Returning the position makes every row its own view type, so a holder is reused only for
        // the same position.
        return position;
    }


}
