/*
 * Answers media-store queries for the photo and video pickers from two temporary files. install
 * writes the files once per run and registers this provider under MediaStore.AUTHORITY. query
 * returns a single row whose columns point at either the photo or the video.
 */
package com.weltavia.linker.account;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;

import org.robolectric.Robolectric;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Base64;

/** The device's media store for the pickers: one photo and one video, as files. */
public class DeviceMedia extends ContentProvider {
    /**
     * Base64 text of the photo's bytes. UserCenterTest decodes it as well, to compare a downloaded
     * avatar byte for byte.
     */
    static final String PNG = "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAIAAACQd1PeAAAADElEQVR4nGOQmv8BAAKAAarIvBbLAAAAAElFTkSuQmCC";
    static File photo;
    static File video;

    /** Puts a photo and a video on the device. */
    static void install() {
        // The files are made only the first time, while the provider is registered on every call.
        if (photo == null) {
            try {
                photo = File.createTempFile("photo", ".png");
                write(photo, Base64.getDecoder().decode(PNG));
                video = File.createTempFile("intro", ".mp4");
                write(video, "not really a film".getBytes("UTF-8"));
            } catch (IOException e) {
                // An IO failure fails the calling test at once.
                throw new AssertionError(e);
            }
        }
        Robolectric.setupContentProvider(DeviceMedia.class, MediaStore.AUTHORITY);
    }

    private static void write(File f, byte[] data) throws IOException {
        FileOutputStream out = new FileOutputStream(f);
        out.write(data);
        out.close();
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        // Any URI whose path contains video gets the video file; all others get the photo.
        boolean isVideo = uri.getPath().contains("video");
        MatrixCursor c = new MatrixCursor(projection);
        Object[] row = new Object[projection.length];
        for (int i = 0; i < projection.length; i++) {
            String col = projection[i];
            // Each requested column is filled by name: the file path, the title "intro", a
            // duration of 12000, and a size of 17 (the byte length of the video text). Any other
            // column gets 1. projection must not be null, since its length sizes the row.
            row[i] = MediaStore.MediaColumns.DATA.equals(col) ? (isVideo ? video : photo).getPath()
                    : MediaStore.MediaColumns.TITLE.equals(col) ? "intro" : MediaStore.Video.Media.DURATION.equals(col) ? 12000
                    : MediaStore.MediaColumns.SIZE.equals(col) ? 17 : 1;
        }
        c.addRow(row);
        return c;
    }

    @Override
    public boolean onCreate() {
        // Returning true reports the provider as loaded; the write methods below change nothing.
        return true;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }
}
