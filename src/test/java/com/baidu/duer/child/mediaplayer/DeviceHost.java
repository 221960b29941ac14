package com.baidu.duer.child.mediaplayer;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.JSONPath;

import com.baidu.duer.botmasersdk.BotMasterService;
import com.baidu.duer.botsdk.BotSdk;
import com.baidu.duer.child.mediaplayer.activity.AlbumActivity;
import com.baidu.duer.child.mediaplayer.bot.BotConstants;
import com.baidu.duer.child.mediaplayer.bot.BotManager;
import com.baidu.duer.child.mediaplayer.bot.BotMessageListener;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.Permission;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import stubserver.CloudHttpServer;

/**
 * Plays the device's part for the runner and the tests: the master service bound through
 * Robolectric with the bot's key, media durations for Robolectric's player, and a guard that turns
 * the app's System.exit into an exception. The app's singletons outlive a test in Robolectric, so
 * start() resets the ones the app's start sets.
 */
public final class DeviceHost {
    /**
     * The Robolectric application; the master service is bound inside it.
     */
    public final Application app;
    public final BotMasterService master;
    /**
     * The HTTP services on 127.0.0.1; the app's settings point at it.
     */
    public final CloudHttpServer cloud;
    /**
     * Every controller launch() made, so close() can tear each one down.
     */
    private final List<ActivityController<AlbumActivity>> launched = new ArrayList<>();

    /**
     * Thrown in place of the app's System.exit.
     */
    public static final class ExitException extends SecurityException {
        public final int status;

        ExitException(int status) {
            super("System.exit(" + status + ")");
            this.status = status;
        }
    }

    /**
     * Only checkExit acts. The empty checkPermission overrides let every other permission through,
     * including a second setSecurityManager, reflection and file access.
     */
    private static final class ExitGuard extends SecurityManager {
        /**
         * Both fields are volatile because exit may be called from the app's own threads while the
         * test thread reads them.
         */
        volatile boolean armed;
        volatile Integer exitStatus;

        @Override
        public void checkPermission(Permission perm) {
        }

        @Override
        public void checkPermission(Permission perm, Object context) {
        }

        @Override
        public void checkExit(int status) {
            // When disarmed, System.exit goes through as usual, since the guard stays installed
            // after close().
            if (armed) {
                exitStatus = status;
                throw new ExitException(status);
            }
        }
    }

    /**
     * Installed once per JVM and reused; later tests only re-arm it.
     */
    private static ExitGuard guard;

    private DeviceHost() {
        try {
            // The services start first so that their urls exist before the properties below are
            // set and before any activity is launched.
            cloud = new CloudHttpServer();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        System.setProperty("mediaplayer.patch.config.url", cloud.patchConfigUrl());
        System.setProperty("botsdk.user.age.url", cloud.userAgeUrl());
        app = RuntimeEnvironment.getApplication();
        // The bot is registered with its key before the service is set up and bound.
        BotMasterService.registerBot(BotConstants.BOTID, BotConstants.SIGNATURE_KEY);
        master = Robolectric.setupService(BotMasterService.class);
        ComponentName name = new ComponentName(app.getPackageName(), BotMasterService.class.getName());
        // Without these entries Robolectric's package manager knows no such service, and an
        // implicit bind with the communication action resolves to nothing.
        shadowOf(app.getPackageManager()).addServiceIfNotPresent(name);
        IntentFilter filter = new IntentFilter("com.baidu.duer.bot.communication");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(app.getPackageManager()).addIntentFilterForService(name, filter);
        // Every bindService to this component gets this one binder, so the app talks to the same
        // master the test inspects.
        shadowOf(app).setComponentNameAndServiceForBindService(name, master.onBind(null));
    }

    public static DeviceHost start() {
        // The fields are private and their state outlives the previous test. Without the reset,
        // the app's start skips its init and sees a bot that is already ready.
        try {
            set(BotSdk.getInstance(), "impl", null);
            set(BotManager.getInstance(), "mHasInit", false);
            set(BotManager.getInstance(), "mLastSpeechTime", 0L);
            BotManager.getInstance().mBotIsReady = false;
            // This drops callbacks a previous test registered on the shared listener.
            BotMessageListener.getInstance().clearCallback();
            BotMessageListener.getInstance().setLoadDefaultData(false);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        // The guard is installed once; later calls reuse it.
        if (guard == null) {
            guard = new ExitGuard();
            System.setSecurityManager(guard);
        }
        // Cleared so that exitStatus() reports only exits after this start().
        guard.exitStatus = null;
        guard.armed = true;
        // Run with -Dlog to see the app's Log output on stdout.
        if (System.getProperty("log") != null) {
            ShadowLog.stream = System.out;
        }
        return new DeviceHost();
    }

    private static void set(Object target, String field, Object value) throws ReflectiveOperationException {
        // getDeclaredField finds only fields declared on the runtime class itself, not on its
        // superclasses; a renamed field fails with NoSuchFieldException.
        Field f = target.getClass().getDeclaredField(field);
        f.setAccessible(true);
        f.set(target, value);
    }

    /**
     * The status the app passed to System.exit since start(), or null.
     */
    public Integer exitStatus() {
        // This reads the shared guard, so it reflects the most recent start().
        return guard.exitStatus;
    }

    public static void playable(String url, long durationMs) {
        // Robolectric's player accepts only a source that has media info registered. The 0 is the
        // preparation delay in ms, so prepare finishes at once. The duration is cast to int and
        // overflows above Integer.MAX_VALUE ms.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url),
                new ShadowMediaPlayer.MediaInfo((int) durationMs, 0));
    }

    public static String album() {
        return album("examples/album.json");
    }

    /**
     * The text of the file, unchanged; where it is album data (a PlayerAllInfo), its episodes play
     * for their durations.
     */
    public static String album(String path) {
        try {
            // The path is relative to the working directory of the test run.
            String album = new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8);
            // Text that is not a JSON object, or that lacks this path, yields null. Nothing is
            // then registered, but the text is still returned.
            Object resources = JSON.isValidObject(album)
                    ? JSONPath.eval(JSON.parseObject(album), "$.RenderResourceList.resourceList") : null;
            if (resources instanceof JSONArray) {
                for (Object item : (JSONArray) resources) {
                    // Each entry must be an object. A missing duration reads as 0, which registers
                    // a zero-length episode.
                    JSONObject resource = (JSONObject) item;
                    playable(resource.getString("playUrl"), resource.getLongValue("duration"));
                }
            }
            return album;
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Starts AlbumActivity as the launcher does, with the album data as its "url" extra.
     */
    public ActivityController<AlbumActivity> launch(String albumJson) {
        Intent intent = new Intent(app, AlbumActivity.class);
        // A null album starts the activity with no "url" extra, as a plain launch would.
        if (albumJson != null) {
            intent.putExtra("url", albumJson);
        }
        ActivityController<AlbumActivity> controller = Robolectric.buildActivity(AlbumActivity.class, intent);
        // Recorded before setup() so that close() still tears the activity down if setup throws.
        launched.add(controller);
        controller.setup();
        return controller;
    }

    /**
     * True when a LinkClicked url the master received contains the text.
     */
    public boolean sent(String text) {
        return count(text) > 0;
    }

    /**
     * Counts urls, not occurrences: a url holding the text twice counts once.
     */
    public int count(String text) {
        int count = 0;
        for (String url : master.linkUrls()) {
            count += url.contains(text) ? 1 : 0;
        }
        return count;
    }

    /**
     * Clicks the shown view with this text, or its nearest ancestor that takes clicks.
     */
    public static void press(View root, String text) {
        // Depth-first, the first shown match wins. The loop then climbs to the nearest ancestor
        // with a click listener; a parent that is not a View ends the climb.
        View view = find(root, text);
        while (view != null && !view.hasOnClickListeners()) {
            view = view.getParent() instanceof View ? (View) view.getParent() : null;
        }
        if (view == null) {
            // Thrown both when no shown text matches and when nothing up the chain takes clicks.
            throw new IllegalArgumentException("nothing to press shows \"" + text + "\"");
        }
        view.performClick();
    }

    private static View find(View view, String text) {
        // isShown also checks every ancestor, so hidden subtrees are skipped whole.
        if (!view.isShown()) {
            return null;
        }
        // The match is exact and whole-text; a label that only contains the text does not match.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * A finger down in the middle of the view, moved by dx pixels, and lifted.
     */
    public static void touch(View view, int dx) {
        float x = view.getWidth() / 2F;
        float y = view.getHeight() / 2F;
        // All three events share one downTime, 50 ms apart in event time. A dx of 0 is a tap; a
        // positive dx is a swipe to the right.
        long down = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_MOVE, x + dx, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(down, down + 100, MotionEvent.ACTION_UP, x + dx, y, 0));
    }

    /**
     * Lets the given time pass, on Robolectric's clock and in real time alike, so that the main
     * thread and the app's own threads (progress uploads, pollers, Glide, AsyncTask) keep step.
     */
    public static void idle(long ms) {
        // Work proceeds in steps of at most 50 ms, so idle(120) sleeps and advances by 50, 50 and
        // 20. Alternating the two keeps background work from running ahead of or behind
        // main-thread timers.
        for (long done = 0; done < ms; done += 50) {
            long step = Math.min(50, ms - done);
            try {
                Thread.sleep(step);
            } catch (InterruptedException e) {
                // The flag is restored, which makes later sleeps throw at once; the clock still
                // advances the full time.
                Thread.currentThread().interrupt();
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(step));
        }
        // This runs whatever the last step made due now. With ms of 0 or less, it is all that
        // runs.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Waits, in real time up to the limit, until the condition holds.
     */
    public static boolean await(java.util.function.BooleanSupplier condition, long limitMs) {
        long end = System.currentTimeMillis() + limitMs;
        // The condition is checked before any waiting. Each pass idles 100 ms, so the limit can be
        // overrun by up to one pass.
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
            idle(100);
        }
        return true;
    }

    /**
     * Ends what the test started: the activities, the HTTP services and the exit guard.
     */
    public void close() {
        // An exit raised during teardown surfaces here as a RuntimeException and is dropped.
        for (ActivityController<AlbumActivity> controller : launched) {
            try {
                if (!controller.get().isDestroyed()) {
                    controller.pause().stop().destroy();
                }
            } catch (RuntimeException ignored) {
                // an activity that already exited
            }
        }
        cloud.stop();
        // Disarmed last, so an exit during the teardown above is still caught.
        guard.armed = false;
    }
}
