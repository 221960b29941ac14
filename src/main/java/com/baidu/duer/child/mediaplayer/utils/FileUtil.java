/*
 * Reads a text asset into one string and writes strings to files in the app cache directory, both
 * through the application held by AppHolder.
 */
package com.baidu.duer.child.mediaplayer.utils;

import android.content.res.AssetManager;

import com.app.base.util.core.AppHolder;
import com.app.base.util.core.Logger;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.InputStreamReader;

public class FileUtil {

    private static final String TAG = "FileUtil";

    private static String getCacheFilePath(String name) {
        return AppHolder.get().getCacheDir().getPath() + File.separator + name;
    }

    /**
     * Lines are joined with their line breaks dropped, because readLine strips them; any failure,
     * such as a missing asset, returns an empty string.
     */
    public static String loadTestInfo(String fileName) {
        String result = "";
        try {
            AssetManager am = AppHolder.get().getResources().getAssets();
            InputStreamReader streamReader = new InputStreamReader(am.open(fileName));
            BufferedReader reader = new BufferedReader(streamReader);
            StringBuilder sb = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                sb.append(line);
            }

            reader.close();
            streamReader.close();
            result = sb.toString();
        } catch (Exception e) {
        }

        return result;
    }

    public static void writeFile(String fileName, String data) {

        FileWriter fw = null;
        BufferedWriter bw = null;
        try {
            // FileWriter is opened without append, so an existing file of the same name is
            // replaced.
            fw = new FileWriter(getCacheFilePath(fileName));
            bw = new BufferedWriter(fw);
            bw.write(data);
            bw.flush();
            fw.flush();
        } catch (Exception e) {
            Logger.e(TAG, "writeFile error:" + e.getMessage());
        } finally {
            try {
                if (fw != null) {
                    fw.close();
                }
                if (bw != null) {
                    bw.close();
                }

            } catch (Exception e) {
                Logger.e(TAG, "writeFile close:" + e.getMessage());
            }
        }
    }
}
