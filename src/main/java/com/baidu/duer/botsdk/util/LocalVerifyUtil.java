package com.baidu.duer.botsdk.util;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * The local white-list licence an app may ship in its assets: one Base64 entry per line. The
 * master verifies it (LOCAL_VERIFY); this app ships none.
 */
public class LocalVerifyUtil {
    private static final String LICENSE_FILE = "botsdk_license";

    public static boolean appHasLicense(Context context) {
        try {
            // Only the assets root is listed, so the file must sit there and not in a subfolder.
            // Any error reads as no licence.
            return Arrays.asList(context.getAssets().list("")).contains(LICENSE_FILE);
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * The licence's entries, or null when it can't be read or an entry is not Base64.
     */
    public static ArrayList<String> getLicenseBase64String(Context context) {
        ArrayList<String> entries = new ArrayList<>();
        try (BufferedReader reader = new BufferedReader(
                new InputStreamReader(context.getAssets().open(LICENSE_FILE), "UTF-8"))) {
            String line;
            while ((line = reader.readLine()) != null) {
                line = line.trim();
                if (!TextUtils.isEmpty(line)) {
                    // Decoded only to check the entry: invalid Base64 throws
                    // IllegalArgumentException, which makes the whole result null. The Base64 text
                    // is kept, not the decoded bytes.
                    Base64.decode(line, Base64.DEFAULT);
                    entries.add(line);
                }
            }
        } catch (Exception e) {
            return null;
        }
        // An empty or blank-only file also gives null, so callers see one "no licence" value.
        return entries.isEmpty() ? null : entries;
    }
}
