// Stand-in for the device's MediaStore image provider, which Robolectric does not provide:
// answers queries on MediaStore.Images.Media.EXTERNAL_CONTENT_URI with the image files found
// under external storage, and opens an item URI (EXTERNAL_CONTENT_URI/<_id>). Registered by the
// start command and the tests under the authority "media", as the device would have it.
package app.scanner.stubs;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileNotFoundException;

public class MediaStoreImageProvider extends ContentProvider {

    public static final String TABLE = "images";

    @Override
    public boolean onCreate() {
        return true;
    }

    /**
     * Rescans external storage into a fresh in-memory table, runs the caller's projection,
     * selection, arguments and order on it, and returns the rows as a detached copy so the
     * database can be closed here.
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // Any other URI gives null here, unlike MediaStore, which also answers item and volume
        // URIs.
        if (!MediaStore.Images.Media.EXTERNAL_CONTENT_URI.equals(uri)) {
            return null;
        }
        SQLiteDatabase db = SQLiteDatabase.create(null);
        try {
            db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY, _data TEXT, bucket_id INTEGER, "
                    + "bucket_display_name TEXT, date_added INTEGER)");
            addImages(db, Environment.getExternalStorageDirectory());
            Cursor result = db.query(TABLE, projection, selection, selectionArgs, null, null, sortOrder);
            try {
                MatrixCursor copy = new MatrixCursor(result.getColumnNames(), result.getCount());
                int columns = result.getColumnCount();
                while (result.moveToNext()) {
                    Object[] row = new Object[columns];
                    for (int c = 0; c < columns; c++) {
                        if (result.getType(c) == Cursor.FIELD_TYPE_INTEGER) {
                            row[c] = result.getLong(c);
                        } else {
                            row[c] = result.getString(c);
                        }
                    }
                    copy.addRow(row);
                }
                return copy;
            } finally {
                result.close();
            }
        } finally {
            db.close();
        }
    }

    /**
     * Opens the file of the row whose _id ends the item URI, for reading; the row is
     * a copy, so it needs no closing.
     */
    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        Cursor row = query(ContentUris.removeId(uri), new String[]{"_data"}, "_id = ?", new String[]{uri.getLastPathSegment()}, null);
        if (row == null || !row.moveToFirst()) {
            throw new FileNotFoundException(uri.toString());
        }
        // The mode argument is ignored and the file always opens read-only, unlike MediaStore,
        // which honours write modes such as "w" for the caller's own items.
        return ParcelFileDescriptor.open(new File(row.getString(0)), ParcelFileDescriptor.MODE_READ_ONLY);
    }

    /**
     * Adds a row for every image file below dir. The bucket is the folder holding the file.
     */
    public void addImages(SQLiteDatabase db, File dir) {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                addImages(db, file);
            } else if (isImage(file.getName())) {
                File folder = file.getParentFile();
                ContentValues values = new ContentValues();
                values.put("_data", file.getAbsolutePath());
                values.put("bucket_id", folder.getAbsolutePath().hashCode());
                values.put("bucket_display_name", folder.getName());
                values.put("date_added", file.lastModified() / 1000);
                db.insert(TABLE, null, values);
            }
        }
    }

    public static boolean isImage(String name) {
        String lower = name.toLowerCase();
        return lower.endsWith(".jpg") || lower.endsWith(".jpeg") || lower.endsWith(".png")
                || lower.endsWith(".gif") || lower.endsWith(".webp") || lower.endsWith(".bmp");
    }

    /**
     * No MIME type is reported here, unlike MediaStore, which gives the image type of an item URI.
     */
    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Nothing is written and null comes back, unlike MediaStore, which adds the row and
        // returns its item URI; delete and update below likewise change no rows.
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
