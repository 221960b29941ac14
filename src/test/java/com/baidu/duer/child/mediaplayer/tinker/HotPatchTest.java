/*
 * Robolectric tests drive the player's hot-patch flow on a device host that is opened and closed
 * around each test. A patch zip is published on the host's cloud, and the app is launched until
 * its bot is ready. The tests then check the file Tinker keeps, the action strings the app sends,
 * and the load result it reports when startAgain imitates the next start.
 */
package com.baidu.duer.child.mediaplayer.tinker;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Environment;
import android.os.SystemClock;

import com.baidu.duer.child.mediaplayer.DeviceHost;
import com.baidu.duer.child.mediaplayer.bot.BotManager;
import com.tencent.tinker.lib.tinker.Tinker;
import com.tencent.tinker.loader.app.TinkerApplication;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class HotPatchTest {
    private DeviceHost host;

    @Before
    public void setUp() {
        host = DeviceHost.start();
    }

    @After
    public void tearDown() {
        host.close();
    }

    /**
     * The only entry, classes.dex, holds three bytes of text. Closing the stream in the try block
     * writes the zip's central directory before the file is used.
     */
    private File patch(File file) throws IOException {
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(file))) {
            zip.putNextEntry(new ZipEntry("classes.dex"));
            zip.write("dex".getBytes(StandardCharsets.UTF_8));
        }
        return file;
    }

    private void start() {
        host.launch(DeviceHost.album());
        assertTrue("registered", DeviceHost.await(() -> BotManager.getInstance().isReady(), 5000));
    }

    /**
     * Imitates the next start by running a fresh TinkerApplicationLike with every Tinker feature
     * on and load verification off, then idles so the load report can go out.
     */
    private void startAgain() {
        new TinkerApplicationLike(host.app, TinkerApplication.TINKER_ENABLE_ALL, false, SystemClock.elapsedRealtime(),
                System.currentTimeMillis(), new Intent()).onBaseContextAttached(host.app);
        DeviceHost.idle(100);
    }

    @Test
    public void aDownloadedPatchIsVerifiedKeptAndLoadedAtTheNextStart() throws IOException {
        File patch = patch(new File(host.app.getCacheDir(), "served.zip"));
        host.cloud.publishPatch(patch, 4, PlayerPatchLoadHelper.UPGRADE_MODE_NEXT);
        // The cloud's config answer is held across start() and released only after the bot is
        // ready.
        host.cloud.holdConfig();
        start();
        host.cloud.releaseConfig();
        File kept = Tinker.with(host.app).getPatchFile();
        assertTrue(DeviceHost.await(kept::exists, 5000));
        // newHv=4 is the version given to publishPatch, and upgradeMode=1 is UPGRADE_MODE_NEXT as
        // sent. CheckPatchConfig spells the key oldHv, while the download and load reports use
        // oldhv.
        assertTrue(host.sent("_name=CheckPatchConfig&_type=ACTION&versionCode=10503&oldHv=3&newHv=4&upgradeMode=1"));
        assertTrue(host.sent("_name=DownloadPatch&_type=ACTION&versionCode=10503&oldhv=3&verification=true"));
        assertArrayEquals(Files.readAllBytes(patch.toPath()), Files.readAllBytes(kept.toPath()));

        startAgain();
        assertTrue(host.sent("_name=LoadPatch&_type=ACTION&versionCode=10503&oldhv=3&isSuccess=true"));
    }

    @Test
    public void aPatchWhoseMd5DoesNotMatchIsRefused() throws IOException {
        File patch = patch(new File(host.app.getCacheDir(), "served.zip"));
        host.cloud.publishPatch(patch, 4, PlayerPatchLoadHelper.UPGRADE_MODE_REBOOT);
        // Overwriting the file after publishPatch makes the downloaded bytes differ from the
        // published ones, so verification=false is reported and nothing is kept.
        Files.write(patch.toPath(), "changed after publishing".getBytes(StandardCharsets.UTF_8));
        host.cloud.holdConfig();
        start();
        host.cloud.releaseConfig();
        assertTrue(DeviceHost.await(() -> host.sent("_name=DownloadPatch"), 5000));
        assertTrue(host.sent("verification=false"));
        DeviceHost.idle(300);
        assertFalse(Tinker.with(host.app).getPatchFile().exists());
    }

    @Test
    public void aLocalPatchIsHandedToTinkerAndABrokenOneFailsToLoad() throws IOException {
        // A file of the same name sits on shared storage and in the app's files dir. The kept
        // patch must match the files-dir copy, and no CheckPatchConfig is sent for it.
        File shared = new File(Environment.getExternalStorageDirectory(), "patch_signed_7zip.apk");
        Files.write(shared.toPath(), "a file on the shared storage".getBytes(StandardCharsets.UTF_8));
        File local = new File(host.app.getFilesDir(), "patch_signed_7zip.apk");
        Files.write(local.toPath(), "not a patch package".getBytes(StandardCharsets.UTF_8));
        start();
        File kept = Tinker.with(host.app).getPatchFile();
        assertArrayEquals("the app's own file", Files.readAllBytes(local.toPath()), Files.readAllBytes(kept.toPath()));
        assertFalse("no config is asked for", host.sent("_name=CheckPatchConfig"));

        // Those kept bytes are not a patch package, so the next start reports isSuccess=false.
        startAgain();
        assertTrue(host.sent("_name=LoadPatch&_type=ACTION&versionCode=10503&oldhv=3&isSuccess=false"));
    }

    @Test
    public void fileMd5KeepsItsLeadingZeros() throws IOException {
        File file = new File(host.app.getCacheDir(), "md5");
        Files.write(file.toPath(), "patch 170".getBytes(StandardCharsets.UTF_8));
        // The expected digest begins with 00, so all 32 hex digits must be kept; a conversion that
        // drops leading zeros would give 30.
        assertEquals("00a2a1e4671f877f01468b9102f32d0a", PlayerPatchLoadHelper.getFileMD5(file));
    }
}
