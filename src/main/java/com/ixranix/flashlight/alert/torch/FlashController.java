/*
 * Switches the camera torch through a FlashDriver and can blink it with a Handler on the
 * constructing thread's Looper. setFlashOn chooses a driver for the platform level, then turns it
 * on or off, gated by the flashing flag so repeated requests do nothing. Blinking reposts one
 * Runnable that toggles the torch every intervalMs. cleanup, run on ON_DESTROY through the
 * lifecycle adapter or called directly, stops the chain, turns the torch off and drops the
 * context. After that, setFlashOn only turns an existing driver off.
 */
package com.ixranix.flashlight.alert.torch;

import android.content.Context;
import android.os.Handler;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

import java.lang.ref.WeakReference;
import java.util.concurrent.TimeUnit;

public class FlashController implements LifecycleObserver {

    private final FlashSupportChecker supportChecker;
    private final Handler handler;
    private WeakReference<Context> contextRef;
    private FlashDriver driver;
    /**
     * True once a driver's turnOn succeeded; it gates turnOn and turnOff so each runs only on a
     * real change of state.
     */
    private boolean flashing = false;
    private long intervalMs = 1000;
    private final Runnable flashRunnable = new Runnable() {
        @Override
        public void run() {
            setFlashOn(!flashing);
            // intervalMs is read on every repost, so setInterval takes effect from the next
            // toggle.
            handler.postDelayed(flashRunnable, intervalMs);
        }
    };

    public FlashController(Context context) {
        contextRef = new WeakReference<>(context);

            supportChecker = new FlashSupportChecker();

        // The no-argument Handler binds to the Looper of the constructing thread, where blink
        // toggles will run.
        handler = new Handler();
    }

    /**
     * Also triggered by ON_DESTROY. Removes pending blinks, turns the torch off and drops the
     * context.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    public void cleanup() {
        handler.removeCallbacks(flashRunnable);
        setFlashOn(false);
        contextRef = null;
    }

    public FlashController setFlashOn(boolean flashOn) {

        // A fresh driver is built on each call while a context is held and the device has a flash
        // and camera permission; if construction throws, the earlier driver stays in place.
        if (contextRef != null && supportChecker.hasFlashFeature(contextRef.get()) && supportChecker.hasCameraPermission(contextRef.get())) {
            try {
                if (FlashSupportChecker.isAboveMarshmallow()) {
                    driver = new CameraApiTorch(contextRef.get());
                } else {
                    driver = new LegacyCameraTorch();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (contextRef != null) {
            if (flashOn) {
                if (!flashing && supportChecker.hasCameraPermission(contextRef.get().getApplicationContext())) {
                    try {
                        if (driver != null) {
                            driver.turnOn();
                            flashing = true;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else {
                if (flashing && supportChecker.hasCameraPermission(contextRef.get().getApplicationContext())) {
                    try {
                        if (driver != null) {
                            driver.turnOff();
                            flashing = false;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        } else {
            // After cleanup the context is gone, so an existing driver is turned off without the
            // permission check.
            try {
                if (driver != null) {
                    driver.turnOff();
                    flashing = false;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return this;
    }

    /**
     * The first toggle comes after one interval, not immediately. Blinking again restarts the one
     * chain rather than adding a second.
     */
    public FlashController setBlinking(boolean value) {
        if (value) {
            handler.removeCallbacks(flashRunnable);
            handler.postDelayed(flashRunnable, intervalMs);
        } else {
            handler.removeCallbacks(flashRunnable);
        }

        return this;
    }

    public FlashController setInterval(long interval, TimeUnit units) {
        // Example: setInterval(2, TimeUnit.SECONDS) stores 2000.
        intervalMs = TimeUnit.MILLISECONDS.convert(interval, units);
        return this;
    }
}
