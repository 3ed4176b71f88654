/*
 * Inflates a layout with one VideoView, points it at the address held in a field and starts
 * playback as soon as the view is made; no other callback is overridden, so nothing here stops the
 * video.
 */
package com.rennomex.rtk;

import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.VideoView;

/**
 * Added over the live screen by LiveFragment; plays the World Cup stream in a VideoView.
 */
public class WorldCupPlayer extends Fragment {

    /**
     * LiveTest checks that the VideoView received exactly this address.
     */
    private String worldCupAddress = "http://203.0.113.10:8081/live/worldcup/playlist.m3u8";

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.world_cup_player, container, false);
        VideoView videoView = (VideoView) view.findViewById(R.id.worldCupVideo);
        videoView.setVideoURI(Uri.parse(worldCupAddress));
        videoView.start();
        return view;
    }
}
