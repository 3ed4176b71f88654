/*
 * Hands one fixed video address to whatever app handles video playback, then closes itself.
 * onStart sets the address before onResume uses it. onResume starts an ACTION_VIEW intent with a
 * video MIME type, then calls finish(), so this screen shows only its own layout for a moment and
 * is not kept once the player opens.
 */
package com.rennomex.rtk;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

public class LiveActivity extends AppCompatActivity {
    String vidAddress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.live_activity);
    }

    @Override
    protected void onStart() {
        super.onStart();
        vidAddress = "https://archive.org/download/ksnn_compilation_master_the_internet/ksnn_compilation_master_the_internet_512kb.mp4";
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The wildcard video type lets any installed video app match, and NEW_TASK with CLEAR_TOP
        // starts the player in a task of its own.
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.parse(vidAddress), "video/*");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    @Override
    protected void onPause() {
        super.onPause();

    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void onBackPressed() {
        Log.i("Videoja", "Back");
        // MainActivity is started before the default back handling closes this screen.
        startActivity(new Intent(this, MainActivity.class));
        super.onBackPressed();

    }
}
