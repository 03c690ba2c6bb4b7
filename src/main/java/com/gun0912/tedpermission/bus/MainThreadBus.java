package com.gun0912.tedpermission.bus;

import android.os.Handler;
import android.os.Looper;

/**
 * Bus that delivers posted events on the main thread.
 */

public final class MainThreadBus extends c.b.a.b_2 {
    private static MainThreadBus instance;

    public static MainThreadBus getInstance() {
        if (instance == null) {
            instance = new MainThreadBus();
        }

        return instance;
    }

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Calls on the main thread go straight to super.h; other threads re-post the event to the main
     * looper, where this check then passes.
     */
    @Override
    public void h(final Object event) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            super.h(event);
        } else {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    MainThreadBus.getInstance().h(event);
                }
            });
        }
    }
}
