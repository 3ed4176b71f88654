/*
 * Opens the Live screen from drawer item 0 and follows each button: a video intent or a rights
 * message for TV, RadioPlayer with its stream for radio, and the World Cup fragment over the Live
 * screen; a last test covers LiveActivity on its own. Started activities are read from
 * Robolectric's shadow rather than run, except RadioPlayer, which is built and driven through its
 * lifecycle with ShadowMediaPlayer recording its states.
 */
package com.rennomex.rtk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.VideoView;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class LiveTest {

    @Before
    public void useNewsServer() throws Exception {
        AndroidHost.useNewsServer();
    }

    @Test
    public void tvButtonOpensItsStreamWhenTheServerSaysActiveElseShowsTheRightsMessage() throws Exception {
        MainActivity main = openLive();

        main.findViewById(R.id.liveStreamTV1).performClick();
        // TV1 starts its video only after a check with the server, so the test waits for the
        // intent.
        AndroidHost.waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        Intent video = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, video.getAction());
        assertEquals("video/*", video.getType());
        assertEquals("http://203.0.113.10:8081/live/tv1/playlist.m3u8", video.getDataString());

        // TV3 is answered as not active, so only the rights toast appears and nothing starts.
        main.findViewById(R.id.liveStreamTV3).performClick();
        AndroidHost.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Për shkak të të drejtave të përmbajtjes, kjo video nuk mund të transmetohet online.",
                ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void radioButtonStartsRadioPlayerWhichPlaysItsStreamUntilClosed() throws Exception {
        MainActivity main = openLive();
        main.findViewById(R.id.liveStreamRadio1).performClick();
        // The radio button starts RadioPlayer at once; no wait is needed.
        Intent radio = shadowOf(main).getNextStartedActivity();
        assertEquals(RadioPlayer.class.getName(), radio.getComponent().getClassName());

        DataSource stream = DataSource.toDataSource(main, radio.getData());
        assertEquals(DataSource.toDataSource("http://stream1.radio.example:1935/radiostream/radio1.stream/playlist.m3u8"), stream);
        // Without media info registered for this exact source, ShadowMediaPlayer cannot prepare
        // it; here it lasts 60000 ms and prepares with no delay.
        ShadowMediaPlayer.addMediaInfo(stream, new ShadowMediaPlayer.MediaInfo(60000, 0));
        ShadowMediaPlayer[] player = new ShadowMediaPlayer[1];
        // Captures the shadow of the player that RadioPlayer creates, so its states can be read.
        ShadowMediaPlayer.setCreateListener((mediaPlayer, shadow) -> player[0] = shadow);

        ActivityController<RadioPlayer> controller = Robolectric.buildActivity(RadioPlayer.class, radio).setup();
        // prepareAsync finishes on the looper, so the test waits for onPrepared to start it.
        AndroidHost.waitFor(() -> player[0].getState() == ShadowMediaPlayer.State.STARTED);
        assertEquals(stream, player[0].getDataSource());
        assertEquals("RadioKosova1", ((TextView) controller.get().findViewById(R.id.radioProvider)).getText().toString());

        // The full teardown reaches onDestroy, whose release puts the player in END.
        controller.pause().stop().destroy();
        assertEquals(ShadowMediaPlayer.State.END, player[0].getState());
    }

    @Test
    public void worldCupButtonOpensThePlayerOverTheLiveScreen() throws Exception {
        MainActivity main = openLive();
        main.findViewById(R.id.liveStreamWorldCup).performClick();
        AndroidHost.waitFor(() -> AndroidHost.top(main) instanceof WorldCupPlayer && AndroidHost.top(main).getView() != null);

        List<Fragment> fragments = main.getSupportFragmentManager().getFragments();
        // The player is added on top with LiveFragment right below it, not in its place.
        assertTrue(fragments.get(fragments.size() - 2) instanceof LiveFragment);
        ShadowVideoView video = shadowOf((VideoView) AndroidHost.top(main).getView().findViewById(R.id.worldCupVideo));
        assertEquals("http://203.0.113.10:8081/live/worldcup/playlist.m3u8", video.getVideoURIString());
        // The VideoView received the stream and was told to start.
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
    }

    @Test
    public void liveActivityHandsItsVideoToAnOutsidePlayerAndBackReopensMainActivity() {
        LiveActivity live = Robolectric.buildActivity(LiveActivity.class).setup().get();
        // The activity's content holds a single view.
        assertEquals(1, ((ViewGroup) live.findViewById(android.R.id.content)).getChildCount());

        Intent video = shadowOf(live).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, video.getAction());
        assertEquals("video/*", video.getType());
        assertEquals("https://archive.org/download/ksnn_compilation_master_the_internet/ksnn_compilation_master_the_internet_512kb.mp4",
                video.getDataString());
        // The activity starts an outside video player and finishes itself straight away.
        assertTrue(live.isFinishing());

        live.onBackPressed();
        // Back from it starts MainActivity.
        assertEquals(MainActivity.class.getName(), shadowOf(live).getNextStartedActivity().getComponent().getClassName());
    }

    private static MainActivity openLive() throws InterruptedException {
        MainActivity main = AndroidHost.launch();
        // Drawer item 0 is Live; the wait for the TV1 button shows that the Live screen is in
        // place.
        AndroidHost.waitFor(() -> main.findViewById(0) != null);
        main.findViewById(0).performClick();
        AndroidHost.waitFor(() -> main.findViewById(R.id.liveStreamTV1) != null);
        return main;
    }
}
