/*
 * Robolectric tests of the static EdgeManager. Before init and after unInit, urls pass through
 * unchanged; between them, http urls are rewritten to a local proxy. Finished or failed tasks are
 * reported through a log callback after the six-argument init, and as a broadcast after the
 * eight-argument init with product "0T01".
 */
package com.baidu.pcdn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class EdgeManagerTest {
    private static final String URL = "https://cdn.example.com/v/e1.mp4?sign=a b";

    /**
     * EdgeManager keeps its state statically, so each test's init is undone here; the check skips
     * unInit when no init took place.
     */
    @After
    public void unInit() {
        if (EdgeManager.isInitialized()) {
            EdgeManager.unInit();
        }
    }

    @Test
    public void initRewritesUrlsAndReportsFinishedTasks() {
        Application app = RuntimeEnvironment.getApplication();
        assertEquals("not initialised: unchanged", URL, EdgeManager.urlRewrite(URL, EdgeManager.TYPE.VOD, "log1"));

        assertTrue(EdgeManager.init(app, "bduss", 7, "0123456789ab", "0T02", "ak"));
        // The session argument "bduss" must appear in no log line.
        assertFalse("the session stays out of the log", ShadowLog.getLogs().toString().contains("bduss"));
        String rewritten = EdgeManager.urlRewrite(URL, EdgeManager.TYPE.VOD, "log1");
        assertTrue(rewritten, rewritten.startsWith("http://127.0.0.1:6899" + EdgeManager.getRewrittenUrlPathPrefix()));
        // Every reserved character of the source url is percent-encoded, and its space becomes
        // %20, not +.
        assertTrue(rewritten, rewritten.contains("url=https%3A%2F%2Fcdn.example.com%2Fv%2Fe1.mp4%3Fsign%3Da%20b"));
        // An rtmp url comes back as is, and a null log id is accepted.
        assertEquals("not http: unchanged", "rtmp://x/y", EdgeManager.urlRewrite("rtmp://x/y", EdgeManager.TYPE.LIVE, null));

        List<String> finished = new ArrayList<>();
        EdgeManager.setLogCallback((code, info) -> finished.add(code + " " + info));
        EdgeManager.setTaskInfo("e1", 1000);
        // With a total of 1000 set, progress 500 reports nothing. Only reaching 1000 gives code 0,
        // and an error gives code 1 with its message after "failed: ".
        EdgeManager.notifyProgressChanged("e1", 1000, 500);
        assertTrue(finished.isEmpty());
        EdgeManager.notifyProgressChanged("e1", 1000, 1000);
        EdgeManager.notifyErrorMessage("e2", "timeout");
        assertEquals(List.of("0 e1 finished", "1 e2 failed: timeout"), finished);

        EdgeManager.unInit();
        assertEquals(URL, EdgeManager.urlRewrite(URL, EdgeManager.TYPE.VOD, "log1"));
    }

    @Test
    public void debugInitWithTheTestProductBroadcastsFinishedTasks() {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(EdgeManager.init(app, "bduss", 7, "0123456789ab", "0T01", "ak", "sk", "extra"));
        assertFalse(ShadowLog.getLogs().toString().contains("bduss"));
        EdgeManager.notifyProgressChanged("e1", 1000, 1000);
        List<Intent> broadcasts = shadowOf(app).getBroadcastIntents();
        Intent finished = broadcasts.get(broadcasts.size() - 1);
        assertEquals("com.example.baidu.edgesdk.REPORT_TASK_FINISH", finished.getAction());
        assertEquals("e1 finished", finished.getStringExtra("task_finish_info"));
    }
}
