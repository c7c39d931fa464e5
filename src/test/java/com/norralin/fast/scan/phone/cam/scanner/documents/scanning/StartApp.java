/*
 * Runs as a single test method. It registers MediaStoreImageProvider, lists the app's launcher
 * activities and picks the wanted one by label. It then builds that activity to resumed, lets the
 * main looper settle, draws the decor view into an ARGB bitmap, and writes the bitmap as a PNG
 * before printing the result.
 */
package com.norralin.fast.scan.phone.cam.scanner.documents.scanning;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import app.scanner.stubs.MediaStoreImageProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.FileOutputStream;
import java.util.List;

/**
 * The start command (see README): opens a launcher entry of the app under Robolectric, as the
 * device's launcher would, writes a PNG of the screen and prints the activity shown.
 * -Dentry=files picks the "My Files" entry; -Dscreenshot sets the PNG's path.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() throws Exception {
        // The provider is registered before any activity starts, so an activity that queries the
        // media store at startup finds it.
        Robolectric.setupContentProvider(MediaStoreImageProvider.class, "media");
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        List<ResolveInfo> entries = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launcher, 0);
        String wanted = "files".equals(System.getProperty("entry")) ? "My Files" : "Scanner";
        // The first entry is the fallback when no label matches, and the loop keeps the last entry
        // that does match.
        ResolveInfo entry = entries.get(0);
        for (ResolveInfo info : entries) {
            // loadLabel returns a CharSequence, so contentEquals compares its text.
            if (wanted.contentEquals(info.loadLabel(RuntimeEnvironment.getApplication().getPackageManager()))) {
                entry = info;
            }
        }
        // asSubclass throws if the named class is not an Activity.
        Class<? extends Activity> type = Class.forName(entry.activityInfo.name).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(type, launcher.setClassName(entry.activityInfo.packageName, entry.activityInfo.name)).setup().get();
        // Runs the work posted during startup, so the drawing shows the settled screen.
        ShadowLooper.idleMainLooper();
        View screen = activity.getWindow().getDecorView();
        // Needs a laid-out decor view, because a zero width or height makes createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // The default path is relative to the working directory, and its folder must already exist
        // for the stream to open.
        String path = System.getProperty("screenshot", "target/screen.png");
        try (FileOutputStream out = new FileOutputStream(path)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Shown: " + activity.getClass().getName() + " (" + entry.loadLabel(activity.getPackageManager()) + "), screenshot " + path);
    }
}
