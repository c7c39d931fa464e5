/*
 * On creation it empties FileProvider's static cache through reflection. It then sets up Glide
 * with one executor shared by source, disk-cache and animation work. That executor runs each job
 * on the calling thread and keeps jobs in order.
 */
package com.norralin.fast.scan.phone.cam.scanner.documents.scanning;

import android.app.Application;

import androidx.core.content.FileProvider;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.load.engine.executor.GlideExecutor;
import com.google.common.util.concurrent.MoreExecutors;

import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.HashMap;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * The application of every test (robolectric.properties). Robolectric gives each test new data
 * and storage folders, but FileProvider keeps the first test's folders in a static cache; a
 * device's folders never move, so the cache starts empty for each test. Robolectric's native
 * graphics are not safe on Glide's background threads, so Glide runs its loads on the calling thread.
 */
public class TestApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        // sCache is a private static field, so reflection replaces it with a new empty map before
        // any activity resolves a file URI.
        ReflectionHelpers.setStaticField(FileProvider.class, "sCache", new HashMap<>());
        // A job that a job hands in runs after it, and a failed job is logged, as on Glide's threads;
        // the pool starts no thread.
        Executor inTurn = MoreExecutors.newSequentialExecutor(MoreExecutors.directExecutor());
        // Only execute is overridden, and submit on this pool also ends up in execute, so every
        // job goes to the sequential executor and the pool itself never creates a thread.
        ExecutorService jobs = new ThreadPoolExecutor(0, 1, 0, TimeUnit.SECONDS, new SynchronousQueue<>()) {
            @Override
            public void execute(Runnable job) {
                inTurn.execute(job);
            }
        };
        // GlideExecutor's constructor is not public, so it is called reflectively with the
        // ExecutorService as its one argument.
        GlideExecutor callingThread = ReflectionHelpers.callConstructor(GlideExecutor.class,
                ClassParameter.from(ExecutorService.class, jobs));
        // The Glide setup happens in Application.onCreate, so it is in place before any activity
        // loads an image.
        Glide.init(this, new GlideBuilder().setSourceExecutor(callingThread)
                .setDiskCacheExecutor(callingThread).setAnimationExecutor(callingThread));
    }
}
