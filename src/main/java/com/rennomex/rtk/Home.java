/*
 * Shows a news home feed in a two-column grid, loaded from an XML endpoint or from a serialized
 * cache. When the view is created with a network, fetchXML(true) shows any cached list first and
 * then starts GetXML. GetXML downloads and parses the feed into a list of its own in the
 * background. Its onPostExecute then drops items in topics the user turned off, inserts section
 * header rows, saves the result under "Home_XML" and rebuilds the adapter. Offline, only the cache
 * is shown, or a no-connection layout when there is none; swipe-to-refresh and a tap on the app
 * bar logo start a new fetch.
 */
package com.rennomex.rtk;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class Home extends Fragment {

    /**
     * Set in onViewCreated, which the lifecycle runs before onResume and before any fetch result
     * can reach removeUnchoosedTopics.
     */
    private SharedPreferences sharedPreferences;

    private String TAG = "HomeSection";

    private RecyclerView recyclerView;
    private View layout;
    private FragmentManager manager;

    private XmlPullParserFactory xmlFactoryObject;

    /**
     * Set false by the background parse only when it reaches the document end without an
     * exception; volatile so the main thread sees that write.
     */
    public volatile boolean parsingPending = true;

    /**
     * The list the adapter is built from. Each fetch, cache load or setList replaces it as a
     * whole, and the filter and section steps change it in place.
     */
    private List<ClassXML> xmlList;
    private Cache cache;

    private ImageView logo;
    private TextView pageTitle;

    /**
     * Counts calls to compareCategories, and is used only for logging.
     */
    private int countSorts = 0;

    private HomeAdapter homeAdapter;
    private SwipeRefreshLayout swipeContainer;

    /**
     * Refilled by each hasCachedItems call; getCachedItems shows whatever the last such call read.
     */
    private List<ClassXML> cachedEntries;
     /**
      * Passed to each new adapter; set by setToggle or taken from the drawer in onResume.
      */
     ActionBarDrawerToggle mDrawerToggle;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        xmlList = new ArrayList<>();
        cachedEntries = new ArrayList<>();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)  {

        // hasCachedItems also loads the cache into cachedEntries here. The no-connection layout
        // has none of the views below, so those fields stay null and onViewCreated then takes
        // neither branch.
        if(!isNetworkAvailable() && !hasCachedItems()){
            layout = inflater.inflate(R.layout.no_connection, container, false);
        }
        else {

            try {
                layout = inflater.inflate(R.layout.home, container, false);
                layout.setBackgroundColor(Color.WHITE);
                swipeContainer = (SwipeRefreshLayout) layout.findViewById(R.id.swipeContainerHome);
                recyclerView = (RecyclerView) layout.findViewById(R.id.homeRecycler);

                // The logo and title belong to the activity's app bar, not to this layout, so the
                // activity must already have inflated them.
                logo = (ImageView) getActivity().findViewById(R.id.logo);
                pageTitle = (TextView) getActivity().findViewById(R.id.title_appbar);
                swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        getNewData();
                    }
                });
                logo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        // A tap does not show the spinner the way a swipe does, so it is turned on
                        // here and onPostExecute turns it off. Passing false skips reloading the
                        // cache first.
                        swipeContainer.setRefreshing(true);
                        fetchXML(false);
                    }
                });
            } catch (Exception ex) {
                Log.i(TAG, ex.toString());
            }

        }
        return layout;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {

        // Taken before the branches because onResume writes to it even when neither branch runs.
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        if(isNetworkAvailable()) {
            try{
                logo.setVisibility(View.VISIBLE);
                pageTitle.setVisibility(View.INVISIBLE);
                swipeContainer.setRefreshing(true);
                // Passing true puts any cached list on screen at once while the download runs.
                fetchXML(true);
            }catch (Exception ex){
                Log.i(TAG, ex.toString());
            }

        }
        else if(hasCachedItems()){
           // hasCachedItems has just refreshed cachedEntries, which getCachedItems relies on.
           getCachedItems();
        }

        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onResume() {

        super.onResume();
        // Records Home as the shown section under the "setFragment" key.
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("setFragment", "Home");
        editor.apply();

        try {
            // An adapter that already exists gets the drawer's current toggle; an adapter built
            // later receives mDrawerToggle in instantiateRecyclerView.
            mDrawerToggle = NavigationDrawerFragment.getToggle();
            if(homeAdapter != null) {
                homeAdapter.homeAdapterToggle(mDrawerToggle);
            }
        }catch (Exception ex){
            Log.i(TAG, ex.toString());
        }

        Log.i("HomeResume", "dd");
    }

    /**
     * Runs on swipe-to-refresh. Offline, it shows a toast and stops the spinner the swipe started,
     * and the current list stays on screen.
     */
    public void getNewData(){

       if(isNetworkAvailable()) {
            try {
                // The adapter, if a load has built one, is cleared before the refetch, which
                // rebuilds it in onPostExecute.
                if (homeAdapter != null) homeAdapter.clearAll();
                fetchXML(false);
            } catch (Exception ex) {
            }
        }else{
            Toast.makeText(getActivity(), getActivity().getString(R.string.no_internet_connection), Toast.LENGTH_LONG).show();
            swipeContainer.setRefreshing(false);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Log.i("Destroy", "Destroy");

    }

    /**
     * Downloads one feed URL and parses it off the main thread; onPostExecute runs on the main
     * thread and does all list processing and view work.
     */
    private class GetXML extends AsyncTask<String, Void, String> {

        // This fetch's own items, empty when it fails: a fetch started meanwhile parses into a
        // list of its own.
        private List<ClassXML> items = new ArrayList<>();

        @Override
        protected String doInBackground(String... urls) {
            //Prepare Connecction for data
            URL url = null;
            try {
                url = new URL(urls[0]);
                Log.i("Parsim i URL: ", url.toString());
            } catch (MalformedURLException e) {
                Log.i("Gabim parsimi URL", e.toString());
            }

            HttpURLConnection connection = null;
            try {
                connection = (HttpURLConnection) url.openConnection();
                // The read timeout is 10 s and the connect timeout is 15 s. They are set before
                // getResponseMessage, which sends the request.
                connection.setReadTimeout(10000); //millisekonda
                connection.setConnectTimeout(15000);
                Log.i("Krijimi i lidhjes: :", connection.getResponseMessage());
            } catch (IOException e) {
                Log.i("Gabim konektimi:", e.toString());
            }

            try {
                connection.setRequestMethod("GET");
                Log.i("Get metoda:", " GET");
            } catch (ProtocolException e) {
                Log.i("Gabim get:", e.toString());
            }

            Log.i("Setimi i inputit:", "mire");
            try {
                connection.connect();
                Log.i("Konektimi :", "good");
            } catch (IOException e) {
                Log.i("gabimi", e.toString());
            }


            InputStream stream = null;
            try {
                // getInputStream throws an IOException when the status is 400 or above. That
                // leaves stream null and skips the parse, so items stays empty.
                Log.i("Error code", String.valueOf(connection.getResponseCode()));
                    stream = connection.getInputStream();

                    Log.i("Streami: ", stream.toString());
            } catch (IOException e) {
                Log.i("Gabim stream:", e.toString());
            }

            //XMLPullParser
            try {
                // A new factory is made for each fetch and kept in the shared field. Namespace
                // processing is turned off below, so tag names match exactly as written.
                xmlFactoryObject = XmlPullParserFactory.newInstance();
            } catch (XmlPullParserException e) {
                e.printStackTrace();
            }
            XmlPullParser parser = null;
            try{
                parser = xmlFactoryObject.newPullParser();
                Log.i("Parseri: ", parser.toString());
            }catch (XmlPullParserException e){
                e.printStackTrace();
            }

            try {
                parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
                Log.i("Setimi i feature : ", "good");
            } catch (XmlPullParserException e) {
                e.printStackTrace();
            }

            if (stream != null) {
                try {
                    // A null encoding lets the parser detect it from the XML declaration or the
                    // stream.
                    parser.setInput(stream, null);
                    Log.i("SetInput:", parser.toString());
                    // The parse fills this fetch's own list. The lock keeps an earlier fetch's
                    // onPostExecute from seeing the field change.
                    synchronized (Home.this) {
                        xmlList = items;
                        parseXMLAndStoreIt(parser);
                    }
                } catch (XmlPullParserException e) {
                    Log.i("Gabim setInput:", e.toString());
                }
            }

            if (stream != null) {
                try {
                    stream.close();
                    Log.i("Mbyllja e streamit:", "good");
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            // The result is unused; parsed items reach onPostExecute through items. Each failure
            // above is only logged, and the steps after it still run.
            return "";

        }

        @Override
        protected void onPostExecute(String result) {

            // A fragment detached meanwhile, as on rotation, has no activity to show or cache for.
            if (getActivity() == null) return;
            synchronized (Home.this) {
                xmlList = items;
                // An empty list, as after a failed step in doInBackground, shows only a toast and
                // keeps the current adapter.
                if(xmlList.size() > 0){

                    // Filtering runs before section headers are inserted, so its index 16 counts
                    // only feed items. The cache is written after both steps, so a cached load
                    // shows the processed list without repeating them.
                    removeUnchoosedTopics();

                    addCategorySection();

                    cache = new Cache();
                    try {
                        cache.writeObject(getActivity(), "Home_XML", xmlList);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    instantiateRecyclerView();

                }
                else {
                    Toast.makeText(getActivity(), getActivity().getString(R.string.no_data), Toast.LENGTH_LONG).show();
                }
            }
            // swipeContainer is null when the no-connection layout was inflated.
            if (swipeContainer != null) {
                swipeContainer.setRefreshing(false);
            }
            Log.i("Fundi", "Erdha");

        }

    }

    /**
     * Replaces the current list outside the lock; the grid changes only at the next
     * instantiateRecyclerView.
     */
    public void setList(List<ClassXML> xmlList) {
        this.xmlList = xmlList;
        Log.i("te ", "lista");
    }

    //Kerkim i API
    public void fetchXML(boolean getCached){

        // With getCached true, the cached list, if any, is shown first, and a new download is
        // started in every case. The URL comes from the APICONFIG constants, and each call starts
        // its own GetXML, so overlapping calls run separate fetches.
        SharedPreferences sharedPreferencesLanguage = PreferenceManager.getDefaultSharedPreferences(getActivity());
        String language = sharedPreferencesLanguage.getString("Language", "sq");

        if(hasCachedItems() && getCached)
            getCachedItems();

        Log.i("texml", "po");
        GetXML process = new GetXML();
        String url = APICONFIG.Base_URL + APICONFIG.Language + "/xml_h/home.php";
        process.execute(url);

    }

    /**
     * Walks the pull events once. Each Item start tag appends a new ClassXML and advances counter,
     * which starts at -1 so the first Item is index 0. Each end tag of a known field stores the
     * latest text in the item at counter. For an Item holding NewsID 7 and an empty Last element,
     * counter becomes 0, the id becomes "7", and Last sets its flag true whatever its text.
     */
    public void parseXMLAndStoreIt(XmlPullParser myParser) {
        Log.i("Erdha", myParser.toString());
        int event;
        String text = null;
        int counter = -1;
        try {
            event = myParser.getEventType();
            while (event != XmlPullParser.END_DOCUMENT) {
                String name = myParser.getName();
                switch (event) {

                    case XmlPullParser.START_TAG:
                        if (name.equals("Item")) {
                            xmlList.add(new ClassXML());
                            counter++;

                        }
                        break;

                    case XmlPullParser.TEXT:
                        // Only the most recent text event is kept, so an element with no text of
                        // its own gets the one seen before it.
                        text = myParser.getText();
                        break;

                    case XmlPullParser.END_TAG:
                        // A field end tag before the first Item calls get(-1), which throws. The
                        // catch below logs it, and the parse stops with parsingPending still true.
                        if (name.equals("NewsID")) {
                            xmlList.get(counter).setId(text);
                            Log.i("Lageshtia", text);
                        } else if (name.equals("Photo")) {
                            Log.i("Lageshtia", text);
                            xmlList.get(counter).setPhoto(text);
                        } else if (name.equals("Title")) {
                            Log.i("Lageshtia", text);
                            xmlList.get(counter).setTitle(text);
                        } else if (name.equals("DateTime")) {
                            Log.i("Lageshtia", text);
                            xmlList.get(counter).setDate(text);

                        } else if (name.equals("Cat")) {
                            Log.i("Lageshtia", text);
                            xmlList.get(counter).setCategory(text);

                        } else if (name.equals("Last")) {
                            Log.i("Lageshtia", text);
                            xmlList.get(counter).setLast(true);

                        } else if (name.equals("Rec")) {
                            Log.i("Lageshtia", text);
                            xmlList.get(counter).setRecommended(true);

                        }
                        break;

                    default:
                        break;

                }
                event = myParser.next();
            }
            parsingPending = false;
        } catch (Exception e) {
            Log.i("gabim", e.toString());
            e.printStackTrace();
        }
    }

    /**
     * Builds a new adapter over the current xmlList on each call, so each fetch or cache load
     * replaces the grid's content rather than updating it.
     */
    private void instantiateRecyclerView(){

       try {
            manager = getFragmentManager();

          Log.i("Hekuran", "count");
            FrameLayout frameLayout = (FrameLayout) getActivity().findViewById(R.id.main_content);
            homeAdapter = new HomeAdapter(getActivity(), xmlList, manager, mDrawerToggle, isNetworkAvailable(), frameLayout);

            recyclerView.setAdapter(homeAdapter);
            // This local GridLayoutManager hides the FragmentManager field of the same name, which
            // the adapter has already received.
            GridLayoutManager manager = new GridLayoutManager(getActivity(), 2);
            manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    // The grid has 2 columns. One-photo, no-photo and section rows fill a whole
                    // row, and a two-photo row takes half a row.
                    switch (homeAdapter.getItemViewType(position)) {
                        case HomeAdapter.ONE_PHOTO_VIEWTYPE:
                            return 2;
                        case HomeAdapter.TWO_PHOTO_VIEWTYPE:
                            return 1;
                        case HomeAdapter.NO_PHOTO_VIEWTYPE:
                            return 2;
                        case HomeAdapter.SECTION_VIEWTYPE:
                            return 2;
                        default:
                            return -1;
                    }
                }
            });
            recyclerView.setLayoutManager(manager);
        } catch (Exception ex) {
            Log.i(TAG, ex.toString());
        }

    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Needs an attached activity. A missing active network, or one that is not connected, counts
     * as offline.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    public void setToggle(ActionBarDrawerToggle mDrawerToggle){

        this.mDrawerToggle = mDrawerToggle;
    }

    /**
     * Sorts xmlList in place from lowIndex to highIndex, both inclusive, by numeric category using
     * the partition below; the recursion stops once lowIndex is not below highIndex.
     */
    private void quickSortXmlList(int lowIndex,int highIndex) {

        if (lowIndex < highIndex) {
            int indexOfPivot = partitionXmlList(lowIndex, highIndex);
            Log.i("indeksi:", String.valueOf(indexOfPivot));
            //Sort the elements on the left of pivot
            quickSortXmlList(lowIndex, indexOfPivot - 1);
            //Sort the elements on the right of pivot
            quickSortXmlList(indexOfPivot + 1, highIndex);
        }
    }


    /**
     * Lomuto partition with the last element as pivot: items that compareCategories(i, pivot,
     * false) accepts are swapped to the front, then the pivot goes just after them. For categories
     * [3, 1, 2] the pivot is 2. Only 1 qualifies, and swapping it to index 0 gives [1, 3, 2]. The
     * pivot then swaps to index 1, giving [1, 2, 3], and 1 is returned.
     */
    private int partitionXmlList(int lowIdx, int highIdx) {

        int currentIndex = lowIdx;
        for (int i = lowIdx; i < highIdx; i++) {

            if (compareCategories(i, highIdx, false)) {

                Collections.swap(xmlList, i, currentIndex);

                currentIndex++;
            }
        }
        Collections.swap(xmlList, currentIndex, highIdx);
        return currentIndex;
    }

    /**
     * Parses both categories as ints, so a non-numeric one throws NumberFormatException. Equal
     * values return true either way. Otherwise, asc false returns true when a is smaller and asc
     * true returns true when a is larger, so false makes the partition sort in ascending order.
     */
    private Boolean compareCategories(int a, int b, boolean asc) {

        int currLitem = Integer.parseInt(xmlList.get(a).getCategory());
        int currHitem = Integer.parseInt(xmlList.get(b).getCategory());

        countSorts++;
        Log.i("Counter:", String.valueOf(countSorts));
        if (currLitem==currHitem) {
            return true;
        }else if (currLitem < currHitem) {
            if (asc)
                return false;
            else
                return true;
        } else {
            if (asc)
                return true;
            else
                return false;
        }

    }

    /**
     * Marks the first item main. From index 5 on, it inserts a header row, a ClassXML flagged as a
     * section, before each run of items: category "50" for Last items, "51" for recommended ones,
     * and otherwise the item's own category. Inserting at i moves the current item to i+1, which
     * the next pass sees again with tempCategory already matching, so each run gets one header.
     */
    private void addCategorySection(){

        String tempCategory = "";
        try {
            // Seeding tempCategory from item 5 means a plain item 5 gets no header. With fewer
            // than six items, get(5) throws before item 0 is marked main, and the catch leaves the
            // list unchanged. With categories 3, 3, 4 from index 5, a header goes in at 7 and the
            // category-4 item moves to 8, marked main.
            tempCategory = xmlList.get(5).getCategory();
            xmlList.get(0).setMain(true);
            for (int i = 5; i < xmlList.size(); i++) {

                // Last is checked first, so an item that is both Last and recommended falls under
                // the "50" header and is not marked main.
                if (xmlList.get(i).isLast()) {
                    if (!tempCategory.equals("50")) {
                        tempCategory = "50";
                        ClassXML category = new ClassXML();
                        category.setSection(true);
                        category.setLast(true);
                        category.setCategory("50");
                        xmlList.add(i, category);
                    }
                } else if (xmlList.get(i).isRecommended()) {
                    if (!tempCategory.equals("51")) {
                        tempCategory = "51";
                        xmlList.get(i).setMain(true);
                        ClassXML category = new ClassXML();
                        category.setSection(true);
                        category.setCategory("51");
                        xmlList.add(i, category);
                    }

                } else if (!xmlList.get(i).getCategory().equals(tempCategory)) {
                    tempCategory = xmlList.get(i).getCategory();
                    xmlList.get(i).setMain(true);
                    ClassXML category = new ClassXML();
                    category.setSection(true);
                    category.setCategory(tempCategory);
                    xmlList.add(i, category);

                }
            }
        }catch(Exception ex){
            Log.i(TAG, ex.toString());
        }

    }

    /**
     * Drops items from index 16 on whose topic the user switched off. The category number indexes
     * topics, and the preference under that key defaults to true, so unset topics stay. Indices
     * are collected in ascending order, and each removal is shifted down by k, the count already
     * removed: for indices 17 and 20, it removes 17 and then 19.
     */
    private void removeUnchoosedTopics(){

        try {
            List<String> indexUnchoosedTopics = new ArrayList<>();
                String[] topics = {"live", "settings_economy", "settings_interview", "settings_sport", "settings_auto",
                        "settings_actual", "settings_national", "settings_blackChronicle", "settings_culture", "settings_bookIdea"
                        , "settings_regionWorld", "settings_magazine", "settings_lifestyle", "settings_curiosity",
                        "settings_tech", "settings_rtk", "settings_albanian", "settings_world", "settings_history", "no_category_with_id_19"
                        , "settings_bugajski", "settings_health", "settings_kitchen"};
                // Items before index 16 are never filtered. A category that is not a number, or
                // lies outside 0 to 22, throws here before any removal, so the catch leaves the
                // list whole.
                for (int i = 16; i < xmlList.size(); i++) {
                    if (!sharedPreferences.getBoolean(topics[Integer.parseInt(xmlList.get(i).getCategory())], true)) {
                        indexUnchoosedTopics.add(String.valueOf(i));
                    }
                }
                int k = 0;
                for (int j = 0; j < indexUnchoosedTopics.size(); j++) {

                    xmlList.remove(Integer.parseInt(indexUnchoosedTopics.get(j)) - k);
                    k++;

            }

        }catch(Exception ex){
            Log.i(TAG, ex.toString());
        }

    }

    /**
     * Shows cachedEntries as the last hasCachedItems call loaded it, so a caller runs that check
     * first, as both call sites do.
     */
    private void getCachedItems(){

        try {
            cache = new Cache();
            xmlList = cachedEntries;
            instantiateRecyclerView();
        }catch (Exception ex){
            Log.i(TAG, ex.toString());
        }
    }

    /**
     * Re-reads "Home_XML" on every call and keeps the result in cachedEntries. A failed read is
     * only logged and leaves cachedEntries as it was, which is empty until the first good read.
     */
    private boolean hasCachedItems() {
        cache = new Cache();
        try {
            cachedEntries = (List<ClassXML>) cache.readObject(getActivity(), "Home_XML");
        } catch (IOException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        Log.d("Cached", String.valueOf(cachedEntries.size()));
        for (ClassXML cached : cachedEntries) {
            Log.d("Cached", String.valueOf(cached.getId()));
        }
        return cachedEntries.size() > 0;
    }

    /**
     * Inflates the shared main menu with the share item hidden. Any exception is swallowed, and
     * the base method still runs.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        try {
            getActivity().getMenuInflater().inflate(R.menu.menu_main, menu);
            MenuItem item = menu.findItem(R.id.share);
            item.setVisible(false);
            getActivity().invalidateOptionsMenu();
        } catch (Exception ex) {
        }
        super.onCreateOptionsMenu(menu, menuInflater);
    }

}
