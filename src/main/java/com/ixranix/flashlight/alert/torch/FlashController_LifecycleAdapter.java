/*
 * Lifecycle dispatch for FlashController: only ON_DESTROY is handled, by calling cleanup. The pass
 * with onAny set returns at once, and when a MethodCallsLogger is given it must approve the call
 * first.
 */
package com.ixranix.flashlight.alert.torch;

import androidx.lifecycle.GeneratedAdapter;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MethodCallsLogger;

public class FlashController_LifecycleAdapter implements GeneratedAdapter {
    final FlashController controller;

    FlashController_LifecycleAdapter(FlashController controller) {
        this.controller = controller;
    }

    @Override
    public void callMethods(LifecycleOwner owner, Lifecycle.Event event, boolean onAny, MethodCallsLogger logger) {
        boolean hasLogger = logger != null;
        if (onAny) {
            return;
        }
        if (event == Lifecycle.Event.ON_DESTROY) {
            if (!hasLogger || logger.approveCall("cleanup", 1)) {
                controller.cleanup();
            }
        }
    }
}
