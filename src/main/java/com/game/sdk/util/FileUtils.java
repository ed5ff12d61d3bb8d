/*
 * Reads a text file at Constants.bf_token and copies an assets tree to a storage path. Each copy
 * uses a new instance. The work runs on its own thread, then a main-thread post sets done and
 * calls report. setFileOperateCallback also calls report, so the callback fires once, whichever of
 * the two comes last, and report then clears it.
 */
package com.game.sdk.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads the buff app's shared file and copies assets to storage; a copy runs on its own thread and
 * reports to the callback on the main thread.
 */
public class FileUtils {
    private static final String TAG = "-----FileUtils-----";
    /**
     * The application context, so a running copy thread does not hold an Activity.
     */
    private final Context context;
    private FileOperateCallback callback;
    /**
     * Stays null on success; set to the exception text when a copy fails.
     */
    private String error;
    /**
     * Set only on the main thread, inside the posted runnable.
     */
    private boolean done;

    public interface FileOperateCallback {
        void onSuccess();

        void onFailed(String error);
    }

    private FileUtils(Context context) {
        this.context = context.getApplicationContext();
    }

    public static FileUtils getInstance(Context context) {
        return new FileUtils(context);
    }

    /**
     * 读取buff应用保存的登录信息，文件不存在时返回""
     */
    public static String readBuffInfo(Context context) {
        File file = new File(Constants.bf_token);
        // A missing path, or a directory at the path, gives an empty string.
        if (!file.isFile()) {
            return "";
        }
        try {
            // Decoded as UTF-8 and trimmed, so trailing newlines are dropped.
            return new String(readAll(new FileInputStream(file)), "utf-8").trim();
        } catch (IOException e) {
            LogUtil.getInstance(TAG).business("读取buff文件失败");
            return "";
        }
    }

    public FileUtils copyAssetsToSD(final String srcPath, final String sdPath) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The first IOException stops the copy; files already written stay on storage.
                    copyAssets(srcPath, new File(sdPath));
                } catch (IOException e) {
                    error = e.toString();
                }
                // Posted whether the copy succeeded or failed, so a set callback always gets a
                // result.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        done = true;
                        report();
                    }
                });
            }
        }).start();
        // Returns this so the caller can chain setFileOperateCallback.
        return this;
    }

    public void setFileOperateCallback(FileOperateCallback callback) {
        this.callback = callback;
        // If the copy has already finished, the callback fires right here.
        report();
    }

    private void report() {
        if (done && callback != null) {
            if (error == null) {
                callback.onSuccess();
            } else {
                callback.onFailed(error);
            }
            // Cleared so a later report call cannot fire the same callback again.
            callback = null;
        }
    }

    private void copyAssets(String src, File dst) throws IOException {
        // AssetManager.list gives the children of a folder and an empty array for a file, so an
        // empty list is treated as a single file to copy.
        String[] names = context.getAssets().list(src);
        if (names != null && names.length > 0) {
            dst.mkdirs();
            for (String name : names) {
                // An empty src is the asset root, so names get no leading slash; for example, src
                // "a" and name "b.txt" give "a/b.txt".
                copyAssets(src.isEmpty() ? name : src + "/" + name, new File(dst, name));
            }
        } else {
            // Creates any missing folders above the output file.
            dst.getParentFile().mkdirs();
            FileOutputStream out = new FileOutputStream(dst);
            try {
                out.write(readAll(context.getAssets().open(src)));
            } finally {
                out.close();
            }
        }
    }

    /**
     * Reads the stream to the end in 8 KB chunks and closes it even when reading fails.
     */
    private static byte[] readAll(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                bos.write(buffer, 0, len);
            }
            return bos.toByteArray();
        } finally {
            in.close();
        }
    }
}
