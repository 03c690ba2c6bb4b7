package com.gun0912.tedpermission.bus;

import android.os.Handler;
import android.os.Looper;

/**
 * Bus that delivers posted events on the main thread.
 */

public final class MainThreadBus extends com.squareup.otto.Bus {
    private static MainThreadBus instance;

    public static MainThreadBus getInstance() {
        if (instance == null) {
            instance = new MainThreadBus();
        }

        return instance;
    }

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Calls on the main thread go straight to super.post; other threads re-post the event to the main
     * looper, where this check then passes.
     */
    @Override
    public void post(final Object event) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            super.post(event);
        } else {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    MainThreadBus.getInstance().post(event);
                }
            });
        }
    }
}
