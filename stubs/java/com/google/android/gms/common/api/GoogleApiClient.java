// Stand-in for Google Play services (a device/renderer stand-in written from this app's callers).
package com.google.android.gms.common.api;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;

import com.google.android.gms.common.ConnectionResult;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A client for the device's location services. connect() reports onConnected(null) on the main
 * looper (posted); disconnect() drops the location updates requested through this client.
 */
public class GoogleApiClient {

    public interface ConnectionCallbacks {
        void onConnected(Bundle connectionHint);

        /**
         * Never called by this stub, whose connection is never lost; the library calls it when its
         * link to the service drops.
         */
        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    /** Runs when the client disconnects; the location stand-ins use it to drop their registrations. */
    public interface DisconnectHook {
        void onDisconnect(GoogleApiClient client);
    }

    public static final class Builder {
        private final Context context;
        private final List<Api<?>> apis = new ArrayList<>();
        private final List<ConnectionCallbacks> connectionCallbacks = new ArrayList<>();
        private FragmentActivity autoManageActivity;

        public Builder(Context context) {
            if (context == null) {
                throw new NullPointerException("Null context is not permitted.");
            }
            this.context = context;
        }

        public Builder addApi(Api<?> api) {
            if (api == null) {
                throw new NullPointerException("Api must not be null");
            }
            apis.add(api);
            return this;
        }

        public Builder addConnectionCallbacks(ConnectionCallbacks callbacks) {
            if (callbacks == null) {
                throw new NullPointerException("Listener must not be null");
            }
            connectionCallbacks.add(callbacks);
            return this;
        }

        public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
            if (listener == null) {
                throw new NullPointerException("Listener must not be null");
            }
            return this; // the stand-in's connection never fails
        }

        /**
         * Ties the client to the activity, as the library does: it connects now and at each
         * onStart, and disconnects at onStop and when the activity is destroyed. The
         * unresolved-failure listener is never called, as connecting never fails.
         */
        public Builder enableAutoManage(FragmentActivity activity, int clientId, OnConnectionFailedListener unresolvedListener) {
            // The clientId is ignored here, whereas the library throws if the activity already
            // auto-manages a client with the same id.
            if (activity == null) {
                throw new NullPointerException("Null activity is not permitted.");
            }
            this.autoManageActivity = activity;
            return this;
        }

        public GoogleApiClient build() {
            if (apis.isEmpty()) {
                throw new IllegalArgumentException("must call addApi() to add at least one API");
            }
            GoogleApiClient client = new GoogleApiClient(context, connectionCallbacks);
            if (autoManageActivity != null) {
                client.autoManage(autoManageActivity);
            }
            return client;
        }
    }

    private static final int DISCONNECTED = 0;
    private static final int CONNECTING = 1;
    private static final int CONNECTED = 2;

    private final Context context;
    private final List<ConnectionCallbacks> connectionCallbacks;
    private final List<DisconnectHook> disconnectHooks = new CopyOnWriteArrayList<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private int state = DISCONNECTED;

    GoogleApiClient(Context context, List<ConnectionCallbacks> callbacks) {
        this.context = context;
        this.connectionCallbacks = new CopyOnWriteArrayList<>(callbacks);
    }

    public Context getContext() {
        return context;
    }

    /** Starts connecting; onConnected(null) follows on the main looper. Does nothing while connecting or connected. */
    public void connect() {
        synchronized (this) {
            if (state != DISCONNECTED) {
                return;
            }
            state = CONNECTING;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                synchronized (GoogleApiClient.this) {
                    if (state != CONNECTING) {
                        return; // disconnected before the connection completed
                    }
                    state = CONNECTED;
                }
                for (ConnectionCallbacks callbacks : connectionCallbacks) {
                    callbacks.onConnected(null);
                }
            }
        });
    }

    /** Closes the connection; the location updates requested through this client are dropped. */
    public void disconnect() {
        synchronized (this) {
            if (state == DISCONNECTED) {
                return;
            }
            state = DISCONNECTED;
        }
        for (DisconnectHook hook : disconnectHooks) {
            hook.onDisconnect(this);
        }
        disconnectHooks.clear();
    }

    public synchronized boolean isConnected() {
        return state == CONNECTED;
    }

    /** Used by the location stand-ins: the hook runs once, at the next disconnect(). */
    public void addDisconnectHook(DisconnectHook hook) {
        if (!disconnectHooks.contains(hook)) {
            disconnectHooks.add(hook);
        }
    }

    /** Throws like the real client when an API call is made before onConnected. */
    public void checkConnected() {
        if (!isConnected()) {
            throw new IllegalStateException("GoogleApiClient is not connected yet.");
        }
    }

    private void autoManage(final FragmentActivity activity) {
        final Application application = activity.getApplication();
        if (application != null) {
            application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
                @Override
                public void onActivityCreated(Activity a, Bundle savedInstanceState) {
                }

                @Override
                public void onActivityStarted(Activity a) {
                    if (a == activity) {
                        connect();
                    }
                }

                @Override
                public void onActivityResumed(Activity a) {
                }

                @Override
                public void onActivityPaused(Activity a) {
                }

                @Override
                public void onActivityStopped(Activity a) {
                    if (a == activity) {
                        disconnect();
                    }
                }

                @Override
                public void onActivitySaveInstanceState(Activity a, Bundle outState) {
                }

                @Override
                public void onActivityDestroyed(Activity a) {
                    if (a == activity) {
                        application.unregisterActivityLifecycleCallbacks(this);
                        disconnect();
                    }
                }
            });
        }
        connect();
    }
}
