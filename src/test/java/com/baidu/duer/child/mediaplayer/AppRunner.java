/*
 * Reads the run's properties, starts a DeviceHost and, when a patch is given, publishes it and
 * holds the cloud config until the bot is ready. It then launches AlbumActivity and alternates
 * perform and report for each command line. perform maps one text command to a click, key press,
 * scroll, touch, master message or new intent, finding views by resource name through view().
 * report prints the player state, visible texts, list rows and any new master messages, then draws
 * the window to a numbered PNG. The reported counter is shared with the exit path, so each master
 * message is printed once.
 */
package com.baidu.duer.child.mediaplayer;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.baidu.duer.botmasersdk.BotMasterService;
import com.baidu.duer.child.mediaplayer.activity.AlbumActivity;
import com.baidu.duer.child.mediaplayer.bot.BotManager;
import com.baidu.duer.child.mediaplayer.tinker.PlayerPatchLoadHelper;
import com.baidu.duer.child.mediaplayer.utils.AppUtils;
import com.baidu.duer.child.mediaplayer.widget.GenericVideoView;
import com.baidu.duer.desktop_mediaplayer.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

/**
 * The start: runs the app under Robolectric as the device would (README). It starts the
 * Application and AlbumActivity with the album file as the "url" extra, plays the commands of the
 * command file, and after each prints what the screen shows and what the master received, and
 * writes a PNG of the window. Not part of the test suite (no Test suffix); run it by name.
 * Properties: album (empty: no data), commands, out, patch (a file the patch server serves).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppRunner {
    /**
     * The recycler views that report lists, in this order and under their resource entry names.
     */
    private static final int[] LISTS = {R.id.album_star_list, R.id.album_list, R.id.album_all_list,
            R.id.album_list2, R.id.album_resource_list};
    /**
     * Text views that are printed only while shown on screen.
     */
    private static final int[] TEXTS = {R.id.resource_name, R.id.tv_resource_update_info, R.id.album_category,
            R.id.tv_load_more, R.id.album_vip_content, R.id.album_vip_now};

    private DeviceHost host;
    private ActivityController<AlbumActivity> controller;
    private AlbumActivity activity;
    private File out;
    /**
     * Index of the next master message to print. printMaster advances it, so no message is printed
     * twice across reports.
     */
    private int reported;

    @Test
    public void run() throws Exception {
        String albumPath = System.getProperty("album", "examples/album.json");
        String commandsPath = System.getProperty("commands", "examples/commands.txt");
        out = new File(System.getProperty("out", "target/run"));
        String patchPath = System.getProperty("patch", "");
        out.mkdirs();
        host = DeviceHost.start();
        String album = albumPath.isEmpty() ? null : DeviceHost.album(albumPath);
        if (!patchPath.isEmpty()) {
            // The patch is published one version above the app's own patch version, with the
            // next-launch upgrade mode.
            host.cloud.publishPatch(new File(patchPath), Integer.parseInt(AppUtils.getPatchVersion()) + 1,
                    PlayerPatchLoadHelper.UPGRADE_MODE_NEXT);
            // The cloud holds back the config until releaseConfig below, once the bot is ready.
            host.cloud.holdConfig();
        }
        int step = 0;
        try {
            controller = host.launch(album);
            activity = controller.get();
            // a served patch's config is answered once the app has registered, so that the
            // patch reports reach the master
            DeviceHost.await(() -> BotManager.getInstance().isReady(), 5000);
            host.cloud.releaseConfig();
            // Gives the launch time to settle before the first report, which is step 0.
            DeviceHost.idle(1500);
            report(step, album == null ? "start without data" : "start with " + albumPath);
            for (String line : Files.readAllLines(Paths.get(commandsPath), StandardCharsets.UTF_8)) {
                line = line.trim();
                // Blank lines and lines starting with # are skipped and do not count as steps.
                if (line.isEmpty() || line.startsWith("#")) {
                    continue;
                }
                perform(line);
                // A wait command has already idled for its own duration, so no extra 800 ms is
                // added after it.
                DeviceHost.idle(line.startsWith("wait") ? 0 : 800);
                report(++step, line);
            }
        } catch (DeviceHost.ExitException e) {
            DeviceHost.idle(100);
            printMaster();
            System.out.println("== the app called System.exit(" + e.status + "): the run ends");
        } finally {
            host.close();
        }
    }

    private void perform(String line) {
        // Splitting into at most three parts keeps spaces inside the third part: "intent Play
        // {\"a\": 1}" gives the name Play and the data {"a": 1}.
        String[] parts = line.split("\\s+", 3);
        BotMasterService master = host.master;
        switch (parts[0]) {
            case "wait":
                DeviceHost.idle(Long.parseLong(parts[1]));
                break;
            case "tap":
                view(parts[1]).performClick();
                break;
            case "press":
                // Everything after "press " (six characters) is taken as the key text, so it may
                // contain spaces.
                DeviceHost.press(activity.getWindow().getDecorView(), line.substring(6).trim());
                break;
            case "row":
                row(parts[1], Integer.parseInt(parts[2]));
                break;
            case "scroll":
                ((RecyclerView) view(parts[1])).smoothScrollToPosition(Integer.parseInt(parts[2]));
                break;
            case "touch":
                DeviceHost.touch(view(parts[1]), 0);
                break;
            case "swipe":
                // Only "left" gives the -200 offset; any other word swipes by +200.
                DeviceHost.touch(view(parts[1]), "left".equals(parts[2]) ? -200 : 200);
                break;
            case "say":
                // The argument goes to the master as a clicked link.
                master.clickLink(parts[1]);
                break;
            case "intent":
                // Intents from the command file carry no slots, and their data is empty when no
                // third part is given.
                master.sendIntent(parts[1], null, parts.length > 2 ? parts[2] : "");
                break;
            case "launch":
                // Delivers a new intent with another album to the running activity rather than
                // creating a new activity.
                controller.newIntent(new Intent(activity, AlbumActivity.class)
                        .putExtra("url", DeviceHost.album(parts[1])));
                break;
            case "home":
                activity.sendBroadcast(new Intent("com.duer.action.GOHOME"));
                break;
            default:
                // An unknown command throws, ending the run through the finally that closes the
                // host.
                throw new IllegalArgumentException("unknown command: " + line);
        }
    }

    private View view(String idName) {
        // The id is looked up by its entry name, so commands use names such as album_list. An
        // unknown name gives id 0, finds no view, and is reported as an error.
        int id = activity.getResources().getIdentifier(idName, "id", activity.getPackageName());
        View view = activity.findViewById(id);
        if (view == null) {
            throw new IllegalArgumentException("no view " + idName);
        }
        return view;
    }

    private void row(String list, int position) {
        RecyclerView recyclerView = (RecyclerView) view(list);
        // Scrolling first lets the row be laid out. Without the idle, the holder for an off-screen
        // position would still be null.
        recyclerView.scrollToPosition(position);
        DeviceHost.idle(100);
        RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(position);
        if (holder == null) {
            throw new IllegalArgumentException(list + " has no row " + position);
        }
        holder.itemView.performClick();
    }

    private void report(int step, String command) throws Exception {
        System.out.println("== " + step + " > " + command);
        View player = view("album_player_layout");
        View panel = view("album_layout");
        GenericVideoView video = (GenericVideoView) view("album_videoView");
        // Full screen means the player's layout params are MATCH_PARENT in both directions.
        boolean full = player.getLayoutParams().width == ViewGroup.LayoutParams.MATCH_PARENT
                && player.getLayoutParams().height == ViewGroup.LayoutParams.MATCH_PARENT;
        // Open means the panel's right edge lies within the window width, with one pixel of slack.
        // At x 1200 with width 720 in a 1920-wide window, 1920 <= 1921, so the panel is open.
        boolean panelOpen = panel.getX() + panel.getWidth() <= activity.getWindow().getDecorView().getWidth() + 1;
        System.out.printf("screen : %s, album panel %s, action bar %s%n", full ? "full screen" : "small player",
                panel.isShown() ? (panelOpen ? "open" : "closed") : "hidden",
                activity.getSupportActionBar().isShowing() ? "shown" : "hidden");
        System.out.printf("player : %s %s / %s, loop %s%n",
                com.baidu.duer.child.mediaplayer.utils.MediaUtils.getPlayerStatus(video.mCurrentState),
                time(video.getCurrentPosition()), time(video.getDuration()), video.isLoopPlay ? "on" : "off");
        List<String> texts = new ArrayList<>();
        for (int id : TEXTS) {
            TextView text = activity.findViewById(id);
            if (text.isShown()) {
                texts.add(activity.getResources().getResourceEntryName(id) + "=\"" + text.getText() + "\"");
            }
        }
        System.out.println("texts  : " + String.join(", ", texts));
        for (int id : LISTS) {
            RecyclerView list = activity.findViewById(id);
            List<String> rows = new ArrayList<>();
            // Only attached children are listed, while the count is the adapter's full item count,
            // so a long list can report more rows than it shows.
            for (int i = 0; i < list.getChildCount(); i++) {
                rows.add(rowText(list.getChildAt(i)));
            }
            System.out.printf("list   : %s, %d rows: %s%n", activity.getResources().getResourceEntryName(id),
                    list.getAdapter().getItemCount(), String.join(" | ", rows));
        }
        printMaster();
        View decor = activity.getWindow().getDecorView();
        // Draws the whole window into an ARGB bitmap. Native graphics mode makes the PNG hold the
        // rendered pixels.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        // Files are named by step with two digits, so the start is 00.png.
        File png = new File(out, String.format("%02d.png", step));
        try (OutputStream stream = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println("png    : " + png);
    }

    /**
     * The texts of a row, with "*" for a row that shows as selected.
     */
    private static String rowText(View row) {
        List<String> texts = new ArrayList<>();
        collect(row, texts);
        // Selection is marked by resource_border in one row layout or album_item_bg in the other.
        // The * is added only when the one found is VISIBLE.
        View selected = row.findViewById(R.id.resource_border);
        if (selected == null) {
            selected = row.findViewById(R.id.album_item_bg);
        }
        String text = texts.isEmpty() ? "-" : String.join(" ", texts);
        return selected != null && selected.getVisibility() == View.VISIBLE ? text + "*" : text;
    }

    private static void collect(View view, List<String> texts) {
        // Hidden subtrees add nothing. A TextView with text is taken as a leaf, and only
        // ViewGroups are descended into.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    private void printMaster() {
        List<BotMasterService.Received> received = host.master.received();
        // Starts at the saved index, so each call prints only the messages that arrived since the
        // last call.
        for (; reported < received.size(); reported++) {
            String message = received.get(reported).toString();
            // Messages longer than 240 characters are cut and marked with an ellipsis.
            System.out.println("master : " + (message.length() > 240 ? message.substring(0, 240) + "…" : message));
        }
    }

    private static String time(int ms) {
        // Minutes are not wrapped into hours: 75500 ms gives 1:15, and 3725000 ms gives 62:05.
        return String.format("%d:%02d", ms / 60000, ms / 1000 % 60);
    }
}
