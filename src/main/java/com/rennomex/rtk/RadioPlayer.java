/*
 * Builds a MediaPlayer for the stream address in the launching intent and prepares it off the main
 * thread, starting it only from the prepared callback. The single player lives in a field from
 * onCreate until onDestroy releases it.
 */
package com.rennomex.rtk;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.widget.TextView;

import java.io.IOException;

/**
 * Plays the radio stream given as the intent's data and shows the "provider" extra. The player is
 * released when the activity closes.
 */
public class RadioPlayer extends AppCompatActivity {

    private MediaPlayer mediaPlayer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.radio_player);
        ((TextView) findViewById(R.id.radioProvider)).setText(getIntent().getStringExtra("provider"));

        mediaPlayer = new MediaPlayer();
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        // The listener is set before prepareAsync so the ready callback is never missed; start is
        // only valid once preparation has ended.
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer player) {
                player.start();
            }
        });
        try {
            mediaPlayer.setDataSource(this, getIntent().getData());
            mediaPlayer.prepareAsync();
        } catch (IOException e) {
            Log.i("RadioPlayer", e.toString());
        }
    }

    @Override
    protected void onDestroy() {
        // Released before super.onDestroy; LiveTest sees the player reach END after a full
        // teardown.
        mediaPlayer.release();
        super.onDestroy();
    }
}
