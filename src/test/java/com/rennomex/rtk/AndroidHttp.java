package com.rennomex.rtk;

import java.net.URL;

/**
 * The host's part: on a device, URL.openConnection gives Android's own HttpURLConnection
 * (com.android.okhttp, which android-all carries). The JVM's own one refuses setRequestMethod
 * after the app's first getResponseMessage, so the tests hand http to Android's.
 */
final class AndroidHttp {

    static void install() {
        try {
            URL.setURLStreamHandlerFactory(protocol -> "http".equals(protocol) ? new com.android.okhttp.HttpHandler() : null);
        } catch (Error alreadyInstalled) {
            // once per JVM; an earlier test installed it
        }
    }
}
