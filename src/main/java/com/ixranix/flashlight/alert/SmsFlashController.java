package com.ixranix.flashlight.alert;

import android.content.Context;
import android.content.SharedPreferences;
import android.hardware.Camera;
import android.util.Log;

/**
 * Blinks the torch a fixed number of times for an SMS, then releases the camera by itself.
 */
public class SmsFlashController {

    /**
     * Static, so all instances share one camera handle; it is held from start until stop.
     */
    private static Camera    cameraInstance;
    private int     reserved = 0;
    Camera.Parameters parameters;
    boolean flashOn = false;

    int onTime;
    int offTime;
    int flashCount;
    SharedPreferences preferences;

    Context context;
    public SmsFlashController(Context context) {
        this.context = context;
    }

    private void turnOff() {
        if (flashOn && cameraInstance != null && parameters != null) {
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
        // An earlier sequence that still holds the camera goes on for this alert too.
        if (cameraInstance != null) {
            return;
        }

        preferences = context.getSharedPreferences("FlashOnCallFun", Context.MODE_PRIVATE);
        onTime = preferences.getInt("onTimeSMS", 100);
        offTime = preferences.getInt("offTimeSMS", 100);
        // Defaults are 100 ms on, 100 ms off and 5 flashes, so about one second in total.
        flashCount = preferences.getInt("flashCount", 5);
        Log.d("TAG", "Onn: " + onTime);
        Log.d("TAG", "Off: " + offTime);
        Log.d("TAG", "Noof: " + flashCount);

        cameraInstance = Camera.open();
        parameters = cameraInstance.getParameters();
        parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);

        Thread thread = new Thread() {
            @Override
            public void run() {
                // flashOn starts false, so the steps run on, off, on, off and end with the torch
                // off; a count of 0 or less skips the loop and releases the camera at once.
                try {
                    // Each flash is one on and one off step
                    for (int i = 0; i < (flashCount*2); i++) {
                        if (flashOn) {
                            turnOff();
                            Thread.sleep(offTime);
                        } else {
                            turnOn();
                            Thread.sleep(onTime);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // Runs on the worker thread, so the camera is released without any outside
                    // call to stop, also when a step above throws.
                    SmsFlashController.this.stop();
                }
            }
        };
        thread.start();
    }

    /**
     * Releases the camera once; a later call, after the sequence ended by itself, does nothing.
     */
    public synchronized void stop() {
        if (cameraInstance != null) {
            cameraInstance.stopPreview();
            cameraInstance.release();
            cameraInstance = null;
        }
    }
}
