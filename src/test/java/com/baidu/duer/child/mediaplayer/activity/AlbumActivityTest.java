/*
 * Robolectric tests that drive AlbumActivity through DeviceHost and check what it shows, plays and
 * reports. setUp gives each test a fresh host, and start() launches the activity with album JSON
 * and waits until BotManager reports ready. Each test then acts through view clicks, touches,
 * voice links (master.clickLink) or directives (master.sendIntent), idling 300 ms after each
 * action so posted work runs. Assertions read views, the video view's state and the link urls the
 * master received, with lastStarted naming the episode of the newest playbackStarted report.
 * tearDown closes the host, which also destroys every launched activity.
 */
package com.baidu.duer.child.mediaplayer.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.baidu.duer.botmasersdk.BotMasterService;
import com.baidu.duer.botsdk.BotIntent;
import com.baidu.duer.child.mediaplayer.DeviceHost;
import com.baidu.duer.child.mediaplayer.adapter.AlbumAdapter;
import com.baidu.duer.child.mediaplayer.bot.BotManager;
import com.baidu.duer.child.mediaplayer.bot.BotMessageListener;
import com.baidu.duer.child.mediaplayer.bot.IBotIntentCallback;
import com.baidu.duer.child.mediaplayer.model.IPInfo;
import com.baidu.duer.child.mediaplayer.utils.JudgeStutterHelper;
import com.baidu.duer.child.mediaplayer.widget.GenericVideoView;
import com.baidu.duer.desktop_mediaplayer.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AlbumActivityTest {
    /**
     * The exact text of episode e2's fields in the album file; a test swaps its trialDuration of 0
     * for 7, and that String.replace silently does nothing if the file's text differs.
     */
    private static final String E2 = "\"playUrl\":\"http://127.0.0.1:9/e2.mp4\",\"startOffset\":0,\"duration\":300000,\"trialDuration\":0";

    /**
     * A new host per test, created in setUp; controller and activity are set by each call to
     * start.
     */
    private DeviceHost host;
    private ActivityController<AlbumActivity> controller;
    private AlbumActivity activity;

    @Before
    public void setUp() {
        // Resets the app's singletons and arms the exit guard, so one test's bot state cannot leak
        // into the next.
        host = DeviceHost.start();
    }

    @After
    public void tearDown() {
        // Runs after failures too, so the HTTP services stop and System.exit goes back to normal.
        host.close();
    }

    /**
     * The launch runs the activity's setup before this returns; the wait then polls for up to 5 s
     * of real time, and 300 ms more lets the work that follows readiness finish.
     */
    private void start(String album) {
        controller = host.launch(album);
        activity = controller.get();
        assertTrue("registered", DeviceHost.await(() -> BotManager.getInstance().isReady(), 5000));
        DeviceHost.idle(300);
    }

    /**
     * The caller's target type picks T, so a wrong expectation fails with a ClassCastException at
     * the call site.
     */
    private <T extends View> T view(int id) {
        return activity.findViewById(id);
    }

    private GenericVideoView video() {
        return view(R.id.album_videoView);
    }

    /**
     * Full screen is judged only by the player layout's width being MATCH_PARENT.
     */
    private boolean fullScreen() {
        return view(R.id.album_player_layout).getLayoutParams().width == ViewGroup.LayoutParams.MATCH_PARENT;
    }

    /**
     * Counts adapter items, so footer rows such as load-more or last-page rows are included.
     */
    private int rows(int list) {
        return ((RecyclerView) view(list)).getAdapter().getItemCount();
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    private void click(int id) {
        view(id).performClick();
        DeviceHost.idle(300);
    }

    /**
     * The scroll and the short idle let the row be laid out; without them
     * findViewHolderForAdapterPosition can return null and the click throws.
     */
    private void row(int list, int position) {
        RecyclerView recyclerView = view(list);
        recyclerView.scrollToPosition(position);
        DeviceHost.idle(100);
        recyclerView.findViewHolderForAdapterPosition(position).itemView.performClick();
        DeviceHost.idle(300);
    }

    /**
     * Only the media controller's subtree is searched, so a matching text elsewhere on screen is
     * never pressed.
     */
    private void press(String text) {
        DeviceHost.press(view(R.id.album_media_controller), text);
        DeviceHost.idle(300);
    }

    /**
     * Delivers the url as if spoken, through the same master link path that the app's UiContext
     * links use.
     */
    private void say(String link) {
        host.master.clickLink(link);
        DeviceHost.idle(300);
    }

    /**
     * The directive name and its JSON payload go to the app as one intent; the middle argument is
     * left null.
     */
    private void intent(String name, String json) {
        host.master.sendIntent(name, null, json);
        DeviceHost.idle(300);
    }

    /**
     * The resource of the latest playbackStarted report.
     */
    private String lastStarted() {
        List<String> urls = host.master.linkUrls();
        // Walks from the newest url back, so the most recent playback start wins.
        for (int i = urls.size() - 1; i >= 0; i--) {
            if (urls.get(i).contains("logReport?_name=playbackStarted")) {
                // Keeps the resourceId value up to the next ampersand; for example
                // "...resourceId=r2&state=..." yields "r2".
                return urls.get(i).replaceAll(".*resourceId=([^&]*).*", "$1");
            }
        }
        // No playbackStarted report has been received yet.
        return null;
    }

    /**
     * Returns one top-level member of the album JSON as text, for example the RenderPlayerV4
     * object on its own.
     */
    private static String section(String album, String name) {
        return JSON.parseObject(album).getString(name);
    }

    @Test
    public void startWithAlbumDataFillsTheListsAndPlaysTheCurrentEpisode() {
        String album = DeviceHost.album();
        start(album);
        assertEquals(2, rows(R.id.album_star_list));
        assertEquals(4, rows(R.id.album_list));
        assertEquals(View.VISIBLE, view(R.id.layout_load_more).getVisibility());
        assertEquals("2 recommends and the footer", 3, rows(R.id.album_list2));
        assertEquals("a skill row and a banner row", 2, rows(R.id.album_all_list));
        assertEquals("3 episodes and the footer", 4, rows(R.id.album_resource_list));
        assertEquals("Updated to episode 3", text(R.id.tv_resource_update_info));
        assertTrue(video().isPlaying());
        assertTrue("the first episode plays full screen", fullScreen());
        // The album names r2 as current, so r2 starts even though it is not the first episode.
        assertEquals("r2", lastStarted());

        // The replace must match the file's text exactly, including the newline and indent; it
        // turns the current episode into r1 and changes the title.
        controller.newIntent(new Intent().putExtra("url", album
                .replace("\"currentResourceId\":\"r2\",\n  \"resourcesTitle\":\"Updated to episode 3\"",
                        "\"currentResourceId\":\"r1\",\n  \"resourcesTitle\":\"Updated to episode 4\"")));
        DeviceHost.idle(300);
        assertEquals("Updated to episode 4", text(R.id.tv_resource_update_info));
        assertEquals("r1", lastStarted());
    }

    @Test
    public void startWithBadDataAsksForTheDefaultRenderThenRendersIt() {
        String album = DeviceHost.album();
        // Album data with only the player section counts as bad data, so the app requests a render
        // instead of playing.
        start("{\"RenderPlayerV4\":" + section(album, "RenderPlayerV4") + "}");
        assertTrue(DeviceHost.await(() -> host.sent("dueros://YOUR_BOT_ID/api/renderPlayer?version=1.5.3&time="), 2000));
        assertFalse(video().isPlaying());

        JSONObject list = JSON.parseObject(section(album, "RenderResourceList"));
        // Without currentResourceId the list still shows all rows, and playback starts from r1.
        list.remove("currentResourceId");
        intent("RenderResourceList", list.toJSONString());
        assertEquals("a list that names no current episode", 4, rows(R.id.album_resource_list));
        assertEquals("plays from the first", "r1", lastStarted());

        // Sending both full sections restores the normal state, with r2 playing.
        intent("RenderPlayerV4", section(album, "RenderPlayerV4"));
        intent("RenderResourceList", section(album, "RenderResourceList"));
        assertEquals(2, rows(R.id.album_star_list));
        assertEquals(4, rows(R.id.album_resource_list));
        assertTrue(video().isPlaying());
        assertEquals("r2", lastStarted());
    }

    @Test
    public void greetingAndVoiceUiFollowRegistrationAndTheSlideHintKeepsItsDailyLimit() {
        start(DeviceHost.album());
        // The config request goes out once the bot is registered.
        assertTrue(DeviceHost.await(() -> host.sent("api/getIniConf?fromQuery=true&version=1.5.3"), 3000));
        String uiContext = null;
        for (BotMasterService.Received received : host.master.received()) {
            // Keeps the detail of the last UiContext the master received.
            uiContext = "UiContext".equals(received.kind) ? received.detail : uiContext;
        }
        assertNotNull(uiContext);
        for (String link : new String[]{"pause", "play", "previous", "next", "repeat", "zoomOut"}) {
            assertTrue(link, uiContext.contains("\"your-bot-id://" + link + "\""));
        }

        // showDuration is 1 and showTimes is 1, so the slide hint opens the album panel once a day
        // and closes it after a second.
        String conf = "{\"firstTTS\":\"hello\",\"notFirstTTS\":\"hello again\",\"usedTTSByOpen\":true,"
                + "\"fromQuery\":true,\"slide\":{\"showDuration\":1,\"showTimes\":1,\"isShow\":true}}";
        intent("RenderPlayerIniConf", conf);
        // The first config speaks firstTTS because usedTTSByOpen and fromQuery are set.
        assertTrue(host.master.received().toString().contains("Speak hello,"));
        assertEquals("the slide hint opens the album panel", 1, host.count("_name=playerExpansion"));
        // 2 s is longer than showDuration, so the panel's close report has gone out by now.
        DeviceHost.idle(2000);
        assertEquals("and closes it after showDuration", 1, host.count("_name=albumClose"));

        // A second config speaks notFirstTTS and, with showTimes already used up, opens no panel.
        intent("RenderPlayerIniConf", conf);
        assertTrue(host.master.received().toString().contains("Speak hello again"));
        assertEquals("shown once a day at showTimes 1", 1, host.count("_name=playerExpansion"));
    }

    @Test
    public void touchControlsPlayback() {
        start(DeviceHost.album());
        // A dx of 0 is a tap, which leaves full screen and shows the controls.
        DeviceHost.touch(view(R.id.album_media_controller), 0);
        DeviceHost.idle(300);
        assertFalse("a tap leaves full screen", fullScreen());

        // The controller's pause, play and next-episode buttons are found by their Chinese labels.
        press("暂停");
        assertFalse(video().isPlaying());
        assertTrue(host.sent("_name=playerPause&_type=CLICK") && host.sent("logReport?_name=playbackPaused"));
        press("播放");
        assertTrue(video().isPlaying());
        assertTrue(host.sent("_name=playerStart&_type=CLICK"));

        press("下一集");
        assertEquals("r3", lastStarted());
        // Giving e2 a 3 s duration makes its completion happen within the test.
        DeviceHost.playable("http://127.0.0.1:9/e2.mp4", 3000);
        // A 200 px move to the right counts as a swipe to the previous episode.
        DeviceHost.touch(view(R.id.album_media_controller), 200);
        DeviceHost.idle(300);
        assertEquals("a swipe to the right plays the previous one", "r2", lastStarted());
        assertTrue(host.sent("_name=slidePre"));

        // After the 3 s duration, completion reports progress 3000 and moves on to r3.
        DeviceHost.idle(3000);
        assertTrue(host.sent("resourceId=r2&state=completed&progress=3000&trialDuration=0&_name=playerSingleComplete"));
        assertEquals("completion plays the next one", "r3", lastStarted());
    }

    @Test
    public void voiceLinksControlPlayback() {
        // The callback removes itself inside onClickLink, so the test checks that link dispatch
        // survives a listener leaving mid-iteration.
        BotMessageListener.getInstance().addCallback(new IBotIntentCallback() {
            public void handleIntent(BotIntent intent, String custom) {
            }

            public void onHandleScreenNavigatorEvent(int event) {
            }

            public void onClickLink(String url, HashMap<String, String> params) {
                BotMessageListener.getInstance().removeCallback(this);
            }
        });
        start(DeviceHost.album());
        DeviceHost.touch(view(R.id.album_media_controller), 0);
        say("your-bot-id://pause");
        assertFalse("a callback that leaves during the link", video().isPlaying());
        say("your-bot-id://play");
        assertTrue(video().isPlaying());
        say("your-bot-id://next");
        assertEquals("r3", lastStarted());
        // As above, a 3 s e2 lets the repeat check see a completion.
        DeviceHost.playable("http://127.0.0.1:9/e2.mp4", 3000);
        say("your-bot-id://previous");
        assertEquals("r2", lastStarted());

        say("your-bot-id://repeat");
        assertTrue(video().isLoopPlay);
        assertTrue(host.sent("_name=playerSingleLoop"));
        // With looping on, completion replays r2 rather than moving to r3.
        DeviceHost.idle(3000);
        assertTrue(host.sent("_name=playerSingleComplete"));
        assertTrue("looping restarts the same episode", video().isPlaying());
        assertEquals("r2", lastStarted());

        say("your-bot-id://zoomOut");
        assertTrue(fullScreen());
    }

    @Test
    public void laterPagesAppendWhileAnotherAlbumOrFirstPageReplaces() {
        // b1 gets a duration up front so the other album's page can play it.
        DeviceHost.playable("http://127.0.0.1:9/b1.mp4", 300000);
        start(DeviceHost.album());
        // A page 2 of the same album appends r4 without restarting playback.
        intent("RenderResourceList", "{\"pageIndex\":2,\"currentAlbumId\":\"al1\",\"resourcesTitle\":\"page 2\","
                + "\"resourceList\":[{\"id\":\"r4\",\"name\":\"Episode 4\",\"albumId\":\"al1\",\"playUrl\":\"x\"}]}");
        assertEquals("4 episodes and the last-page row", 5, rows(R.id.album_resource_list));
        assertEquals("playback goes on", "r2", lastStarted());

        // A page 1 of another album replaces the list: one episode plus its footer row.
        intent("RenderResourceList", "{\"pageIndex\":1,\"currentAlbumId\":\"al2\",\"currentResourceId\":\"b1\","
                + "\"resourceList\":[{\"id\":\"b1\",\"albumId\":\"al2\",\"playUrl\":\"http://127.0.0.1:9/b1.mp4\"}]}");
        assertEquals(2, rows(R.id.album_resource_list));
        assertEquals("b1", lastStarted());

        // Recommend pages append only for the IP already shown, so ip1's page adds ra3 and ip2's
        // page is dropped.
        intent("RenderPlayerRecommendMore", "{\"IPId\":\"ip1\",\"pageIndex\":2,\"recommendAlbums\":[{\"id\":\"ra3\"}]}");
        assertEquals(4, rows(R.id.album_list2));
        intent("RenderPlayerRecommendMore", "{\"IPId\":\"ip2\",\"pageIndex\":3,\"recommendAlbums\":[{\"id\":\"ra4\"}]}");
        assertEquals("a page of another IP is dropped", 4, rows(R.id.album_list2));
    }

    @Test
    public void bannerResumeAndLockStatusDirectives() {
        start(DeviceHost.album());
        String banner = "{\"page\":\"%s\",\"bottomBanner\":{\"isDisplay\":true,\"text\":\"Join VIP\",\"buttonText\":\"Join\","
                + "\"clickUrl\":\"dueros://your-bot-id/api/vipBuy?from=banner\"}}";
        // The banner shows only when its page is player; home leaves it hidden.
        intent("RenderBottomBanner", String.format(banner, "home"));
        assertEquals(View.GONE, view(R.id.album_vip_rl).getVisibility());
        intent("RenderBottomBanner", String.format(banner, "player"));
        assertEquals(View.VISIBLE, view(R.id.album_vip_rl).getVisibility());
        assertEquals("Join VIP", text(R.id.album_vip_content));
        click(R.id.album_vip_rl);
        // The app appends the screen size to the buy link and pauses playback.
        assertTrue(host.sent("api/vipBuy?from=banner&width=1280&height=800"));
        assertFalse("a buy link pauses", video().isPlaying());

        intent("RenderPlayerV4", "{\"action\":\"RESUME\"}");
        assertTrue(video().isPlaying());
        assertEquals("RESUME keeps the IP list", 2, rows(R.id.album_star_list));

        // While locked, next reports r3 as idle instead of starting it; ReportPlayer's UNLOCK lets
        // previous prepare r2.
        intent("UpdatePlayerLockStatus", "{\"state\":\"LOCK\"}");
        say("your-bot-id://next");
        assertTrue(host.sent("resourceId=r3&state=idle&"));
        intent("ReportPlayer", "{\"energy\":1,\"playerLockStatus\":{\"state\":\"UNLOCK\"}}");
        say("your-bot-id://previous");
        assertTrue(host.sent("resourceId=r2&state=preparing&"));
    }

    @Test
    public void browsingClicksSendTheirLinks() {
        start(DeviceHost.album());
        DeviceHost.touch(view(R.id.album_media_controller), 0);
        click(R.id.album_show_course_list_btn);
        assertTrue(host.sent("_name=playerExpansion"));

        row(R.id.album_star_list, 1);
        assertTrue(host.sent("api/ipDetail?ipId=ip2&version=1.5.3") && host.sent("_name=IPClick"));
        row(R.id.album_list, 1);
        assertTrue(host.sent("api/renderPlayer?albumId=al2&sourceFrom=home&version=1.5.3&time="));
        assertTrue(host.sent("_name=albumClick"));
        // A click on the album that is already selected sends no second albumClick.
        int albumClicks = host.count("_name=albumClick");
        row(R.id.album_list, 1);
        assertEquals("the selected album is not clicked again", albumClicks, host.count("_name=albumClick"));

        // Load more toggles the grid between 4 and 5 rows and swaps the button text.
        click(R.id.layout_load_more);
        assertEquals(5, rows(R.id.album_list));
        assertEquals("收起", text(R.id.tv_load_more));
        click(R.id.layout_load_more);
        assertEquals(4, rows(R.id.album_list));
        assertEquals("查看更多", text(R.id.tv_load_more));
        AlbumAdapter grid = (AlbumAdapter) ((RecyclerView) view(R.id.album_list)).getAdapter();
        // An album added while collapsed stays hidden until expand, which then shows 6 rows.
        grid.addData(List.of(new IPInfo.AlbumBean()));
        assertEquals("an album added to the collapsed grid waits", 4, rows(R.id.album_list));
        click(R.id.layout_load_more);
        assertEquals("for the grid to expand", 6, rows(R.id.album_list));
        // A one-album list leaves nothing more to show, so the grid holds a single row.
        grid.updateList(new ArrayList<>(List.of(new IPInfo.AlbumBean())), "al1");
        assertFalse("a short list has nothing more to show", grid.moreAlbumClicked());
        assertEquals(1, rows(R.id.album_list));

        // Presses the clickable ancestor of the Skill 2 text, then the banner row and the more
        // button, each sending its own link.
        DeviceHost.press(view(R.id.album_all_list), "Skill 2");
        row(R.id.album_all_list, 1);
        click(R.id.album_more);
        assertTrue(host.sent("api/skill?id=s2&time=") && host.sent("api/banner?id=b1&time=") && host.sent("api/ipMore?ipId=ip1"));
        row(R.id.album_list2, 0);
        assertTrue(host.sent("api/renderPlayer?albumId=ra1&sourceFrom=home&version=1.5.3") && host.sent("_name=recommendClick"));

        row(R.id.album_resource_list, 0);
        assertEquals("r1", lastStarted());
        assertTrue(host.sent("_name=playerResource"));
        click(R.id.album_video_layout);
        assertTrue("a tap on the video closes the open panel", host.sent("_name=albumClose"));
    }

    @Test
    public void aLockedPopupPausesUntilAPaidResult() {
        start(DeviceHost.album());
        // The IP's buy button sends its link with the screen size; the play link afterwards
        // resumes before the popup arrives.
        click(R.id.album_vip_buy);
        assertTrue(host.sent("api/vipBuy?from=ip&width=1280&height=800"));
        say("your-bot-id://play");

        String popup = "{\"isLocked\":true,\"buyDetailUrl\":\"dueros://your-bot-id/api/vipBuy?from=popup\","
                + "\"tts\":\"Buy VIP\"}";
        intent("RenderPlayerPopup", popup);
        // A second identical popup sends no second buy link.
        intent("RenderPlayerPopup", popup);
        assertTrue(host.sent("api/vipBuy?from=popup&width=1280&height=800"));
        assertEquals("an identical popup is ignored", 1, host.count("api/vipBuy?from=popup"));
        assertFalse(video().isPlaying());
        assertTrue(host.master.received().toString().contains("Speak Buy VIP"));

        // A FAIL purchase keeps playback paused; only a charge SUCCESS resumes it.
        host.master.notifyBuyStatus("{\"purchaseResult\":\"FAIL\",\"app\":{\"accessToken\":\"t\"}}");
        DeviceHost.idle(300);
        assertFalse("only SUCCESS unlocks", video().isPlaying());
        host.master.notifyChargeStatus("{\"purchaseResult\":\"SUCCESS\",\"authorizationDetails\":"
                + "{\"authorizationAmount\":{\"amount\":\"9.9\"},\"capturedAmount\":{\"amount\":\"9.9\"}}}");
        DeviceHost.idle(300);
        assertTrue(video().isPlaying());
    }

    @Test
    public void reportsGoOutWhilePlayingAndTheTrialEndOnlyOnce() {
        // Gives e2 a 7 s trial, so the progress uploads include a trial-end report.
        start(DeviceHost.album().replace(E2, E2.replace("\"trialDuration\":0", "\"trialDuration\":7")));
        assertTrue(host.sent("logReport?_name=playFirstDisplay"));
        // A pause and resume shows the screen again, which sends playerShow.
        controller.pause().resume();
        DeviceHost.idle(100);
        assertTrue("each time the screen shows", host.sent("_name=playerShow&_type=SHOW"));
        say("your-bot-id://play");
        assertTrue(host.sent("clickReport?_name=playbackStarted&albumId=al1&albumName=Album 1&sourceId=r2&sourceName=Episode 2&episode=2"));
        // Uploads are counted from here; within 4 s the trial-end upload arrives, and a periodic
        // one follows within the next 7 s.
        int uploads = host.count("_name=playerProgressUpload");
        DeviceHost.idle(4000);
        assertEquals("the trial end at 7 s", uploads + 1, host.count("_name=playerProgressUpload"));
        DeviceHost.idle(7000);
        assertEquals("then every 10 s", uploads + 2, host.count("_name=playerProgressUpload"));
    }

    @Test
    public void aStallOfTwoSecondsIsReportedOnceAndSoIsItsEnd() {
        start(DeviceHost.album());
        // Pausing keeps the player's own progress from feeding the stutter helper while the test
        // drives it by hand.
        say("your-bot-id://pause");
        JudgeStutterHelper stutter = JudgeStutterHelper.getInstance();
        stutter.doStutterReportByTime(40, false, "0", "0");
        stutter.doStutterReportByTime(41, false, "0", "0");
        // Position 41 stays unchanged for over 2 s, so the next call reports one stall start;
        // moving to 42 reports its end.
        DeviceHost.idle(2100);
        stutter.doStutterReportByTime(41, false, "0", "0");
        DeviceHost.idle(400);
        stutter.doStutterReportByTime(41, false, "0", "0");
        stutter.doStutterReportByTime(42, false, "0", "0");
        DeviceHost.idle(100);
        assertEquals(1, host.count("_name=playbackStutterStarted"));
        assertEquals(1, host.count("_name=playbackStutterFinished"));

        DeviceHost.idle(1500);
        // The seek flag on position 50 restarts the count, so 600 ms stuck at 60 reports no new
        // stall.
        stutter.doStutterReportByTime(50, true, "0", "0");
        stutter.doStutterReportByTime(60, false, "0", "0");
        DeviceHost.idle(600);
        stutter.doStutterReportByTime(60, false, "0", "0");
        DeviceHost.idle(100);
        assertEquals("a seek starts the count again", 1, host.count("_name=playbackStutterStarted"));
    }

    @Test
    public void backAndGoHomeCloseTheApp() {
        start(DeviceHost.album());
        try {
            // Back calls System.exit(0) on the test thread, which the guard turns into an
            // ExitException thrown from performClick.
            view(R.id.album_back).performClick();
            fail("back exits");
        } catch (DeviceHost.ExitException expected) {
            assertEquals(0, expected.status);
        }
        DeviceHost.idle(100);
        assertTrue(host.sent("_name=playerBack") && host.sent("exitPet?from=VIDEO"));
        assertTrue("the close redirect", host.sent("api/closed?from=player&time="));
        // The activity that exited is torn down by hand before the second launch.
        controller.pause().stop().destroy();

        start(DeviceHost.album());
        // The go-home exit runs during the looper idle, so the exception comes out of idle and the
        // guard records status 0.
        activity.sendBroadcast(new Intent("com.duer.action.GOHOME"));
        try {
            DeviceHost.idle(1000);
            fail("go-home exits");
        } catch (RuntimeException expected) {
            assertEquals(Integer.valueOf(0), host.exitStatus());
        }
        assertTrue(activity.isFinishing());
        // The count stays at the one redirect from back, so go-home sends no close redirect.
        assertEquals("no close redirect after go-home", 1, host.count("api/closed?from=player"));
    }
}
