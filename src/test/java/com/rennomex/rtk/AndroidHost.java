package com.rennomex.rtk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.net.ResponseCache;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import newsserver.NewsServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * The host's part, shared by the tests and the start (RunApp): what a device and its user do
 * around the app, and nothing of the app's own work.
 */
final class AndroidHost {

    /** One for the whole run, so that work a finished test left running still finds it. */
    private static NewsServer server;

    /**
     * Requests whose address holds this text find no server, as when the network drops; none at
     * the start of each test.
     */
    static String unreachable;

    /** What the app's background tasks threw: on a device, each would have ended the app. */
    private static List<Throwable> crashes;
    private static AtomicInteger running;

    /**
     * Starts the stub news server on 127.0.0.1 once, and points the app at it. On a device,
     * URL.openConnection gives Android's own HttpURLConnection (com.android.okhttp, which
     * android-all carries); the JVM's own one refuses setRequestMethod after the app's first
     * getResponseMessage, so http is handed to Android's. Robolectric's stand-in for the
     * HttpResponseCache that Picasso installs has no cache to give Android's, so none is kept.
     */
    static void useNewsServer() throws IOException {
        unreachable = null;
        if (server == null) {
            final URLStreamHandler android = new com.android.okhttp.HttpHandler();
            try {
                URL.setURLStreamHandlerFactory(protocol -> !"http".equals(protocol) ? null : new URLStreamHandler() {
                    @Override
                    protected URLConnection openConnection(URL url) throws IOException {
                        ResponseCache.setDefault(null);
                        String address = unreachable != null && url.toString().contains(unreachable) ? "http://127.0.0.1:1/" : url.toString();
                        return new URL(null, address, android).openConnection();
                    }
                });
            } catch (Error alreadyInstalled) {
                // once per JVM; an earlier test installed it
            }
            server = NewsServer.start(0, new File("stubs/newsserver/data"));
        }
        APICONFIG.Base_URL = "http://127.0.0.1:" + server.port() + "/";
    }

    /**
     * Runs the app's AsyncTasks one at a time on a thread of their own, as a device does, and keeps
     * what they throw. Gives that thread, so that a test can hold the tasks back. Tasks that an
     * earlier test left count for that test alone.
     */
    static ExecutorService watchTasks() {
        List<Throwable> crashes = AndroidHost.crashes = new CopyOnWriteArrayList<>();
        AtomicInteger running = AndroidHost.running = new AtomicInteger();
        ExecutorService thread = Executors.newSingleThreadExecutor();
        Handler main = new Handler(Looper.getMainLooper());
        ShadowPausedAsyncTask.overrideExecutor(task -> {
            running.incrementAndGet();
            thread.execute(() -> {
                try {
                    task.run();
                } catch (Throwable crash) {
                    crashes.add(crash);
                } finally {
                    // after the task's result, which it posted first, has been handled
                    main.post(running::decrementAndGet);
                }
            });
        });
        return thread;
    }

    /** Runs the main looper until every task has ended and its result was handled; none crashed. */
    static void settle() throws InterruptedException {
        waitFor(() -> running.get() == 0);
        assertEquals(new ArrayList<Throwable>(), crashes);
    }

    /**
     * Launches MainActivity as the launcher does, and follows its one language relaunch. Frames
     * come one at a time as the clock moves, as on a device: the pages' onCreateOptionsMenu
     * invalidates the menu, which asks for it again on every frame.
     */
    static MainActivity launch() {
        return launch(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
    }

    static MainActivity launch(Intent start) {
        ShadowChoreographer.setPaused(true);
        MainActivity first = Robolectric.buildActivity(MainActivity.class, start).setup().get();
        Intent relaunch = shadowOf(first).getNextStartedActivity();
        return Robolectric.buildActivity(MainActivity.class, relaunch).setup().get();
    }

    /** Runs the main looper while background work (AsyncTask, Picasso) goes on, until done. */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (done.getAsBoolean()) {
                return;
            }
            Thread.sleep(20);
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    /**
     * Waits until the Home feed has loaded (cached rows show while it loads) and is laid out, and
     * gives what its rows show.
     */
    static List<String> loadedHome(MainActivity main) throws InterruptedException {
        RecyclerView home = (RecyclerView) main.findViewById(R.id.homeRecycler);
        SwipeRefreshLayout loading = (SwipeRefreshLayout) main.findViewById(R.id.swipeContainerHome);
        waitFor(() -> home.getChildCount() > 0 && !loading.isRefreshing());
        return rows(home);
    }

    /** The screen on top: the fragment added last. */
    static Fragment top(MainActivity main) {
        List<Fragment> fragments = main.getSupportFragmentManager().getFragments();
        return fragments.get(fragments.size() - 1);
    }

    /** What each row of a list shows: its text views' texts, joined by " | ". */
    static List<String> rows(RecyclerView list) {
        List<String> rows = new ArrayList<>();
        RecyclerView.Adapter adapter = list.getAdapter();
        for (int i = 0; adapter != null && i < adapter.getItemCount(); i++) {
            RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(i));
            adapter.bindViewHolder(holder, i);
            rows.add(texts(holder.itemView));
        }
        return rows;
    }

    private static String texts(android.view.View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText().toString();
        }
        StringBuilder texts = new StringBuilder();
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                String text = texts(group.getChildAt(i));
                if (!text.isEmpty()) {
                    texts.append(texts.length() > 0 ? " | " : "").append(text);
                }
            }
        }
        return texts.toString();
    }
}
