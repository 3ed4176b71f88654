/*
 * Live screen with buttons for four TV channels, two radio streams and one special-event player.
 * Each TV button first asks the server whether that channel may be streamed: an AsyncTask fetches
 * an XML answer off the main thread, parseXML copies its Active value into the shared isActive
 * field, and onPostExecute opens the stream in an external video player only when that value is 1,
 * otherwise it shows a toast. Radio buttons skip this check and open RadioPlayer directly. The
 * event button stacks a WorldCupPlayer fragment. While open, the fragment stores an isFullScreen
 * flag in the default shared preferences and takes over the activity's toolbar title, logo and
 * navigation button.
 */
package com.rennomex.rtk;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * One onClick method serves all seven buttons, telling them apart by view id.
 */
public class LiveFragment extends Fragment implements View.OnClickListener {
    private Button tv1, tv2, tv3, tv4, worldCup, radio1, radio2;
    private TextView welcomeText, pageTitle;
    private ImageView logo;
    private Typeface textFont;
    private SharedPreferences sharedPreferences;
    private Toolbar toolbar;
    FragmentTransaction transaction;
    FragmentManager manager;
    private XmlPullParserFactory xmlFactoryObject;
    /**
     * The TV addresses are HLS playlists (.m3u8), passed unchanged to the video player once the
     * channel check allows playback.
     */
    private String tv1Address = "http://203.0.113.10:8081/live/tv1/playlist.m3u8";
    private String tv2Address = "http://203.0.113.10:8081/live/tv2/playlist.m3u8";
    private String tv3Address = "http://203.0.113.10:8081/live/tv3/playlist.m3u8";
    private String tv4Address = "http://203.0.113.10:8081/live/tv4/playlist.m3u8";
    private String radio1Address = "http://stream1.radio.example:1935/radiostream/radio1.stream/playlist.m3u8";
    private String radio2Address = "http://stream2.radio.example:1935/radiostream/radio2.stream/playlist.m3u8";
    /**
     * Written by parseXML on the background thread and read in onPostExecute on the main thread.
     * Only the value 1 opens a stream. Each check resets it to 0 first.
     */
    private int isActive = 0;

    /**
     * Starts true. It becomes false only when parseXML reaches the end of the document without an
     * exception, and nothing here sets it back to true.
     */
    public volatile boolean parsingPending = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());

        //Ruajme ne shared preferences vleren e cila nese true do te thote qe ne MainActivity duhet
        //te fshihet appbar dhe te permirsohet layouti per video
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // commit writes synchronously, so the flag is stored before this method returns and before
        // the view is built.
        editor.putBoolean("isFullScreen", true);
        editor.commit();

        //Typeface
        textFont = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Montserrat-Regular.ttf");
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();

        //Disable drawer indicator
        NavigationDrawerFragment.getToggle().setDrawerIndicatorEnabled(false);

        //Shfaqim title livestream
        if (pageTitle != null) {
            // pageTitle is assigned only in onCreateView, hence the null check.
            pageTitle.setText("LIVESTREAM");
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.layout_live, container, false);


        //Enabled toggle drawer
        NavigationDrawerFragment.getToggle().setDrawerIndicatorEnabled(true);


        //Instancimi i element
        welcomeText = (TextView) view.findViewById(R.id.welcomeTextView);
        tv1 = (Button) view.findViewById(R.id.liveStreamTV1);
        tv2 = (Button) view.findViewById(R.id.liveStreamTV2);
        tv3 = (Button) view.findViewById(R.id.liveStreamTV3);
        tv4 = (Button) view.findViewById(R.id.liveStreamTV4);
        radio1 = (Button) view.findViewById(R.id.liveStreamRadio1);
        radio2 = (Button) view.findViewById(R.id.liveStreamRadio2);
        worldCup = (Button) view.findViewById(R.id.liveStreamWorldCup);

        //Listener per click
        tv1.setOnClickListener(this);
        tv2.setOnClickListener(this);
        tv3.setOnClickListener(this);
        tv4.setOnClickListener(this);
        // These views belong to the activity's app bar, not to this fragment's layout. The title
        // is shown and the logo hidden, and INVISIBLE keeps the logo's space in the layout.
        pageTitle = (TextView) getActivity().findViewById(R.id.title_appbar);
        logo = (ImageView) getActivity().findViewById(R.id.logo);
        pageTitle.setVisibility(View.VISIBLE);
        logo.setVisibility(View.INVISIBLE);
        //Radios click listener
        radio1.setOnClickListener(this);
        radio2.setOnClickListener(this);
        worldCup.setOnClickListener(this);

        //Marrim toolbarin
        toolbar = (Toolbar) getActivity().findViewById(R.id.app_bar);

        // An empty toolbar title leaves the title_appbar TextView as the only visible heading.
        toolbar.setTitle("");

        //Klikimi ne butonin e navigimit kthen mbrapa
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A click can still arrive after the fragment has left its activity, and then
                // there is nothing to go back in.
                if (getActivity() != null) {
                    getActivity().onBackPressed();
                }
            }
        });


        //Vendosim fontin e tekstit te mireseardhjes
        welcomeText.setTypeface(textFont);

        return view;
    }

    @Override
    public void onPause() {
        super.onPause();

    }

    @Override
    public void onStop() {
        super.onStop();


    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        //Ne qofte se eshte arrow back duhet behet back.
        if (item.getItemId() == android.R.id.home) {
            Log.i("did", "something");
            // android.R.id.home is the toolbar's home or up button, handled here as back.
            getActivity().onBackPressed();

            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }

    }

    @Override
    public void onClick(View v) {
        Log.i("Cili buton", String.valueOf(v.getId()));
        // TV buttons pass their channel number, 1 to 4, to the server check. The radio buttons and
        // the event button need no check and open at once.
        switch (v.getId()) {
            case R.id.liveStreamTV1:
                startVideo(tv1Address, 1);
                break;
            case R.id.liveStreamTV2:
                startVideo(tv2Address, 2);
                break;
            case R.id.liveStreamTV3:
                startVideo(tv3Address, 3);
                break;
            case R.id.liveStreamTV4:
                startVideo(tv4Address, 4);
                break;
            case R.id.liveStreamRadio1:
                startPlayer("5", radio1Address, 2, "RadioKosova1");
                break;
            case R.id.liveStreamRadio2:
                startPlayer("6", radio2Address, 2, "RadioKosova2");
                break;
            case R.id.liveStreamWorldCup:
                startWorldCup();
                break;
            default:
                break;
        }
    }

    public void startVideo(String address, int channel) {
        // For example, channel 3 requests Base_URL + Language + "/xml_h/stream_active.php?ID=3".
        // The second argument is the stream address, which the task carries through as its result.
        // Each click starts a new task.
        new IsStreamActive().execute(APICONFIG.Base_URL + APICONFIG.Language + "/xml_h/stream_active.php?ID=" + String.valueOf(channel), address);
    }

    //Rregullojme intentin
    public void startPlayer(String contentId, String streamUrl, int contentType, String serviceCode) {
        // The stream URI is the intent's data, and the three extras travel with it to RadioPlayer.
        startActivity(new Intent(getActivity(), RadioPlayer.class).setData(Uri.parse(streamUrl))
                .putExtra("content_id", contentId)
                .putExtra("content_type", contentType)
                .putExtra("provider", serviceCode));
    }

    //Hapim fragmentin e World Cup
    private void startWorldCup() {
        // add rather than replace keeps this fragment underneath, and the back-stack entry lets
        // back remove the player and show the buttons again.
        WorldCupPlayer worldCupPlayer = new WorldCupPlayer();
        manager = getFragmentManager();
        transaction = manager.beginTransaction();
        transaction.add(R.id.main_content, worldCupPlayer, "LiveFragment");
        transaction.addToBackStack(null);
        transaction.commit();
    }

    /**
     * Walks the pull events, keeps the latest TEXT event and parses it when an Active end tag
     * arrives. For example, <Status><Active>1</Active></Status> gives TEXT "1" and then END_TAG
     * Active, so isActive becomes 1. With several Active elements the last one wins.
     */
    public void parseXML(XmlPullParser myParser) {
        try {
            int event = myParser.getEventType();
            String text = null;
            while (event != XmlPullParser.END_DOCUMENT) {
                // getName returns null for TEXT events, but name is only compared inside the
                // END_TAG case.
                String name = myParser.getName();
                switch (event) {
                    case XmlPullParser.START_TAG:
                        break;
                    case XmlPullParser.TEXT:
                        text = myParser.getText();
                        break;

                    case XmlPullParser.END_TAG:
                        if (name.equals("Active")) {
                            // An empty or non-numeric value throws here. The catch below logs it,
                            // isActive keeps its old value and parsingPending stays true.
                            isActive = Integer.parseInt(text);
                        }

                        break;
                }
                event = myParser.next();
            }
            // Reached only when the loop ends at END_DOCUMENT with no exception.
            parsingPending = false;
        } catch (Exception e) {
            Log.i("gabim", e.toString());
            e.printStackTrace();
        }
    }

    /**
     * params[0] is the check URL and params[1] is the stream address. The result is that address,
     * which onPostExecute receives on the main thread together with the isActive value set here.
     */
    private class IsStreamActive extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... params) {
            URL url = null;
            String videoUrl = "";
            try {
                url = new URL(params[0]);
                videoUrl = params[1];
                Log.i("Parsim i URL: ", url.toString());
            } catch (MalformedURLException e) {
                Log.i("Krijimi i lidhjes: :", e.toString());
            }
            // Each check starts from inactive, so only its own answer can open the stream.
            isActive = 0;
            HttpURLConnection conn = null;
            try {
                // getResponseMessage sends the request and waits for the reply, so the timeouts
                // apply to that exchange.
                conn = (HttpURLConnection) url.openConnection();
                // Timeouts are in milliseconds: 10 s to read and 15 s to connect. They are set
                // before getResponseMessage sends the request.
                conn.setReadTimeout(10000);
                conn.setConnectTimeout(15000);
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

            // Starts the query
            try {
                conn.connect();
                Log.i("Konektimi :", "good");
            } catch (IOException e) {
                Log.i("gabimi", e.toString());
            }
            InputStream stream = null;
            try {
                // HttpURLConnection throws from getInputStream on HTTP error statuses such as 404
                // or 500, which leaves stream null and skips the parse.
                stream = conn.getInputStream();
                Log.i("Streami: ", stream.toString());

            } catch (IOException e) {
                e.printStackTrace();
            }
            //Pa stream nuk kemi cfare te parsojme
            if (stream == null) {
                // Returns the stream address without parsing, so isActive stays 0.
                conn.disconnect();
                return videoUrl;
            }

            try {
                // A new factory is created for each check and kept in the field.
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
                // With namespace processing off, a prefixed tag keeps its prefix in getName and
                // would not match "Active".
                myParser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
                Log.i("Setimi i feature : ", "good");
            } catch (XmlPullParserException e) {
                e.printStackTrace();
            }
            try {
                // A null encoding lets the parser take the encoding from the XML declaration or
                // its default.
                myParser.setInput(stream, null);
                Log.i("SetInput:", myParser.toString());
            } catch (XmlPullParserException e) {
                e.printStackTrace();
            }
            parseXML(myParser);
            try {
                // The stream is closed only after parseXML has read all of it, and the connection
                // is released after that.
                stream.close();
                Log.i("Mbyllja e streamit:", "good");
            } catch (IOException e) {
                e.printStackTrace();
            }
            conn.disconnect();
            return videoUrl;
        }

        @Override
        protected void onPostExecute(String streamUrl) {
            // A live screen closed meanwhile has no activity to open or show anything in.
            if (getActivity() == null) return;
            //Nqs streami eshte aktiv e hapim ne player, perndryshe shfaqim mesazh
            if (isActive == 1) {
                try {
                    // Uses the same generic video intent and flags as LiveActivity. An exception
                    // from startActivity, for example when no app can play video, is caught here.
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setDataAndType(Uri.parse(streamUrl), "video/*");
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    getActivity().startActivity(intent);
                } catch (Exception e) {

                }
            } else {
                // Any value other than 1, including a failed request or a failed parse that leaves
                // the reset value 0, shows this long toast.
                Toast.makeText(getActivity(), "Për shkak të të drejtave të përmbajtjes, kjo video nuk mund të transmetohet online.", Toast.LENGTH_LONG).show();
            }
        }
    }
}
