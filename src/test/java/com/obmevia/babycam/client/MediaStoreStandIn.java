/*
 * Serves as a ContentProvider that tests register under the MediaStore authority. Rows and files
 * are kept in two maps keyed by the same item URI: insert fills both, update merges into the row,
 * delete empties both, and openFile opens the mapped file. query always returns null, and find
 * scans the rows for a relative-path prefix.
 */
package com.obmevia.babycam.client;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Test-side stand-in for the device's media store (the system's MediaStore provider, which
 * Robolectric lacks): each insert gets a file of its own in a temporary folder, the file opens for
 * reading and writing, updates are kept on the row and a delete removes row and file.
 */
public class MediaStoreStandIn extends ContentProvider {

    /**
     * Public so that tests can read the stored values and the files directly.
     */
    public final Map<Uri, ContentValues> rows = new ConcurrentHashMap<>();
    public final Map<Uri, File> files = new ConcurrentHashMap<>();
    private File folder;
    /**
     * Ids start at 1 and grow by one per insert. insert is synchronized, so two inserts never
     * share an id.
     */
    private long nextId = 1;

    @Override
    public boolean onCreate() {
        try {
            // onCreate must run before any insert, or folder is still null;
            // Robolectric.setupContentProvider calls it.
            folder = Files.createTempDirectory("media").toFile();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return true;
    }

    @Override
    public synchronized Uri insert(Uri uri, ContentValues values) {
        Uri item = ContentUris.withAppendedId(uri, nextId++);
        rows.put(item, new ContentValues(values));
        // Names the file by id, a dash and the display name, for example id 3 and a.jpg give
        // 3-a.jpg. A missing display name gives getAsString null and the name 3-null. No file is
        // made until it is opened for writing.
        files.put(item, new File(folder, item.getLastPathSegment() + "-" + values.getAsString(MediaStore.MediaColumns.DISPLAY_NAME)));
        return item;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        File file = files.get(uri);
        if (file == null) {
            throw new FileNotFoundException(uri.toString());
        }
        // parseMode turns the mode string into flags. A write mode such as "w" creates the file,
        // while reading a file never written fails with FileNotFoundException.
        return ParcelFileDescriptor.open(file, ParcelFileDescriptor.parseMode(mode));
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        ContentValues row = rows.get(uri);
        if (row == null) {
            return 0;
        }
        // Keys already on the row are overwritten and others are added; an unknown URI changes
        // nothing and reports 0 rows.
        row.putAll(values);
        return 1;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        File file = files.remove(uri);
        if (file != null) {
            file.delete();
        }
        // Reports 1 only when a row existed, even if the file was already gone.
        return rows.remove(uri) != null ? 1 : 0;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public String getType(Uri uri) {
        ContentValues row = rows.get(uri);
        return row == null ? null : row.getAsString(MediaStore.MediaColumns.MIME_TYPE);
    }

    /** The row whose relative path starts with the folder, or null. */
    public Uri find(String relativeFolder) {
        // A ConcurrentHashMap has no fixed iteration order, so if several rows match, which one
        // comes back is not fixed.
        for (Map.Entry<Uri, ContentValues> row : rows.entrySet()) {
            String path = row.getValue().getAsString(MediaStore.MediaColumns.RELATIVE_PATH);
            if (path != null && path.startsWith(relativeFolder)) {
                return row.getKey();
            }
        }
        return null;
    }
}
