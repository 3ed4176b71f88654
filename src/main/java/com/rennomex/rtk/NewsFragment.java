/*
 * Shows one news article with four other items from the same category beneath it, loading both
 * from XML feeds over HTTP. When the network is up, onCreateView reads the Cat and Id arguments
 * and starts GetXML, which parses the list feed into xmlList off the main thread. Its
 * onPostExecute calls displayLastItems, which starts GetContentOnline for the article itself and
 * fills the four thumbnails. GetContentOnline parses the article into the FromXML fields, and its
 * onPostExecute writes them to the views. Tapping a thumbnail or its title stacks a new instance
 * for that item on top of this one, while default shared preferences hold the parent tag, the
 * current id and category titles keyed by category.
 */
package com.rennomex.rtk;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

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

/**
 * One instance per opened article; its arguments bundle must hold an int Cat and strings Id and
 * TAG, as clickAnotherNews builds it.
 */
public class NewsFragment extends Fragment {

    private FrameLayout frameLayout;

    /**
     * The article id from the Id argument; it selects the article in news.php and is excluded from
     * the list query through NotId.
     */
    private String Id;
    /**
     * Category number from the Cat argument; it picks the list feed and, as a string, the
     * preference key for the page title.
     */
    private int cat;
    View layout;
    /**
     * Static, so every instance shares it and the last instance to read its arguments overwrites
     * it.
     */
    private static String tagFromParentFragment;
    /**
     * Both the Counter sent to the list feed and the number of thumbnail slots; displayLastItems
     * reads indices 0 to 3 directly.
     */
    private static final int numberOfItems = 4;
    private Typeface titleFont;
    private Typeface contentFont;
    private Typeface dateFont;

    /**
     * These six are filled by parseXML on the background thread of GetContentOnline and read in
     * its onPostExecute on the main thread.
     */
    private String titleFromXML;
    private String subTitleFromXML;
    private String contentFromXML;
    private String photoFromXML;
    private String dateFromXML;
    private String categoryFromXML;

    private ImageView image;
    private ImageView othersImage1;
    private ImageView othersImage2;
    private ImageView othersImage3;
    private ImageView othersImage4;

    private TextView title;
    private TextView othersTitle1;
    private TextView othersTitle2;
    private TextView othersTitle3;
    private TextView othersTitle4;

    private WebView contentWebView;
    private TextView content;
    private TextView subtitle;
    private TextView date;

    private Toolbar toolbar;
    private TextView pageTitle;
    private ImageView logo;
    FragmentTransaction transaction;
    FragmentManager manager;
    private FragmentActivity fragmentActivity;
    /**
     * Starts true, and resize sets it false on its first call.
     */
    private boolean redraw = true;
    /**
     * False until the WebView's first navigation; after that every later navigation is handed to
     * an outside viewer.
     */
    private boolean openBrowser = false;

    private SharedPreferences sharedPreferences;

    /**
     * Shared by both tasks; each doInBackground replaces it with a fresh factory before building
     * its parser.
     */
    private XmlPullParserFactory xmlFactoryObject;
    /**
     * Volatile because the parsers set it from a background thread; it turns false only when a
     * parser reaches END_DOCUMENT without an exception, and nothing sets it back to true.
     */
    public volatile boolean parsingPending = true;

    /**
     * The other items from the list feed in document order; index i feeds thumbnail slot i+1 and
     * its two click handlers.
     */
    private List<ClassXML> xmlList;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        // Created before onCreateView, so the click handlers and the parser always have a list,
        // empty until GetXML fills it.
        xmlList = new ArrayList<>();


        Log.d("qitu jom","yes");

        try {

            // Hides the drawer icon so the toolbar can show the up arrow enabled just after. An
            // exception at any step skips the rest of this block, which can leave the fonts or
            // sharedPreferences unset.
            NavigationDrawerFragment.getToggle().setDrawerIndicatorEnabled(false);

            setHasOptionsMenu(true);
            ((AppCompatActivity)getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);

            // Loaded once per instance from the app assets; titleFont goes to the title, subtitle
            // and thumbnail titles, dateFont to the date.
            titleFont = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Montserrat-Bold.ttf");
            contentFont=  Typeface.createFromAsset(getActivity().getAssets(), "fonts/OpenSans-Regular.ttf");
            dateFont = Typeface.createFromAsset(getActivity().getAssets(), "fonts/OpenSans-Italic.ttf");

            sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());

        }
        catch (Exception e) {
            e.printStackTrace();
        }

        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Without a connection only the no_connection layout is inflated and none of the article
        // views are looked up, so those fields stay null; onViewCreated repeats the check before
        // touching them.
        if(isNetworkAvailable()) {

            layout = inflater.inflate(R.layout.layout_news, container, false);
            layout.setBackgroundColor(Color.WHITE);

            // getInt returns 0 when Cat is missing from the arguments.
            cat = this.getArguments().getInt("Cat");
            tagFromParentFragment = this.getArguments().getString("TAG");

            // Stores the parent tag under fragmentTag; commit writes synchronously on the main
            // thread.
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString("fragmentTag", tagFromParentFragment);
            editor.commit();

            // A missing Id gives null, which the URL strings built later render as the text null.
            Id = this.getArguments().getString("Id");

            // Starting the task before the lookups below works because onPostExecute runs on the
            // main thread, which is busy in this method, so every view is assigned before
            // displayLastItems reads it.
            fetchXML();

            // The activity's content frame; its width sizes both image kinds, so it needs to be
            // laid out when the tasks finish, otherwise getWidth returns 0.
            frameLayout = (FrameLayout) getActivity().findViewById(R.id.main_content);

            image = (ImageView) layout.findViewById(R.id.contentImageView);

            othersImage1 = (ImageView) layout.findViewById(R.id.othersImage1);
            othersImage2 = (ImageView) layout.findViewById(R.id.othersImage2);
            othersImage3 = (ImageView) layout.findViewById(R.id.othersImage3);
            othersImage4 = (ImageView) layout.findViewById(R.id.othersImage4);

            title = (TextView) layout.findViewById(R.id.contentTitle);

            othersTitle1 = (TextView) layout.findViewById(R.id.othersTitle1);
            othersTitle2 = (TextView) layout.findViewById(R.id.othersTitle2);
            othersTitle3 = (TextView) layout.findViewById(R.id.othersTitle3);
            othersTitle4 = (TextView) layout.findViewById(R.id.othersTitle4);

            contentWebView = (WebView) layout.findViewById(R.id.contentWebView);
            content = (TextView) layout.findViewById(R.id.contentText);

            subtitle = (TextView) layout.findViewById(R.id.contentSubtitle);
            date = (TextView) layout.findViewById(R.id.contentDate);

            // Each of the eight listeners opens the item at its slot index; while the list holds
            // fewer items than that, get throws and the tap is ignored.
            othersImage1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        String newsIdToBeOpened = xmlList.get(0).getId();
                        clickAnotherNews(newsIdToBeOpened);
                    }
                    catch (Exception e) {

                    }
                }
            });

            othersImage2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    try {
                        String newsIdToBeOpened = xmlList.get(1).getId();
                        clickAnotherNews(newsIdToBeOpened);
                    }
                    catch (Exception e) {

                    }
                }
            });

            othersImage3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        String newsIdToBeOpened = xmlList.get(2).getId();
                        clickAnotherNews(newsIdToBeOpened);
                    }
                    catch (Exception e) {

                    }
                }
            });

            othersImage4.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        String newsIdToBeOpened = xmlList.get(3).getId();
                        clickAnotherNews(newsIdToBeOpened);
                    }
                    catch (Exception e) {

                    }
                }
            });

            othersTitle1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        String newsIdToBeOpened = xmlList.get(0).getId();
                        clickAnotherNews(newsIdToBeOpened);
                    }
                    catch (Exception e) {

                    }
                }
            });

            othersTitle2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    try {
                        String newsIdToBeOpened = xmlList.get(1).getId();
                        clickAnotherNews(newsIdToBeOpened);
                    }
                    catch (Exception e) {

                    }
                }
            });

            othersTitle3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    try {
                        String newsIdToBeOpened = xmlList.get(2).getId();
                        clickAnotherNews(newsIdToBeOpened);
                    }
                    catch (Exception e) {

                    }
                }
            });

            othersTitle4.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    try {
                        String newsIdToBeOpened = xmlList.get(3).getId();
                        clickAnotherNews(newsIdToBeOpened);
                    }
                    catch (Exception e) {

                    }
                }
            });

        }
        else {
            layout = inflater.inflate(R.layout.no_connection, container, false);
        }

        // Looked up in both branches because onViewCreated and onResume use them whether or not
        // the network was up.
        toolbar = (Toolbar) getActivity().findViewById(R.id.app_bar);
        logo = (ImageView) getActivity().findViewById(R.id.logo);
        pageTitle = (TextView) getActivity().findViewById(R.id.title_appbar);

        return layout;


    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {

        // Hides the app logo and shows the text title, which onResume and GetContentOnline fill.
        logo.setVisibility(View.INVISIBLE);
        pageTitle.setVisibility(View.VISIBLE);

        // Same check as onCreateView, so the typefaces are set only when the news layout and its
        // views exist.
        if(isNetworkAvailable()) {
            title.setTypeface(titleFont);
            subtitle.setTypeface(titleFont);
            othersTitle1.setTypeface(titleFont);
            othersTitle2.setTypeface(titleFont);
            othersTitle3.setTypeface(titleFont);
            othersTitle4.setTypeface(titleFont);

            date.setTypeface(dateFont);
        }

        super.onActivityCreated(savedInstanceState);

    }

    @Override
    public void onResume() {
        super.onResume();

        // Records under currentNewsId the id of the article shown, each time this fragment
        // resumes.
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("currentNewsId", Id);
        editor.commit();

        logo.setVisibility(View.INVISIBLE);
        pageTitle.setVisibility(View.VISIBLE);

        NavigationDrawerFragment.getToggle().setDrawerIndicatorEnabled(false);

        // The flag is already set by onCreate unless its try block failed before that call; then
        // this sets it together with the up arrow.
        if (!hasOptionsMenu()) {
            setHasOptionsMenu(true);
            ((AppCompatActivity)getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        // Shows the title stored under the category number, for example key "5" for Cat 5, or
        // UNDEFINED when none is stored; GetContentOnline later replaces it using the category
        // read from the article.
        if (pageTitle != null)
            pageTitle.setText(sharedPreferences.getString(String.valueOf(cat), "UNDEFINED"));


        // Keeps the activity so the back handler below still works after detach, when getActivity
        // returns null.
        if (fragmentActivity == null)
            fragmentActivity = getActivity();

        if (toolbar != null) {

            // Replaces the toolbar's navigation click so the up arrow acts as a back press; the
            // listener stays until another one is set on the toolbar.
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if(getActivity() !=null) {
                        getActivity().getSupportFragmentManager().getBackStackEntryCount();
                        getActivity().onBackPressed();
                    }
                    else {

                        // When detached, it restores the logo and hides the title itself before
                        // going back through the saved activity.
                        fragmentActivity.getSupportFragmentManager().getBackStackEntryCount();
                        logo.setVisibility(View.VISIBLE);
                        pageTitle.setVisibility(View.INVISIBLE);
                        fragmentActivity.onBackPressed();
                    }
                }
            });

        }

    }

    /**
     * Linear search of xmlList for the first item whose id equals get; returns null when none
     * matches or the list is empty.
     */
    public ClassXML getObject(String get) {
        for (int i = 0; i < xmlList.size(); i++) {
            if (xmlList.get(i).getId().equals(get))
                return xmlList.get(i);
        }
        return null;
    }

    /**
     * Stores the context for the back handler; it must be a FragmentActivity or the cast throws
     * ClassCastException.
     */
    public void sendActivity(Context context) {
        fragmentActivity = (FragmentActivity) context;
    }

    /**
     * Turns off the drawer indicator on the given toggle, as onCreate does with the shared one.
     */
    public void sendToggle(ActionBarDrawerToggle toggle) {
        toggle.setDrawerIndicatorEnabled(false);
        Log.i("toggle", "Something");
    }


    /**
     * Reads one article document and keeps six fields. text holds the latest TEXT event, so at a
     * recognised end tag the field takes the element's text: <Title>Hi</Title> sets titleFromXML
     * to Hi. Other tags are ignored, and a repeated tag overwrites the earlier value. An exception
     * stops parsing, keeps the fields filled so far and skips clearing parsingPending.
     */
    public void parseXML ( XmlPullParser myParser ) {
        Log.i("Erdha", myParser.toString());
        try {
            int event;
            String text = null;

            event = myParser.getEventType();

            while (event != XmlPullParser.END_DOCUMENT) {
                // getName is null for TEXT events but is compared only on END_TAG, where it holds
                // the tag name.
                String myNode = myParser.getName();
                switch (event) {
                    case XmlPullParser.START_TAG:

                        break;

                    case XmlPullParser.TEXT:

                        text = myParser.getText();
                        break;

                    case XmlPullParser.END_TAG:

                        if (myNode.equals("Content")) {
                            contentFromXML = text;
                        } else if (myNode.equals("SubTitle")) {
                            subTitleFromXML = text;
                        } else if (myNode.equals("Photo")) {
                            photoFromXML = text;
                        } else if (myNode.equals("DateTime")) {
                            dateFromXML = text;
                        } else if (myNode.equals("Title")) {
                            titleFromXML = text;
                        } else if (myNode.equals("Cat")) {
                            categoryFromXML = text;
                        }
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
     * Builds the list-feed query from cat, numberOfItems and Id, so both need to be read from the
     * arguments first; Cat 5 and Id 12 ask for ID=5&Type=News&Counter=4&NotId=12. The task runs
     * asynchronously and this returns at once.
     */
    public void fetchXML() {
        Log.i("KategoriID", String.valueOf(cat));

        new GetXML().execute(APICONFIG.Base_URL + APICONFIG.Language + "/xml_h/rss.php?ID=" + String.valueOf(cat)
                + "&Type=News&Counter=" + String.valueOf(numberOfItems) + "&NotId="  + Id);

        Log.i("NewsLinkUrl", APICONFIG.Base_URL + APICONFIG.Language + "/xml_h/rss.php?ID=" + String.valueOf(cat)
                + "&Type=News&Counter=" + String.valueOf(numberOfItems) + "&NotId="  + Id);

    }

    /**
     * Builds xmlList from the list feed: each Item start tag appends an empty ClassXML and moves
     * index to it, and the field end tags that follow write into that last item. With two Item
     * elements the entries land at 0 and 1, and a field missing from an item leaves its setter
     * uncalled. Runs on the GetXML background thread and appends to whatever the list already
     * holds.
     */
    public void parseXMLAndStoreIt ( XmlPullParser myParser ) {

        Log.i("Erdha", myParser.toString());

        try {
            int event;
            String text = null;
            // Starts at -1 so the first Item start tag makes it 0. A field end tag before any Item
            // asks for position -1; the throw is caught, parsing stops there and parsingPending
            // stays true.
            int index = -1;

            event = myParser.getEventType();

            while (event != XmlPullParser.END_DOCUMENT) {
                String name = myParser.getName();
                switch (event) {
                    case XmlPullParser.START_TAG:
                        if (name.equals("Item")) {
                            xmlList.add(new ClassXML());
                            index++;
                        }
                        break;

                    case XmlPullParser.TEXT:

                        text = myParser.getText();
                        break;

                    case XmlPullParser.END_TAG:

                        if (name.equals("NewsID")) {
                            xmlList.get(index).setId(text);
                            Log.i("Lageshtia", text);
                        } else if (name.equals("Photo")) {
                            Log.i("Lageshtia", text);
                            xmlList.get(index).setPhoto(text);
                        } else if (name.equals("Title")) {
                            Log.i("Lageshtia", text);
                            xmlList.get(index).setTitle(text);
                        } else if (name.equals("DateTime")) {
                            Log.i("Lageshtia", text);
                            xmlList.get(index).setDate(text);
                        } else if (name.equals("Cat")) {
                            Log.i("Lageshtia", text);
                            xmlList.get(index).setCategory(text);
                        }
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
     * Fetches and parses the list feed off the main thread, then hands off to displayLastItems on
     * the main thread.
     */
    private class GetXML extends AsyncTask<String, Void, String> {

        /**
         * Runs off the main thread. The read timeout is 10 s and the connect timeout 15 s, set
         * before getResponseMessage sends the request. onPostExecute ignores the returned string.
         */
        @Override
        protected String doInBackground(String... urls) {
            URL url = null;
            try {
                url = new URL(urls[0]);
                Log.i("Parsim i URL: ", url.toString());
            } catch (MalformedURLException e) {
                Log.i("Krijimi i lidhjes: :", e.toString());
            }
            HttpURLConnection conn = null;
            try {
                conn = (HttpURLConnection) url.openConnection();
                conn.setReadTimeout(10000 /* milliseconds */);
                conn.setConnectTimeout(15000 /* milliseconds */);
                Log.i("Krijimi i lidhjes: :", conn.getResponseMessage());
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                conn.setRequestMethod("GET");
                Log.i("Get metoda:", " GET");
            } catch (ProtocolException e) {
                e.printStackTrace();
            }
            Log.i("Setimi i inputit:", "mire");

            try {
                conn.connect();
                Log.i("Konektimi :", "good");
            } catch (IOException e) {
                Log.i("gabimi", e.toString());
            }
            InputStream stream = null;
            try {
                // For a failed connection or an HTTP error status getInputStream throws, so stream
                // stays null for the check below.
                stream = conn.getInputStream();
                Log.i("Streami: ", stream.toString());
            } catch (IOException e) {
                e.printStackTrace();
            }
            // Without a stream there is nothing to parse; the article is still fetched.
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
                Log.i("Parseri: ", myParser.toString());
            } catch (XmlPullParserException e) {
                e.printStackTrace();
            }
            try {
                // With namespaces off, getName returns the raw tag text such as Item or NewsID,
                // which is what the parse methods compare against.
                myParser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
                Log.i("Setimi i feature : ", "good");
            } catch (XmlPullParserException e) {
                e.printStackTrace();
            }
            try {
                // A null encoding lets the parser detect it from the XML declaration or the stream
                // bytes.
                myParser.setInput(stream, null);
                Log.i("SetInput:", myParser.toString());
            } catch (XmlPullParserException e) {
                e.printStackTrace();
            }

            // Runs on this background thread; AsyncTask makes the filled xmlList visible to
            // onPostExecute on the main thread.
            parseXMLAndStoreIt(myParser);
            try {
                // Closed only after parsing because the pull parser reads lazily from the stream.
                stream.close();
                Log.i("Mbyllja e streamit:", "good");

            } catch (IOException e) {
                e.printStackTrace();
            }
            return "";
        }


        @Override
        protected void onPostExecute(String result) {

            Log.i("ss", "dss");
            try {
                displayLastItems();
                Log.i("Fundi", "Erdha");
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Fetches and parses the single article from news.php, then writes its fields into the views
     * on the main thread; the result is null only when no stream was obtained.
     */
    private class GetContentOnline extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... urls) {
            URL url = null;
            try {
                url = new URL(urls[0]);
                Log.i("Parsim i URL: ", url.toString());
            } catch (MalformedURLException e) {
                Log.i("Krijimi i lidhjes: :", e.toString());
            }
            HttpURLConnection conn = null;
            try {
                conn = (HttpURLConnection) url.openConnection();
                conn.setReadTimeout(10000 /* milliseconds */);
                conn.setConnectTimeout(15000 /* milliseconds */);
                Log.i("Krijimi i lidhjes: :", conn.getResponseMessage());
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                conn.setRequestMethod("GET");
                Log.i("Get metoda:", " GET");
            } catch (ProtocolException e) {
                e.printStackTrace();
            }
            Log.i("Setimi i inputit:", "mire");

            try {
                conn.connect();
                Log.i("Konektimi :", "good");
            } catch (IOException e) {
                Log.i("gabimi", e.toString());
            }
            InputStream stream = null;
            try {
                stream = conn.getInputStream();
                Log.i("Streami: ", stream.toString());
            } catch (IOException e) {
                e.printStackTrace();
            }
            // Without a stream there is no article to show.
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
                Log.i("Parseri: ", myParser.toString());
            } catch (XmlPullParserException e) {
                e.printStackTrace();
            }
            try {
                myParser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
                Log.i("Setimi i feature : ", "good");
            } catch (XmlPullParserException e) {
                e.printStackTrace();
            }
            try {
                myParser.setInput(stream, null);
                Log.i("SetInput:", myParser.toString());
            } catch (XmlPullParserException e) {
                e.printStackTrace();
            }

            // Fills the FromXML fields on this thread; onPostExecute reads them after this method
            // returns.
            parseXML(myParser);
            try {
                stream.close();
                Log.i("Mbyllja e streamit:", "good");

            } catch (IOException e) {
                e.printStackTrace();
            }
            return "";
        }

        @Override
        protected void onPostExecute(String result) {

            // null means no stream, so the layout keeps its empty views and the page title set in
            // onResume.
            if (result == null) return;
            // Switches the page title to the one stored for the article's own Cat text, or
            // UNDEFINED when none is stored.
            pageTitle.setText(sharedPreferences.getString(categoryFromXML, "UNDEFINED"));

            String content = "";

            try {
                content = contentFromXML;
                // Strips literal CDATA markers, then every tag matched non-greedily from < to the
                // next >, so "<p>Hi <b>there</b></p>" becomes "Hi there"; trim then drops
                // surrounding whitespace.
                content = content.replaceAll("<!\\[CDATA\\[", "");
                content = content.replaceAll("\\]\\]>", "");
                content = content.replaceAll("\\<.*?>", "");
                content = content.trim();

            } catch (Exception e) {
                e.printStackTrace();
            }

            NewsFragment.this.content.setText(content);

            try {
                // The three setters share one try, so a failure in reArrangeDate leaves title and
                // subtitle set but the date unchanged.
                subtitle.setText(subTitleFromXML);
                title.setText(titleFromXML);
                date.setText(reArrangeDate(dateFromXML));
            }
            catch (Exception e) {
                e.printStackTrace();
            }

            try {
                // Sized to the full frame width by the content_image_view height and
                // center-cropped to fill it; Picasso loads asynchronously into image.
                int width = frameLayout.getWidth();

                int height = (int) getResources().getDimension(R.dimen.content_image_view);

                Picasso.with(getActivity()).load(photoFromXML).resize(width, height).centerCrop().into(image);
            }

            catch (Exception e) {
                e.printStackTrace();
            }


            Log.i("ss", "dss");
            Log.i("Fundi", "Erdha");


        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        try {
            // Shows the share item of the menu the activity inflated; when the item is absent
            // findItem returns null and the exception is swallowed. invalidateOptionsMenu asks the
            // activity to rebuild the menu.
            menu.findItem(R.id.share).setVisible(true);
            getActivity().invalidateOptionsMenu();
        }
        catch (Exception e) {

        }

        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * True only when there is an active network that reports itself connected.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    /**
     * Runs on the main thread from GetXML.onPostExecute. Each thumbnail is half the frame width
     * minus the left margin: width 1080 px and margin 32 px give 540 - 32 = 508 px, at the
     * content_others_height height.
     */
    private void displayLastItems() {

        int width = frameLayout.getWidth();

        int height = (int) getResources().getDimension(R.dimen.content_others_height);

        int deductedPadding = (int) getResources().getDimension(R.dimen.content_margin_left);

        int newSize = width/2 - deductedPadding;


        // Started before the list is read, so the article still loads when fewer than four items
        // came back and the get calls below throw.
        new GetContentOnline().execute(APICONFIG.Base_URL + APICONFIG.Language +  "/xml_h/news.php?ID=" + Id);

        Log.i("OnlineContentLink" , APICONFIG.Base_URL + APICONFIG.Language +  "/xml_h/news.php?ID=" + Id);
        // Slots are filled in order, so with two items slots 1 and 2 are filled, get(2) throws,
        // and slots 3 and 4 stay as laid out.
        othersTitle1.setText(xmlList.get(0).getTitle());
        Picasso.with(getActivity()).load(xmlList.get(0).getPhoto()).resize(newSize, height)
                .centerCrop().into(othersImage1);

        othersTitle2.setText(xmlList.get(1).getTitle());
        Picasso.with(getActivity()).load(xmlList.get(1).getPhoto()).resize(newSize, height)
                .centerCrop().into(othersImage2);

        othersTitle3.setText(xmlList.get(2).getTitle());
        Picasso.with(getActivity()).load(xmlList.get(2).getPhoto()).resize(newSize, height)
                .centerCrop().into(othersImage3);

        othersTitle4.setText(xmlList.get(3).getTitle());
        Picasso.with(getActivity()).load(xmlList.get(3).getPhoto()).resize(newSize, height)
                .centerCrop().into(othersImage4);
    }

    /**
     * Reorders a "date time" string into "time / date" with dashes turned into dots, so "x-y-z
     * hh:mm" gives "hh:mm / x.y.z". Input without a space throws ArrayIndexOutOfBoundsException,
     * null throws NullPointerException, and text after a second space is dropped.
     */
    public String reArrangeDate(String date) {

        String[] dateAndTime = date.split(" ");
        dateAndTime[0] = dateAndTime[0].replace('-','.');

        return dateAndTime[1] + " / " + dateAndTime[0];
    }

    /**
     * Opens another item by stacking a new instance with its id, this fragment's category and TAG
     * ContentFragment. add leaves this fragment beneath the new one, and addToBackStack lets a
     * back press pop back to it. The new instance repeats the whole load for its own id.
     */
    public void clickAnotherNews(String newsIdToBeOpened) {
        Bundle bundle = new Bundle();
        bundle.putString("Id", newsIdToBeOpened);
        bundle.putInt("Cat", cat);
        bundle.putString("TAG", "ContentFragment");

        NewsFragment myFragment = new NewsFragment();
        myFragment.setArguments(bundle);

        manager = getFragmentManager();
        transaction = manager.beginTransaction();

        transaction.add(R.id.main_content,myFragment, "NewsFragment");
        transaction.addToBackStack(null);
        transaction.commit();
    }

    /**
     * Configures the WebView, then loads html into it as a UTF-8 text/html page.
     */
    private void loadWebView(String html) {

        setupWebView();

        contentWebView.loadData(html,"text/html",   "UTF-8");

    }

    @JavascriptInterface
    private void setupWebView() {

        // JavaScript is needed for the resize call injected in onPageFinished.
        contentWebView.getSettings().setJavaScriptEnabled(true);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // The method exists only from Lollipop, API 21.
            contentWebView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }

        contentWebView.setWebViewClient(new WebViewClient() {


            @Override
            public void onPageFinished(WebView view, String url) {

                // Runs script in the page that passes the body height to resize through the MyApp
                // bridge registered below.
                contentWebView.loadUrl("javascript:MyApp.resize(document.body.getBoundingClientRect().height)");

                super.onPageFinished(view, url);
            }


            // The first load stays in the WebView, later links open in the browser
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true cancels the WebView's own navigation; returning false lets it
                // load the URL itself.
                Log.i("ContentValues", "WebviewUrl: " + url);
                if (openBrowser) {
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        // A failure such as no app able to view the URL is logged, and the
                        // navigation is still cancelled.
                        getActivity().startActivity(intent);
                    } catch (Exception e) {
                        Log.i("ContentValues", e.toString());
                    }
                    return true;
                } else openBrowser = true;
                return false;
            }
        });
        // Exposes this fragment to page scripts as MyApp; only methods annotated
        // @JavascriptInterface, such as resize, are callable from the page.
        contentWebView.addJavascriptInterface(this, "MyApp");
    }

    @JavascriptInterface
    public void resize(final float height) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (redraw) {

                    redraw = false;

                }
            }
        });
    }


}
