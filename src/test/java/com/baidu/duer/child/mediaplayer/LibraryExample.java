package com.baidu.duer.child.mediaplayer;

import com.baidu.duer.botsdk.util.RequestBotSdkUtil;
import com.baidu.pcdn.EdgeManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A short example of the library calls the app itself never makes (README): PCDN rewrites the
 * given urls and reports their tasks, the last one failing, and the user-age service, which knows
 * the given users, is asked for the given token pairs. Not part of the test suite (no Test
 * suffix); run it by name. Properties: urls (comma separated), users (api:token:age, comma
 * separated), ask (api:token, comma separated).
 */
@RunWith(RobolectricTestRunner.class)
public class LibraryExample {

    @Test
    public void run() {
        DeviceHost host = DeviceHost.start();
        try {
            // When urls is unset, this yields one empty url.
            String[] urls = System.getProperty("urls", "").split(",");
            System.out.println("EdgeManager.init: " + EdgeManager.init(host.app, "bduss", 7, "0123456789ab", "0T02", "ak"));
            EdgeManager.setLogCallback(new EdgeManager.ReportTaskFinishListener() {
                @Override
                public void onReceive(int code, String info) {
                    System.out.println("callback: " + code + " " + info);
                }
            });
            // Tags run e1, e2 and so on. Every url but the last reports full progress; the last
            // reports an error.
            for (int i = 0; i < urls.length; i++) {
                String tag = "e" + (i + 1);
                System.out.println(tag + ": " + EdgeManager.urlRewrite(urls[i], EdgeManager.TYPE.VOD, tag));
                EdgeManager.setTaskInfo(tag, 1000);
                if (i < urls.length - 1) {
                    EdgeManager.notifyProgressChanged(tag, 1000, 1000);
                } else {
                    EdgeManager.notifyErrorMessage(tag, "timeout");
                }
            }
            EdgeManager.unInit();
            // The first url is rewritten again after unInit to show the output once PCDN is shut
            // down.
            System.out.println("after unInit: " + EdgeManager.urlRewrite(urls[0], EdgeManager.TYPE.VOD, "e1"));

            for (String user : System.getProperty("users", "").split(",")) {
                // Each entry needs api, token and age separated by colons, and the age must parse
                // as an int. The same holds for ask, which needs two parts.
                String[] parts = user.split(":");
                host.cloud.addUser(parts[0], parts[1], Integer.parseInt(parts[2]));
            }
            for (String pair : System.getProperty("ask", "").split(",")) {
                String[] tokens = pair.split(":");
                System.out.println("user age " + pair + ": " + RequestBotSdkUtil.requestUserAgeInfo(tokens[0], tokens[1]));
            }
        } finally {
            // Stops the services and disarms the guard even when a call above throws.
            host.close();
        }
    }
}
