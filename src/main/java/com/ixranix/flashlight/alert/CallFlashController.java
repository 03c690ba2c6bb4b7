/*
 * Blinks the camera flash without end as a call alert, with on and off durations read from the
 * "Settings" preferences. start reads those durations, opens the camera into a static handle
 * shared by every instance, and then starts a worker thread that alternates turnOn and turnOff.
 * Each toggle acts only when the camera and parameters are set and flashOn is in the opposite
 * state, so start must run before any toggle. stop stops the preview and releases that shared
 * camera.
 */
package com.ixranix.flashlight.alert;

import android.content.Context;
import android.content.SharedPreferences;
import android.hardware.Camera;
import android.util.Log;

public class CallFlashController {

    /**
     * Static, so all controllers share one camera handle; each start replaces it.
     */
    private static Camera    cameraInstance;
    private int     reserved = 0;
    Camera.Parameters parameters;
    /**
     * Current torch state. The worker thread reads it to pick the next step, and only turnOn and
     * turnOff write it.
     */
    boolean flashOn = false;
    /**
     * Milliseconds passed to Thread.sleep. Both intervals fall back to 100 when their key is
     * missing, so one on and off cycle takes about 200 ms.
     */
    int offInterval;
    int onInterval;

    SharedPreferences preferences;

    Context context;

    public CallFlashController(Context context) {
        this.context = context;
    }

    private void turnOff() {
        // The parameters check keeps these toggles inert until start has opened the camera.
        if (flashOn && cameraInstance != null && parameters != null) {
            // Parameters are read again from the camera on each toggle instead of reusing the copy
            // made in start.
            parameters = cameraInstance.getParameters();
            parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
            cameraInstance.setParameters(parameters);
            cameraInstance.stopPreview();
            flashOn = false;
        }
    }

    private void turnOn() {
        if (!flashOn && cameraInstance != null && parameters != null) {
            parameters = cameraInstance.getParameters();
            parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
            cameraInstance.setParameters(parameters);
            cameraInstance.startPreview();
            flashOn = true;
        }
    }

    public void start() {

        preferences = context.getSharedPreferences("Settings", Context.MODE_PRIVATE);
        onInterval = preferences.getInt("call_interval_on", 100);
        offInterval = preferences.getInt("call_interval_off", 100);
        Log.d("TAG", "Onn: " + onInterval);
        Log.d("TAG", "Off: " + offInterval);

        cameraInstance = Camera.open();
        parameters = cameraInstance.getParameters();
        // This torch mode is never applied to the camera; turnOn sets and applies it on the first
        // loop step.
        parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);

        Thread thread = new Thread() {
            @Override
            public void run() {
                // Blinks until the camera is released and a call fails
                try {
                    // The first pass finds flashOn false, so it turns the light on and sleeps
                    // onInterval.
                    while (true) {
                        if(flashOn) {
                            turnOff();
                            Thread.sleep(offInterval);
                        }else {
                            turnOn();
                            Thread.sleep(onInterval);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        thread.start();
    }

    public void stop() {
        // Must follow start, which sets the static handle used here.
        cameraInstance.stopPreview();
        cameraInstance.release();
    }
}
