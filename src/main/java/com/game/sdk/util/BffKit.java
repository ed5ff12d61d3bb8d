/*
 * Gives the SDK a guest ID that is kept in a file under the external storage directory so later
 * runs can read it back. getGuestId returns the in-memory copy when set. Otherwise it reads the
 * file, and when the file is missing or yields no text it generates a random UUID and writes it
 * there. The private helpers form a small read/write stack: readFile2String reads lines and
 * rejoins them, writeFileFromString creates missing directories and the file before writing, and
 * closeIO closes streams while only printing their errors.
 */
package com.game.sdk.util;

import android.os.Environment;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.UUID;

public class BffKit {

    /**
     * 输出日志用TAG
     */
    private static final String TAG = "-----BffKit-----";

    /**
     * 系统换行符
     */
    private static final String LINE_SEP = System.getProperty("line.separator");
    /**
     * 保存初始guestId,取值途中可能从sd拿到
     */
    private static String guestId;

    /**
     * 从Sdcard取guestId
     */
    public static String getGuestId() {
        if (guestId != null) {
            return guestId;
        }

        // Same path that setSdcardUUID builds; both must change together or a written ID would
        // never be found here.
        File uuidFile = new File(Environment.getExternalStorageDirectory()
                .getAbsolutePath() + "/yxFan/", "init_uuid");
        if (isFileExists(uuidFile)) {
            LogUtil.getInstance(TAG).d("uuid exist, reading...");
            String fileString = readFile2String(uuidFile);
            // Covers both an empty file and a failed read, since readFile2String returns null on
            // IOException; either way a fresh UUID replaces the file contents.
            if (!TextUtils.isEmpty(fileString)) {
                guestId = fileString;
            } else {
                guestId = UUID.randomUUID().toString();
                setSdcardUUID(guestId);
            }
        } else {
            LogUtil.getInstance(TAG).d("start generate uuid...");
            String uuid = UUID.randomUUID().toString();
            // setSdcardUUID returns nothing, so the new ID is cached and returned whether or not
            // the write succeeded.
            setSdcardUUID(uuid);
            guestId = uuid;
        }
        return guestId;
    }

    /**
     * 将guestId写入Sdcard
     */
    private static void setSdcardUUID(String uuid) {
        File uuidFile = new File(Environment.getExternalStorageDirectory()
                .getAbsolutePath() + "/yxFan/", "init_uuid");
        // append is false, so the file is overwritten and holds only this one ID.
        writeFileFromString(uuidFile, uuid, false);
    }

    /**
     * 文件是否存在
     */
    private static boolean isFileExists(File file) {
        return file != null && file.exists();
    }

    /**
     * 读取文件
     */
    private static String readFile2String(File file) {
        return readFile2String(file, null);
    }

    /**
     * 读取文件
     **/
    private static String readFile2String(File file, String charsetName) {
        String result = null;
        if (isFileExists(file)) {
            BufferedReader reader = null;
            try {
                StringBuilder sb = new StringBuilder();
                // A null or blank charset name falls back to the platform default charset.
                if (isSpace(charsetName)) {
                    reader = new BufferedReader(new InputStreamReader(new FileInputStream(file)));
                } else {
                    reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), charsetName));
                }
                String line;
                // Example with LINE_SEP "\n": a file holding "abc" or "abc\n" builds "abc\n" and
                // is trimmed to "abc"; "a\r\nb" becomes "a\nb", since readLine drops the original
                // endings.
                while ((line = reader.readLine()) != null) {
                    sb.append(line).append(LINE_SEP);
                }
                // 空文件没有换行符可去
                if (sb.length() == 0) {
                    return "";
                }
                // 要去掉最后一个换行符
                return sb.delete(sb.length() - LINE_SEP.length(), sb.length()).toString();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                closeIO(reader);
            }
        }
        // Reached only when the file is missing or an IOException occurred, so both cases return
        // null.
        return result;
    }

    /**
     * 关闭IO
     **/
    private static void closeIO(Closeable... closeables) {
        // Varargs, so closeIO(reader) with a null reader passes a one-element array holding null,
        // which the loop skips.
        if (closeables == null) return;
        for (Closeable closeable : closeables) {
            if (closeable != null) {
                try {
                    closeable.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 判断字符串是否为 null 或全为空格
     *
     * @param s 待校验字符串
     * @return {@code true}: null 或全空格<br> {@code false}: 不为 null 且不全空格
     */
    private static boolean isSpace(String s) {
        // An empty string also counts as blank, because the loop never runs and the method falls
        // through to true.
        if (s == null) return true;
        for (int i = 0, len = s.length(); i < len; ++i) {
            if (!Character.isWhitespace(s.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    /**
     * 将字符串写入文件中
     *
     * @param file    文件
     * @param content 写入的内容
     * @param append  是否追加在文件末<br> true 为追加，false 则覆盖
     * @return {@code true}: 写入成功<br> {@code false}: 写入失败
     */
    private static boolean writeFileFromString(File file, String content, boolean append) {
        // Null inputs return false without touching the disk.
        if (file == null || content == null) return false;
        if (!createOrExistsFile(file)) return false;
        BufferedWriter bw = null;
        try {
            bw = new BufferedWriter(new FileWriter(file, append));
            bw.write(content);
            return true;
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            closeIO(bw);
        }
        return false;
    }

    /**
     * 判断文件是否存在，不存在则判断是否创建成功
     *
     * @param file 文件
     * @return {@code true}: 存在或创建成功<br>{@code false}: 不存在或创建失败
     */
    private static boolean createOrExistsFile(File file) {
        if (file == null) return false;
        // 如果存在，是文件则返回 true，是目录则返回 false
        if (file.exists()) return file.isFile();
        // Creates every missing parent directory first; createNewFile throws an IOException when
        // the parent does not exist.
        if (!createOrExistsDir(file.getParentFile())) return false;
        try {
            // Returns false if the file appeared between the exists check and this call.
            return file.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * 判断目录是否存在，不存在则判断是否创建成功
     *
     * @param file 文件
     * @return {@code true}: 存在或创建成功<br>{@code false}: 不存在或创建失败
     */
    private static boolean createOrExistsDir(File file) {
        // 如果存在，是目录则返回 true，是文件则返回 false，不存在则返回是否创建成功
        return file != null && (file.exists() ? file.isDirectory() : file.mkdirs());
    }
}
