/*
 * Holds a bound service only weakly, so whoever reads serviceRef must expect get() to return null
 * once the service has been collected.
 */
package com.ixlerel.dev145147.app654778;

import android.app.Service;
import android.os.Binder;

import java.lang.ref.WeakReference;

/**
 * The binder that AudioService and AudioCacheService hand to the screens that bind them. It holds the service
 * weakly, so a binder kept by the system does not keep a stopped service alive.
 */
public class ServiceBinder<S extends Service> extends Binder {
    public final WeakReference<S> serviceRef;

    public ServiceBinder(S service) {
        serviceRef = new WeakReference<>(service);
    }
}
