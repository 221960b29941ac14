package com.tencent.tinker.lib.tinker;

import android.content.Context;

import java.io.File;

/**
 * Stand-in (see TinkerApplication): where the received patch is kept, and whether Tinker is
 * installed and the patch loaded in this process.
 */
public class Tinker {
    private static boolean installed;
    static boolean loaded;

    private final File patchDirectory;

    private Tinker(Context context) {
        patchDirectory = new File(context.getFilesDir(), "tinker");
    }

    public static Tinker with(Context context) {
        // Here each call builds a new instance, whereas Tinker's with() returns a singleton.
        return new Tinker(context);
    }

    public static boolean isTinkerInstalled() {
        return installed;
    }

    static void setInstalled() {
        installed = true;
    }

    public File getPatchDirectory() {
        return patchDirectory;
    }

    public File getPatchFile() {
        return new File(patchDirectory, "patch.apk");
    }

    public boolean isTinkerLoaded() {
        return loaded;
    }

    /**
     * Removes the kept patch, so the next start runs without it.
     */
    public void cleanPatch() {
        getPatchFile().delete();
        loaded = false;
    }
}
