// Stand-in for androidx.media's MediaBrowserCompat (not served): connects to a media service by
// binding it (Context.bindService with BIND_AUTO_CREATE) and reports through ConnectionCallback;
// the binder the service returns stands for its session token. Minified members as the callers
// name them: a() connect, b() disconnect, c() getSessionToken; ConnectionCallback a() onConnected,
// b() onConnectionSuspended, c() onConnectionFailed.
package android.support.v4.media;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;

public final class MediaBrowserCompat {

    public static class ConnectionCallback {
        public void a() {
        }

        public void b() {
        }

        public void c() {
        }
    }

    private final Context context;
    private final ComponentName serviceComponent;
    private final ConnectionCallback callback;
    private ServiceConnection connection;
    private IBinder sessionToken;
    private boolean connected;

    public MediaBrowserCompat(Context context, ComponentName serviceComponent, ConnectionCallback callback, Bundle rootHints) {
        this.context = context;
        this.serviceComponent = serviceComponent;
        this.callback = callback;
    }

    public void a() {
        if (connection != null) {
            return;
        }
        connection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                if (connection == this) {
                    sessionToken = service;
                    connected = true;
                    callback.a();
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                if (connection == this) {
                    connected = false;
                    sessionToken = null;
                    callback.b();
                }
            }
        };
        boolean bound;
        try {
            bound = context.bindService(new Intent().setComponent(serviceComponent), connection, Context.BIND_AUTO_CREATE);
        } catch (RuntimeException e) {
            bound = false;
        }
        if (!bound) {
            connection = null;
            callback.c();
        }
    }

    public void b() {
        if (connection != null) {
            ServiceConnection bound = connection;
            connection = null;
            connected = false;
            sessionToken = null;
            context.unbindService(bound);
        }
    }

    public boolean isConnected() {
        return connected;
    }

    public IBinder c() {
        if (!connected) {
            throw new IllegalStateException("getSessionToken() called while not connected");
        }
        return sessionToken;
    }
}
