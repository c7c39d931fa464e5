package com.norralin.fast.scan.phone.cam.scanner.documents.scanning;

import android.app.Application;

import androidx.core.content.FileProvider;

import org.robolectric.util.ReflectionHelpers;

import java.util.HashMap;

/**
 * The application of every test (robolectric.properties). Robolectric gives each test new data
 * and storage folders, but FileProvider keeps the first test's folders in a static cache; a
 * device's folders never move, so the cache starts empty for each test.
 */
public class TestApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        ReflectionHelpers.setStaticField(FileProvider.class, "sCache", new HashMap<>());
    }
}
