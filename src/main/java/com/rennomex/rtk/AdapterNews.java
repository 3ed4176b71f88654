/*
 * Shows news items in a list and opens a news detail fragment for a tapped row. The first row uses
 * a big-photo layout and every other row a small-photo layout. The adapter keeps two references to
 * the same list: data is used for binding and xmlList for click lookups, and addAll resets both so
 * they stay in step. It writes to the default shared preferences twice: the back stack size when
 * it is constructed, and "isFromHome" set to false on each tap. Photos are loaded with Picasso
 * once the image view has been laid out.
 */
package com.rennomex.rtk;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.Collections;
import java.util.List;

public class AdapterNews extends RecyclerView.Adapter<AdapterNews.MyViewHolder> {

    private List<ClassXML> data = Collections.emptyList();
    /**
     * These view types are returned by getItemViewType and matched in onCreateViewHolder to choose
     * the row layout.
     */
    public static final int BIG_PHOTO_VIEWTYPE = 0;
    public static final int SMALL_PHOTO_VIEWTYPE = 1;
    private LayoutInflater inflater;
    private List<ClassXML> xmlList = Collections.emptyList();
    private ViewGroup mParent;
    private int count = 0;
    private Context context;
    private SharedPreferences sharedPreferences;
    private FragmentTransaction transaction;
    private FragmentManager manager;

    public AdapterNews(Context context, List<ClassXML> data, FragmentManager manager) {
        // Any exception during setup is caught and ignored, so no Exception escapes the
        // constructor, and fields assigned after the failing step keep their defaults.
        try {


            inflater = LayoutInflater.from(context);
            this.data = data;
            this.context = context;
            this.manager = manager;
            this.xmlList = data;
            Log.i("AdapteriBackStack", String.valueOf(manager.getBackStackEntryCount()));

            sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
            SharedPreferences.Editor ed = sharedPreferences.edit();
            // Records how many back stack entries exist when the adapter is built. commit writes
            // synchronously before returning.
            ed.putInt("stackCount", manager.getBackStackEntryCount());
            ed.commit();
        } catch (Exception err) {

        }
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        mParent = parent;
        final View view;
        if (viewType == BIG_PHOTO_VIEWTYPE) {
            view = inflater.inflate(R.layout.big_photo_list_item, parent, false);
        } else {
            view = inflater.inflate(R.layout.small_photo_list_item, parent, false);
        }
        final MyViewHolder holder = new MyViewHolder(view);

        // There is one listener per created view, and the row is looked up at click time, so it
        // follows whatever item the holder is currently bound to.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                SharedPreferences.Editor ed = sharedPreferences.edit();
                ed.putBoolean("isFromHome", false);
                ed.commit();

                NavigationDrawerFragment.getToggle().setDrawerIndicatorEnabled(false);

                // getAdapterPosition returns NO_POSITION while the item is removed, or while the
                // data has changed and layout is pending. In that case the tap does nothing.
                int position = holder.getAdapterPosition();
                if (position != RecyclerView.NO_POSITION) {
                    Log.i("U prek", String.valueOf(position));
                    String id = xmlList.get(position).getId();
                    String idc = xmlList.get(position).getCategory();
                    Log.i("Idja:", String.valueOf(position));

                    Bundle arguments = new Bundle();
                    arguments.putString("Id", id);
                    // The category string must be a decimal integer, or parseInt throws
                    // NumberFormatException.
                    arguments.putInt("Cat", Integer.parseInt(idc));
                    arguments.putString("TAG", "PagesFragment");

                    NewsFragment fragment = new NewsFragment();
                    fragment.setArguments(arguments);

                    fragment.sendActivity(context);
                    transaction = manager.beginTransaction();
                    // The fragment is added on top of the current one and pushed on the back
                    // stack, so Back returns to this list.
                    transaction.add(R.id.main_content, fragment, "PagesFragment");
                    transaction.addToBackStack(null);
                    transaction.commit();
                }
            }
        });

        Log.i("Id e holderit:", String.valueOf(view.getId()));

        return holder;
    }

    @Override
    public void onBindViewHolder(final MyViewHolder viewHolder, final int position) {
        // Three typefaces are loaded from the assets on every bind.
        Typeface titleTypeBold = Typeface.createFromAsset(context.getAssets(), "fonts/Montserrat-Bold.ttf");
        Typeface titleTypeRegular = Typeface.createFromAsset(context.getAssets(), "fonts/Montserrat-Regular.ttf");
        Typeface dateFont = Typeface.createFromAsset(context.getAssets(), "fonts/OpenSans-Regular.ttf");

        Log.i("Pozicioni:", String.valueOf(position));
        final ClassXML current = data.get(position);
        Log.i(String.valueOf(count), String.valueOf(data.size()));
        if (getItemViewType(position) == BIG_PHOTO_VIEWTYPE) {
            viewHolder.title.setTypeface(titleTypeBold);
        } else {
            viewHolder.title.setTypeface(titleTypeRegular);
        }

        // Posted to the image view so its size is known when resizing
        viewHolder.image.post(new Runnable() {
            @Override
            public void run() {
                Log.i("Te news", "K");
                // resize uses the laid-out size of the view, and centerCrop fills it, cropping
                // whatever overflows.
                Picasso.with(context).load(current.getPhoto()).resize(viewHolder.image.getWidth(), viewHolder.image.getHeight())
                        .centerCrop().into(viewHolder.image);
            }
        });
        viewHolder.title.setText(current.getTitle());

        // findViewById returns null when the inflated layout has no listDate view, so the date is
        // set only where the layout has one.
        if (viewHolder.date != null) {
            viewHolder.date.setTypeface(dateFont);
            viewHolder.date.setText(context.getResources().getString(R.string.date_default) + " " + this.reArrangeDate(current.getDate()));
        }
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    class MyViewHolder extends RecyclerView.ViewHolder {
        private TextView title;
        private TextView date;
        private ImageView image;

        public MyViewHolder(View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(R.id.listText);
            date = (TextView) itemView.findViewById(R.id.listDate);
            image = (ImageView) itemView.findViewById(R.id.listIcon);
        }
    }

    public void clearAll() {
        data.clear();
        notifyDataSetChanged();
    }

    public void addAll(List<ClassXML> data) {
        this.data = data;
        this.xmlList = data;
        notifyDataSetChanged();
    }

    /**
     * Expects a day part, one space and a time part, with hyphens in the day. For example, "1-2-3
     * 4:5" becomes "4:5 / 1.2.3". An input without a space throws ArrayIndexOutOfBoundsException
     * at the second split.
     */
    public String reArrangeDate(String currentDate) {
        String day = currentDate.split(" ")[0];
        String dottedDay = day.replace('-', '.');

        String time = currentDate.split(" ")[1];

        return time + " / " + dottedDay;
    }

    @Override
    public int getItemViewType(int position) {
        // Only position 0 gets the big layout, and position 1 and beyond get the small one.
        return position == 0 ? BIG_PHOTO_VIEWTYPE : SMALL_PHOTO_VIEWTYPE;
    }
}
