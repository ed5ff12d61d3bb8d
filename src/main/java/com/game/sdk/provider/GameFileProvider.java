/*
 * Shares files read-only through content URIs built from the app's provider authority, a fixed
 * /root prefix and the file's absolute path. getUriForFile builds the URI and fileOf strips the
 * prefix off again, so the two must stay in step. openFile opens that path read-only, query
 * reports its name and size, and getType marks .apk files as installable packages. Insert, delete
 * and update always throw.
 */
package com.game.sdk.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.OpenableColumns;

import com.game.sdk.util.Util;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * 以 content:// 地址只读地共享文件（如下载的安装包）
 */
public class GameFileProvider extends ContentProvider {

    private static final String ROOT = "/root";

    public static Uri getUriForFile(Context context, File file) {
        return Uri.parse("content://" + Util.getFileProvideName(context) + ROOT
                + Uri.encode(file.getAbsolutePath(), "/"));
    }

    private static File fileOf(Uri uri) {
        // Drops the five characters of /root from the decoded path, which leaves the original
        // absolute path.
        return new File(uri.getPath().substring(ROOT.length()));
    }

    @Override
    public boolean onCreate() {
        // Needs no setup, because every call works straight from the URI.
        return true;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        return ParcelFileDescriptor.open(fileOf(uri), ParcelFileDescriptor.MODE_READ_ONLY);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        File file = fileOf(uri);
        // Ignores projection, selection and sort order and returns a single row; length is 0 when
        // the file does not exist.
        MatrixCursor cursor = new MatrixCursor(new String[]{OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE});
        cursor.addRow(new Object[]{file.getName(), file.length()});
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        // Checks only the path suffix; anything else is served as generic binary.
        return uri.getPath().endsWith(".apk") ? "application/vnd.android.package-archive" : "application/octet-stream";
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException("只读");
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("只读");
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("只读");
    }
}
