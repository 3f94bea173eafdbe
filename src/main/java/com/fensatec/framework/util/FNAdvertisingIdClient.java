/*
 * Gets the advertising id and the limit-tracking flag by binding to the Play services
 * advertising-id service and making two raw binder calls, then keeps the answer in a static field.
 * preload runs the lookup on the framework's executor, so a later getAdvertisingIdInfo is usually
 * answered from that field. A lookup binds, waits on a latch for the connection, makes both calls
 * through transact, and always unbinds.
 */
package com.fensatec.framework.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Looper;
import android.os.Parcel;
import android.os.RemoteException;

import com.fensatec.framework.core.FNContext;
import com.fensatec.framework.core.logger.FNLogger;
import com.fensatec.framework.core.logger.IFNLogger;

import java.io.IOException;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Reads the advertising id from Google Play services' advertising-id service. The first answer is
 * kept, so later calls do not bind again.
 */
public class FNAdvertisingIdClient {
    private static IFNLogger logger = FNLogger.getLogger(FNAdvertisingIdClient.class);
    private static final String SERVICE_ACTION = "com.google.android.gms.ads.identifier.service.START";
    private static final String SERVICE_PACKAGE = "com.google.android.gms";
    private static final String SERVICE_INTERFACE = "com.google.android.gms.ads.identifier.internal.IAdvertisingIdService";
    /**
     * Set only after both calls succeed, so it is either null or complete. volatile lets an answer
     * found on a background thread reach other threads. Two threads that both find it null will
     * both bind, and the later answer stays.
     */
    private static volatile AdInfo adInfo;

    public static class AdInfo {
        private final String id;
        private final boolean limitAdTrackingEnabled;

        AdInfo(String id, boolean limitAdTrackingEnabled) {
            this.id = id;
            this.limitAdTrackingEnabled = limitAdTrackingEnabled;
        }

        public String getId() {
            return id;
        }

        public boolean isLimitAdTrackingEnabled() {
            return limitAdTrackingEnabled;
        }
    }

    /**
     * Fetches the id once in the background; a failure is only logged and later calls try again.
     */
    public static void preload() {
        FNContext.getInstance().getExecutorService().submit(() -> {
            try {
                getAdvertisingIdInfo();
            } catch (Throwable t) {
                logger.warn("advertising id unavailable: " + t.getMessage());
            }
        });
    }

    /**
     * Blocks until the service answers, so it refuses the main thread. Throws when the service
     * can't be had.
     */
    public static AdInfo getAdvertisingIdInfo() throws Exception {
        if (adInfo != null) {
            return adInfo;
        }
        // ServiceConnection callbacks arrive on the main thread, so waiting for them there would
        // always run out the ten seconds.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            throw new IllegalStateException("getAdvertisingIdInfo must not be called on the main thread");
        }
        Context context = FNContext.getInstance().getApplicationContext();
        // An array because the anonymous connection cannot assign a local variable. countDown
        // happens before await returns, which makes the stored binder visible on this thread.
        final IBinder[] binder = new IBinder[1];
        final CountDownLatch connected = new CountDownLatch(1);
        ServiceConnection connection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                binder[0] = service;
                connected.countDown();
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        };
        Intent intent = new Intent(SERVICE_ACTION).setPackage(SERVICE_PACKAGE);
        // bindService returns false when nothing in that package answers the action, as when Play
        // services is absent.
        if (!context.bindService(intent, connection, Context.BIND_AUTO_CREATE)) {
            throw new IOException("Google Play services not available");
        }
        try {
            if (!connected.await(10, TimeUnit.SECONDS) || binder[0] == null) {
                throw new IOException("Google Play services did not connect");
            }
            // Code 1 answers the id as a string, and code 2 answers the flag as an int, where any
            // non-zero value means limited.
            String id = transact(binder[0], 1, false).readString();
            boolean limitAdTracking = transact(binder[0], 2, true).readInt() != 0;
            adInfo = new AdInfo(id, limitAdTracking);
            return adInfo;
        } finally {
            context.unbindService(connection);
        }
    }

    /**
     * Sends the interface token, plus an int 1 when the flag is set, and returns the reply
     * positioned past its exception header, ready for the caller's single read.
     */
    private static Parcel transact(IBinder binder, int code, boolean withTrueArgument) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken(SERVICE_INTERFACE);
            if (withTrueArgument) {
                data.writeInt(1);
            }
            binder.transact(code, data, reply, 0);
            reply.readException();
        } finally {
            data.recycle();
        }
        return reply;
    }
}
