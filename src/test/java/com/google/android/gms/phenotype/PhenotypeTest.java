/*
 * Checks two parts of the phenotype package. getContentProviderUri places the given name as one
 * encoded path segment under a fixed content authority. The client that CLIENT_BUILDER builds
 * turns a service binder into an interface. It returns null for a null binder and the binder's own
 * local object when one is attached under the client's descriptor. Any other binder gets a zzc
 * wrapper around it.
 */
package com.google.android.gms.phenotype;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.net.Uri;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.internal.ClientSettings;
import com.google.android.gms.internal.phenotype.zzb;
import com.google.android.gms.internal.phenotype.zzc;
import com.google.android.gms.internal.phenotype.zze;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PhenotypeTest {
    @Test
    public void buildsConfigUri() {
        assertEquals("content://com.google.android.gms.phenotype/com.example.app", Phenotype.getContentProviderUri("com.example.app").toString());
        Uri slashed = Phenotype.getContentProviderUri("a/b");
        // The slash in the name is encoded rather than splitting the path, so exactly one segment
        // comes back, decoded again to "a/b".
        assertEquals(1, slashed.getPathSegments().size());
        assertEquals("a/b", slashed.getPathSegments().get(0));
        // An empty name leaves the authority with a trailing slash and no path segment.
        assertEquals("content://com.google.android.gms.phenotype/", Phenotype.getContentProviderUri("").toString());
    }

    @Test
    public void clientWrapsServiceBinder() {
        // The connection callbacks do nothing, because the test never connects; it only calls
        // createServiceInterface on the built client.
        zze client = Phenotype.CLIENT_BUILDER.buildClient(RuntimeEnvironment.getApplication(), Looper.getMainLooper(),
                ClientSettings.createDefault(RuntimeEnvironment.getApplication()), null,
                new GoogleApiClient.ConnectionCallbacks() {
                    public void onConnected(Bundle hint) { }
                    public void onConnectionSuspended(int cause) { }
                },
                new GoogleApiClient.OnConnectionFailedListener() {
                    public void onConnectionFailed(ConnectionResult result) { }
                });
        assertNull(client.createServiceInterface(null));

        Binder localBinder = new Binder();
        zzb local = new zzb() {
            public IBinder asBinder() { return localBinder; }
        };
        // attachInterface makes a descriptor lookup on this binder return local, so the client
        // hands back that same object instead of wrapping it.
        localBinder.attachInterface(local, client.getServiceDescriptor());
        assertSame(local, client.createServiceInterface(localBinder));

        // No interface is attached to this binder, so the client wraps it, and the wrapper's
        // asBinder returns the very binder it was given.
        Binder remote = new Binder();
        zzc wrapped = (zzc) client.createServiceInterface(remote);
        assertSame(remote, wrapped.asBinder());
    }
}
