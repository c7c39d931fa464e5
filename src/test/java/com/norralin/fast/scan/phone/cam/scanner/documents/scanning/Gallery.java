/*
 * Answers a gallery pick for a test picture. It registers MediaStoreImageProvider under the
 * "media" authority, queries the external images table for the row whose _data equals the file's
 * absolute path, and appends that row's _id to the images URI.
 */
package com.norralin.fast.scan.phone.cam.scanner.documents.scanning;

import android.content.ContentUris;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import app.scanner.stubs.MediaStoreImageProvider;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

/** The device's gallery as the tests play it, over the media store stand-in. */
public final class Gallery {
    /** What a pick of the picture answers: its media store item URI, the _id from the store's own query. */
    public static Uri pick(File picture) {
        // The provider is registered on every call, so callers need no setup of their own before
        // picking.
        Robolectric.setupContentProvider(MediaStoreImageProvider.class, "media");
        Uri images = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        try (Cursor row = RuntimeEnvironment.getApplication().getContentResolver().query(images,
                new String[]{"_id"}, "_data = ?", new String[]{picture.getAbsolutePath()}, null)) {
            // The picture must have a row in the store; with no match the cursor has no first row
            // for getLong to read.
            row.moveToFirst();
            return ContentUris.withAppendedId(images, row.getLong(0));
        }
    }
}
