/*
 * Shows one news category as a two-column grid, filled by two chained background downloads of XML
 * feeds. When a connection was seen at creation and the view exists, fetchXML runs GetTopXML,
 * which reads the top feed into a single top item. Its onPostExecute then starts GetXML for the
 * list feed and passes that item's id as NotId. GetXML parses the rest into its own list, puts the
 * top item first and builds the adapter and grid on the UI thread. Swipe-to-refresh clears the
 * adapter and restarts the same chain, and the toolbar shows a title kept in default shared
 * preferences under the category number.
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
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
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
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class PagesFragment extends Fragment
{
    /**
     * Sent as Counter=20 in both the top feed URL and the list feed URL.
     */
    private static final int numberOfItems = 20;                              //Number of items
    /**
     * Written false on a worker thread when either parse loop reaches END_DOCUMENT without an
     * exception, and volatile so other threads see that write; nothing here sets it back to true.
     */
    public volatile boolean parsingPending =true;                             //Parsing not done yet
    /**
     * Sampled once in onCreate; it decides which layout onCreateView inflates and whether
     * onViewCreated starts a fetch, while getNewData checks the connection again on its own.
     */
    private boolean network = true;                                           //Have internet connection

    /**
     * Filled on a GetTopXML worker thread, then read on the UI thread by GetTopXML.onPostExecute
     * for the NotId parameter and by GetXML.onPostExecute as the first row.
     */
    private  ClassXML topItem;                                                //Store top news item

    /**
     * Read from the "Cat" argument; used as the ID query parameter and, turned into a string, as
     * the preference key of the page title.
     */
    private int cat;                                                          //Category to be shown
    private String type;                                                      //Type of data
    /**
     * Assigned in onViewCreated, which runs before onResume, so onResume can read the title from
     * it.
     */
    SharedPreferences sharedPreference;                                       //Stored preferences

    /**
     * Each GetXML run points this at its own items list before parsing, because parseXMLAndStoreIt
     * appends to whatever list this field holds.
     */
    private List<ClassXML> xmlList;                                           //List of XML items
    private List<ClassXML> data;                                              //Data to be shown

    private  ImageView logo;                                                  //The logo for toolbar

    /**
     * Kept so the navigation click can still reach the activity once getActivity() returns null.
     */
    private FragmentActivity fragmentActivity;                                //Current Fragment Activity
    private  TextView  pageTitle;                                             //Title of page
    private  Toolbar toolbar;                                                 //Toolbar

    private FragmentTransaction transaction;                                  //Fragment Transaction
    /**
     * Created again by each fetch task on its worker thread; the field is shared by both task
     * types.
     */
    private XmlPullParserFactory xmlFactoryObject;                            //Factory Object for parsing
    private FragmentManager manager;                                          //Fragment Manager for Recycle view
    private RecyclerView recyclerView;                                        //Recycler View with Adapter
    /**
     * Each finished GetXML replaces this with a new adapter over that fetch's list.
     */
    private AdapterNews adapterNews;                                          //Adapter

    /**
     * Found only when the connection layout was inflated; getNewData, which uses it, is reached
     * only through this container's refresh listener.
     */
    private SwipeRefreshLayout swipeContainer;                                //Layout to be refreshed
    private  View layout;                                                     //Layout to be shown

    //Sending list of XML items
    public void sendList(List<ClassXML> list)
    {
        // Only swaps the reference; the next GetXML run points the field at its own list again.
        xmlList = list;
    }

    //Creating the fragment
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //Getting the support toolbar from current activity
        try
        {
            // Both calls sit in the try, so a host that is not an AppCompatActivity, or has no
            // support action bar, only prints the exception instead of failing creation.
            setHasOptionsMenu(true);
            ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        }catch (Exception ex)
        {
            ex.printStackTrace();
        }

        //Checking internet connection
        network = isNetworkAvailable();

        Log.d("on", "Create");
        // Both lists start empty, so xmlList is not null before the first fetch assigns it.
        data = new ArrayList<>();
        xmlList = new ArrayList<>();
    }

    //Creating the view
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.i("ViewCreate", "Destroy");

        // Uses the connection state from onCreate; the no_connection layout gets no swipe
        // container, so no refresh listener is set for it.
        if (network) {
            //If there is internet connection
            layout = inflater.inflate(R.layout.layout_pages, container, false);
            layout.setBackgroundColor(Color.WHITE);
            swipeContainer = (SwipeRefreshLayout) layout.findViewById(R.id.swipeContainer);
            swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    // Called on the UI thread for each pull-down gesture.
                    getNewData();
                }
            });
        } else {
            //If there is no internet connection
            layout = inflater.inflate(R.layout.no_connection, container, false);
        }
        //Getting current toolbar and its object
        toolbar = (Toolbar) getActivity().findViewById(R.id.app_bar);
        // These views belong to the activity's toolbar, not to this fragment's layout, so they are
        // looked up through getActivity().
        logo = (ImageView) getActivity().findViewById(R.id.logo);
        pageTitle = (TextView) getActivity().findViewById(R.id.title_appbar);

        //Getting params for showing correct type of pages
        type = getArguments().getString("Type");
        // Arguments must be set before the fragment is shown; a missing "Cat" key gives 0, which
        // then goes into the URLs and the title key.
        cat = getArguments().getInt("Cat");

        return layout;
    }

    //Resuming the view ---> Setting title and listening for click back
    @Override
    public void onResume() {
        super.onResume();

        //Getting current fragment activity
        fragmentActivity = getActivity();

        //Setting drawer toggle false and onclick listener
        NavigationDrawerFragment.getToggle().setDrawerIndicatorEnabled(false);

        if (pageTitle != null) {
            // Same lookup as in onViewCreated, reapplied on each resume.
            pageTitle.setText(sharedPreference.getString(String.valueOf(cat), "UNDEFINED"));
        }

        if (toolbar != null) {
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Whether the fragment is still attached decides which activity reference
                    // handles Back.
                    if (getActivity() != null)
                    {
                        getActivity().getSupportFragmentManager().getBackStackEntryCount();
                        getActivity().onBackPressed();

                    } else {
                        fragmentActivity.getSupportFragmentManager().getBackStackEntryCount();
                        // Detached case: the toolbar is put back to its logo state by hand before
                        // Back is passed to the saved activity.
                        logo.setVisibility(View.VISIBLE);
                        pageTitle.setVisibility(View.INVISIBLE);
                        fragmentActivity.onBackPressed();
                    }
                }
            });
        }
        Log.i("prej lajmi", "dd");
    }

    //When View is created ---> Parse XML if the connection is okay
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {

        // Default preferences of the host; the key String.valueOf(cat) maps a category number to
        // its title, so for cat 3 the key is "3", and "UNDEFINED" shows when it is absent.
        sharedPreference = PreferenceManager
                .getDefaultSharedPreferences(getActivity());

        // Swaps the toolbar logo for the category title while this page is shown; the detached
        // Back path swaps them back.
        logo.setVisibility(View.INVISIBLE);

        pageTitle.setText(sharedPreference.getString(String.valueOf(cat), "UNDEFINED"));
        pageTitle.setVisibility(View.VISIBLE);

        // Starts the download chain only when the connection layout was inflated, since
        // GetXML.onPostExecute looks up pageRecycler in that layout.
        if(network){
            fetchXML();
        }
        super.onViewCreated(view, savedInstanceState);
    }

    //Perform changes on menu by hiding some of items
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        try{
            // findItem returns null when the menu has no share item; the exception that follows is
            // swallowed and the super call still runs.
            menu.findItem(R.id.share).setVisible(false);
            getActivity().invalidateOptionsMenu();
        }catch (Exception e){
        }
        super.onCreateOptionsMenu(menu, inflater);
    }
    //Getting new data by checking if there is internet connection
    public void getNewData()
    {
        // Checks the connection afresh rather than trusting the flag from onCreate.
        if(isNetworkAvailable()){
            try {
                // adapterNews stays null until the first list load finishes, and only a built one
                // is cleared.
                if (adapterNews != null) adapterNews.clearAll();                                 //First clear the adapter
                // Restarts the whole chain; GetXML.onPostExecute later replaces the cleared
                // adapter with a new one.
                fetchXML();                                                                      //Fetch XML data for page
            } catch (Exception ex) {}
        }else{
            Toast.makeText(getActivity(), getActivity().getString(R.string.no_internet_connection), Toast.LENGTH_LONG).show();
        }
        // Runs right after the task is started, not when it finishes, so the spinner stops before
        // the new data arrives.
        swipeContainer.setRefreshing(false);                                                     //Stopping refreshing
    }

    //When fragment started
    @Override
    public void onStart() {
        super.onStart();
    }

    //When view is destroyed
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Log.i("Destroy", "Destroy");
    }

    //Check for network availability
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when no network is active, which yields false.
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    //Sets the list of XML items
    public void setList(List<ClassXML> list) {
        this.xmlList = list;
        Log.i("te ", "lista");
    }

    //Starting to fetch the XML of the top item
    public void fetchXML (){
        // For cat 3 this requests Base_URL + Language +
        // "/xml_h/top.php?ID=3&Type=News&Counter=20"; AsyncTask.execute must be called on the UI
        // thread.
        new PagesFragment.GetTopXML().execute(APICONFIG.Base_URL + APICONFIG.Language + "/xml_h/top.php?ID=" + String.valueOf(cat) + "&Type=News&Counter=" + numberOfItems);
        Log.i("Linku" , APICONFIG.Base_URL + APICONFIG.Language + "/xml_h/top.php?ID=" + String.valueOf(cat) + "&Type=News&Counter=" + numberOfItems);
    }

    public void onStop() {
        super.onStop();
    }

    public void onPause() {
        super.onPause();
    }


    //Getting the top XML
    private class GetTopXML extends AsyncTask<String, Void, String>{

        /**
         * Returns null when no input stream could be opened, which tells onPostExecute not to
         * start the list fetch; otherwise it returns "" after parsing.
         */
        protected String doInBackground(String... urls){

            URL url = null;
            try {
                // A malformed URL is only logged and leaves url null.
                url = new URL(urls[0]);
                Log.i  ("Parsim i URL: ", url.toString());
            }catch(MalformedURLException ex){
                Log.i  ("Krijimi i lidhjes: :", ex.toString());
            }

            HttpURLConnection connection = null;
            try {
                connection = (HttpURLConnection) url.openConnection();
                // Read timeout 10 s, connect timeout 15 s, set before getResponseMessage sends the
                // request.
                connection.setReadTimeout(10000 /* milliseconds */);
                connection.setConnectTimeout(15000 /* milliseconds */);
                Log.i  ("Krijimi i lidhjes: :", connection.getResponseMessage());
            } catch (IOException e) {
                e.printStackTrace();
            }


            try {
                connection.setRequestMethod("GET");
                Log.i  ("Get metoda:", " GET");
            } catch (ProtocolException e) {
                e.printStackTrace();
            }

            // Starts the query
            Log.i  ("Setimi i inputit:", "mire");
            try {
                connection.connect();
                Log.i  ("Konektimi :", "good");
            }catch (IOException ex){
                Log.i  ("gabimi", ex.toString());
            }

            InputStream stream = null;

            try {
                // getInputStream throws IOException on an error response or a failed connection,
                // and the stream then stays null.
                stream = connection.getInputStream();
                Log.i  ("Streami: ", stream.toString());
            } catch (IOException e) {
                e.printStackTrace();
            }
            // Without a stream there is nothing to parse, and no top item to list the rest after.
            if (stream == null) {
                return null;
            }

            try {
                xmlFactoryObject = XmlPullParserFactory.newInstance();
            } catch (XmlPullParserException e) {
                e.printStackTrace();
            }

            XmlPullParser myParser = null;
            try {
                myParser = xmlFactoryObject.newPullParser();
                Log.i  ("Parseri: ", myParser.toString());
            } catch (XmlPullParserException e) {
                e.printStackTrace();
            }
            try {
                // With namespaces off, getName() gives tag names as written, such as "NewsID",
                // which the parse compares against.
                myParser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
                Log.i  ("Setimi i feature : ", "good");
            } catch (XmlPullParserException e) {
                e.printStackTrace();
            }
            try {
                // A null encoding lets the parser detect the encoding from the stream itself.
                myParser.setInput(stream, null);
                Log.i  ("SetInput:", myParser.toString());
            } catch (XmlPullParserException e) {
                e.printStackTrace();
            }

            //send to separate method for parsing and add to list
            parseTopXMLAndStoreIt(myParser);
            try {
                // Closed only after parsing, since the pull parser reads from this stream as it
                // advances.
                stream.close();
                Log.i  ("Mbyllja e streamit:", "good");
            } catch (IOException e) {
                e.printStackTrace();
            }
            return "";
        }

        protected void onPostExecute(String result) {

            // A null result means the top feed was not read, so the list fetch is not started and
            // the page stays empty.
            if (result == null) return;
            // NotId carries the top item's id, read from the field that doInBackground filled
            // before this UI-thread callback ran.
            new PagesFragment.GetXML().execute(APICONFIG.Base_URL + APICONFIG.Language + "/xml_h/rss.php?ID=" + String.valueOf(cat) + "&Type=News&Counter=" + numberOfItems + "&NotId=" +topItem.getId());
            Log.i("Linku" , APICONFIG.Base_URL + APICONFIG.Language + "/xml_h/rss.php?ID=" + String.valueOf(cat) + "&Type=News&Counter=" + numberOfItems + "&NotId=" +topItem.getId());
            Log.i("Fundi", "Erdha");
        }
    }

    //Parse the top XML for showing up
    public void parseTopXMLAndStoreIt(XmlPullParser myParser) {

        // A new object on each parse, shown to other threads only once filled. If the feed holds
        // several items, later values overwrite earlier ones.
        ClassXML topItem =  new ClassXML();
        Log.i("Erdha", myParser.toString());

        try {
            int event;
            String text = null;

            event = myParser.getEventType();
            // TEXT events keep the latest text and each known field END_TAG stores it, so
            // <Title>Storm</Title> sets the title to "Storm".
            while (event != XmlPullParser.END_DOCUMENT) {
                // getName() is null for TEXT events, but it is only compared in the START_TAG and
                // END_TAG branches.
                String tagName = myParser.getName();
                switch (event) {

                    case XmlPullParser.START_TAG:
                        if (tagName.equals("Item")) {
                        }

                        break;

                    case XmlPullParser.TEXT:
                        text = myParser.getText();
                        break;

                    case XmlPullParser.END_TAG:
                        // Tags other than the five fields, such as Item, pass through without
                        // effect.
                        if (tagName.equals("NewsID")) {
                            topItem.setId(text);
                            Log.i("Lageshtia", text);
                        }else{
                            if (tagName.equals("Photo")) {
                                Log.i("Lageshtia", text);
                                topItem.setPhoto(text);
                            }
                            else{
                                if (tagName.equals("Title")) {
                                    Log.i("Lageshtia", text);
                                    topItem.setTitle(text);
                                }
                                else{
                                    if (tagName.equals("DateTime")) {
                                        Log.i("Lageshtia", text);
                                        topItem.setDate(text);
                                    } else{
                                        if (tagName.equals("Cat")) {
                                            Log.i("Lageshtia", text);
                                            topItem.setCategory(text);
                                        }
                                    }
                                }
                            }
                        }

                        break;
                }
                event = myParser.next();
            }
            // Reached only when the whole document parsed without an exception.
            parsingPending = false;
        } catch (Exception e) {
            // A parse error keeps whatever fields were set before it.
            Log.i("gabim", e.toString());
            e.printStackTrace();
        }
        // Assigned after the try, so even a partly filled item replaces the previous one.
        this.topItem = topItem;
    }


    //Getting the XML for all news
    private class GetXML extends AsyncTask<String, Void, String>{

        // This fetch's own list, so a refresh started meanwhile neither appends to it nor changes
        // the one shown.
        private List<ClassXML> items = new ArrayList<>();

        /**
         * Returns "" both after parsing and when no stream opened, so in both cases onPostExecute
         * builds the list, which without a stream holds just the top item.
         */
        protected String doInBackground(String... urls){

            URL url = null;
            try {
                url = new URL(urls[0]);
                Log.i  ("Parsim i URL: ", url.toString());
            }catch(MalformedURLException ex){
                Log.i  ("Krijimi i lidhjes: :", ex.toString());
            }

            HttpURLConnection connection = null;
            try {
                connection = (HttpURLConnection) url.openConnection();
                connection.setReadTimeout(10000 /* milliseconds */);
                connection.setConnectTimeout(15000 /* milliseconds */);
                Log.i  ("Krijimi i lidhjes: :", connection.getResponseMessage());
            } catch (IOException e) {
                e.printStackTrace();
            }


            try {
                connection.setRequestMethod("GET");
                Log.i  ("Get metoda:", " GET");
            } catch (ProtocolException e) {
                e.printStackTrace();
            }

            // Starts the query
            Log.i  ("Setimi i inputit:", "mire");
            try {
                connection.connect();
                Log.i  ("Konektimi :", "good");
            }catch (IOException ex){
                Log.i  ("gabimi", ex.toString());
            }

            InputStream stream = null;

            try {
                stream = connection.getInputStream();
                Log.i  ("Streami: ", stream.toString());
            } catch (IOException e) {
                e.printStackTrace();
            }
            // Without a stream there is nothing to parse; the page shows the top item alone.
            if (stream == null) {
                return "";
            }

            try {
                xmlFactoryObject = XmlPullParserFactory.newInstance();
            } catch (XmlPullParserException e) {
                e.printStackTrace();
            }

            XmlPullParser myParser = null;
            try {
                myParser = xmlFactoryObject.newPullParser();
                Log.i  ("Parseri: ", myParser.toString());
            } catch (XmlPullParserException e) {
                e.printStackTrace();
            }
            try {
                myParser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
                Log.i  ("Setimi i feature : ", "good");
            } catch (XmlPullParserException e) {
                e.printStackTrace();
            }
            try {
                myParser.setInput(stream, null);
                Log.i  ("SetInput:", myParser.toString());
            } catch (XmlPullParserException e) {
                e.printStackTrace();
            }

            //send to separate method for parsing and add to list
            xmlList = items;
            // The appends go to items because xmlList was pointed at it on the line above.
            parseXMLAndStoreIt(myParser);
            try {
                stream.close();
                Log.i  ("Mbyllja e streamit:", "good");
            } catch (IOException e) {
                e.printStackTrace();
            }
            return "";
        }

        protected void onPostExecute(String result) {
            Log.i("ss" , "dss");

            // Inserted at index 0 so the top item is the first row, ahead of the parsed list
            // items.
            items.add(0 ,topItem);

            //Getting current fragment manager
            manager = getFragmentManager();
            // layout must be the connection layout here, as pageRecycler exists only there.
            recyclerView = (RecyclerView) layout.findViewById(R.id.pageRecycler);
            // A new adapter for each fetch; the previous one, cleared by getNewData on refresh, is
            // dropped.
            adapterNews = new AdapterNews(getActivity(), items, manager);
            recyclerView.setAdapter(adapterNews);


            // Two columns. The big photo row spans both and a small photo row takes one.
            GridLayoutManager gridLayoutManager =  new GridLayoutManager(getActivity(), 2);
            gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    // Reads the view type from the adapter field, so the lookup follows the newest
                    // adapter; if row 0 is a big photo and rows 1 and 2 are small, row 0 fills a
                    // line and rows 1 and 2 share the next.
                    switch (adapterNews.getItemViewType(position)){
                        case AdapterNews.BIG_PHOTO_VIEWTYPE:
                            return 2;       //Double span for the big photo
                        case AdapterNews.SMALL_PHOTO_VIEWTYPE:
                            return 1;       //Single span for a small photo
                        default:
                            return -1 ;
                    }
                }
            });

            //Setting up the layout manager
            recyclerView.setLayoutManager(gridLayoutManager);
            Log.i("Fundi", "Erdha");
        }
    }

    //Parse the xml when getting the news
    public void parseXMLAndStoreIt(XmlPullParser myParser) {

        Log.i("Erdha", myParser.toString());

        // Starts at -1 so the first Item start tag moves it to 0, the index of the entry just
        // added; after three Items it is 2.
        int index = -1;

        try {
            int event;
            String text = null;

            event = myParser.getEventType();
            while (event != XmlPullParser.END_DOCUMENT) {
                String tagName = myParser.getName();
                switch (event) {

                    case XmlPullParser.START_TAG:
                        // Each Item start opens a new entry, and the field end tags that follow
                        // fill the entry opened last.
                        if (tagName.equals("Item")) {
                            xmlList.add(new ClassXML());
                            index++;
                        }

                        break;

                    case XmlPullParser.TEXT:
                        text = myParser.getText();
                        break;

                    case XmlPullParser.END_TAG:
                        if (tagName.equals("NewsID")) {
                            // A field end tag before any Item start would call get(-1); the
                            // IndexOutOfBoundsException lands in the catch and stops the parse.
                            xmlList.get(index).setId(text);
                            Log.i("Lageshtia", text);
                        }else{
                            if (tagName.equals("Photo")) {
                                Log.i("Lageshtia", text);
                                xmlList.get(index).setPhoto(text);
                            }
                            else{
                                if (tagName.equals("Title")) {
                                    Log.i("Lageshtia", text);
                                    xmlList.get(index).setTitle(text);
                                }
                                else{
                                    if (tagName.equals("DateTime")) {
                                        Log.i("Lageshtia", text);
                                        xmlList.get(index).setDate(text);
                                    } else{
                                        if (tagName.equals("Cat")) {
                                            Log.i("Lageshtia", text);
                                            xmlList.get(index).setCategory(text);
                                        }
                                    }
                                }
                            }
                        }

                        break;
                }
                event = myParser.next();
            }
            // Set only when every event up to END_DOCUMENT was handled.
            parsingPending = false;
        } catch (Exception e) {
            // Entries added before the error stay in the list and are shown.
            Log.i("gabim", e.toString());
            e.printStackTrace();
        }
    }
}
