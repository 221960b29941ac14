package nativelib.loader.core;

import android.content.Context;

/**
 * Stand-in for the native-library loader the PCDN module uses (not served by any registry): loads
 * lib&lt;name&gt;.so from java.library.path.
 */
public final class NativeLibraryLoader {
    private NativeLibraryLoader() {
    }

    public static void loadLibrary(Context context, String name) {
        System.loadLibrary(name);
    }
}
