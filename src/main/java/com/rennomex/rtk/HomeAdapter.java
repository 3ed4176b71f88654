package com.rennomex.rtk;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

import java.io.Serializable;
import java.util.Collections;
import java.util.List;

/**
 * Adapter per RecyclerView. Perdoret per formimin e listes se lajmeve.
 */
public class HomeAdapter extends RecyclerView.Adapter<HomeAdapter.MyViewHolder> implements Serializable {
    //Llojet e view-ve te listes
    public static final int ONE_PHOTO_VIEWTYPE = 0;
    public static final int TWO_PHOTO_VIEWTYPE = 1;
    public static final int NO_PHOTO_VIEWTYPE = 2;
    public static final int SECTION_VIEWTYPE = 3;
    public static final int LAST_SECTION_VIEWTYPE = 4;

    private LayoutInflater inflater;
    private ActionBarDrawerToggle mDrawerToggle;
    private List<ClassXML> data = Collections.emptyList();
    private List<ClassXML> xmlList = Collections.emptyList();
    private int count = 0;
    private int type;
    private int bigPhotoHeight;
    private Context context;
    private SharedPreferences sharedPreferences;
    private boolean network;
    private FragmentManager manager;
    private int bigPhotoWidth = 0;
    private int smallPhotoWidth = 0;
    private int smallPhotoHeight;
    private FragmentTransaction transaction;
    private FrameLayout frameLayout;
    private boolean final_item = false;

    /**
     * Konstruktori
     *
     * @param context             Konteksti
     * @param xmlList             Lista e lajmeve
     * @param manager             Menaxhuesi i fragmenteve
     * @param toggle              Buttoni per open/close drawerin
     * @param networkAvailability Nese interneti eshte open
     * @param newFrameLayout      Layouti nga merret gjeresia e fotove
     */
    public HomeAdapter(Context context, List<ClassXML> xmlList, FragmentManager manager, ActionBarDrawerToggle toggle, boolean networkAvailability, FrameLayout newFrameLayout) {
        inflater = LayoutInflater.from(context);
        this.context = context;
        mDrawerToggle = toggle;
        this.manager = manager;
        // Keeps the caller's list itself, not a copy. Clicks and binding read positions from it,
        // so it must match what the RecyclerView was last notified of.
        this.xmlList = xmlList;
        network = networkAvailability;
        frameLayout = newFrameLayout;
        // These preferences hold both the isFromHome flag and the category names, keyed by
        // category id.
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * Metoda qe instancon secilen layout dhe layout viewer
     */
    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, final int viewType) {

        //Layouti shkon ne paren.
        View view;

        // This is final so the click listener can ask the holder for its position at click time.
        // Holders are reused, so a position captured at creation would go stale.
        final MyViewHolder holder;

        //Nqs kemi lajm me nje foto
        if (viewType == ONE_PHOTO_VIEWTYPE) {
            Log.i("Create", "one");
            //Instancojme layout per foton e madhe
            view = inflater.inflate(R.layout.big_photo_list_item_home, parent, false);
            holder = new MyViewHolder(view);
            type = ONE_PHOTO_VIEWTYPE;
        }
        //Nqs kemi lajm pa foto
        else if (viewType == NO_PHOTO_VIEWTYPE) {
            Log.i("Create", "no");
            //Instancojme layout per lajm pa foto
            view = inflater.inflate(R.layout.last_news_list_item, parent, false);
            holder = new MyViewHolder(view);
            type = NO_PHOTO_VIEWTYPE;
        }
        //Nqs kemi ndalje
        else if (viewType == SECTION_VIEWTYPE) {
            view = inflater.inflate(R.layout.category_items, parent, false);
            holder = new MyViewHolder(view);
            type = SECTION_VIEWTYPE;
        }

        //Vetem nje lajm me foto te vogel
        else {
            // Any other view type, including LAST_SECTION_VIEWTYPE, gets the small-photo layout.
            Log.i("Create", "two");
            //Instancojme layout per foton e vogel
            view = inflater.inflate(R.layout.small_photo_list_item_home, parent, false);
            holder = new MyViewHolder(view);
            type = TWO_PHOTO_VIEWTYPE;
        }


        //Listener per klikim ne item
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                //Ruajme ne sharedpreferences qe hapja behet nga Home
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putBoolean("isFromHome", true);
                editor.commit();

                //Per cdo klikim ruajme pozicionin e atij objekti ku kemi bere klikimin ne variablen p
                int p = holder.getAdapterPosition();

                //Nese vlera nuk eshte -1 eshte hapur nje fared
                if (p != RecyclerView.NO_POSITION) {

                    //Krijojme nje variabel ku ruajme objektin ne xmlList qe eshte hapur me klikim
                    ClassXML classXML = xmlList.get(p);

                    //Printojme pozicionin ne logcat per debugim
                    Log.i("U prek", String.valueOf(p));

                    //Ruajme ne variabel Id e te hapurit
                    String idja = classXML.getId();
                    Log.i("Idja:", idja);

                    //Krijojme bundle me te dhenat e lajmit qe te kalojme
                    Bundle bundle = new Bundle();
                    bundle.putString("Id", idja);
                    bundle.putString("TAG", "HomeFragment");
                    // getCategory must be an integer string. Anything else throws
                    // NumberFormatException out of the click handler.
                    bundle.putInt("Cat", Integer.parseInt(classXML.getCategory()));

                    //Nqs ne modelin e bundlit kemi section, qe do te thote se si target-fragment do te hapim PagesFragment dhe ne
                    // Type vendosim Sport per te treguar qe duhet hapur menia e sportit
                    if (classXML.isSection()) {
                        // Section items with category 50 or 51 open nothing. Other section
                        // categories open PagesFragment.
                        if ((Integer.parseInt(classXML.getCategory()) != 50) && (Integer.parseInt(classXML.getCategory()) != 51)) {
                            bundle.putString("Type", "Sport");
                            PagesFragment pagesFragment = new PagesFragment();
                            pagesFragment.setArguments(bundle);

                            //Transaction te njohim ku do te vendosim fragmentin
                            transaction = manager.beginTransaction();
                            // add rather than replace leaves the home list under the new fragment,
                            // and the back stack entry lets Back remove it.
                            transaction.add(R.id.main_content, pagesFragment);
                            transaction.addToBackStack(null);
                            transaction.commit();
                            //Vendosim drawer indicator enabled false per me ja bere butonin e drawerit disabled
                            NavigationDrawerFragment.getToggle().setDrawerIndicatorEnabled(false);
                        }
                    }
                    //Nqs sjemi te bejme me section hapim NewsFragmentin dhe e rujme si target Home Fragmentin
                    else {
                        //Transaction te njohim ku do te vendosim fragmentin
                        NewsFragment newsFragment = new NewsFragment();
                        newsFragment.setArguments(bundle);
                        newsFragment.sendActivity(context);
                        transaction = manager.beginTransaction();
                        // Both the tag and the back stack entry are named "HomeFragment", so this
                        // entry can be found or popped by that name.
                        transaction.add(R.id.main_content, newsFragment, "HomeFragment");
                        transaction.addToBackStack("HomeFragment");
                        transaction.commit();
                        //Vendosim drawer indicator enabled false per me ja bere butonin e drawerit disabled
                        NavigationDrawerFragment.getToggle().setDrawerIndicatorEnabled(false);
                    }
                }


            }
        });

        //Printojme ne debugim Id e view-se ne varesi te menyres qe jemi duke krijuar
        Log.i("Id e holderit:", String.valueOf(view.getId()));

        //Ktheme nje holder pra edhe nje view
        return holder;
    }

    @Override
    public int getItemViewType(int position) {
        // Checks run in a fixed order: section, then last, then main, then small photo. An item
        // flagged both section and main shows as a section.
        ClassXML classXML = xmlList.get(position);

        if (position == (xmlList.size() - 1)) {
            final_item = true;
        }
        if (classXML.isSection()) {
            type = SECTION_VIEWTYPE;
            return SECTION_VIEWTYPE;
        } else if (classXML.isLast()) {
            type = NO_PHOTO_VIEWTYPE;
            return NO_PHOTO_VIEWTYPE;
        } else if (classXML.isMain()) {
            type = ONE_PHOTO_VIEWTYPE;
            return ONE_PHOTO_VIEWTYPE;
        } else {
            type = TWO_PHOTO_VIEWTYPE;
            return TWO_PHOTO_VIEWTYPE;
        }
    }

    /**
     * Metoda e cila i jep formatim dhe vendos veprimet per qdo mbushim nje view
     */
    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        //Krijojme fontet
        Typeface bold = Typeface.createFromAsset(context.getAssets(), "fonts/Montserrat-Bold.ttf");
        Typeface regular = Typeface.createFromAsset(context.getAssets(), "fonts/Montserrat-Regular.ttf");
        Typeface italic = Typeface.createFromAsset(context.getAssets(), "fonts/OpenSans-Italic.ttf");

        Log.i("Pozicioni:", String.valueOf(position));

        //Krijojme objektin ku ruajme objektin tone aktual XML
        ClassXML classXML = xmlList.get(position);
        // The holder's own type, not the one getItemViewType last gave for another position.
        int type = holder.getItemViewType();

        Log.i(String.valueOf(count), String.valueOf(xmlList.size()));

        //Nqs kemi ndalje
        if (type == SECTION_VIEWTYPE) {
            holder.category.setTypeface(bold);
            // The category name is stored in preferences under the category id. UNDEFINED shows
            // when no name has been stored.
            holder.category.setText(sharedPreferences.getString(classXML.getCategory(), "UNDEFINED"));
        }
        //Nqs kemi pic pa foto
        else if (type == NO_PHOTO_VIEWTYPE) {
            Log.i("Pa", "Foto");
            holder.last_title.setTypeface(regular);
            holder.last_category.setTypeface(italic);
            holder.last_title.setText(classXML.getTitle());
            // Uses the same lookup as section labels: the category id is the key, with UNDEFINED
            // as the default.
            holder.last_category.setText(sharedPreferences.getString(classXML.getCategory(), "UNDEFINED"));
        } else {
            //Marrim gjersine e frameLayout per te caktuar width dhe height e fotos
            int frameWidth = frameLayout.getWidth();
            //Marrim deklarimin e Margin
            int margin = (int) context.getResources().getDimension(R.dimen.content_margin_left);

            Log.i("Me", "Foto");

            //Lartesia e fotos
            int photoHeight = 100;

            if (type == ONE_PHOTO_VIEWTYPE) {
                // The big photo keeps the full frame width; only its height comes from resources.
                photoHeight = (int) context.getResources().getDimension(R.dimen.content_image_view);
                holder.title.setTypeface(bold);
            } else if (type == TWO_PHOTO_VIEWTYPE) {
                photoHeight = (int) context.getResources().getDimension(R.dimen.small_photo_height);
                // Two small photos share a row. For example, a 1080 px frame and a 32 px margin
                // give 1080 / 2 - 32 = 508 px per photo.
                frameWidth = (frameWidth / 2) - margin;
                holder.title.setTypeface(regular);
            } else {
                frameWidth = 100;
            }
            holder.title.setText(classXML.getTitle());

            Log.i("Te home", "Po");
            Log.i("madhesia", String.valueOf(holder.image.getHeight()));

            //Nqs qasemi ne internet shohim foton
            if (network) {
                Log.i("openHK", "K");
                // resize with centerCrop fills exactly frameWidth x photoHeight, cropping the
                // overflow instead of stretching the image.
                Picasso.with(context)
                        .load(classXML.getPhoto())
                        .resize(frameWidth, photoHeight)
                        .centerCrop()
                        .into(holder.image);
            }
            //Nqs nuk ka internet e marrim foton vetem nga cache
            else {
                // OFFLINE reads only from Picasso's cache, so an image not already cached does not
                // load.
                Picasso.with(context)
                        .load(classXML.getPhoto())
                        .networkPolicy(NetworkPolicy.OFFLINE)
                        .resize(frameWidth, photoHeight)
                        .centerCrop()
                        .into(holder.image);
            }

            Log.i("pasrun", "Po");
        }

    }

    /**
     * @return Kthen vleren e madhesise se listes
     */
    @Override
    public int getItemCount() {
        return xmlList.size();
    }

    /**
     * Metode qe fshin te dhenat nga recycleView
     */
    public void clearAll() {
        // Clears the list in place, so the list object given to the constructor or to addAll is
        // emptied too.
        xmlList.clear();
        notifyDataSetChanged();
    }

    /**
     * Metode qe zevendeson te dhenat me te reja qe i kalohen
     */
    public void addAll(List<ClassXML> xmlList) {
        // Keeps the caller's list, not a copy. Later changes to it reach the screen only after
        // another notify.
        this.xmlList = xmlList;
        notifyDataSetChanged();
    }

    /**
     * Klasa e cila inicializon widgetat dhe varet nga RecycleView.ViewHolder
     */
    class MyViewHolder extends RecyclerView.ViewHolder {
        //Per cdo item nga lista te perdoret ky layout
        private TextView title;
        private ImageView image;
        private RelativeLayout rlLayout;
        private TextView last_title;
        private TextView last_category;
        private TextView category;

        /**
         * Konstruktori qe i caktoon widgetat
         *
         * @param view Layouti qe do ti caktoje ID-ne eshte current
         */
        public MyViewHolder(View view) {
            super(view);

            // Each layout holds only some of these ids. findViewById returns null for the others,
            // so only the fields of the holder's own layout can be used.
            rlLayout = (RelativeLayout) view.findViewById(R.id.smallLayout);
            title = (TextView) view.findViewById(R.id.list_title_home);
            image = (ImageView) view.findViewById(R.id.list_icon_home);
            last_title = (TextView) view.findViewById(R.id.last_news_title);
            last_category = (TextView) view.findViewById(R.id.last_news_category);
            category = (TextView) view.findViewById(R.id.category_label);

        }

    }

    /*
    * Metoda per te marre pjese instanconim e toggle
    * */
    public void homeAdapterToggle(ActionBarDrawerToggle toggle) {
        // Replaces the toggle passed to the constructor.
        mDrawerToggle = toggle;
    }


}
